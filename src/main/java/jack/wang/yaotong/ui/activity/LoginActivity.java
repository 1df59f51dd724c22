/*
 * Signs the user in with a phone number and password. Input is checked locally, old cookies are
 * cleared, and the pair is posted to the login API as form fields. The JSON reply is screened by
 * isError and then parsed as DataResult<User>. The first user, with the typed password attached,
 * is saved as the current account, and the saved-password checkbox decides whether the name and
 * password are also kept for prefilling. A caller that passes action "action.web.login" gets its
 * url's cookies synced and RESULT_OK back; otherwise the home screen opens, and in both cases this
 * activity finishes.
 */
package jack.wang.yaotong.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.AccountData;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.User;
import jack.wang.yaotong.data.model.UserLocal;
import jack.wang.yaotong.util.CookieUtils;
import jack.wang.yaotong.util.Utils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    EditText mUserNameEdit;
    EditText mPasswordEdit;
    /**
     * Set from the field on each login click and then passed into actionLogin as an argument.
     */
    String password;
    private CheckBox mSavePwdBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mSavePwdBox= (CheckBox) findViewById(R.id.save_pwd_check);
        mUserNameEdit = ((EditText) findViewById(R.id.name));
        mPasswordEdit = ((EditText) findViewById(R.id.pwd));
        UserLocal localUser=UserLocal.loadAccount(this);
        // The fields are prefilled and the box checked only when both a saved name and a saved
        // password exist.
        if (localUser.name!=null&&localUser.pwd!=null){
            mUserNameEdit.setText(localUser.name);
            mPasswordEdit.setText(localUser.pwd);
            mSavePwdBox.setChecked(true);
        }
        findViewById(R.id.regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = mUserNameEdit.getText().toString();
                password = mPasswordEdit.getText().toString();
                // Checks run in order and stop at the first failure: an empty field, then the
                // phone format via Utils.isPhoneNum, then the length. Example: a 5-character
                // password is rejected, 6 and 14 characters pass, and 15 is rejected.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, "用户名或密码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!Utils.isPhoneNum(userName)) {
                    Toast.makeText(LoginActivity.this, "请输入您的11位手机号", Toast.LENGTH_SHORT).show();
                    return;
                } else if ((password.length() > 14) || (password.length() < 6)) {
                    Toast.makeText(LoginActivity.this, "密码为6-14位字符，支持数字，字母和标点", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    CookieUtils.clearCookie(LoginActivity.this);
                    actionLogin(userName, password);
                }
            }

        });

        findViewById(R.id.findPassWord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the generic fragment host with a web view fragment; the url goes into the
                // same extras, so the fragment receives url, title and fragment_name as arguments.
                Intent intent=new Intent(LoginActivity.this,FragmentSharedActvity.class);
                intent.putExtra("title","找回密码");
                intent.putExtra("fragment_name", "jack.wang.yaotong.ui.fragment.CommonWebViewFragment");
                Bundle bundle=new Bundle();
                bundle.putString("url", APIs.apiFindPassWord);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    void actionLogin(final String name, final String password) {
        // The dialog is shown before the network check, so the offline branch must cancel it too.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在登陆中...");
        progressDialog.show();
        final boolean isNetworkAvailable = Utils.isNetworkAvailable(LoginActivity.this);
        if (!isNetworkAvailable) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            Toast.makeText(LoginActivity.this, "连接不到网络，请检查网络连接！", Toast.LENGTH_SHORT).show();

        } else {

            // Credentials are sent as the form body fields UserName and UserPwd, and the request
            // is logged at verbose level under the "Login" tag.
            Ion.with(LoginActivity.this).load(APIs.apiLogin).setLogging("Login", Log.VERBOSE).setBodyParameter("UserName", name).setBodyParameter("UserPwd", password).asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    // The dialog is dismissed first on every outcome, success or failure.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    try {
                        if (e == null) {
                            // An empty body ends silently apart from closing the dialog, and a
                            // reply flagged by isError has already shown its own message.
                            if (!TextUtils.isEmpty(result)) {
                                Log.d("LoginActivity", "res--------------------------------->" + result);
                                boolean isError = isError(LoginActivity.this, result);
                                if (!isError) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<DataResult<User>>() {
                                    }.getType();
                                    DataResult<User> dataResult = gson.fromJson(result, type);

                                    // Only the first user in the result list is used; an empty or
                                    // missing list leaves the screen as it is.
                                    if (dataResult != null && dataResult.result != null && !dataResult.result.isEmpty()) {
                                        {
                                            List<User> users = dataResult.result;
                                            System.out.println("dataResult.res--------->" + dataResult.result.get(0));
                                            User user = users.get(0);
                                            // The typed password is attached to the saved account
                                            // as localPwd.
                                            user.localPwd = password;
                                            AccountData.saveAccount(LoginActivity.this, user);
                                            // Unchecking the box deletes any earlier saved pair,
                                            // so the next launch shows empty fields.
                                            if(mSavePwdBox.isChecked()){
                                                UserLocal.saveAccount(LoginActivity.this,new UserLocal(name,password));
                                            }else {
                                                UserLocal.deleteAccount(LoginActivity.this);
                                            }
                                            // The web-login path returns to the caller instead of
                                            // opening the home screen, after syncing web view
                                            // cookies for the given url.
                                            if (!TextUtils.isEmpty(getIntent().getStringExtra("action")) && getIntent().getStringExtra("action").equals("action.web.login")) {
                                                String url = getIntent().getStringExtra("url");
                                                CookieUtils.synWebViewCookies(LoginActivity.this,url);
                                                setResult(RESULT_OK);
                                                LoginActivity.this.finish();
                                            } else {
                                                startActivity(new Intent(LoginActivity.this, HomeManagerActivity.class));
                                                LoginActivity.this.finish();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, "登录出错啦", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        // Any exception while parsing or saving, including Gson failures on an
                        // unexpected body, ends in the same generic error toast.
                        Toast.makeText(LoginActivity.this, "登录出错啦", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

    }

    /**
     * Returns true only when the code is 400 or the message is "Bad Request", after toasting the
     * Message of the first result entry; "OK" and every other reply return false. Code, message
     * and result are all read before the check, so a reply missing any of them, or a 400 with an
     * empty result array, throws JSONException and counts as no error. Example:
     * {"code":400,"message":"Bad Request","result":[{"Message":"x"}]} toasts x and returns true.
     */
    public static boolean isError(Context context, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            if (code == 400 || message.equalsIgnoreCase("Bad Request")) {
                JSONObject errorObject = jsonArray.getJSONObject(0);
                String msg = errorObject.getString("Message");
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                return true;
            } else if (message.equalsIgnoreCase("OK")) {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
