/*
 * Exercises friend sharing, the micro mall and shop pages, feedback with a voice note, the
 * settings rows and mall search under Robolectric, using helpers from MallTestBase such as
 * openHome, clickTile, clickRow, shareBySms, redirectOf and lastUrl. Shared links arrive as short
 * links in an SMS body; the test cuts off the fixed text and follows the link with redirectOf to
 * confirm which page it leads to. The feedback tests write a voice file at the path from
 * Utils.getAudioFileName, forward the recorder's result to FeedbackActivity, send the form, then
 * read the reloaded list and fetch the stored attachment back over HTTP.
 */
package jack.wang.yaotong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.skd.audiowife.AudioWife;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.Feedback;
import jack.wang.yaotong.ui.activity.AboutActivity;
import jack.wang.yaotong.ui.activity.BaoYangActivity;
import jack.wang.yaotong.ui.activity.FeedbackActivity;
import jack.wang.yaotong.ui.activity.FeedbackDetailActivity;
import jack.wang.yaotong.ui.activity.FragmentSharedActvity;
import jack.wang.yaotong.ui.activity.HelpChapterActivity;
import jack.wang.yaotong.ui.activity.HomeManagerActivity;
import jack.wang.yaotong.ui.activity.LoginActivity;
import jack.wang.yaotong.ui.activity.MicMallWebViewActivity;
import jack.wang.yaotong.ui.activity.SearchActivity;
import jack.wang.yaotong.ui.activity.SettingActivity;
import jack.wang.yaotong.ui.activity.UserPointsActivity;
import jack.wang.yaotong.ui.activity.WeChatShareActivity;
import jack.wang.yaotong.ui.fragment.ListFeedbackFragment;
import jack.wang.yaotong.ui.fragment.RepairRecorderFragment;
import jack.wang.yaotong.ui.view.UtilityLayout;
import jack.wang.yaotong.util.Utils;

/** Friend share, micro mall / shop, feedback, settings, mall search. */
public class MallShareTest extends MallTestBase {

    @Test
    public void friendShareSendsRegisterShortLinkShowsBalanceAndOpensMall() throws Exception {
        // The friend-share screen is opened logged out first, to check the refusal before any
        // session exists.
        HomeManagerActivity home = openHome();
        clickTile(home, R.string.friend_share);
        WeChatShareActivity share = next(home, WeChatShareActivity.class);
        ListView rows = share.findViewById(android.R.id.list);
        clickRow(rows, 0);
        // Logged out, the first row only shows a toast.
        assertTrue(toastShown("当前未登录..."));

        loginAs(PHONE, PASSWORD);
        clickRow(rows, 0);
        // After login the same row shares by SMS.
        String sms = shareBySms(share);
        String text = "耀通App注册注册有礼，赢取红包啦";
        // The body must be the fixed text followed by a short link under APIs.HOST + "s/".
        assertTrue(sms, sms.startsWith(text + APIs.HOST + "s/"));
        // The short link starts right after the fixed text, so its length is used to cut it out;
        // it must lead to the register page carrying the user id 1001 as r.
        assertEquals(APIs.HOST + "mall/Account/Register?r=1001", redirectOf(sms.substring(text.length())));

        clickRow(rows, 1);
        UserPointsActivity points = next(share, UserPointsActivity.class);
        // The balance text is polled because it loads over the network, and either of two amounts
        // is accepted.
        assertTrue(idleUntil(() -> text(points, R.id.points).matches("当前红包为：1[23]\\.50元")));

        clickRow(rows, 2);
        assertEquals(APIs.apiMicMall, lastUrl(next(share, MicMallWebViewActivity.class)));
    }

    @Test
    public void microMallGoesBackRefreshesAndSharesTheCurrentPage() throws Exception {
        loginAs(PHONE, PASSWORD);
        HomeManagerActivity home = openHome();
        clickTile(home, R.string.weidian);
        // The shop tile opens the page of shop 1001 for the logged-in user.
        assertEquals(APIs.HOST + "mall/shops/index/1001", lastUrl(next(home, MicMallWebViewActivity.class)));

        clickTile(home, R.string.micro_mall);
        MicMallWebViewActivity mall = next(home, MicMallWebViewActivity.class);
        WebView web = mall.findViewById(R.id.webView);
        // The mall tile starts on the mall home page.
        assertEquals(APIs.HOST + "mall", shadowOf(web).getLastLoadedUrl());
        // 用户点进了一个分类页
        String page = APIs.HOST + "mall/goods/index?c=" + Uri.encode("净化器");
        // Two history entries are pushed to simulate the user opening a category page; sharing
        // uses the current entry, the category page.
        shadowOf(web).pushEntryToHistory(APIs.HOST + "mall");
        shadowOf(web).pushEntryToHistory(page);

        // The share menu builds its text from the current page's search heading and item count.
        shadowOf(mall).clickMenuItem(R.id.action_share);
        String sms = shareBySms(mall);
        String text = "搜索：净化器示例微商城里与“净化器”相关的 2 件商品";
        assertTrue(sms, sms.startsWith(text + APIs.HOST + "s/"));
        // The short link must lead back to the encoded category URL, so the query survives the
        // shortening.
        assertEquals(page, redirectOf(sms.substring(text.length())));

        // Back returns to the previous history entry, the mall home page.
        click(mall, R.id.back);
        assertEquals(APIs.HOST + "mall", web.getUrl());
        // The refresh menu item must reload the web view exactly once.
        shadowOf(mall).clickMenuItem(R.id.action_refresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void feedbackWithVoiceNoteIsStoredListedAndOpensDetail() throws Exception {
        loginAs(PHONE, PASSWORD);
        HomeManagerActivity home = openHome();
        clickTile(home, R.string.customer_service);
        FeedbackActivity fb = next(home, FeedbackActivity.class);
        // The feedback list loads asynchronously, so the test waits until its adapter is set.
        ListFeedbackFragment list = fragment(fb, R.id.container);
        assertTrue(idleUntil(() -> list.getListAdapter() != null));

        // 录音界面：录好的文件留在 Utils.getAudioFileName，点"提交"返回 RESULT_OK
        click(fb, R.id.voice);
        // The voice button asks FragmentSharedActvity to host RepairRecorderFragment, named by the
        // "fragment_name" extra.
        Intent request = shadowOf(fb).getNextStartedActivity();
        assertEquals(RepairRecorderFragment.class.getName(), request.getStringExtra("fragment_name"));
        // The recorder is built with its own controller so the test can drive pause and resume
        // itself.
        ActivityController<FragmentSharedActvity> recording = Robolectric.buildActivity(FragmentSharedActvity.class, request).setup();
        FragmentSharedActvity recorder = recording.get();
        // Both screens share the file path from Utils.getAudioFileName; the test writes the
        // "recording" there itself.
        File voice = new File(Utils.getAudioFileName(fb));
        byte[] wav = "RIFF voice note".getBytes(StandardCharsets.UTF_8);
        Files.write(voice.toPath(), wav);
        // 试听；界面暂停（播放器释放）回来后再按播放还能听
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.fromFile(voice)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Playback uses the media info registered above: 1000 ms long, prepared with no delay.
        click(recorder, R.id.play_but);
        assertTrue(AudioWife.getInstance().isPlaying());
        // After a pause/resume cycle, pressing play must still start playback.
        recording.pause().resume();
        click(recorder, R.id.play_but);
        assertTrue(AudioWife.getInstance().isPlaying());
        click(recorder, R.id.commit);
        // The recorder's result code is passed back to the feedback screen as the answer to its
        // request.
        shadowOf(fb).receiveResult(request, shadowOf(recorder).getResultCode(), null);
        assertEquals("已添加语音留言", text(fb, R.id.voiceText));

        type(fb, R.id.titleEdit, "逆变器有噪音");
        type(fb, R.id.contentEdit, "夜里嗡嗡响");
        click(fb, R.id.send);
        assertTrue(toastShown("反馈提交成功"));
        // After a send the list is reloaded, so the test polls until the new title appears.
        assertTrue(idleUntil(() -> listed(fb, "逆变器有噪音") != null));
        Feedback sent = listed(fb, "逆变器有噪音");
        // The server keeps the attachment under UploadFolder joined with the first attachment
        // name, and it must hold exactly the bytes written.
        assertArrayEquals(wav, httpGet(APIs.HOST + sent.UploadFolder + sent.AttachmentsArray[0]));
        // A successful send clears the form fields and resets the voice label.
        assertEquals("", text(fb, R.id.titleEdit));
        assertEquals("无语音留言", text(fb, R.id.voiceText));
        // The local voice file is deleted once it has been sent.
        assertFalse(voice.exists());

        ListFeedbackFragment shown = fragment(fb, R.id.container);
        // The seeded feedback row is located by title, since its position is not fixed.
        clickRow(shown.getListView(), indexOf(shown, "发电量显示问题"));
        FeedbackDetailActivity detail = next(fb, FeedbackDetailActivity.class);
        assertEquals("标题：发电量显示问题", text(detail, R.id.title));
        assertEquals("数据延迟已修复，请刷新查看。", text(detail, R.id.replyContent));
        assertEquals("客服小李\t\t2024-04-16 09:00:00", text(detail, R.id.replyDt));
    }

    @Test
    public void firstFeedbackChecksInputSkipsAnUnconfirmedVoiceNoteAndIsListed() throws Exception {
        // This account has no feedback yet, so the list must settle in STATE_EMPTY.
        loginAs("13800000003", "654321");
        HomeManagerActivity home = openHome();
        clickTile(home, R.string.customer_service);
        FeedbackActivity fb = next(home, FeedbackActivity.class);
        UtilityLayout state = fb.findViewById(R.id.utilityLayout);
        assertTrue(idleUntil(() -> state.getCurrentState() == UtilityLayout.STATE_EMPTY));
        type(fb, R.id.contentEdit, "只有内容");
        click(fb, R.id.send);
        // Content without a title is refused.
        assertTrue(toastShown("标题或者内容不能为空..."));
        // Toasts are cleared so the next refusal must come from the next send.
        ShadowToast.reset();
        type(fb, R.id.titleEdit, "只有标题");
        type(fb, R.id.contentEdit, "");
        click(fb, R.id.send);
        assertTrue(toastShown("标题或者内容不能为空..."));

        // 录音界面被取消：旧文件不随反馈提交
        click(fb, R.id.voice);
        Intent request = shadowOf(fb).getNextStartedActivity();
        // A leftover file sits at the voice path, but the recorder is cancelled, so the voice
        // label stays empty.
        Files.write(new File(Utils.getAudioFileName(fb)).toPath(), new byte[]{1, 2, 3});
        shadowOf(fb).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("无语音留言", text(fb, R.id.voiceText));
        type(fb, R.id.contentEdit, "没有语音");
        click(fb, R.id.send);
        assertTrue(toastShown("反馈提交成功"));
        assertTrue(idleUntil(() -> listed(fb, "只有标题") != null));
        // Sending the first feedback switches the list from empty to content.
        assertEquals(UtilityLayout.STATE_CONTENT, ((UtilityLayout) fb.findViewById(R.id.utilityLayout)).getCurrentState());
        // Without a confirmed recording the feedback carries no attachments, and its array is
        // null.
        assertNull(listed(fb, "只有标题").AttachmentsArray);

        // 附件数组为空的反馈：详情页照常打开
        Feedback none = listed(fb, "只有标题");
        // The array is replaced locally with an empty one; the detail screen must still open and
        // close its loading dialog.
        none.AttachmentsArray = new String[0];
        start(FeedbackDetailActivity.class, new Intent(context(), FeedbackDetailActivity.class).putExtra("feedback", none));
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void feedbackWhenLoggedOutOffersLogin() {
        HomeManagerActivity home = openHome();
        clickTile(home, R.string.customer_service);
        FeedbackActivity fb = next(home, FeedbackActivity.class);
        // Logged out, the screen shows a support AlertDialog, polled until it is showing.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还没有登录或登录已失效，请先登录",
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button of that dialog must lead to LoginActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(fb, LoginActivity.class);
    }

    @Test
    public void settingsRowsOpenFeedbackUpdateMaintenanceHelpAndAbout() {
        HomeManagerActivity home = openHome();
        // The home activity shows a startup update dialog, which is closed before the settings are
        // opened.
        AlertDialog startup = dialogTitled("发现新版本 1.1", null);
        startup.dismiss();
        clickTile(home, R.string.action_settings);
        SettingActivity settings = next(home, SettingActivity.class);
        ListView rows = settings.findViewById(R.id.listView);

        // Settings rows are reached by position: 0 feedback, 1 update check, 2 maintenance, 3
        // help, 4 about.
        clickRow(rows, 1);
        // The update row must show a new dialog with the same version title, different from the
        // startup one, with the release notes as its message.
        AlertDialog update = dialogTitled("发现新版本 1.1", startup);
        assertEquals("新增空气净化器远程控制，修复已知问题", shadowOf(update).getMessage().toString());

        clickRow(rows, 0);
        next(settings, FeedbackActivity.class);
        clickRow(rows, 2);
        next(settings, BaoYangActivity.class);
        clickRow(rows, 3);
        HelpChapterActivity help = next(settings, HelpChapterActivity.class);
        ListView helpList = help.findViewById(R.id.list);
        // The help chapters load from the network, so the test waits for the adapter.
        assertTrue(idleUntil(() -> helpList.getAdapter() != null));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < helpList.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(helpList.getAdapter().getItem(i)));
        }
        // The chapter titles must arrive in this exact order.
        assertEquals(Arrays.asList("如何添加主机", "主机故障码说明", "空气净化器联网步骤", "红包如何使用"), titles);
        clickRow(rows, 4);
        assertEquals("版本：1.0", text(next(settings, AboutActivity.class), R.id.version));
    }

    @Test
    public void searchBoxOpensMallSearchPageOnlyForAKeyword() throws Exception {
        HomeManagerActivity home = openHome();
        click(home, R.id.search);
        SearchActivity search = next(home, SearchActivity.class);
        // A keyword of spaces only is refused with a toast and starts nothing.
        type(search, R.id.keyword, "  ");
        click(search, R.id.searchButton);
        assertTrue(toastShown("请输入搜索关键字"));
        assertNull(shadowOf(search).getNextStartedActivity());

        type(search, R.id.keyword, " 净化器 ");
        click(search, R.id.searchButton);
        // With spaces around the keyword the search still opens a mall page.
        String url = lastUrl(next(search, MicMallWebViewActivity.class));
        assertNotNull(url);
        // The page is fetched over HTTP; its heading must show the keyword without the spaces and
        // list a matching product.
        String page = new String(httpGet(url), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<h1>搜索：净化器</h1>") && page.contains("空气净化器 A1"));
    }

    private static int indexOf(ListFeedbackFragment list, String title) {
        // The adapter is checked on every pass, and -1 is returned when the adapter is null or no
        // row has the title.
        for (int i = 0; list.getListAdapter() != null && i < list.getListAdapter().getCount(); i++) {
            if (title.equals(((Feedback) list.getListAdapter().getItem(i)).Title)) {
                return i;
            }
        }
        return -1;
    }

    /** The row with this title in the feedback list that the screen shows now (it is reloaded after a send). */
    private static Feedback listed(FeedbackActivity fb, String title) {
        // The fragment is looked up again on each call, so the current list is searched, not one
        // from before the send.
        ListFeedbackFragment list = fragment(fb, R.id.container);
        int i = indexOf(list, title);
        return i < 0 ? null : (Feedback) list.getListAdapter().getItem(i);
    }
}
