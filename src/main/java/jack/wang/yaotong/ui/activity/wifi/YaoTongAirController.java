/*
 * Controls one air purifier by sending control frames through the relay server. onCreate takes the
 * device from the "airDevice" extra's serial number, or else the last Air cached under t_air. It
 * restores the last spinner choices from the Options cached under t_air_options and copies the
 * saved timing and mode into mAir. Each button changes fields of mAir, saves the spinner position
 * and calls send. send serialises mAir on the UI thread and compares the relay's echo on
 * completion. Without a device a dialog offers WLAN setup and closes this screen either way.
 */
package jack.wang.yaotong.ui.activity.wifi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.controller.DataCache;
import jack.wang.yaotong.data.model.Air;
import jack.wang.yaotong.data.model.AirDevice;
import jack.wang.yaotong.data.model.Options;
import jack.wang.yaotong.ui.activity.BaseActivity;
import jack.wang.yaotong.util.Utils;

/**
 * 空气净化器控制：开关机、模式、定时、风速，经中转服务器发送控制帧
 */
public class YaoTongAirController extends BaseActivity {

    //模式：0杀菌（紫外消毒） 1负离子 2睡眠 3办公 4宿舍
    static final String[] MODES = {"杀菌", "负离子", "睡眠", "办公", "宿舍"};
    //杀菌为状态M1，其余为场景模式（环境码）
    static final String[] MODE_ENVIRONMENTS = {"00", "F2", "F1", "F3", "F4"};
    //定时小时数，0为不定时
    static final int MAX_TIMING_HOURS = 12;
    //风速1-9档
    static final int MAX_WIND = 9;

    /**
     * Fields set by the buttons persist here, so each frame also carries every earlier change made
     * on this screen, not just the latest.
     */
    Air mAir;
    Options mOptions;
    /**
     * This cache stores mOptions, which onCreate reads back as its first element.
     */
    DataCache<Options> mOptionsCache;

    TextView mAirInfo;
    Spinner mModeSpinner;
    Spinner mTimingSpinner;
    Spinner mWindSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yaotong_air_controller);
        setTitle(R.string.yaotong_air);

        AirDevice airDevice = (AirDevice) getIntent().getSerializableExtra("airDevice");
        if (airDevice != null) {
            mAir = airFromSN(airDevice.AirSN);
        } else {
            List<Air> airs = new DataCache<Air>(this, "t_air").query();
            if (!airs.isEmpty()) {
                // Falls back to the last element of the cached list; with an empty cache mAir
                // stays null and the empty-device dialog is shown.
                mAir = airs.get(airs.size() - 1);
            }
        }

        mOptionsCache = new DataCache<Options>(this, "t_air_options");
        List<Options> options = mOptionsCache.query();
        // Without a saved row a fresh Options supplies the starting spinner positions.
        mOptions = options.isEmpty() ? new Options() : options.get(0);

        initView();
        if (mAir == null) {
            showEmptyAir();
        } else {
            //恢复上次选择的定时和模式，所发帧与界面一致
            mAir.controlTiming = String.format("%02X", mOptions.timingPosition);
            // Within this class modelPosition is only set from the mode spinner, whose positions
            // 0-4 match the five entries of MODE_ENVIRONMENTS.
            mAir.controlEnvironmental = MODE_ENVIRONMENTS[mOptions.modelPosition];
            mAirInfo.setText("序列号：" + mAir.productSerialNo + "\n出厂号：" + mAir.factoryNo);
        }
    }

    /**
     * 由空净序列号（公司4位+产品序列号12位+出厂编号20位，或不含公司的32位）得到Air，格式不对返回null
     */
    static Air airFromSN(String sn) {
        if (sn == null) {
            return null;
        }
        sn = sn.trim().toUpperCase();
        // Upper-cases first so the hex check accepts lowercase input; any other length or any
        // non-hex character gives null.
        if ((sn.length() != 36 && sn.length() != 32) || !sn.matches("[0-9A-F]+")) {
            return null;
        }
        Air air = new Air();
        // start is 4 for a 36-character number and 0 for a 32-character one. For 36 characters the
        // company is characters 0-3, the product serial is 4-15 and the factory number is 16-35.
        int start = sn.length() - 32;
        if (start == 4) {
            // For a 32-character number the company is not set here and keeps the Air default.
            air.company = sn.substring(0, 4);
        }
        air.productSerialNo = sn.substring(start, start + 12);
        air.factoryNo = sn.substring(start + 12);
        air.newCompanyProductFactory = air.company + air.productSerialNo + air.factoryNo;
        return air;
    }

    void initView() {
        mAirInfo = (TextView) findViewById(R.id.airInfo);
        mModeSpinner = (Spinner) findViewById(R.id.modeSpinner);
        mTimingSpinner = (Spinner) findViewById(R.id.timingSpinner);
        mWindSpinner = (Spinner) findViewById(R.id.windSpinner);

        // Index 0 means no timer and index i means i hours, so a spinner position doubles as the
        // hour count that send puts in the frame.
        String[] timings = new String[MAX_TIMING_HOURS + 1];
        timings[0] = "不定时";
        for (int i = 1; i <= MAX_TIMING_HOURS; i++) {
            timings[i] = i + "小时";
        }
        String[] winds = new String[MAX_WIND];
        for (int i = 0; i < MAX_WIND; i++) {
            winds[i] = (i + 1) + "档";
        }
        setupSpinner(mModeSpinner, MODES, mOptions.modelPosition);
        setupSpinner(mTimingSpinner, timings, mOptions.timingPosition);
        setupSpinner(mWindSpinner, winds, mOptions.windPosition);

        findViewById(R.id.powerOn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons exist even while the empty-device dialog shows, so each handler
                // ignores clicks when mAir is null.
                if (mAir != null) {
                    // Power on sets status "DA" and power off sets "BY"; timing and environment
                    // keep their current values in the frame.
                    mAir.controlStatus = "DA";
                    send();
                }
            }
        });

        findViewById(R.id.powerOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAir != null) {
                    mAir.controlStatus = "BY";
                    send();
                }
            }
        });

        findViewById(R.id.modeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAir != null) {
                    int position = mModeSpinner.getSelectedItemPosition();
                    //杀菌：状态M1；场景模式：开机并设环境码
                    mAir.controlStatus = position == 0 ? "M1" : "DA";
                    mAir.controlEnvironmental = MODE_ENVIRONMENTS[position];
                    mOptions.modelPosition = position;
                    saveOptions();
                    send();
                }
            }
        });

        findViewById(R.id.timingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAir != null) {
                    int position = mTimingSpinner.getSelectedItemPosition();
                    // Only the timing changes; the status from the last button is kept, so the
                    // frame repeats it.
                    mAir.controlTiming = String.format("%02X", position);
                    mOptions.timingPosition = position;
                    saveOptions();
                    send();
                }
            }
        });

        findViewById(R.id.windButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAir != null) {
                    int position = mWindSpinner.getSelectedItemPosition();
                    // Spinner positions 0-8 become statuses "A1" to "A9"; for example the third
                    // entry sends "A3".
                    mAir.controlStatus = "A" + (position + 1);
                    mOptions.windPosition = position;
                    saveOptions();
                    send();
                }
            }
        });
    }

    void setupSpinner(Spinner spinner, String[] items, int position) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // An out-of-range saved position leaves the spinner on its first item.
        if (position >= 0 && position < items.length) {
            spinner.setSelection(position);
        }
    }

    //保存当前选择，下次进入时恢复
    void saveOptions() {
        // Clears the cache and then stores mOptions, the object onCreate reads back as the first
        // cached Options.
        mOptionsCache.delete();
        mOptionsCache.add(mOptions);
    }

    /**
     * 后台发送控制帧，应答与所发帧相同即为成功
     */
    void send() {
        // Serialises mAir now on the UI thread, so button presses during the request do not change
        // this frame or the text its echo is compared with.
        final String frame = mAir.toHexString();
        Utils.executeAsyncTask(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return DataSocketManager.sendToServer(frame);
            }

            @Override
            protected void onPostExecute(String result) {
                //应答是所发字节的十六进制，状态码中的字母（如BY、M1）已换成字节
                if (DataSocketManager.byteArr2HexStr(DataSocketManager.hexStr2ByteArr(frame)).equalsIgnoreCase(result)) {
                    Toast.makeText(YaoTongAirController.this, "发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(YaoTongAirController.this,
                            TextUtils.isEmpty(result) ? "发送失败" : "发送失败：" + result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void showEmptyAir() {
        // The dialog cannot be cancelled, so the screen is left only through one of the two
        // buttons, and both call finish.
        new AlertDialog.Builder(this).setTitle("提示").setCancelable(false)
                .setMessage("当前暂无空净信息，是否连接空净的WLAN进行配置？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(YaoTongAirController.this, AirConnectActivity.class));
                        // Finishes after starting setup so that going back does not return to this
                        // screen without a device.
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }
}
