/*
 * Edits one profile field, chosen by the "key" intent extra: NickName, TrueName, Addr, Mob or
 * Email. onCreate prefills the input from the "user" extra and sets the prompt, keyboard type and
 * length limit for that field. The commit button validates the text and passes it to
 * updateUserData. A nickname is saved through the account endpoint using the locally stored
 * account, while every other field is written into the user extra and the whole profile record is
 * posted. Either request ends by setting RESULT_OK and finishing.
 */
package jack.wang.yaotong.ui.activity.userupdate;

import jack.wang.yaotong.data.api.APIs;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.AccountData;
import jack.wang.yaotong.data.model.User;
import jack.wang.yaotong.ui.activity.BaseActivity;
import jack.wang.yaotong.util.SimpleIon;
import jack.wang.yaotong.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditInfoActivity extends BaseActivity {

    TextView prompt;
    /**
     * Profile passed in by the caller; updateUserData writes the edited field into it before
     * posting.
     */
    User user;
    // 控制姓名/昵称是否为特殊字符
    boolean isName = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info);

        prompt = (TextView) findViewById(R.id.prompt);
        user = (User) getIntent().getSerializableExtra("user");
        setTitle(getIntent().getStringExtra("title"));
        final EditText editInfo = (EditText) findViewById(R.id.edit_info);
        Button commitBut = (Button) findViewById(R.id.commit_but);
        // key must be present in the intent, since equals is called on it here and again on
        // commit; an unknown key gets no prefill or prompt.
        final String key = getIntent().getStringExtra("key");

        // NickName and TrueName both set isName, so both face the same 2–8 length check on commit,
        // even though the nickname prompt mentions only special characters.
        if (key.equals("NickName")) {
            editInfo.setText(user.NickName);
            prompt.setText("昵称不能为特殊字符，如：，、。！~");
            prompt.setVisibility(View.VISIBLE);
            isName = true;
        }

        if (key.equals("TrueName")) {
            editInfo.setText(user.TrueName);
            prompt.setText("姓名长度为2-8位，不能为特殊字符！");
            prompt.setVisibility(View.VISIBLE);
            isName = true;
        }

        if (key.equals("Addr")) {
            editInfo.setText(user.Addr);
        }

        if (key.equals("Mob")) {
            prompt.setText("请输入您的手机号码");
            prompt.setVisibility(View.VISIBLE);
            editInfo.setInputType(InputType.TYPE_CLASS_NUMBER);
            editInfo.setText(user.Mob);
            // The field accepts up to 13 digits, but commit rejects anything that is not exactly
            // 11 characters.
            editInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        }
        if (key.equals("Email")) {
            prompt.setText("请输入您的Email，例:123@abc.com");
            prompt.setVisibility(View.VISIBLE);
            editInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editInfo.setText(user.Email);
        }

        commitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so every check and the saved value ignore leading and
                // trailing spaces.
                String data = editInfo.getText().toString().trim();
                if (isName) {
                    // Character class of ASCII and full-width punctuation; find() rejects the text
                    // if any one of these appears anywhere. For example, "ab" passes, "a" fails on
                    // length, "ab!" fails on "!", and a 9-letter name fails on length.
                    String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(data);
                    if (m.find() || data.length() > 8 || data.length() < 2) {
                        Toast.makeText(EditInfoActivity.this, "姓名长度为2-8位，不能为特殊字符！", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // The chain stops at the first matching case, so Mob and Email never reach the
                // emptiness check and their format checks alone decide; other keys only need
                // non-empty text.
                if (key.equals("Mob") && (!Utils.isPhoneNum(data)
                        || data.length() != 11)) {
                    Toast.makeText(EditInfoActivity.this, "请输入正确的联系方式...", Toast.LENGTH_SHORT).show();
                }

                else if (key.equals("Email") && !Utils.isEmail(data)) {
                    Toast.makeText(EditInfoActivity.this, "请输入正确的邮箱...", Toast.LENGTH_SHORT).show();
                }

                else if (!TextUtils.isEmpty(data)) {
                    updateUserData(key, data);
                }

                else {
                    Toast.makeText(EditInfoActivity.this, "您还没有输入任何内容...", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Branches on key so that one branch runs for each known key; an unknown key sends nothing.
     */
    private void updateUserData(String key, String data) {
        if (key.equals("NickName")) {
            updateNickName(data);
        }
        if (key.equals("TrueName")) {
            user.TrueName = data;
            update(user);
        }
        if (key.equals("Addr")) {
            user.Addr = data;
            update(user);
        }
        if (key.equals("Mob")) {
            user.Mob = data;
            update(user);
        }
        if (key.equals("Email")) {
            user.Email = data;
            update(user);
        }

    }

    /**
     * Posts every profile field of the given user, so fields other than the edited one are resent
     * as they arrived in the intent.
     */
    private void update(User user) {
        SimpleIon.createRequestFuture(this, Ion.with(this)
                .load(APIs.apiUpdateUserInfo)
                .setBodyParameter("InfoId", user.InfoId)
                .setBodyParameter("UserId", user.UserId)
                .setBodyParameter("Addr", user.Addr)
                .setBodyParameter("Zip", user.Zip)
                .setBodyParameter("Tel", user.Tel)
                .setBodyParameter("Mob", user.Mob)
                .setBodyParameter("TrueName", user.TrueName)
                .setBodyParameter("Mark", user.Mark)
                .setBodyParameter("Photo", user.Photo)
                .setBodyParameter("Addr2", user.Addr2)
                .setBodyParameter("QQ", user.QQ)
                .setBodyParameter("Email", user.Email)
                .setBodyParameter("Reference", user.Reference).asString(), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                Toast.makeText(EditInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                Log.d("EditInfoACtivity", (String) object);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Uses the locally stored account rather than the user extra; all its fields are posted
     * unchanged except NickName, and the stored password is sent as UserPwd.
     */
    private void updateNickName(String nickName) {
        User user = AccountData.loadAccount(this);
        SimpleIon.createRequestFuture(this, Ion.with(this)
                .load(APIs.apiUpdate)
                .setBodyParameter("UserId", user.UserId)
                .setBodyParameter("UserName", user.UserName)
                .setBodyParameter("UserPwd", user.localPwd)
                .setBodyParameter("RegDt", user.RegDt)
                .setBodyParameter("NickName", nickName)
                .setBodyParameter("Sex", user.Sex)
                .setBodyParameter("LastLogDt", user.LastLogDt)
                .setBodyParameter("LogonTimes", String.valueOf(user.LogonTimes))
                .setBodyParameter("UserSN", String.valueOf(user.UserSN))
                .setBodyParameter("Status", String.valueOf(user.Status)).asString(), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                Toast.makeText(EditInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                Log.d("EditInfoACtivity", (String) object);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
