/*
 * Joins a Wi-Fi network from an SSID, an optional password and a security type chosen by radio
 * button, then waits for connectivity broadcasts to confirm the link. The connect button asks
 * WifiAdmin for the Wi-Fi state. When Wi-Fi is disabled it offers to turn it on; otherwise it
 * builds a configuration with createWifiInfo and passes it to addNetWork. A receiver registered in
 * onCreate and removed in onDestroy compares each connected Wi-Fi SSID with the name in the SSID
 * field. On a match it shows a dialog that cannot be dismissed by back, and its OK opens
 * AirBroadcastActivity; otherwise it only reports which network the phone is on.
 */
package jack.wang.yaotong.ui.activity.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import jack.wang.yaotong.R;
import jack.wang.yaotong.ui.activity.BaseActivity;
import jack.wang.yaotong.util.WifiAdmin;

public class AirConnectActivity extends BaseActivity {


    EditText mSsidEdit;
    EditText mPasswordEdit;
    RadioButton mNoPasswordRadio;
    RadioButton mWepRadio;
    RadioButton mWpaRadio;
    Button mButton;

    /**
     * Set from the radio buttons on every click; if none is checked it keeps its previous value,
     * which is 0 before any click.
     */
    int type;

    WifiAdmin mWifiAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_connect);
        // Created before initView so the click listener can use it, and before the receiver is
        // registered.
        mWifiAdmin = new WifiAdmin(this);
        initView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION );
        // The receiver reads mSsidEdit, so it is registered only after initView has found the
        // views.
        registerReceiver(connectionReceiver, intentFilter);
    }

    void initView() {
        mSsidEdit = (EditText) findViewById(R.id.ssid);
        mPasswordEdit = (EditText) findViewById(R.id.password);
        mNoPasswordRadio = (RadioButton) findViewById(R.id.type1);
        mWepRadio = (RadioButton) findViewById(R.id.type2);
        mWpaRadio = (RadioButton) findViewById(R.id.type3);
        mButton = (Button) findViewById(R.id.connect);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mSsidEdit.getText().toString();

                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(AirConnectActivity.this, "热点名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                String password = mPasswordEdit.getText().toString();

                // An empty field is passed on as "", and the type radio decides whether a password
                // is used at all.
                if (TextUtils.isEmpty(password)) {
                    password = "";
                }

                if (mNoPasswordRadio.isChecked()) {
                    type = WifiAdmin.TYPE_NO_PASSWORD;
                }else if (mWepRadio.isChecked()) {
                    type = WifiAdmin.TYPE_WEP;
                }else if (mWpaRadio.isChecked()) {
                    type = WifiAdmin.TYPE_WPA;
                }

                // Only the disabled state leads to the prompt; enabling, enabled and unknown
                // states go straight to addNetWork.
                if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_DISABLED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AirConnectActivity.this);
                    builder.setTitle("提示").setMessage("当前网络不可用，是否打开WLAN")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(AirConnectActivity.this, "正在打开WLAN...", Toast.LENGTH_SHORT).show();
                                    // Only turns Wi-Fi on; the network is not added on this path,
                                    // so the user presses connect again once WLAN is up.
                                    AirConnectActivity.this.openWifi();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
                } else {
                    addNetWork(name, password, type);
                }
            }
        });
    }

    void openWifi() {
        mWifiAdmin.openWifi();
    }


    void addNetWork(String name, String password, int type) {
        // createWifiInfo builds the configuration, and the toast depends only on addNetWork's
        // boolean; the actual connection is reported later through connectionReceiver.
        boolean isSuccess = mWifiAdmin.addNetWork(mWifiAdmin.createWifiInfo(name, password, type));
        if (isSuccess) {
            Toast.makeText(this, "正在连接...", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "空净连接失败...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Fires on every connectivity change, so it also reports networks the phone joins on its own,
     * not only the one requested here.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Only a connected Wi-Fi network is examined; any other state is just logged.
            if (wifiNetInfo.isConnected()) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                    // getSSID usually returns the name in double quotes, for example "\"AirAP\"",
                    // and removing every quote gives AirAP for an exact, case-sensitive match with
                    // the field.
                    final String connectedWifi = wifiInfo.getSSID().replaceAll("\"","");
                    String currentWifi = mSsidEdit.getText().toString();
                    if (connectedWifi.equals(currentWifi)) {
                        // Built with the receiver's context, which is this activity because the
                        // receiver is registered by it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示")
                                .setMessage("连接成功，当前连入的WIFI为："+connectedWifi)
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(context, AirBroadcastActivity.class);
                                        context.startActivity(intent);
                                    }
                                }).show();
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示")
                                .setMessage("当前连入的WIFI为："+connectedWifi)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                }


            } else {
                Log.d("BroadcastReceiver", "else");
            }
        }
    };


    @Override
    protected void onDestroy() {
        // unregisterReceiver runs before super.onDestroy, while the activity that registered it is
        // still valid.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
        super.onDestroy();
    }
}
