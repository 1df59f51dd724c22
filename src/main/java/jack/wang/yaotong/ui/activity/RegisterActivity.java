/*
 * Registration screen that collects a phone number, a password typed twice, an SMS code and
 * agreement to the service terms, then creates the account on the server. The send-code button
 * posts the phone number and, unless the server answers code "400", locks itself and shows a
 * per-second countdown driven by the shared handler and runnable. The register button checks the
 * inputs in a fixed order and posts them. On completion it stores the returned user with the typed
 * password and lets the user either log in at once through directLogin or go to the login screen.
 */
package jack.wang.yaotong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.AccountData;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.User;
import jack.wang.yaotong.util.CookieUtils;
import jack.wang.yaotong.util.SimpleIon;
import jack.wang.yaotong.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    Button mRegister;
    EditText mUserNameEdit;
    EditText mPasswordEdit;
    EditText mPassword2Edit;
    EditText smsKey;
    TextView serviceProtocol;
    CheckBox mCheckBox;
    /**
     * Kept as a field, not a local, so the request callback, the success dialog and directLogin
     * can still read it after onClick has returned.
     */
    String password;
    Button sendSMS;
    //---------------------------------------------------------------------------------------------Activity Method Start----------------------------------------------->>
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// Must come after setContentView, because findViewById only finds views once the layout is
		// inflated.
		initView();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);   // 倒计时随页面结束
		super.onDestroy();
	}
    //--------------------------------------------------------------------------------------------Inner Logic-------------------------------------------------------->>
    private void initView() {
        mRegister = (Button) findViewById(R.id.register);
        mUserNameEdit = (EditText) findViewById(R.id.name);
        mPasswordEdit = (EditText) findViewById(R.id.pwd);
        mPassword2Edit = (EditText) findViewById(R.id.pwd_2);
        serviceProtocol= (TextView) findViewById(R.id.serviceProtocol);
        mCheckBox= (CheckBox) findViewById(R.id.checkbox);
        sendSMS= (Button) findViewById(R.id.sms_send);
        smsKey= (EditText) findViewById(R.id.sms_key);
        // Shows the full agreement text in a cancelable dialog. Both buttons have empty listeners,
        // so either one only dismisses the dialog, and reading it never ticks mCheckBox.
        serviceProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder =new AlertDialog.Builder(RegisterActivity.this);
                builder.setTitle("耀通服务协议");
                builder.setMessage(serviceAgreement);
                builder.setCancelable(true);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
              builder.create().show();
            }
        });
        sendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = mUserNameEdit.getText().toString();
                // The phone check is left to Utils.isPhoneNum, and the toast asks for 11 digits.
                // Nothing is sent while the number fails.
                if (!Utils.isPhoneNum(phoneNum)) {
                    Toast.makeText(RegisterActivity.this, "请输入您的11位手机号", Toast.LENGTH_SHORT).show();
                } else {
                    Ion.with(RegisterActivity.this)
                            .load("POST", APIs.apiSendSMS)
                            .setBodyParameter("", phoneNum).asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {
                                    // A non-null exception is a failed request with no usable
                                    // body, so only a toast and a log line follow, and the button
                                    // stays enabled for another try.
                                    if (e != null) {
                                        Log.d("SMSmessage:", e.toString());
                                        Toast.makeText(RegisterActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        try {
                                            Log.d("res:----->", result);
                                            // Only a parsed "code" of "400" stops the flow here,
                                            // as an existing user. If the body is not JSON, the
                                            // exception is printed and execution falls through to
                                            // the sent toast and the countdown below.
                                            JSONObject jsonObject = new JSONObject(result);
                                            String code = jsonObject.optString("code");
                                            if (!TextUtils.isEmpty(code) && code.equals("400")) {
                                                Toast.makeText(RegisterActivity.this, "此用户已存在", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                        Toast.makeText(RegisterActivity.this, "短信验证码已发送至您的手机...", Toast.LENGTH_SHORT).show();
                                        Log.d("sms", result + "");
                                        // Greys out and disables the button so no second code can
                                        // be requested while the countdown runs. The runnable
                                        // restores these looks when it reaches zero.
                                        sendSMS.setBackgroundResource(R.drawable.edit_gray_btn_gray);
                                        sendSMS.setEnabled(false);
                                        sendSMS.setTextColor(getResources().getColor(R.color.gray_sms));
                                        // The first tick runs one second later and shows "60".
                                        // Each tick shows secondsLeft, then decrements it. After
                                        // "1" is shown the value is 0, so the next tick, about 61
                                        // seconds after sending, re-enables the button.
                                        handler.postDelayed(runnable, 1000);

                                    }
                                }
                            });
                }
            }
        });
        mRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                final String userName = mUserNameEdit.getText().toString();
                password = mPasswordEdit.getText().toString();
                String smsCode=smsKey.getText().toString();
                String password2 = mPassword2Edit.getText().toString();
				// Checks run in this order: empty fields, phone format, password length, match,
				// agreement checkbox, SMS code. Only the first failure is reported, and its return
				// skips the request.
				if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
					Toast.makeText(RegisterActivity.this, "手机号或密码不能为空...", Toast.LENGTH_SHORT).show();
				} else {
                    //账号校验
                    if (!Utils.isPhoneNum(userName)) {
                        Toast.makeText(RegisterActivity.this, "请输入您的11位手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //密码合法校验
                    if (password.length()>14||password.length()<6){
                        Toast.makeText(RegisterActivity.this, "密码为6-14位字符，支持数字，字母和标点", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Compared only after the length check, so a mismatch message never hides a
                    // length problem.
                    if (!password.equals(password2)){
                        Toast.makeText(RegisterActivity.this, "输入的密码不一致...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!mCheckBox.isChecked()){
                        Toast.makeText(RegisterActivity.this, "请同意《耀通服务使用协议》", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only presence is checked here. Whether the code is correct is left to the
                    // register API.
                    if (TextUtils.isEmpty(smsCode)){
                        Toast.makeText(RegisterActivity.this, "请填写短信验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //通过注册申请
                    SimpleIon.createRequestFuture(RegisterActivity.this, Ion.with(RegisterActivity.this)
                            .load(APIs.apiRegister)//注册接口
                            .setBodyParameter("UserName", userName)
                            .setBodyParameter("UserPwd", password)
                            .setBodyParameter("smsKey",smsCode)
                            .as(new TypeToken<DataResult<User>>() {
                            }), new SimpleIon.RequestCallback() {

                        @Override
                        public void onRequestComplete(Object object) {
                            // Runs before saveAccount, so the logout and cookie clearing happen
                            // first and the newly registered user is stored afterwards.
                            AccountData.loginOut(RegisterActivity.this);
                            CookieUtils.clearCookie(RegisterActivity.this);

                            // Unchecked cast: the callback's object is treated as a list of users
                            // and its first entry is taken. An empty list would throw
                            // IndexOutOfBoundsException at get(0).
                            List<User> users = (List<User>) object;
                            User user = users.get(0);
                            // Stores the password the user typed on the saved user, read from the
                            // password field at the time the callback runs.
                            user.localPwd = password;
                            AccountData.saveAccount(RegisterActivity.this, user);
                            // The success dialog offers two paths. "登录" logs in with the same
                            // credentials through directLogin, and "取消" opens the login screen.
                            new AlertDialog.Builder(RegisterActivity.this)
                                    .setTitle("提示")
                                    .setMessage("注册成功,是否直接登录？")
                                    .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            directLogin(userName, password);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Calling finish after starting LoginActivity removes this
                                    // screen, so pressing back does not return to the registration
                                    // form.
                                    startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                                    finish();
                                }
                            }).show();
                        }
                    });
                }
			}

		});
    }
    //服务条款
    String serviceAgreement="一、导言\n" +
            "　　为切实维护您的合法权益，特制订《耀通注册协议》（以下简称“本协议”）。请您务必审慎阅读、充分理解本协议各条款内容，特别是免除或者限制责任的条款，以及开通或使用某项服务的单独协议。　　\n" +
            "   1.本协议内容包括协议正文及所有耀通已经发布的或将来可能发布的各类规则。所有规则为本协议不可分割的组成部分，与协议正文具有同等法律效力。除另行明确声明外，任何耀通及其关联公司提供的服务均受本协议约束。 \n" +
            "   2.只要您使用耀通平台服务，则本协议即对您产生约束，届时您不应以未阅读本协议的内容，主张本协议无效，或要求撤销本协议。 \n" +
            "   3.您承诺接受并遵守本协议的约定。如果您不同意本协议的约定，您应立即停止注册程序或停止使用耀通平台服务。 \n" +
            "   4.耀通有权根据需要不时地制订、修改本协议及/或各类规则，并以网站公示的方式进行公告，不再单独通知您。您继续使用耀通平台服务，即表示您接受经修订的协议和规则。\n" +
            "　　二、协议的范围\n" +
            "　　1本协议是您与耀通之间关于用户使用耀通相关服务所订立的协议。“耀通”是指耀通公司及其相关服务可能存在的运营关联单位。“用户”是指使用耀通相关服务的使用人，在本协议中更多地称为“您”。\n" +
            "　　2本协议项下的服务是指耀通用户可在耀通平台上发布交易信息、查询商品和服务信息、达成交易意向并进行交易、参加耀通组织的活动以及使用其它信息服务及技术服务。　\n" +
            "　　三、帐号注册\n" +
            "1.在您进行注册程序实际使用耀通平台服务时，您应当是具备完全民事权利能力和完全民事行为能力的自然人、法人或其他组织，若您不具备前述主体资格，则您及您的监护人应承担因此而导致的一切后果。\n" +
            "2.在您按照注册页面提示填写信息、阅读并同意本协议并完成全部注册程序实际使用耀通平台服务时，须以真实有效的手机号码作为注册账号，该手机号码须对应用户的真实姓名。\n" +
            "　　3.耀通特别提醒您应妥善保管您的帐号和密码。当您使用完毕后，应安全退出。因您保管不善可能导致损失，责任由您自行承担。\n" +
            "　　三、用户个人信息保护\n" +
            "　　1.保护用户个人信息是耀通的一项基本原则。\n" +
            "2.您在注册帐号或使用本服务的过程中，可能需要填写一些必要的信息，　　一般情况下，您可随时浏览、修改自己提交的信息。\n" +
            "3.耀通将运用各种安全技术和程序建立完善的管理制度来保护您的个人信息，以免遭受未经授权的访问、使用或披露。\n" +
            "　　4.耀通不会将您的个人信息转移或披露给任何非关联的第三方，除非：\n" +
            "　  （1）相关法律法规或法院、政府机关要求；\n" +
            "（2）为完成合并、分立、收购或资产转让而转移；\n" +
            "　　（3）为提供您要求的服务所必需。\n" +
            "　　四、用户行为规范\n" +
            "　　1.您在使用本服务时须遵守法律法规，不得利用本服务从事违法违规行为，包括但不限于：\n" +
            "　　（1）发布、传送、传播、储存危害国家安全统一、破坏社会稳定、违反公序良俗、侮辱、诽谤、淫秽、暴力以及任何违反国家法律法规的内容；\n" +
            "　　（2）发布、传送、传播、储存侵害他人知识产权、商业秘密等合法权利的内容；\n" +
            "　　（3）恶意虚构事实、隐瞒真相以误导、欺骗他人；\n" +
            "　　（4）发布、传送、传播广告信息及垃圾信息；\n" +
            "　　（5）其他法律法规禁止的行为。\n" +
            "2.如果耀通发现或收到他人举报您发布的信息违反本条约定，耀通有权进行独立判断并采取技术手段予以删除、屏蔽或断开链接。同时，耀通有权视用户的行为性质，采取包括但不限于暂停或终止服务，限制、冻结或终止使用，追究法律责任等措施。\n" +
            "3.您违反本条约定，导致任何第三方损害的，您应当独立承担责任；耀通因此遭受损失的，您也应当一并赔偿。\n" +
            "　　五、不可抗力及其他免责事由\n" +
            "　　1.您理解并同意，在使用本服务的过程中，可能会遇到不可抗力等风险因素，使本服务发生中断。不可抗力是指不能预见、不能克服并不能避免且对一方或双方造成重大影响的客观事件，包括但不限于自然灾害如洪水、地震、瘟疫流行和风暴等以及社会事件如战争、动乱、政府行为等。出现上述情况时，耀通将努力在第一时间与相关单位配合，及时进行修复，但是由此给您造成的损失耀通在法律允许的范围内免责。\n" +
            "　2.在法律允许的范围内，耀通对以下情形导致的服务中断或受阻不承担责任：\n" +
            "　（1）受到计算机病毒、木马或其他恶意程序、黑客攻击的破坏；\n" +
            "　（2）用户或耀通的软件、系统、硬件和通信线路出现故障；\n" +
            "　（3）用户操作不当；\n" +
            "　（4）用户通过非耀通授权的方式使用本服务；\n" +
            "　（5）其他耀通无法控制或合理预见的情形。\n" +
            " 六、服务的变更、中断、终止\n" +
            "　1.耀通可能会对服务内容进行变更，也可能会中断、中止或终止服务。\n" +
            "  2.发生下列任何一种情形，耀通有权不经通知而中断或终止向您提供的服务：\n" +
            "　（1）根据法律规定您应提交真实信息，而您提供的个人资料不真实、或与注册时信息不一致又未能提供合理证明；\n" +
            "　（2）您违反相关法律法规或本协议的约定；\n" +
            "　（3）按照法律规定或主管部门的要求；\n" +
            "　（4）出于安全的原因或其他必要的情形。\n" +
            "　　3.您有责任自行备份存储在本服务中的数据。如果您的服务被终止，耀通可以从服务器上永久地删除您的数据,但法律法规另有规定的除外。服务终止后，耀通没有义务向您返还数据。\n" +
            "　　七、管辖与法律适用\n" +
            "　　1.本协议签订地为中华人民共和国山东省济南市。\n" +
            "　　2.本协议的成立、生效、履行、解释及纠纷解决，适用中华人民共和国大陆地区法律（不包括冲突法）。\n" +
            "　　3.若您和耀通之间发生任何纠纷或争议，首先应友好协商解决；协商不成的，您同意将纠纷或争议提交本协议签订地有管辖权的人民法院管辖。\n" +
            "　　4.本协议所有条款的标题仅为阅读方便，本身并无实际涵义，不能作为本协议涵义解释的依据。\n" +
            "　　5.本协议条款无论因何种原因部分无效或不可执行，其余条款仍有效，对双方具有约束力。\n" +
            " 　八、其他\n" +
            "   如果您对本协议或本服务有意见或建议，可与耀通客户服务部门联系，我们会给予您必要的帮助。\n\n\n";

    //验证码倒计时逻辑
    int secondsLeft=60;
    /**
     * Created during field initialisation with the no-argument constructor, so it binds to the
     * looper of the thread that builds the activity, which is the main thread. Posted ticks can
     * therefore touch the button directly.
     */
    Handler handler=new Handler();
    /**
     * Countdown tick shared by the send-code callback and onDestroy. Each call either shows the
     * current count and reposts itself one second later, or resets at zero. Only one post from the
     * send-code callback starts a cycle.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // At zero the count goes back to 60, so the next send starts a fresh minute. The
            // button is re-enabled, relabelled and recoloured. Because nothing is reposted, the
            // ticking stops until the next successful send.
            if (secondsLeft==0){
                secondsLeft=60;
                sendSMS.setEnabled(true);
                sendSMS.setText("获取验证码");
                sendSMS.setBackgroundResource(R.drawable.edit_gray_btn_blue);
                sendSMS.setTextColor(((Color.WHITE)));
            }else {
                // Shows the value before decrementing it, so the label runs from 60 down to 1 and
                // "0" is never displayed.
                sendSMS.setText(secondsLeft+"");
                secondsLeft--;
                handler.postDelayed(this, 1000);
            }
        }
    };

    //注册成功,直接登录
    public void directLogin(String userName, String password) {
        // Logs in with the credentials just registered, using the same request helper and result
        // type as registration, with verbose Ion logging tagged "Login".
        SimpleIon.createRequestFuture(RegisterActivity.this, Ion.with(RegisterActivity.this)
                .load(APIs.apiLogin)
                .setLogging("Login", Log.VERBOSE)
                .setBodyParameter("UserName", userName)
                .setBodyParameter("UserPwd", password)
                .as(new TypeToken<DataResult<User>>() {
                }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // The returned object is not used here. Completion alone opens
                // HomeManagerActivity, and finish drops the registration screen from the back
                // stack.
                startActivity(new Intent(RegisterActivity.this, HomeManagerActivity.class));
                finish();
            }
        });
    }
}
