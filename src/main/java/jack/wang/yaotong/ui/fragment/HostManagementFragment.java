/*
 * Shows the signed-in user's hosts in a grid, using CommonGridFragment<Host> to load a
 * DataResult<Host> and build the adapter. The adapter step also writes the host count into a
 * header text, and tapping a host opens BatteryManagementActivity with that Host as an extra. An
 * options-menu action opens a dialog for a host serial number and posts it together with the
 * account's UserId. When the reply holds at least one Message, the first message's text is shown
 * and the grid is refreshed.
 */
package jack.wang.yaotong.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.future.ResponseFuture;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.AccountData;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Host;
import jack.wang.yaotong.data.model.Message;
import jack.wang.yaotong.ui.activity.BatteryManagementActivity;
import jack.wang.yaotong.util.SimpleIon;

import java.util.List;

public class HostManagementFragment extends CommonGridFragment<Host> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called and the add action never appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_center_management, container, false);
    }

    @Override
    protected ArrayAdapter<Host> createAdapter(List<Host> dataList) {
        // Called with the loaded list and needs the fragment's view to exist already, because it
        // writes "currently N hosts" into the count TextView. For example, three hosts show the
        // count 3.
        TextView countText = (TextView) getView().findViewById(R.id.count);
        countText.setText("当前共有" + dataList.size() + "台主机");
        return new ArrayAdapter<>(getActivity(), R.layout.item_center_management, R.id.text, dataList);
    }

    @Override
    protected ResponseFuture<DataResult<Host>> createResponseFuture(Action action) {
        return Ion.with(this).load(APIs.apiHost)
                .setLogging("ResponseFuture", Log.VERBOSE)
                .setTimeout(6000)
                .as(new TypeToken<DataResult<Host>>() {
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayAdapter<Host> adapter = (ArrayAdapter) getListAdapter();
        Host host = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), BatteryManagementActivity.class);
        // The whole Host object goes into the intent, so Host must be Serializable or Parcelable
        // for this putExtra overload to compile.
        intent.putExtra("host", host);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_host_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                showAddHost();
                break;
        }
        // The action is still handed to the superclass after the add dialog has been opened.
        return super.onOptionsItemSelected(item);
    }

    private void showAddHost() {
        // Inflated with no parent, since the AlertDialog supplies the container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_add_host, null);
        final EditText editText = (EditText) view.findViewById(R.id.hostEdit);
        new AlertDialog.Builder(getActivity()).setTitle("添加主机").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString();
                // Empty input shows a toast instead of sending a request. The text is not trimmed,
                // so a string of spaces is still sent.
                if(!TextUtils.isEmpty(text)){
                    actionAddHost(text);
                }else{
                    Toast.makeText(getActivity(), "内容不能为空...", Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    void actionAddHost(String hostSn){
        // Does nothing when no user is logged in; there is no message or prompt in that case.
        if(AccountData.isLogin(getActivity())){
            SimpleIon.createRequestFuture(getActivity(), Ion.with(this).load(APIs.apiAddHost).setBodyParameter("HostSN", hostSn)
            .setBodyParameter("UserId", AccountData.loadAccount(getActivity()).UserId)
            .as(new TypeToken<DataResult<Message>>() {
            }), new SimpleIon.RequestCallback() {
                @Override
                public void onRequestComplete(Object object) {
                    // The callback object is cast to List<Message>. The toast and refresh run only
                    // when the list has at least one entry, and only the first message is shown.
                    List<Message> result = (List<Message> ) object;
                    if(!result.isEmpty()){
                        Message message = result.get(0);
                        Toast.makeText(getActivity(), message.Message + "...", Toast.LENGTH_SHORT).show();
                        refresh();
                    }
                }
            });

        }
    }

}
