/*
 * Robolectric tests of the "mine" tab on the home screen and the edit screens it opens: nickname,
 * name, phone, email, address, password and avatar. Read-only checks log in with the fixed
 * account, while edits use a new account from freshUser. Each test starts HomeManagerActivity,
 * opens the tab through mine and finds rows by their title text. Edit screens are started by hand
 * from the intent the home screen requested, and their results are handed back with receiveResult,
 * as the system would, before the test checks the refreshed profile. Dialog, toast and HTTP
 * helpers are reused from AccountTest.
 */
package jack.wang.yaotong;

import static jack.wang.yaotong.AccountTest.NEW_PWD;
import static jack.wang.yaotong.AccountTest.dialog;
import static jack.wang.yaotong.AccountTest.expectToast;
import static jack.wang.yaotong.AccountTest.freshUser;
import static jack.wang.yaotong.AccountTest.http;
import static jack.wang.yaotong.AccountTest.press;
import static jack.wang.yaotong.AccountTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chenenyu.areapicker.AreaPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Base64;

import jack.wang.yaotong.data.AccountData;
import jack.wang.yaotong.data.controller.DataCache;
import jack.wang.yaotong.ui.activity.AreaPickerActivity;
import jack.wang.yaotong.ui.activity.HomeManagerActivity;
import jack.wang.yaotong.ui.activity.LoginActivity;
import jack.wang.yaotong.ui.activity.userupdate.EditInfoActivity;
import jack.wang.yaotong.ui.activity.userupdate.EditPwdActivity;
import jack.wang.yaotong.ui.fragment.UserProfileFragment;

/** 我的资料和它打开的修改页。 */
public class ProfileTest extends AppTestBase {
    /** 1x1 的 PNG */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /** 1x1 的红色 PNG */
    private static final byte[] RED_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    // ---------------- 我的 ----------------

    @Test
    public void profileShowsDetailsRefreshesAndLogsOut() {
        login(PHONE, PASSWORD);
        HomeManagerActivity home = start(HomeManagerActivity.class);
        // mine waits until the fragment holds its user, so the rows read below already show loaded
        // data.
        ListView list = mine(home).getListView();
        TextView name = header(list).findViewById(R.id.nameTev);
        assertEquals("阳光小王", name.getText().toString());
        assertEquals("阳光小王", text(home, R.id.subTitle));
        assertEquals("王小明", content(list, "姓名"));
        assertEquals("山东济南", content(list, "住址"));
        assertEquals("普通用户", content(list, "级别"));
        assertEquals("13800000001", content(list, "联系方式"));
        assertEquals("xiaoming@example.com", content(list, "邮箱"));

        // Clearing the nickname first means the wait below passes only after the refresh menu
        // action has reloaded the profile and rewritten the header.
        name.setText("");
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        assertTrue(idleUntil(() -> "阳光小王".equals(name.getText().toString())));

        // Confirming logout must finish home, clear the stored login and start LoginActivity.
        clickRow(list, "退出登录");
        press(dialog("是否要退出当前登录用户？"), "确定");
        assertTrue(home.isFinishing());
        assertFalse(AccountData.isLogin(context()));
        next(home, LoginActivity.class);
    }

    @Test
    public void profileWithoutLoginOffersLogin() {
        HomeManagerActivity home = start(HomeManagerActivity.class);
        // The tab is clicked directly instead of through mine, because mine would wait for a user
        // that never loads and fail the test.
        home.findViewById(R.id.rb_mine).performClick();
        // 资料接口回 401
        press(dialog("您还没有登录或登录已失效，请先登录"), "取消");
        // 没有资料时点行
        clickRow(profile(home).getListView(), "姓名");
        press(dialog("您还没有登录或登录已失效，请先登录"), "去登录");
        next(home, LoginActivity.class);
    }

    // ---------------- 昵称、姓名、电话、邮箱 ----------------

    @Test
    public void editNicknameAndEmailRefreshProfile() throws IOException {
        login(freshUser(), NEW_PWD);
        HomeManagerActivity home = start(HomeManagerActivity.class);
        ListView list = mine(home).getListView();
        TextView name = header(list).findViewById(R.id.nameTev);
        // A new account has no nickname, so the header shows the prompt to edit it.
        assertEquals("请点击编辑您的昵称", name.getText().toString());

        // The header, adapter position 0, opens the nickname editor; open checks the requested
        // class before starting that screen.
        EditInfoActivity nick = open(home, () -> header(list).performClick(), EditInfoActivity.class);
        assertEquals("昵称", nick.getTitle().toString());
        // save types the value, commits, waits for the success toast and for the editor to finish,
        // then hands the result to home.
        save(home, nick, R.id.edit_info, "小明同学", "修改成功");
        assertTrue(idleUntil(() -> "小明同学".equals(name.getText().toString())));
        assertEquals("小明同学", text(home, R.id.subTitle));

        EditInfoActivity mail = open(home, () -> clickRow(list, "邮箱"), EditInfoActivity.class);
        save(home, mail, R.id.edit_info, "ming@example.com", "修改成功");
        assertTrue(idleUntil(() -> "ming@example.com".equals(content(list, "邮箱"))));
        // Changing the email must leave the nickname set just before untouched.
        assertEquals("小明同学", name.getText().toString());
    }

    @Test
    public void editInfoChecksEachKind() {
        login(PHONE, PASSWORD);
        HomeManagerActivity home = start(HomeManagerActivity.class);
        ListView list = mine(home).getListView();
        String nameRule = "姓名长度为2-8位，不能为特殊字符！";

        EditInfoActivity nick = open(home, () -> header(list).performClick(), EditInfoActivity.class);
        // Each editor opens prefilled with the current value of its row.
        assertEquals("阳光小王", text(nick, R.id.edit_info));
        tryInfo(nick, "", nameRule);
        tryInfo(nick, "小王！", nameRule);
        EditInfoActivity name = open(home, () -> clickRow(list, "姓名"), EditInfoActivity.class);
        assertEquals("王小明", text(name, R.id.edit_info));
        tryInfo(name, "王", nameRule);
        tryInfo(name, "一二三四五六七八九", nameRule);
        EditInfoActivity mob = open(home, () -> clickRow(list, "联系方式"), EditInfoActivity.class);
        tryInfo(mob, "1380000000", "请输入正确的联系方式...");
        tryInfo(mob, "23800000001", "请输入正确的联系方式...");
        EditInfoActivity mail = open(home, () -> clickRow(list, "邮箱"), EditInfoActivity.class);
        tryInfo(mail, "ming.example.com", "请输入正确的邮箱...");
    }

    // ---------------- 住址 ----------------

    @Test
    public void editAddressPicksProvinceAndCityAndCachesCity() throws IOException {
        login(freshUser(), NEW_PWD);
        HomeManagerActivity home = start(HomeManagerActivity.class);
        ListView list = mine(home).getListView();
        // The address row asks home to start AreaPickerActivity; the test starts it with that same
        // request so the result can be matched to it later.
        Intent request = requestOf(home, () -> clickRow(list, "住址"));
        AreaPickerActivity area = start(AreaPickerActivity.class, request);
        // The picker is a dialog fragment tagged "dialog" that is added after start, and its
        // options list is found by walking the dialog window's view tree.
        assertTrue(idleUntil(() -> area.getSupportFragmentManager().findFragmentByTag("dialog") != null));
        AreaPicker picker = (AreaPicker) area.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView options = listIn(picker.getDialog().getWindow().getDecorView());
        // Both picks use the same ListView, so after the province pick it must list that
        // province's cities.
        pick(options, "山东省");
        pick(options, "济南市");
        deliver(home, request, area, "修改成功");
        assertTrue(idleUntil(() -> "山东省济南市".equals(content(list, "住址"))));
        // Besides the profile row, the chosen city must be stored in the DataCache kept under
        // "city".
        assertTrue(new DataCache<String>(context(), "city").query().contains("济南市"));
    }

    // ---------------- 改密码 ----------------

    @Test
    public void changePasswordLogsOutAndNewPasswordLogsIn() throws IOException {
        // The phone is kept so the login screen can be filled with it after the change logs the
        // user out.
        String phone = freshUser();
        login(phone, NEW_PWD);
        HomeManagerActivity home = start(HomeManagerActivity.class);
        ListView list = mine(home).getListView();
        EditPwdActivity pwd = open(home, () -> clickRow(list, "更改密码"), EditPwdActivity.class);
        type(pwd, R.id.old_pwd, NEW_PWD);
        type(pwd, R.id.new_pwd, "xyz98765");
        type(pwd, R.id.new_pwd2, "xyz98765");
        click(pwd, R.id.commit_but);
        // A successful change finishes the editor and clears the stored login.
        assertTrue(idleUntil(pwd::isFinishing));
        assertFalse(AccountData.isLogin(context()));

        LoginActivity login = next(pwd, LoginActivity.class);
        type(login, R.id.name, phone);
        type(login, R.id.pwd, NEW_PWD);
        // The old password is now rejected with a toast, and the new one logs in as the same
        // phone, as shown by the stored account's UserName.
        expectToast(() -> click(login, R.id.login), "用户名或密码错误");
        type(login, R.id.pwd, "xyz98765");
        click(login, R.id.login);
        assertTrue(idleUntil(login::isFinishing));
        assertEquals(phone, AccountData.loadAccount(context()).UserName);
    }

    @Test
    public void changePasswordChecksOldAndNewPasswords() {
        login(PHONE, PASSWORD);
        HomeManagerActivity home = start(HomeManagerActivity.class);
        ListView list = mine(home).getListView();
        EditPwdActivity pwd = open(home, () -> clickRow(list, "更改密码"), EditPwdActivity.class);
        // The cases follow the order of the checks: empty old password, wrong old password, empty
        // new one, a mismatch, then lengths 5 and 15 just outside the 6–14 range.
        tryPwd(pwd, "", "abc12345", "abc12345", "旧密码不能为空...");
        tryPwd(pwd, "654321", "abc12345", "abc12345", "旧密码输入错误...");
        tryPwd(pwd, PASSWORD, "", "", "新密码不能为空...");
        tryPwd(pwd, PASSWORD, "abc12345", "abc12346", "两次输入的密码不一致...");
        tryPwd(pwd, PASSWORD, "abc12", "abc12", "密码长度为6-14位！");
        tryPwd(pwd, PASSWORD, "abcdefghijklmno", "abcdefghijklmno", "密码长度为6-14位！");
        // Every attempt failed, so the fixed account stays logged in with its password unchanged.
        assertTrue(AccountData.isLogin(context()));
    }

    // ---------------- 换头像 ----------------

    @Test
    public void changeAvatarByCameraThenAlbumUploadsCroppedPictures() throws IOException {
        login(freshUser(), NEW_PWD);
        HomeManagerActivity home = start(HomeManagerActivity.class);
        UserProfileFragment mine = mine(home);
        ListView list = mine.getListView();
        ImageView avatar = header(list).findViewById(R.id.avatar);

        // 拍照：相机拿到拍照文件的 content:// 地址，写好交回后裁剪的就是这个文件
        Intent capture = choose(home, avatar, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera intent names its output file under EXTRA_OUTPUT; the test writes the PNG
        // bytes there through the content resolver, in place of a camera.
        Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", shot.getScheme());
        try (OutputStream out = context().getContentResolver().openOutputStream(shot)) {
            out.write(PNG);
        }
        // Returning RESULT_OK with no data makes home request a crop, and the crop's data must be
        // a file path holding exactly the bytes just written.
        Intent cropShot = requestOf(home, () -> shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null));
        assertArrayEquals(PNG, Files.readAllBytes(new File(cropShot.getData().getPath()).toPath()));
        cropAndUpload(home, cropShot, PNG);

        // 相册：第二张图片上传后不用刷新就显示
        Intent pick = choose(home, avatar, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(context().getCacheDir(), "album.png");
        Files.write(picture.toPath(), RED_PNG);
        // The picked picture comes back as the data Uri of the result intent, and the crop request
        // must carry that same Uri.
        Intent crop = requestOf(home, () -> shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture))));
        assertEquals(Uri.fromFile(picture), crop.getData());
        cropAndUpload(home, crop, RED_PNG);
        assertTrue(idleUntil(() -> shows(avatar, Color.RED)));

        // The upload stores a file name in the account's Photo; after a refresh the reloaded user
        // must name the same file, and fetching PhotoFolder plus that name must return the
        // uploaded red PNG.
        String photo = AccountData.loadAccount(context()).Photo;
        assertTrue(photo, photo != null && !photo.isEmpty());
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        assertTrue(idleUntil(() -> mine.getUser() != null && photo.equals(mine.getUser().Photo)));
        assertArrayEquals(RED_PNG, http(mine.getUser().PhotoFolder + photo, null));
    }

    // ---------------- 帮助方法 ----------------

    /** 点头像，选“拍照”(0)或“从相册选择”(1)，返回启动的 Intent。 */
    private static Intent choose(HomeManagerActivity home, View avatar, int option) {
        avatar.performClick();
        AlertDialog choose = (AlertDialog) dialog("选择图片");
        // With a null view, option is passed as both position and id, so 0 and 1 pick the dialog's
        // first and second entries.
        return requestOf(home, () -> choose.getListView().performItemClick(null, option, option));
    }

    /** 裁剪页把图片写到要求的位置并交回，等上传完成。 */
    private static void cropAndUpload(HomeManagerActivity home, Intent crop, byte[] picture) throws IOException {
        // The crop intent must name its output under EXTRA_OUTPUT as a path the test can write to
        // directly; writing the picture there plays the part of the crop screen.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), picture);
        // Clearing old toasts makes toastShown match only the toast from this upload, not one left
        // from an earlier step.
        ShadowToast.reset();
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(toastShown("上传成功..."));
    }

    /** 点底部“我的”，等资料载入。 */
    private static UserProfileFragment mine(HomeManagerActivity home) {
        home.findViewById(R.id.rb_mine).performClick();
        // Both the fragment in layout_frame and its user have to exist, since the profile loads
        // asynchronously after the tab switch.
        assertTrue(idleUntil(() -> profile(home) != null && profile(home).getUser() != null));
        return profile(home);
    }

    private static UserProfileFragment profile(HomeManagerActivity home) {
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.layout_frame);
        // Null while another tab's fragment fills the frame.
        return f instanceof UserProfileFragment ? (UserProfileFragment) f : null;
    }

    private static View header(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    private static int row(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        // The scan starts at 1 to skip the header, ignores rows without a title view, and fails
        // with the missing title if nothing matches.
        for (int i = 1; i < adapter.getCount(); i++) {
            TextView t = adapter.getView(i, null, list).findViewById(R.id.title);
            if (t != null && title.equals(t.getText().toString())) return i;
        }
        throw new AssertionError("no row " + title);
    }

    private static String content(ListView list, String title) {
        View v = list.getAdapter().getView(row(list, title), null, list);
        return ((TextView) v.findViewById(R.id.content)).getText().toString();
    }

    private static void clickRow(ListView list, String title) {
        int p = row(list, title);
        // The position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }

    /** 做一个动作，返回它让首页启动的 Intent。 */
    private static Intent requestOf(HomeManagerActivity home, Runnable action) {
        action.run();
        // The one-element array lets the lambda keep the intent it polled, so it can be returned
        // once the wait succeeds.
        Intent[] started = new Intent[1];
        assertTrue(idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null));
        return started[0];
    }

    private static <T extends Activity> T open(HomeManagerActivity home, Runnable action, Class<T> type) {
        Intent intent = requestOf(home, action);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // A copy of the request is started, so the screen under test and the recorded request do
        // not share one Intent object.
        return start(type, new Intent(intent));
    }

    /** 等页面带结果关闭，像系统一样把结果交回首页（再转给资料页）。 */
    private static void deliver(HomeManagerActivity home, Intent request, Activity done, String toast) {
        // The order matters: the toast, then finishing, then an OK result code; only then are the
        // code and result intent handed to home with the original request, so they reach the
        // caller as a reply to it.
        assertTrue(toastShown(toast));
        assertTrue(idleUntil(done::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        shadowOf(home).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void save(HomeManagerActivity home, EditInfoActivity edit, int id, String value, String toast) {
        type(edit, id, value);
        click(edit, R.id.commit_but);
        // The editor's own intent stands for the request when the result is handed back.
        deliver(home, edit.getIntent(), edit, toast);
    }

    private static void tryInfo(EditInfoActivity edit, String value, String toast) {
        type(edit, R.id.edit_info, value);
        expectToast(() -> click(edit, R.id.commit_but), toast);
        // A rejected value must leave the editor open.
        assertFalse(edit.isFinishing());
    }

    private static void tryPwd(EditPwdActivity pwd, String old, String new1, String new2, String toast) {
        type(pwd, R.id.old_pwd, old);
        type(pwd, R.id.new_pwd, new1);
        type(pwd, R.id.new_pwd2, new2);
        expectToast(() -> click(pwd, R.id.commit_but), toast);
        assertFalse(pwd.isFinishing());
    }

    private static void pick(ListView options, String text) {
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Items are compared with equals against the string, so the options must be String
            // objects.
            if (text.equals(options.getAdapter().getItem(i))) {
                options.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    private static ListView listIn(View view) {
        // A depth-first search that returns the first ListView found, or null when the tree has
        // none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
