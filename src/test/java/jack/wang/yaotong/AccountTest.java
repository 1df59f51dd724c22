/*
 * Drives the home shell, login, registration, daily sign-in and red-packet screens end to end
 * under Robolectric, with their requests going to the BackendServer that AppTestBase starts. Each
 * test starts activities, types and clicks, then waits through idleUntil, dialog or toastShown
 * before asserting on views, started intents or AccountData. Tests that change account state
 * register a new number from newPhone, either through the register screen or directly over HTTP in
 * freshUser, so the seeded PHONE account keeps its password and balance.
 */
package jack.wang.yaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import jack.wang.yaotong.data.AccountData;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.ui.activity.FragmentSharedActvity;
import jack.wang.yaotong.ui.activity.HomeManagerActivity;
import jack.wang.yaotong.ui.activity.LoginActivity;
import jack.wang.yaotong.ui.activity.RegisterActivity;
import jack.wang.yaotong.ui.activity.SettingActivity;
import jack.wang.yaotong.ui.activity.UserPointsActivity;
import jack.wang.yaotong.ui.fragment.ListClubFragment;

/** 首页外壳、登录、注册、签到和红包余额。 */
public class AccountTest extends AppTestBase {
    /**
     * Password for every account these tests register; at 8 characters it lies inside the 6-14
     * length the login and register checks accept.
     */
    static final String NEW_PWD = "abc12345";
    /**
     * Incremented by each newPhone call so two numbers made in the same millisecond window still
     * differ; being static it keeps counting across tests in one JVM.
     */
    private static int serial;

    // ---------------- 首页外壳 ----------------

    @Test
    public void homeOffersUpdateAsksLoginToSignAndLeavesOnSecondBack() {
        // setup() takes the activity through create, start and resume, so the update dialog and
        // subtitle already exist; the controller is kept to drive the lifecycle later in the test.
        ActivityController<HomeManagerActivity> shell = Robolectric.buildActivity(HomeManagerActivity.class).setup();
        HomeManagerActivity home = shell.get();
        // AppTestBase logs out before each test, so the subtitle shows 登录 rather than a nickname.
        assertEquals("登录", text(home, R.id.subTitle));
        Dialog update = dialog("发现新版本 1.1");
        assertTrue(has(update.getWindow().getDecorView(), "新增空气净化器远程控制，修复已知问题"));
        press(update, "更新");
        // Pressing 更新 must start an ACTION_VIEW intent whose data is the APK URL under APIs.HOST.
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(APIs.HOST + "app/download/yaotong-2.apk", download.getDataString());

        shadowOf(home).clickMenuItem(R.id.action_signs);
        assertTrue(toastShown("亲，请先登录"));

        // 离开应用再回来：还在原来的页
        home.findViewById(R.id.rb_forum).performClick();
        // Stops and restarts the same activity instance without recreating it, so the checked tab
        // and the fragment in layout_frame must survive the round trip.
        shell.pause().stop().restart().start().resume();
        assertTrue(((RadioButton) home.findViewById(R.id.rb_forum)).isChecked());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layout_frame) instanceof ListClubFragment);

        // The first back press only warns and the activity keeps running; only the second one
        // finishes it.
        home.onBackPressed();
        assertTrue(toastShown("再按一次退出示例应用"));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    // ---------------- 登录 ----------------

    @Test
    public void loginFromHomeRemembersPasswordAndShowsNickname() {
        HomeManagerActivity home = start(HomeManagerActivity.class);
        home.findViewById(R.id.subTitle).performClick();
        // Tapping the subtitle while logged out finishes the home screen and starts LoginActivity,
        // which on success starts a new home screen.
        assertTrue(home.isFinishing());
        LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.name, PHONE);
        type(login, R.id.pwd, PASSWORD);
        click(login, R.id.save_pwd_check);
        click(login, R.id.login);
        // Login waits on a network reply, so the looper is polled until the login screen finishes
        // instead of checking at once.
        assertTrue(idleUntil(login::isFinishing));
        HomeManagerActivity signedIn = next(login, HomeManagerActivity.class);
        assertEquals("阳光小王", text(signedIn, R.id.subTitle));
        // localPwd is stored only because the remember box was clicked on above.
        assertEquals(PASSWORD, AccountData.loadAccount(context()).localPwd);

        // 下次登录页带出账号和密码；不勾选再登录后就不再记住
        LoginActivity again = start(LoginActivity.class);
        assertEquals(PHONE, text(again, R.id.name));
        assertEquals(PASSWORD, text(again, R.id.pwd));
        CheckBox remember = again.findViewById(R.id.save_pwd_check);
        assertTrue(remember.isChecked());
        remember.performClick();
        click(again, R.id.login);
        assertTrue(idleUntil(again::isFinishing));
        // Because remember was unchecked on the second login, this third screen must start with an
        // empty name and an unchecked box.
        LoginActivity third = start(LoginActivity.class);
        assertEquals("", text(third, R.id.name));
        assertFalse(((CheckBox) third.findViewById(R.id.save_pwd_check)).isChecked());
    }

    @Test
    public void loginChecksInputAndShowsServerMessage() {
        LoginActivity login = start(LoginActivity.class);
        // The cases follow the check order: empty fields, then phone length ("1380000000" has 10
        // digits, not 11), then password length (5 and 15 characters both fail), and only a
        // well-formed pair reaches the server, whose wrong-password message is shown.
        tryLogin(login, "", "", "用户名或密码不能为空！");
        tryLogin(login, "1380000000", PASSWORD, "请输入您的11位手机号");
        tryLogin(login, PHONE, "12345", "密码为6-14位字符，支持数字，字母和标点");
        tryLogin(login, PHONE, "123456789012345", "密码为6-14位字符，支持数字，字母和标点");
        tryLogin(login, PHONE, "1234567", "用户名或密码错误");
        // None of the failed attempts may log in, finish the screen or start another activity.
        assertFalse(AccountData.isLogin(context()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginPageOpensForgotPasswordAndSettings() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.findPassWord);
        FragmentSharedActvity page = next(login, FragmentSharedActvity.class);
        assertEquals("找回密码", page.getSupportActionBar().getTitle());
        WebView web = page.findViewById(R.id.webView);
        // The page load in the WebView is asynchronous, so the last loaded URL is polled rather
        // than read once.
        assertTrue(idleUntil(() -> APIs.apiFindPassWord.equals(shadowOf(web).getLastLoadedUrl())));

        shadowOf(login).clickMenuItem(R.id.action_settings);
        next(login, SettingActivity.class);
    }

    // ---------------- 注册 ----------------

    @Test
    public void registerWithSmsCodeThenLogsInDirectly() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.regist);
        RegisterActivity reg = next(login, RegisterActivity.class);
        // A new number is needed because the server refuses one already registered, as the 此用户已存在
        // case in the next test shows.
        String phone = newPhone();
        type(reg, R.id.name, phone);
        click(reg, R.id.sms_send);
        assertTrue(toastShown("短信验证码已发送至您的手机..."));
        Button send = reg.findViewById(R.id.sms_send);
        assertFalse(send.isEnabled());
        // One second after sending, the button shows 60; sixty more one-second steps bring it back
        // enabled with its first label, so the countdown spans 61 seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("60", send.getText().toString());
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());

        // The protocol dialog is opened and closed with 确定 before the agreement box is ticked.
        click(reg, R.id.serviceProtocol);
        press(dialog("耀通服务协议"), "确定");
        click(reg, R.id.checkbox);
        // The SMS code is read from the server's record for this number, so no real message is
        // involved.
        type(reg, R.id.sms_key, server.lastSmsCode(phone));
        type(reg, R.id.pwd, NEW_PWD);
        type(reg, R.id.pwd_2, NEW_PWD);
        click(reg, R.id.register);
        // Choosing 登录 in the success dialog logs in with the new credentials and opens the home
        // screen; both the number and NEW_PWD end up in AccountData.
        press(dialog("注册成功,是否直接登录？"), "登录");
        assertTrue(idleUntil(reg::isFinishing));
        next(reg, HomeManagerActivity.class);
        assertEquals(phone, AccountData.loadAccount(context()).UserName);
        assertEquals(NEW_PWD, AccountData.loadAccount(context()).localPwd);
    }

    @Test
    public void registerChecksInputAndRejectsTakenNumberAndWrongCode() {
        RegisterActivity reg = start(RegisterActivity.class);
        // A 7-digit number is refused before any request; the seeded PHONE is then refused by the
        // server, and the send button stays enabled so the user can try again.
        type(reg, R.id.name, "1390000");
        expectToast(() -> click(reg, R.id.sms_send), "请输入您的11位手机号");
        type(reg, R.id.name, PHONE);
        expectToast(() -> click(reg, R.id.sms_send), "此用户已存在");
        assertTrue(reg.findViewById(R.id.sms_send).isEnabled());

        String phone = newPhone();
        // Each call overwrites all four fields, so no value leaks from one case to the next; the
        // order mirrors the check order: empty fields, phone length, password length, password
        // match, agreement, missing code, wrong code.
        tryRegister(reg, "", "", "", "", "手机号或密码不能为空...");
        tryRegister(reg, "1390000", NEW_PWD, NEW_PWD, "", "请输入您的11位手机号");
        tryRegister(reg, phone, "abc12", "abc12", "", "密码为6-14位字符，支持数字，字母和标点");
        tryRegister(reg, phone, NEW_PWD, "abc12346", "", "输入的密码不一致...");
        // The agreement check comes before the code check, so a filled-in code still yields the
        // agreement message while the box is unticked.
        tryRegister(reg, phone, NEW_PWD, NEW_PWD, "123456", "请同意《耀通服务使用协议》");
        // Ticking the agreement is what lets the last two cases reach the SMS-code checks.
        click(reg, R.id.checkbox);
        tryRegister(reg, phone, NEW_PWD, NEW_PWD, "", "请填写短信验证码");
        tryRegister(reg, phone, NEW_PWD, NEW_PWD, "000000", "短信验证码错误");
        assertFalse(AccountData.isLogin(context()));
    }

    // ---------------- 签到, 红包 ----------------

    @Test
    public void dailySignInShowsRewardOnceADay() throws IOException {
        // A new user is used so the seeded account's daily sign-in state is untouched and the
        // first reward here is expected to be 1.00元.
        login(freshUser(), NEW_PWD);
        HomeManagerActivity home = start(HomeManagerActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_signs);
        Dialog reward = dialog("当前奖励红包为：1.00元");
        assertTrue(has(reward.getWindow().getDecorView(), "签到成功"));
        press(reward, "查看红包");
        UserPointsActivity points = next(home, UserPointsActivity.class);
        assertTrue(idleUntil(() -> "当前红包为：1.00元".equals(text(points, R.id.points))));

        // A second sign-in on the same day is refused with a toast and no reward dialog.
        shadowOf(home).clickMenuItem(R.id.action_signs);
        assertTrue(toastShown("亲，您今天已签到过了"));
    }

    @Test
    public void pointsShowRedPacketBalance() {
        // Relies on the server holding a balance of 12.50元 for the seeded PHONE account.
        login(PHONE, PASSWORD);
        UserPointsActivity points = start(UserPointsActivity.class);
        assertTrue(idleUntil(() -> "当前红包为：12.50元".equals(text(points, R.id.points))));
    }

    // ---------------- 帮助方法 ----------------

    private static void tryLogin(LoginActivity login, String phone, String pwd, String toast) {
        // Overwrites both fields each time so one LoginActivity can be reused across every case.
        type(login, R.id.name, phone);
        type(login, R.id.pwd, pwd);
        expectToast(() -> click(login, R.id.login), toast);
    }

    private static void tryRegister(RegisterActivity reg, String phone, String pwd, String pwd2, String code,
                                    String toast) {
        type(reg, R.id.name, phone);
        type(reg, R.id.pwd, pwd);
        type(reg, R.id.pwd_2, pwd2);
        type(reg, R.id.sms_key, code);
        expectToast(() -> click(reg, R.id.register), toast);
    }

    /**
     * Clearing toasts first makes sure the toast checked comes from this action and not from an
     * earlier step; the expected text is also the failure message.
     */
    static void expectToast(Runnable action, String toast) {
        ShadowToast.reset();
        action.run();
        assertTrue(toast, toastShown(toast));
    }

    /**
     * Works for any TextView, including EditText and Button, and throws ClassCastException for
     * other views.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 一个没注册过的手机号。 */
    static String newPhone() {
        // Concatenates 139, the last four digits of the current millis and a four-digit serial
        // into 11 digits; e.g. millis ending in 0427 with serial 3 give 13904270003.
        return String.format("139%04d%04d", System.currentTimeMillis() % 10000, ++serial);
    }

    /** 直接在替身上注册一个新用户（密码 NEW_PWD），改资料的测试用它，不动种子用户。 */
    static String freshUser() throws IOException {
        // Registers through the HTTP API without any screen: SendSMS makes the server record a
        // code for the number, which is then read back and passed to Register.
        String phone = newPhone();
        // Response bodies are ignored, so a failed registration only shows up later when logging
        // in with this number fails.
        http("api/Account/SendSMS", "UserName=" + phone);
        http("api/Account/Register", "UserName=" + phone + "&UserPwd=" + NEW_PWD + "&smsKey="
                + server.lastSmsCode(phone));
        return phone;
    }

    /** GET（form 为 null）或 POST 表单到替身，返回回复的内容。 */
    static byte[] http(String path, String form) throws IOException {
        // A non-null form makes this a POST, because setDoOutput switches HttpURLConnection from
        // GET to POST before the body is written.
        HttpURLConnection c = (HttpURLConnection) new URL(APIs.HOST + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For status 400 and above getInputStream throws, so the error stream is read instead and
        // callers still get the error body.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in.readAllBytes();
        }
    }

    /** 等到显示着的、含有这段文字的对话框。 */
    static Dialog dialog(String text) {
        // One-element array so the lambda can hand back the dialog it found.
        Dialog[] found = new Dialog[1];
        // Polls up to the idleUntil timeout; checking isShowing skips dialogs already dismissed,
        // and a miss fails with the searched text as the message.
        assertTrue(text, idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && has(d.getWindow().getDecorView(), text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /** 点对话框上文字正好是 label 的按钮。 */
    static void press(Dialog dialog, String label) {
        // Uses find, which needs exact text, so a label like 登录 does not match a longer message
        // that merely contains it.
        View button = find(dialog.getWindow().getDecorView(), label);
        assertTrue(label, button != null);
        button.performClick();
        // Idles the main looper so the click's effects, such as dismissing or starting an
        // activity, happen before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first over the view tree; any TextView whose text contains the given text counts, so
     * partial matches succeed.
     */
    static boolean has(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Same traversal as has but requires exact equality and returns the first matching view in
     * depth-first order, or null if none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
