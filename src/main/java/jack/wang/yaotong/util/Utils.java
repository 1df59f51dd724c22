/*
 * Static helpers for input checks, connectivity, the app version, money formatting, parallel
 * AsyncTask runs and a recording path. It also parses the purifier's 42-character identity string
 * into an Air object.
 */
package jack.wang.yaotong.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import jack.wang.yaotong.data.model.Air;
import jack.wang.yaotong.ui.activity.wifi.DataSocketManager;

/**
 * 常用工具方法
 */
public class Utils {

    //11位手机号码
    public static boolean isPhoneNum(String phone) {
        // Requires a 1 followed by exactly ten digits; leading or trailing spaces fail.
        return phone != null && Pattern.matches("^1\\d{10}$", phone);
    }

    public static boolean isEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    //当前版本名称
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Returns an empty string when the package info cannot be read.
            return "";
        }
    }

    //金额保留两位小数
    public static String formatScoreDouble(double score) {
        // Always gives two decimals: 5 becomes 5.00 and 3.456 becomes 3.46.
        return new DecimalFormat("0.00").format(score);
    }

    //在线程池中并行执行AsyncTask
    @SafeVarargs
    public static <P, T extends AsyncTask<P, ?, ?>> void executeAsyncTask(T task, P... params) {
        // THREAD_POOL_EXECUTOR runs tasks in parallel instead of one after another as execute()
        // does.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    //录音文件的路径
    public static String getAudioFileName(Context context) {
        // The name is fixed, so each recording replaces the last one.
        return new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                "feedback_record.wav").getAbsolutePath();
    }

    /**
     * 解析净化器返回的身份信息：11 + 公司(4) + 产品序列号(12) + 出厂编号(20) + 校验 + AA，其它返回null
     */
    public static Air formatAirWifiInfo(String info) {
        if (info == null) {
            return null;
        }
        // The input is trimmed and upper-cased before the checks, so lower-case input is accepted.
        info = info.trim().toUpperCase();
        if (info.length() != 42 || !info.startsWith(Air.START_FLAG) || !info.endsWith(Air.END_FLAG)
                || !info.substring(38, 40).equals(DataSocketManager.makeChecksum(info.substring(0, 38)))) {
            return null;
        }
        Air air = new Air();
        air.company = info.substring(2, 6);
        air.productSerialNo = info.substring(6, 18);
        air.factoryNo = info.substring(18, 38);
        // The three fields joined, 36 characters in all.
        air.newCompanyProductFactory = air.company + air.productSerialNo + air.factoryNo;
        return air;
    }
}
