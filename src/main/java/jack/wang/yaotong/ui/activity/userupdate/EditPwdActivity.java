/*
 * Changes the signed-in user's password. The commit button checks, in order, that the old password
 * is non-empty and equals the locally stored one, that both new entries are non-empty and equal,
 * and that the new one is 6–14 characters long. It stops at the first failure with a toast.
 * updatePwd then posts the stored account with the new password. On completion it clears cookies,
 * signs the account out locally and opens the login screen.
 */
package jack.wang.yaotong.ui.activity.userupdate;

import jack.wang.yaotong.data.api.APIs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.AccountData;
import jack.wang.yaotong.data.model.User;
import jack.wang.yaotong.ui.activity.BaseActivity;
import jack.wang.yaotong.ui.activity.LoginActivity;
import jack.wang.yaotong.util.CookieUtils;
import jack.wang.yaotong.util.SimpleIon;

public class EditPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);

        final EditText oldEdit = (EditText) findViewById(R.id.old_pwd);
        final EditText newEdit = (EditText) findViewById(R.id.new_pwd);
        final EditText newEdit2 = (EditText) findViewById(R.id.new_pwd2);
        Button commitBut = (Button) findViewById(R.id.commit_but);
        commitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored password is reloaded on every click, so the comparison always uses
                // the currently saved account.
                String pwd = AccountData.loadAccount(EditPwdActivity.this).localPwd;
                // Inputs are trimmed, so a password typed with surrounding spaces is compared and
                // saved without them.
                String oldPwd = oldEdit.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd)) {
                    Toast.makeText(EditPwdActivity.this, "旧密码不能为空...", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!oldPwd.equals(pwd)) {
                    Toast.makeText(EditPwdActivity.this, "旧密码输入错误...", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    String newPwd = newEdit.getText ().toString().trim();
                    String newPwd2 = newEdit2.getText().toString().trim();
                    if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newPwd2)) {
                        Toast.makeText(EditPwdActivity.this, "新密码不能为空...", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!newPwd.equals(newPwd2)) {
                        Toast.makeText(EditPwdActivity.this, "两次输入的密码不一致...", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The length is checked only after the two entries match: "abc12" (5
                    // characters) and any 15-character entry are rejected, while "abcdef" (6)
                    // passes.
                    if (newPwd.length() > 14 || newPwd.length() < 6) {
                        Toast.makeText(EditPwdActivity.this, "密码长度为6-14位！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    updatePwd(newPwd);
                }
            }
        });
    }

    private void updatePwd(String newPwd) {
        // Every account field is resent from the stored account; only UserPwd takes the new value.
        User user = AccountData.loadAccount(this);
        SimpleIon.createRequestFuture(this, Ion.with(this)
                .load(APIs.apiUpdate)
                .setBodyParameter("UserId", user.UserId)
                .setBodyParameter("UserName", user.UserName)
                .setBodyParameter("UserPwd", newPwd)
                .setBodyParameter("RegDt", user.RegDt)
                .setBodyParameter("NickName", user.NickName)
                .setBodyParameter("Sex", user.Sex)
                .setBodyParameter("LastLogDt", user.LastLogDt)
                .setBodyParameter("LogonTimes", String.valueOf(user.LogonTimes))
                .setBodyParameter("UserSN", String.valueOf(user.UserSN))
                .setBodyParameter("Status", String.valueOf(user.Status)).asString(), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // The returned string is only logged. The user is then signed out and sent to
                // LoginActivity, and finish() closes this screen.
                Log.d("EditPwdActivity", (String) object);
                CookieUtils.clearCookie(EditPwdActivity.this);
                AccountData.loginOut(EditPwdActivity.this);
                startActivity(new Intent(EditPwdActivity.this, LoginActivity.class));
                finish();
            }
        });



    }

}
