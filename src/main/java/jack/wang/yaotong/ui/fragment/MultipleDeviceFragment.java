/*
 * Lists the user's hosts and air devices, each loaded from its own API into a LinearLayout under a
 * count label. onViewCreated binds the views before onActivityCreated starts both loads, so the
 * fields are set before any response callback uses them. The options menu can refresh both lists
 * or add a device. Adding goes through a type-choice dialog, then a serial-number dialog, then a
 * POST with the user id, and then reloads that one list. Tapping a row opens YaoTongSunActivity or
 * YaoTongAirController with the row's Host or AirDevice as an intent extra.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.AccountData;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.AirDevice;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Host;
import jack.wang.yaotong.data.model.Message;
import jack.wang.yaotong.ui.activity.YaoTongSunActivity;
import jack.wang.yaotong.ui.activity.wifi.YaoTongAirController;
import jack.wang.yaotong.util.SimpleIon;

import java.net.URLEncoder;
import java.util.List;

public class MultipleDeviceFragment extends BaseFragment {
    LinearLayout mHostLayout, mAirLayout;
    TextView mHostCount,mAirCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, Android would not call onCreateOptionsMenu and onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multiple_device, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHostLayout = (LinearLayout) view.findViewById(R.id.hostDeviceLayout);
        mAirLayout = (LinearLayout) view.findViewById(R.id.airDeviceLayout);
        mHostCount = (TextView) view.findViewById(R.id.hostCount);
        mAirCount = (TextView) view.findViewById(R.id.airCount);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The two requests run independently, and either may finish first; each callback touches
        // only its own layout and label.
        initHostData();
        initAirData();
    }


    private void initHostData() {
        // setLogging sends Ion's verbose request log under the tag "Multi".
        Builders.Any.B builder = Ion.with(getActivity()).load(APIs.apiHost).setLogging("Multi", Log.VERBOSE);
        SimpleIon.createRequestFuture(getActivity(), builder.as(new TypeToken<DataResult<Host>>() {
        }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // Old rows are cleared first, so a refresh or an add replaces the list instead of
                // appending duplicates.
                mHostLayout.removeAllViews();
                List<Host> hostList = (List<Host>) object;
                // With three hosts, the label reads "当前共有3台主机" and the rows show 1, 2 and 3. The
                // numbers come from list position, not from host data.
                if (hostList.isEmpty()) {
                    mHostCount.setText("当前暂无主机信息");
                } else {
                    int count = hostList.size();
                    mHostCount.setText(String.format("当前共有%d台主机",count));
                    for (int i = 0; i < count; i++) {
                        // The row is inflated against mHostLayout so it gets that parent's layout
                        // params. attachToRoot is false because the row is added explicitly at
                        // index i.
                        View hostItem = getActivity().getLayoutInflater().inflate(R.layout.item_host_device, mHostLayout, false);
                        TextView number = (TextView) hostItem.findViewById(R.id.number);
                        number.setText(String.valueOf(i + 1));
                        // Each row gets its own listener holding that row's Host, so a tap opens
                        // the matching device.
                        hostItem.setOnClickListener(new HostItemClickListener(hostList.get(i)));
                        mHostLayout.addView(hostItem, i);
                    }
                }
            }
        });
    }

    private void initAirData() {
        Builders.Any.B builder = Ion.with(this).load(APIs.apiAir);
        SimpleIon.createRequestFuture(getActivity(), builder.as(new TypeToken<DataResult<AirDevice>>() {
        }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // As with hosts, the rows are cleared before rebuilding so repeated loads do not
                // stack.
                mAirLayout.removeAllViews();
                List<AirDevice> airList = (List<AirDevice>) object;
                if (airList.isEmpty()) {
                    mAirCount.setText("当前暂无空净信息");
                }else {
                    int count = airList.size();
                    mAirCount.setText(String.format("当前共有%d台空净",count));
                    for (int i = 0; i < count; i++) {
                        View airItem = getActivity().getLayoutInflater().inflate(R.layout.item_air_device, mAirLayout, false);
                        TextView number = (TextView) airItem.findViewById(R.id.number);
                        // show the last 9 characters of the serial number (all of a shorter one)
                        String snTail=airList.get(i).AirSN.substring(Math.max(0, airList.get(i).AirSN.length()-9));
                        // For example, a 13-character AirSN gives start index 13-9=4, so
                        // characters 4 to 12 are shown; an 8-character one gives max(0,-1)=0 and
                        // is shown whole.
                        number.setText(snTail);
                        // Each listener keeps its own AirDevice for the controller screen.
                        airItem.setOnClickListener(new AirItemClickListener(airList.get(i)));
                        System.out.println("airList.get(i)-------------------->"+airList.get(i).toString());
                        Log.e("kongjing--->",airList.get(i).toString());
                        mAirLayout.addView(airItem, i);
                    }
                }
            }
        });
        // This second request to the same endpoint only logs the raw response text. The rows above
        // come from the typed request.
        Ion.with(this).load(APIs.apiAir).asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d("MultipleDeviceFragment", "result=" + result);
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_host_add, menu);
        // The add and refresh items are inflated before the base class adds its own.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                // Dialog item 0 opens the host dialog; any other index opens the air-device
                // dialog.
                new AlertDialog.Builder(getActivity())
                        .setItems(new String[]{"添加主机", "添加空净"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    showAddHost();
                                } else {
                                    showAddAir();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                break;

            case R.id.action_refresh:
                refresh();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refresh() {
        initHostData();
        initAirData();
    }

    private void showAddHost() {
        // Both add dialogs reuse the view_add_host layout and its hostEdit field; only the title
        // and the action called differ.
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_add_host, null);
        final EditText editText = (EditText) view.findViewById(R.id.hostEdit);
        new AlertDialog.Builder(getActivity())
                .setTitle("添加主机")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The text is URL-encoded before the emptiness check, and empty input
                            // stays empty, so the check still catches it. The encoding changes
                            // other input: for example "AB 12" becomes "AB+12". The catch covers
                            // the checked exception that URLEncoder.encode declares.
                            String content = URLEncoder.encode(editText.getText().toString(), "utf-8");
                            if (!TextUtils.isEmpty(content)) {
                                actionAddHost(content);
                            }else {
                                Toast.makeText(getActivity(),"内容不能为空...",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void showAddAir() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_add_host, null);
        final EditText editText = (EditText) view.findViewById(R.id.hostEdit);
        new AlertDialog.Builder(getActivity())
                .setTitle("添加空净")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String content = URLEncoder.encode(editText.getText().toString(), "utf-8");
                            if (!TextUtils.isEmpty(content)) {
                                actionAddAir(content);
                            }else {
                                Toast.makeText(getActivity(),"内容不能为空...",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Nothing happens, and no message is shown, when the user is not logged in. The serial number
     * and the stored account's UserId are sent as form body parameters. After the response, the
     * first Message is shown in a toast and the host list is reloaded. An empty response list
     * skips both the toast and the reload.
     */
    void actionAddHost(String hostSn) {
        if (AccountData.isLogin(getActivity())) {
            Builders.Any.U builder = Ion.with(this).load(APIs.apiAddHost)
                    .setBodyParameter("HostSN", hostSn)
                    .setBodyParameter("UserId", AccountData.loadAccount(getActivity()).UserId);
            SimpleIon.createRequestFuture(getActivity(), builder.as(new TypeToken<DataResult<Message>>() {
            }), new SimpleIon.RequestCallback() {
                @Override
                public void onRequestComplete(Object object) {
                    List<Message> messages = (List<Message>) object;
                    if (!messages.isEmpty()) {
                        Message message = messages.get(0);
                        Toast.makeText(getActivity(), message.Message + "...", Toast.LENGTH_SHORT).show();
                        initHostData();
                    }
                }
            });
        }
    }

    /**
     * Same flow as actionAddHost, but it posts AirSN and reloads only the air-device list.
     */
    void actionAddAir(String airSn) {
        if (AccountData.isLogin(getActivity())) {
            Builders.Any.U builder = Ion.with(this).load(APIs.apiAddAir)
                    .setBodyParameter("AirSN", airSn)
                    .setBodyParameter("UserId", AccountData.loadAccount(getActivity()).UserId);
            SimpleIon.createRequestFuture(getActivity(), builder.as(new TypeToken<DataResult<Message>>() {
            }), new SimpleIon.RequestCallback() {
                @Override
                public void onRequestComplete(Object object) {
                    List<Message> messages = (List<Message>) object;
                    if (!messages.isEmpty()) {
                        Message message = messages.get(0);
                        Toast.makeText(getActivity(), message.Message + "...", Toast.LENGTH_SHORT).show();
                        initAirData();
                    }
                }
            });
        }
    }

    /**
     * Inner, not static, so onClick can use the enclosing fragment's getActivity and
     * startActivity. Putting the Host into the intent requires it to be Serializable or
     * Parcelable.
     */
    public class HostItemClickListener implements View.OnClickListener {
        Host host;

        public HostItemClickListener(Host host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), YaoTongSunActivity.class);
            intent.putExtra("host", host);
            startActivity(intent);
        }
    }

    /**
     * Inner for the same reason as HostItemClickListener. The AirDevice travels as an intent extra
     * under the key "airDevice".
     */
    public class AirItemClickListener implements View.OnClickListener {
        AirDevice airDevice;

        public AirItemClickListener(AirDevice airDevice) {
            this.airDevice = airDevice;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), YaoTongAirController.class);
            intent.putExtra("airDevice", airDevice);
            System.out.println("airDevice-------------->"+airDevice.AirSN);
            startActivity(intent);
        }
    }
}
