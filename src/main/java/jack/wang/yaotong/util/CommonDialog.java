/*
 * Shows a two-button prompt asking the user to sign in. The positive button opens LoginActivity,
 * and the negative button only dismisses the dialog.
 */
package jack.wang.yaotong.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import jack.wang.yaotong.ui.activity.LoginActivity;

/**
 * 公用的对话框
 */
public class CommonDialog {

    //未登录或登录已失效，提示去登录
    public static void showUnautorized(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("您还没有登录或登录已失效，请先登录")
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same context shows the dialog and starts the activity, so it needs
                        // to be an Activity.
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
