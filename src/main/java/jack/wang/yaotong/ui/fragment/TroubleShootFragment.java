/*
 * Shows which host the user is bound to and whether it reports errors. After the activity is
 * created, initHostData loads the host list from APIs.apiHost and takes the first host as mHost.
 * initData then wires the header so a tap opens a picker over mHostList, and fetchHostState asks
 * APIs.apiGetHostStat about mHost. The reply is searched for the entry whose Host_SN matches
 * mHost, and its four Err flags choose between the normal and abnormal display in updateHostState.
 * mHost, mHostList and mCurrentPosition hold the shared selection, and the picker keeps them in
 * step.
 */
package jack.wang.yaotong.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Host;
import jack.wang.yaotong.util.SimpleIon;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TroubleShootFragment extends BaseFragment {

    Host mHost;
    List<Host> mHostList;
    /**
     * Index of mHost in mHostList; its default of 0 matches initHostData picking the first host.
     */
    private int mCurrentPosition;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHostData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_trouble_header, container, false);
    }

    /**
     * The error view is only visible on the abnormal path.
     */
    void updateHostState(boolean isNormal, String errors) {
        // Green and red corner backgrounds mark normal and abnormal; errors is shown as given, and
        // the normal path passes null.
        TextView stateText = (TextView) getView().findViewById(R.id.hostState);
        TextView errorText = (TextView) getView().findViewById(R.id.error);
        if (isNormal) {
            stateText.setText("主机运行正常");
            errorText.setVisibility(View.GONE);
            stateText.setBackgroundResource(R.drawable.bg_big_corner_green);
        } else {
            stateText.setText("主机运行异常");
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(errors);
            stateText.setBackgroundResource(R.drawable.bg_big_corner_red);
        }
    }

    void initData() {
        // Returns early when detached; otherwise it needs mHost and mHostList, which initHostData
        // sets before calling it.
        if (getActivity() == null)
            return;

        final TextView headerText = (TextView) getView().findViewById(R.id.host);
        headerText.setText("主机编号：" + mHost.HostSN);
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists HostSN values in mHostList order, so the picked index maps
                // straight back into mHostList.
                String[] data = new String[mHostList.size()];
                for (int i = 0; i < mHostList.size(); i++) {
                    data[i] = mHostList.get(i).HostSN;
                }

                new AlertDialog.Builder(getActivity())
                        .setTitle("选择主机")
                        .setItems(data, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking a different host updates mHost and the header, then fetches its state.
                                if(which != mCurrentPosition) {
                                    mCurrentPosition = which;
                                    mHost = mHostList.get(which);
                                    dialog.dismiss();
                                    headerText.setText("主机编号：" + mHost.HostSN);
                                    fetchHostState();
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });
    }

    private void initHostData() {

        SimpleIon.createRequestFuture(getActivity(), Ion.with(getActivity())
                .load(APIs.apiHost)
                .setLogging("Multi", Log.VERBOSE)
                .as(new TypeToken<DataResult<Host>>() {
                }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // An empty list or a null first entry leaves mHost unset, so no state is fetched.
                List<Host> hosts = (List<Host>) object;
                if (hosts.isEmpty()) {
                    Toast.makeText(getActivity(), "当前暂无绑定主机信息...", Toast.LENGTH_SHORT).show();
                } else { // 默认显示第一条
                    mHost = hosts.get(0);
                    if (mHost != null){
                        mHostList = hosts;
                        initData();
                        fetchHostState();
                    }else{
                        Toast.makeText(getActivity(), "当前暂无绑定主机信息...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    void fetchHostState() {
        if (mHost == null) return;
        // String.format puts HostSN into APIs.apiGetHostStat; the reply is read as a raw string
        // and parsed by hand with org.json.
        Ion.with(this)
                .load(String.format(APIs.apiGetHostStat, mHost.HostSN))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            Log.d("TroubleShootFragment", "e=" + e.toString());
                        } else {
                            // All four flags start at 1, so a reply with no entry matching mHost
                            // still shows abnormal, as 0x1111.
                            int Err1 = 1;
                            int Err2 = 1;
                            int Err3 = 1;
                            int Err4 = 1;

                            try {
                                Log.d("TroubleShootFragment", "result=" + result);
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject != null) {
                                    JSONArray array = jsonObject.optJSONArray("result");
                                    if (array != null) {
                                        // An absent or empty result array leaves the screen
                                        // unchanged.
                                        if ((array.length() > 0)) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject item = array.optJSONObject(i);
                                                // getString throws if Host_SN is absent, and that
                                                // exception lands in the catch below.
                                                if (item.getString("Host_SN") != null && item.getString("Host_SN").equals(mHost.HostSN)) { // 找到当前主机ID
                                                    Err1 = item.optInt("Err1");
                                                    Err2 = item.optInt("Err2");
                                                    Err3 = item.optInt("Err3");
                                                    Err4 = item.optInt("Err4");
                                                    break;
                                                }
                                            }

                                            // The host counts as normal only when all four flags
                                            // are 0. Otherwise the flags are joined as decimal
                                            // text, so Err1=1, Err2=0, Err3=2, Err4=0 gives
                                            // 0x1020.
                                            if(Err1 == 0 && Err2 == 0 && Err3 == 0 && Err4 == 0){
                                                updateHostState(true, null);
                                            }else{
                                                updateHostState(false, "0x" + Err1 + Err2 + Err3 + Err4);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e2) {
                                // Any parse or lookup failure shows abnormal with whatever flags
                                // were read so far, which by default gives 0x1111.
                                updateHostState(false, "0x" + Err1 + Err2 + Err3 + Err4);
                            }
                        }
                    }
                });
    }
}
