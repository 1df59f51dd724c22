/*
 * Shows the batteries of one host in a grid. The host is passed in the fragment arguments, and its
 * ID is filled into a panel API address. The base grid class sends that request, then hands the
 * parsed list to createAdapter, which also updates a count label. Tapping a cell opens the remote
 * controller screen for that battery.
 */
package jack.wang.yaotong.ui.fragment;

import jack.wang.yaotong.data.api.APIs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.future.ResponseFuture;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.Battery;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Host;
import jack.wang.yaotong.ui.activity.RemoteControllerActivity;

import java.util.List;

public class BatteryManagementFragment extends CommonGridFragment<Battery> {

    public static Fragment newInstance(Host host) {
        Fragment fragment = new BatteryManagementFragment();
        Bundle args = new Bundle();
        args.putSerializable("host", host);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates its own layout instead of the base grid layout. This layout must therefore hold
        // the list, swipeRefreshLayout and utilityLayout views that the base class looks up, plus
        // the count text used below.
        return inflater.inflate(R.layout.fragment_center_management, container, false);
    }

    @Override
    protected ResponseFuture<DataResult<Battery>> createResponseFuture(Action action) {
        // The action argument is ignored, so every action loads the same address. When no host is
        // stored, an empty ID is formatted into it.
        Host host = (Host) getArguments().getSerializable("host");
        String hostID = "";
        if(host != null ) {
            hostID = host.HostId;
        }
        // Ion parses the response body through Gson into a DataResult of Battery, and logs the
        // request at verbose level under the tag ResponseFuture.
        return Ion.with(this).
                load(String.format(APIs.apiPanel, hostID)).
                setLogging("ResponseFuture", Log.VERBOSE).
                as(new TypeToken<DataResult<Battery>>() {});
    }

    @Override protected ArrayAdapter<Battery> createAdapter(List<Battery> dataList) {
        // The base class calls this only after a successful first load, when the view already
        // exists. For 5 batteries the label shows the fixed sentence with 5 in it.
        TextView countText = (TextView)getView().findViewById(R.id.count);
        countText.setText("当前共有" + dataList.size() + "台电池");
        return new ArrayAdapter<>(getActivity(), R.layout.item_battery, R.id.text, dataList);
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayAdapter<Battery> adapter = (ArrayAdapter<Battery>) getListAdapter();
        Battery battery = adapter.getItem(position);

        Intent intent = new Intent(getActivity(), RemoteControllerActivity.class);
        intent.putExtra("battery", battery);
        startActivity(intent);
    }
}
