// Plain stand-in for the outside library wang.jack.update.library (update check), written from this app's calls.
package wang.jack.update.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * 检查更新：GET 地址后接本应用的 versionCode，用解析器把返回内容变成 UpdateInfo；
 * 服务器版本更新时弹框提供下载，否则按 UpdateParam 决定是否提示已是最新版本。
 * Ion 的回调在主线程上，结果都在主线程显示。
 */
public class HandyUpdate {

    public interface UpdateParseListener {
        /** 把返回内容解析成 UpdateInfo；解析不了返回 null */
        UpdateInfo getUpdateInfo(String res);
    }

    private static UpdateParseListener sParseListener;

    /** 自定义解析；不设时把返回内容当作一个 UpdateInfo 的 JSON 对象 */
    public static void setCustomParseListener(UpdateParseListener listener) {
        sParseListener = listener;
    }

    /** 静默检查：只在有新版本时弹框 */
    public static void update(Activity activity, String url) {
        update(activity, url, new UpdateParam.Builder(activity).build());
    }

    public static void update(final Activity activity, String url, final UpdateParam param) {
        final int currentVersion = getVersionCode(activity);
        Ion.with(activity)
                .load(url + currentVersion)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (e != null) {
                            prompt(activity, param, "检查更新失败，请检查网络连接");
                            return;
                        }
                        UpdateInfo info = parse(result);
                        if (info == null) {
                            prompt(activity, param, "检查更新失败");
                        } else if (info.versionCode > currentVersion) {
                            showUpdateDialog(activity, info);
                        } else {
                            prompt(activity, param, "当前已是最新版本");
                        }
                    }
                });
    }

    private static UpdateInfo parse(String result) {
        if (sParseListener != null) {
            return sParseListener.getUpdateInfo(result);
        }
        try {
            return new Gson().fromJson(result, UpdateInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void prompt(Activity activity, UpdateParam param, String message) {
        if (param != null && param.isUpdatePrompt()) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    private static void showUpdateDialog(final Activity activity, final UpdateInfo info) {
        String title = "发现新版本" + (TextUtils.isEmpty(info.versionName) ? "" : " " + info.versionName);
        String message = TextUtils.isEmpty(info.appDescription) ? "有新版本可以更新" : info.appDescription;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.apkUrl)));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "无法打开下载地址", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private static int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
