/*
 * Collects a hotspot name, password, gateway IP and port, and sends them to the device through
 * DataSocketManager.sendSSID2 on a background task. When the screen is created, a second
 * background task reads the phone's DHCP data, turns the gateway, netmask and own address into
 * dotted text, puts the gateway into the IP field and shows all three below it. An "ssid" intent
 * extra, when present, fills the hotspot name field. A non-empty reply is parsed by
 * Utils.formatAirWifiInfo, stored in the "t_air" DataCache and followed by a jump to
 * YaoTongAirController; an unparsable reply is shown in a dialog instead.
 */
package jack.wang.yaotong.ui.activity.wifi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.controller.DataCache;
import jack.wang.yaotong.data.model.Air;
import jack.wang.yaotong.ui.activity.BaseActivity;
import jack.wang.yaotong.util.Utils;

public class AirBroadcastActivity extends BaseActivity {


    EditText mSSIDText;
    EditText mPasswordEdit;
    Button mShareBut;
    EditText mIPText;
    EditText mPort;
    TextView IPInfoText;

    /**
     * phoneGateway, phoneIP and phoneNetmask are written in doInBackground and read in
     * onPostExecute of the DHCP task.
     */
    String mSSID;
    String phoneGateway;
    String phoneIP;
    String phoneNetmask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_broadcast);
        initView();
        // Runs before the intent's SSID is applied, but the task only touches the IP views, so the
        // two never write the same field.
        getDefaultGatewayIp();

        mSSID = getIntent().getStringExtra("ssid");
        if (!TextUtils.isEmpty(mSSID))
            mSSIDText.setText(mSSID);
    }

    /**
     * 获取本机wifi的网关IP
     */
    void getDefaultGatewayIp() {
        Utils.executeAsyncTask(new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                DhcpInfo di = wm.getDhcpInfo();
                phoneGateway = long2ip(di.gateway);
                phoneNetmask = long2ip(di.netmask);
                phoneIP = long2ip(di.ipAddress);
                return phoneGateway;
            }

            @Override
            protected void onPostExecute(String result) {
                // result is the same string as phoneGateway, so the check decides whether the IP
                // field is filled; on failure the field keeps its layout text and only a toast
                // appears.
                if (TextUtils.isEmpty(phoneGateway) || phoneGateway.equals("0.0.0.0")) {
                    Toast.makeText(AirBroadcastActivity.this, "网关地址未获取，请重试", Toast.LENGTH_SHORT).show();
                }else {
                    mIPText.setText(result);
                    IPInfoText.setText("IP地址：" + phoneIP + "\n子网掩码：" + phoneNetmask + "\n网关地址：" + phoneGateway);
                }
            }
        });
    }

    String long2ip(long ip) {
        StringBuffer sb=new StringBuffer();
        sb.append(String.valueOf((int)(ip&0xff)));
        sb.append('.');
        sb.append(String.valueOf((int)((ip>>8)&0xff)));
        sb.append('.');
        sb.append(String.valueOf((int)((ip>>16)&0xff)));
        sb.append('.');
        sb.append(String.valueOf((int)((ip>>24)&0xff)));
        return sb.toString();
    }

    private void initView() {
        mSSIDText = (EditText) findViewById(R.id.ssid);
        mPasswordEdit = (EditText) findViewById(R.id.password);
        mShareBut = (Button) findViewById(R.id.share);
        mIPText = (EditText) findViewById(R.id.ip);
        mPort = (EditText) findViewById(R.id.port);
        IPInfoText = (TextView) findViewById(R.id.IPInfo);

        mShareBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String ssid = mSSIDText.getText().toString();
                final String password = mPasswordEdit.getText().toString();
                final String ipText = mIPText.getText().toString();
                final String port = mPort.getText().toString();

                // Checks run in this order and stop at the first failure; the password may be
                // empty and is sent as is.
                if (TextUtils.isEmpty(ssid)) {
                    Toast.makeText(AirBroadcastActivity.this, "热点名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(ipText)) {
                    Toast.makeText(AirBroadcastActivity.this, "网关不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(port)) {
                    Toast.makeText(AirBroadcastActivity.this, "端口不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                int portInt = 0;
                // parseInt throws on text that is not a decimal int, including values beyond the
                // int range, and that case ends the click with a toast.
                try {
                   portInt =  Integer.parseInt(port);
                }catch (Exception e) {
                    Toast.makeText(AirBroadcastActivity.this, "端口解析错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendSSID(ssid, password, ipText, portInt);
            }
        });
    }

    /**
     * 发送热点名称和密码，解析应答并缓存，成功后跳转到主界面
     * */
    void sendSSID(final String ssid, final String password, final String ipText, final int portInt) {
        // Shown on the UI thread before the task starts, and cancelled in onPostExecute on every
        // outcome.
        final ProgressDialog progressDialog = new ProgressDialog(AirBroadcastActivity.this);
        progressDialog.setMessage("正在发送热点信息");
        progressDialog.show();

        Utils.executeAsyncTask(new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                return DataSocketManager.sendSSID2(ssid, password, ipText, portInt);
            }

            @Override
            protected void onPostExecute(String result) {
                progressDialog.cancel();
                // A null or empty reply means nothing was received, and the cache is left
                // untouched.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(AirBroadcastActivity.this, "未能发送热点信息，请重试", Toast.LENGTH_SHORT).show();
                }else {
                    /*
                    * 缓存
                    * */

                        DataCache<Air> dataCache = new DataCache<Air>(AirBroadcastActivity.this, "t_air");
                        Air air = Utils.formatAirWifiInfo(result);
                        // A reply that formatAirWifiInfo cannot turn into an Air is shown in full
                        // in the dialog, and the user stays on this screen.
                        if (air == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AirBroadcastActivity.this);
                            builder.setTitle("提示").setMessage("解析出现问题\n 错误信息：" + result).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        }else {
                            // delete() runs before add(air), and both run only once the reply has
                            // parsed.
                            dataCache.delete();
                            dataCache.add(air);
                            Intent intent = new Intent(AirBroadcastActivity.this, YaoTongAirController.class);
                            // If YaoTongAirController is already in the task,
                            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above it instead of
                            // stacking a new copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                }
            }
        });

    }

    /**
     * Reads air.productSerialNo and air.factoryNo, so air must not be null.
     */
    void showMesDebug(String result, Air air) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AirBroadcastActivity.this);
        builder.setTitle("提示")
                .setMessage("应答结果：result="+result+" \n序列号="+air.productSerialNo+" \n 出厂号="+air.factoryNo)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

}
