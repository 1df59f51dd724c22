/*
 * Drives the home screen, the invitation, wallet and cart pages, the forum (likes, topics,
 * replies, posting) and the QR scanner under Robolectric, and checks each screen against what the
 * server at APIs.HOST returns. Each test starts HomeManagerActivity, reaches a screen by tapping a
 * tab, a grid tile or a row of the Mine tab, then takes the intent that screen started through its
 * shadow and inspects the activity or web view it opened. Network results are awaited with
 * idleUntil polling; idleWithClock also moves the main looper clock for steps that wait on a
 * delay, such as the forum's load-more. Tests that need a session call login before they start the
 * home activity, and the cart and like tests start a fresh home after logging in.
 */
package jack.wang.yaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.Post;
import jack.wang.yaotong.ui.activity.AddCityActivity;
import jack.wang.yaotong.ui.activity.CenterManagementActivity;
import jack.wang.yaotong.ui.activity.ClubDetailActivity;
import jack.wang.yaotong.ui.activity.FeedbackActivity;
import jack.wang.yaotong.ui.activity.FragmentSharedActvity;
import jack.wang.yaotong.ui.activity.HomeManagerActivity;
import jack.wang.yaotong.ui.activity.LoginActivity;
import jack.wang.yaotong.ui.activity.MicMallWebViewActivity;
import jack.wang.yaotong.ui.activity.NoticeContentActivity;
import jack.wang.yaotong.ui.activity.PostActivity;
import jack.wang.yaotong.ui.activity.SearchActivity;
import jack.wang.yaotong.ui.activity.SettingActivity;
import jack.wang.yaotong.ui.activity.WeChatShareActivity;
import jack.wang.yaotong.ui.activity.WechatActivity;
import jack.wang.yaotong.ui.activity.YaoTongSunActivity;
import jack.wang.yaotong.ui.activity.qrcode.SimpleScannerFragment;
import jack.wang.yaotong.ui.activity.wifi.YaoTongAirController;
import jack.wang.yaotong.ui.fragment.CommonListFragment;
import jack.wang.yaotong.ui.fragment.UserProfileFragment;
import jack.wang.yaotong.ui.view.LoadingFooter;
import jack.wang.yaotong.ui.view.XListView;

/** Home page, invitations, wallet and cart pages, forum, posting, scanning. */
public class HomeForumTest extends AppTestBase {

    /**
     * Text of the login prompt dialog that session-only actions show; tests compare
     * dialogMessage() with it to prove the action was refused.
     */
    private static final String UNAUTHORIZED = "您还没有登录或登录已失效，请先登录";
    /**
     * Title of a seeded topic with three replies; the reply test finds it by this title after
     * load-more, so its place in the list does not matter.
     */
    private static final String TOPIC1 = "屋顶光伏装好了，第一天发电28度";

    @Test
    public void homeShowsBannerNoticeTilesAndOpensTheirScreens() {
        HomeManagerActivity home = start(HomeManagerActivity.class);
        TextView notice = home.findViewById(R.id.notice);
        // The notice text comes from the network, so the test polls until it matches instead of
        // reading it once.
        assertTrue(idleUntil(() -> "最新公告：五一假期客服安排".contentEquals(notice.getText())));
        SliderLayout slider = home.findViewById(R.id.slider);
        // getCurrentSlider throws while the slider has no slides yet, so the poll treats that
        // exception as "not ready" rather than letting it fail the test.
        assertTrue(idleUntil(() -> {
            try {
                return slider.getCurrentSlider() != null;
            } catch (RuntimeException noSlidesYet) {
                return false;
            }
        }));
        BaseSliderView banner = slider.getCurrentSlider();
        // Which banner shows first is not fixed, so the expected goods URL is chosen from the
        // banner's description: one description maps to one category query and any other
        // description to the second.
        String target = "光伏主机限时优惠".equals(banner.getDescription()) ? "mall/goods/index?c=主机" : "mall/goods/index?c=净化器";
        banner.getView().performClick();
        FragmentSharedActvity page = next(home, FragmentSharedActvity.class);
        assertEquals(banner.getDescription(), page.getSupportActionBar().getTitle());
        // The page must load APIs.HOST joined with the relative goods path, so this checks both
        // the base address and the category query.
        assertEquals(APIs.HOST + target, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        notice.performClick();
        NoticeContentActivity content = next(home, NoticeContentActivity.class);
        assertEquals("五一假期客服安排", text(content, R.id.title));
        assertEquals("五一期间客服热线正常值班，工作时间9:00-18:00。", text(content, R.id.content));

        GridView grid = home.findViewById(R.id.gridView);
        // Expected screens in grid order. Two tiles open the same activity, so only the class name
        // is compared here, not the URL each one loads.
        Class<?>[] screens = {AddCityActivity.class, YaoTongSunActivity.class, YaoTongAirController.class,
                WeChatShareActivity.class, MicMallWebViewActivity.class, MicMallWebViewActivity.class,
                FeedbackActivity.class, CenterManagementActivity.class, SettingActivity.class};
        // Checking the count first makes a missing or extra tile fail here, not as a confusing
        // class mismatch inside the loop.
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Each tile is clicked with a freshly built view. getNextStartedActivity removes the
            // intent it returns, so each iteration sees only the intent started by its own click.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        click(home, R.id.search);
        next(home, SearchActivity.class);
    }

    @Test
    public void inviteScreenListsRankingAndSharesTheDownloadLink() {
        // The invite screen needs a session, so login runs before the home activity starts.
        login(PHONE, PASSWORD);
        HomeManagerActivity home = start(HomeManagerActivity.class);
        profileRow(home, "我要邀请");
        WechatActivity invite = next(home, WechatActivity.class);
        ListView ranking = invite.findViewById(R.id.listView2);
        // The ranking list must hold nine entries, and the first row shows rank 1.
        assertEquals(9, ranking.getAdapter().getCount());
        View first = ranking.getAdapter().getView(0, null, ranking);
        assertEquals("1", text(first, R.id.wechat_number));
        assertEquals("用户昵称", text(first, R.id.wechat_name));

        click(invite, R.id.commit_but);
        android.app.AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享到", shadowOf(panel).getTitle().toString());
        // The share target is found by its label, so the test does not depend on the order of the
        // items in the panel.
        int sms = Arrays.asList(shadowOf(panel).getItems()).indexOf("短信");
        assertTrue(sms >= 0);
        shadowOf(panel).clickOnItem(sms);
        Intent send = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        // The SMS body is the fixed invitation text followed directly by APIs.HOST and the
        // download path, with no separator between them.
        assertEquals("示例App下载地址下载示例App，赢取红包啦" + APIs.HOST + "app/download", send.getStringExtra("sms_body"));
    }

    @Test
    public void invitationRecordsShowMaskedPhonesRewardsRefreshAndLoadMore() throws IOException {
        login(PHONE, PASSWORD);
        HomeManagerActivity home = start(HomeManagerActivity.class);
        profileRow(home, "我的邀请记录");
        FragmentSharedActvity records = next(home, FragmentSharedActvity.class);
        XListView list = records.findViewById(R.id.list);
        // The total in the header and the rows arrive on separate paths, so each is polled; the
        // row poll also waits for the loading dialog to close.
        assertTrue(idleUntil(() -> "共有邀请记录： 2 条".contentEquals(((TextView) records.findViewById(R.id.number)).getText())));
        assertTrue(idleUntil(() -> rows(list) == 2 && !ShadowDialog.getLatestDialog().isShowing()));
        // Data rows follow the list's header views, so adapter positions are offset by
        // getHeaderViewsCount().
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("138****0002", text(row, R.id.nickName));
        // The two rows expect different decimal forms (+5.00 and +5), so the reward amount is
        // shown as received, not rounded to a fixed precision.
        assertEquals("+5.00元", text(row, R.id.score));
        row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("138****0003", text(row, R.id.nickName));
        assertEquals("+5元", text(row, R.id.score));
        // 好友的头像是好友自己的图片
        byte[] picture = AccountTest.http("upload/avatar/u1003.png", null);
        // The friend's avatar is fetched straight from the server and decoded; its top-left pixel
        // then serves as the colour the ImageView must show.
        Bitmap friend = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        ImageView avatar = row.findViewById(R.id.avatar);
        // Image loading can wait on the clock, so idleWithClock moves time on while shows(...) is
        // polled.
        assertTrue(idleWithClock(() -> shows(avatar, friend.getPixel(0, 0))));

        // 下拉刷新：重新加载第一页，不重复
        long down = 0;
        // A synthetic gesture with down time 0: press at y=10, move to y=600 at 10 ms, release at
        // 20 ms. Dragging 590 px down from the top of the list starts pull-to-refresh.
        list.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(down, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(down, 20, MotionEvent.ACTION_UP, 10, 600, 0));
        // The loading dialog must be showing right after the release, which proves the gesture
        // started a reload.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // Still two rows after the refresh, so the first page replaced the old rows instead of
        // being appended to them.
        assertEquals(2, rows(list));

        // 加载更多：下一页为空，已有的行不重复
        ListAdapter adapter = list.getAdapter();
        // The last adapter position is the footer; clicking it asks for the next page.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // The next page is empty, so the count stays at two and no existing row is added again.
        assertEquals(2, rows(list));
    }

    @Test
    public void walletPageHandsLoginToLoginScreenAndReloads() {
        HomeManagerActivity home = start(HomeManagerActivity.class);
        profileRow(home, "我的钱包");
        FragmentSharedActvity page = next(home, FragmentSharedActvity.class);
        WebView web = page.findViewById(R.id.webView);
        // Logged out, the wallet page loads APIs.apiWallet directly; the cookie may be absent
        // (null) or may lack the auth cookie, and either passes.
        assertEquals(APIs.apiWallet, shadowOf(web).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(APIs.apiWallet);
        assertTrue(cookie == null || !cookie.contains(".AuthCookie="));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // An ordinary mall URL is left to the web view (false) and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, APIs.apiMicMall));
        assertNull(shadowOf(page).getNextStartedActivity());
        // The web login URL with a ReturnUrl is intercepted (true) and turned into a login intent
        // marked with the action extra "action.web.login".
        assertTrue(client.shouldOverrideUrlLoading(web, APIs.apiWebViewLogin + "?ReturnUrl=%2FMall%2FMyWallet%2F"));
        Intent toLogin = shadowOf(page).getNextStartedActivity();
        assertEquals("action.web.login", toLogin.getStringExtra("action"));

        // LoginActivity is started with the intent the wallet page built, so it receives that
        // action extra.
        LoginActivity login = start(LoginActivity.class, toLogin);
        type(login, R.id.name, PHONE);
        type(login, R.id.pwd, PASSWORD);
        click(login, R.id.login);
        assertTrue(idleUntil(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // With that action extra, a successful login only finishes with RESULT_OK and opens no
        // further screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Delivering that result to the wallet page must reload the web view exactly once, and
        // afterwards the cookie store holds the auth cookie for the wallet URL.
        shadowOf(page).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(CookieManager.getInstance().getCookie(APIs.apiWallet).contains(".AuthCookie="));
    }

    @Test
    public void cartPageNeedsLoginThenLoadsWithTheSession() {
        HomeManagerActivity home = start(HomeManagerActivity.class);
        profileRow(home, "我的购物车");
        // Logged out, the cart row opens nothing and shows the login prompt instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(UNAUTHORIZED, dialogMessage());

        login(PHONE, PASSWORD);
        // A new home activity is started after login, and its Mine tab is tapped only after
        // getUser() returns a user.
        HomeManagerActivity again = start(HomeManagerActivity.class);
        UserProfileFragment mine = (UserProfileFragment) tab(again, R.id.rb_mine);
        assertTrue(idleUntil(() -> mine.getUser() != null));
        profileRow(again, "我的购物车");
        FragmentSharedActvity page = next(again, FragmentSharedActvity.class);
        assertEquals("我的购物车", page.getSupportActionBar().getTitle());
        assertEquals(APIs.apiShopCart, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(APIs.apiShopCart).contains(".AuthCookie="));
    }

    @Test
    public void forumShowsTotalsTopUsersAndTopicsTenAPage() {
        HomeManagerActivity home = start(HomeManagerActivity.class);
        CommonListFragment<Post> forum = forum(home);
        ListView list = forum.getListView();
        View header = list.getAdapter().getView(0, null, list);
        TextView count = header.findViewById(R.id.bbsCount);
        assertTrue(idleUntil(() -> count.getText().length() > 0));
        // The header text holds the topic count and the member count separated by two tab
        // characters, e.g. "话题15\t\t成员40" gives total 15.
        Matcher totals = Pattern.compile("话题(\\d+)\t\t成员(\\d+)").matcher(count.getText());
        assertTrue(totals.matches());
        int total = Integer.parseInt(totals.group(1));
        // A total of 11 to 20 means the topics fill exactly two pages of ten, which the load-more
        // checks below depend on.
        assertTrue(total > 10 && total <= 20);
        assertEquals("示例论坛", text(header, R.id.bbsName));
        assertTrue(idleUntil(() -> header.findViewById(R.id.hotUsersLayout).getVisibility() == View.VISIBLE));
        int[] tops = {R.id.topCount1, R.id.topCount2, R.id.topCount3, R.id.topCount4, R.id.topCount5};
        // The five top users' like counts must not increase down the list; last starts at
        // Integer.MAX_VALUE so the first count always passes, e.g. 12, 9, 9, 4, 1 passes.
        int last = Integer.MAX_VALUE;
        for (int id : tops) {
            String likes = text(header, id);
            assertTrue(likes, likes.endsWith("赞"));
            int n = Integer.parseInt(likes.substring(0, likes.length() - 1));
            assertTrue(n <= last);
            last = n;
        }

        // The first page holds exactly ten topics.
        assertEquals(10, forum.getListAdapter().getCount());
        for (int i = 1; i < 10; i++) {
            // pubDt values are compared as strings, and each must be no earlier than the next, so
            // the page is newest first.
            assertTrue(topic(forum, i - 1).pubDt.compareTo(topic(forum, i).pubDt) >= 0);
        }
        // Load-more brings in the rest; idleWithClock is needed because the page is shown only
        // after the forum's delay.
        loadMore(list);
        assertTrue(idleWithClock(() -> forum.getListAdapter().getCount() == total));

        // A refresh goes back to ten rows, and a second load-more again reaches the total, so
        // refreshing leaves no duplicates behind.
        forum.onRefresh();
        assertTrue(idleUntil(() -> forum.getListAdapter().getCount() == 10));
        loadMore(list);
        assertTrue(idleWithClock(() -> forum.getListAdapter().getCount() == total));

        // 刷新还没回来就加载更多：刷新的回复仍按刷新处理，不接在后面
        forum.onRefresh();
        // Load-more is requested before the refresh has answered; ending at ten rows shows the
        // refresh reply replaced the list rather than being appended to it.
        forum.onLoadMore();
        assertTrue(idleWithClock(() -> forum.getListAdapter().getCount() == 10));
    }

    @Test
    public void likeNeedsLoginAndCountsOncePerUser() {
        HomeManagerActivity home = start(HomeManagerActivity.class);
        CommonListFragment<Post> forum = forum(home);
        row(forum, 0).findViewById(R.id.praise).performClick();
        assertTrue(idleUntil(() -> UNAUTHORIZED.equals(dialogMessage())));

        login(PHONE, PASSWORD);
        CommonListFragment<Post> again = forum(start(HomeManagerActivity.class));
        // Snapshot of the first topic before liking. The poll also checks that row 0 still has the
        // same bbsId, so a reordered list cannot satisfy it by chance.
        Post liked = topic(again, 0);
        row(again, 0).findViewById(R.id.praise).performClick();
        assertTrue(idleUntil(() -> liked.bbsId.equals(topic(again, 0).bbsId)
                && topic(again, 0).dingNum == liked.dingNum + 1));
        assertEquals((liked.dingNum + 1) + "点赞", text(row(again, 0), R.id.praise));

        row(again, 0).findViewById(R.id.praise).performClick();
        // The second tap on the same topic is refused with a toast.
        assertTrue(toastShown("您已点过赞啦..."));
        again.onRefresh();
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // After a refresh the server's count is still one higher than before, so the second tap
        // was not counted.
        assertEquals(liked.dingNum + 1, topic(again, 0).dingNum);

        // 赞过11号话题后仍能给1号话题点赞（两个赞各是一个完整的键）
        like(again, "11");
        // like() waits for the forum to go back to ten rows, so this second call starts from a
        // freshly reloaded first page.
        like(again, "1");
    }

    @Test
    public void topicOpensWithItsRepliesPaged() {
        HomeManagerActivity home = start(HomeManagerActivity.class);
        CommonListFragment<Post> forum = forum(home);
        ListView list = forum.getListView();
        loadMore(list);
        assertTrue(idleWithClock(() -> forum.getListAdapter().getCount() > 10));
        // The loop keeps the last match. The header offset is added because performItemClick takes
        // a ListView position, not an adapter index.
        int position = -1;
        for (int i = 0; i < forum.getListAdapter().getCount(); i++) {
            if (TOPIC1.equals(topic(forum, i).Title)) position = i + list.getHeaderViewsCount();
        }
        // A position above zero means the topic was found; position 0 is the header.
        assertTrue(position > 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

        ClubDetailActivity detail = next(home, ClubDetailActivity.class);
        CommonListFragment<Post> replies = listFragment(detail, R.id.container);
        ListView replyList = replies.getListView();
        // The reply list's header, at position 0, shows the topic itself, and the replies follow
        // it.
        View header = replyList.getAdapter().getView(0, null, replyList);
        assertEquals(TOPIC1, text(header, R.id.title));
        assertEquals("阳光小王", text(header, R.id.nickName));
        assertEquals("评论数3", text(header, R.id.commentCount));
        assertEquals(View.VISIBLE, header.findViewById(R.id.image).getVisibility());
        assertEquals(3, replies.getListAdapter().getCount());
        assertEquals("恭喜！我家也是差不多的量。", topic(replies, 0).Content);
        assertEquals("一共十二块。", topic(replies, 2).Content);
        assertEquals("绿色能源", text(row(replies, 0), R.id.nickName));

        // Load-more on the replies must end with the footer in State.End and the count still at
        // three, so an empty page ends paging.
        loadMore(replyList);
        ListAdapter adapter = replyList.getAdapter();
        LoadingFooter footer = (LoadingFooter) adapter.getView(adapter.getCount() - 1, null, replyList);
        assertTrue(idleWithClock(() -> footer.getCurrentState() == LoadingFooter.State.End));
        assertEquals(3, replies.getListAdapter().getCount());
    }

    @Test
    public void newTopicWithPictureAndReplyReloadTheForum() throws IOException {
        login(PHONE, PASSWORD);
        HomeManagerActivity home = start(HomeManagerActivity.class);
        CommonListFragment<Post> forum = forum(home);
        // The floating button starts PostActivity; the test takes the intent from the home shadow
        // and starts the activity itself.
        forum.getView().findViewById(R.id.fab).performClick();
        Intent newTopic = shadowOf(home).getNextStartedActivity();
        PostActivity post = start(PostActivity.class, newTopic);
        // The nanoTime suffix makes the title differ from one run to the next, so a topic posted
        // by an earlier run cannot match.
        String title = "阳台能装光伏吗" + System.nanoTime() % 100000;
        type(post, R.id.titleEdit, title);
        type(post, R.id.contentEdit, "阳台朝南，想装两块板。");
        click(post, R.id.addImage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The second item of the picture-source dialog must start an ACTION_PICK request.
        Intent pick = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(context().getCacheDir(), "balcony.jpg");
        // A small picture file is written into the cache directory, and its Uri is handed back as
        // the pick result.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        click(post, R.id.publish);
        assertTrue(toastShown("发布成功..."));
        assertTrue(post.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

        // Passing the post's RESULT_OK to the home activity reloads the forum, and the new topic
        // must then be first.
        shadowOf(home).receiveResult(newTopic, Activity.RESULT_OK, null);
        assertTrue(idleUntil(() -> title.equals(topic(forum, 0).Title)));
        assertEquals(View.VISIBLE, row(forum, 0).findViewById(R.id.image).getVisibility());
        // With no replies, the comment button shows the label alone; after one reply it shows the
        // count in front of it.
        assertEquals("评论", text(row(forum, 0), R.id.comment));

        // 还没有回复的话题：详情页照样显示话题
        forum.getListView().performItemClick(row(forum, 0), 1, 1);
        CommonListFragment<Post> detail = listFragment(next(home, ClubDetailActivity.class), R.id.container);
        View header = detail.getListView().getAdapter().getView(0, null, detail.getListView());
        // Even with no replies, the detail list is shown and its header carries the topic with a
        // count of zero.
        assertTrue(detail.getListView().isShown());
        assertEquals(title, text(header, R.id.title));
        assertEquals("评论数0", text(header, R.id.commentCount));

        // The comment button opens PostActivity in reply mode, where the title field is GONE and
        // only the content is sent.
        row(forum, 0).findViewById(R.id.comment).performClick();
        Intent reply = shadowOf(home).getNextStartedActivity();
        PostActivity replying = start(PostActivity.class, reply);
        assertEquals(View.GONE, replying.findViewById(R.id.titleEdit).getVisibility());
        type(replying, R.id.contentEdit, "南向很合适，可以装。");
        click(replying, R.id.publish);
        assertTrue(toastShown("评论成功..."));
        assertEquals(Activity.RESULT_OK, shadowOf(replying).getResultCode());
        shadowOf(home).receiveResult(reply, Activity.RESULT_OK, null);
        assertTrue(idleUntil(() -> topic(forum, 0).ReplyCount == 1));
        assertEquals("1评论", text(row(forum, 0), R.id.comment));
    }

    @Test
    public void postingChecksInputAndNeedsLogin() {
        HomeManagerActivity home = start(HomeManagerActivity.class);
        CommonListFragment<Post> forum = forum(home);
        forum.getView().findViewById(R.id.fab).performClick();
        PostActivity post = start(PostActivity.class, shadowOf(home).getNextStartedActivity());
        // Both fields empty, then only the title filled: each must give the same empty-input
        // toast.
        click(post, R.id.publish);
        assertTrue(toastShown("标题或者内容不能为空..."));
        type(post, R.id.titleEdit, "只有标题");
        // Toasts are cleared so that the next check cannot pass on the toast from the first
        // attempt.
        ShadowToast.reset();
        click(post, R.id.publish);
        assertTrue(toastShown("标题或者内容不能为空..."));
        type(post, R.id.contentEdit, "没有登录时发帖");
        click(post, R.id.publish);
        // Valid input while logged out reaches the server and gets the login prompt, and the post
        // screen stays open.
        assertTrue(idleUntil(() -> UNAUTHORIZED.equals(dialogMessage())));
        assertFalse(post.isFinishing());

        // A reply needs only content; an empty reply is refused with its own toast and the screen
        // stays open.
        row(forum, 0).findViewById(R.id.comment).performClick();
        PostActivity reply = start(PostActivity.class, shadowOf(home).getNextStartedActivity());
        click(reply, R.id.publish);
        assertTrue(toastShown("内容不能为空..."));
        assertFalse(reply.isFinishing());
    }

    @Test
    public void scannedTextShowsInDialogAndLinkOpensThePage() {
        HomeManagerActivity home = start(HomeManagerActivity.class);
        profileRow(home, "扫一扫");
        FragmentSharedActvity scanner = next(home, FragmentSharedActvity.class);
        SimpleScannerFragment fragment = (SimpleScannerFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.content);
        // An empty scan result only shows a toast.
        fragment.handleResult(new Result("", null, null, BarcodeFormat.QR_CODE));
        assertTrue(toastShown("未获取到数据"));
        // Plain text is shown in a dialog, and its positive button finishes the scanner screen.
        fragment.handleResult(new Result("YT20240001", null, null, BarcodeFormat.QR_CODE));
        assertEquals("YT20240001", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(scanner::isFinishing));

        // The scan tab holds the scanner fragment itself; a URL result opens a web page titled
        // "二维码详情" that loads exactly that URL.
        SimpleScannerFragment tab = (SimpleScannerFragment) tab(home, R.id.rb_scan);
        String link = APIs.apiMicMall;
        tab.handleResult(new Result(link, null, null, BarcodeFormat.QR_CODE));
        FragmentSharedActvity page = next(home, FragmentSharedActvity.class);
        assertEquals("二维码详情", page.getSupportActionBar().getTitle());
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    // ------------------------------ helpers ------------------------------

    /** Like idleUntil, but also moves the clock on (the forum's load-more shows its page after 1.5 s). */
    private static boolean idleWithClock(BooleanSupplier condition) {
        // Each poll first moves the main looper clock on by 300 ms and then checks the condition,
        // so a 1.5 s delay passes after about five polls.
        return idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.getAsBoolean();
        });
    }

    /** Loads the next page, taps 点赞 on the topic with this id and waits for the forum to reload. */
    private static void like(CommonListFragment<Post> forum, String bbsId) {
        // onLoadMore is called directly instead of through the footer, and the helper waits until
        // more than ten topics are listed.
        forum.onLoadMore();
        assertTrue(idleWithClock(() -> forum.getListAdapter().getCount() > 10));
        int i = 0;
        while (!bbsId.equals(topic(forum, i).bbsId)) i++;
        // The topic with bbsId must be present after load-more; the search walks the adapter until
        // it finds it.
        row(forum, i).findViewById(R.id.praise).performClick();
        // A like reloads the forum back to its first page of ten, which is the signal that the
        // like was handled.
        assertTrue(idleUntil(() -> forum.getListAdapter().getCount() == 10));
    }

    private static Fragment tab(HomeManagerActivity home, int tab) {
        // After the tab is clicked, the looper is idled so the fragment transaction has run before
        // layout_frame is read.
        home.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.layout_frame);
    }

    /** Opens the Mine tab and taps the row with that title. */
    private static void profileRow(HomeManagerActivity home, String title) {
        UserProfileFragment mine = (UserProfileFragment) tab(home, R.id.rb_mine);
        ListView list = mine.getListView();
        // Rows are built one by one from the adapter, and rows with no title view are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView rowTitle = row.findViewById(R.id.title);
            if (rowTitle != null && title.contentEquals(rowTitle.getText())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // If no row has this title the test fails here and reports the title it was looking for.
        throw new AssertionError("no row " + title);
    }

    @SuppressWarnings("unchecked")
    private static CommonListFragment<Post> listFragment(android.support.v4.app.FragmentActivity activity, int container) {
        CommonListFragment<Post> fragment = (CommonListFragment<Post>) activity.getSupportFragmentManager().findFragmentById(container);
        // The fragment's adapter is set only once it has data, so callers get a fragment whose
        // list is filled.
        assertTrue(idleUntil(() -> fragment.getListAdapter() != null));
        return fragment;
    }

    private static CommonListFragment<Post> forum(HomeManagerActivity home) {
        tab(home, R.id.rb_forum);
        return listFragment(home, R.id.layout_frame);
    }

    private static Post topic(CommonListFragment<Post> list, int index) {
        // index is an adapter index that leaves out header views, unlike ListView positions.
        return (Post) list.getListAdapter().getItem(index);
    }

    private static View row(CommonListFragment<Post> list, int index) {
        return list.getListAdapter().getView(index, null, list.getListView());
    }

    /**
     * Scrolls to the LoadingFooter and reports the scroll as stopped, as the list does, until the
     * footer starts loading (a late picture can push the footer out of sight again).
     */
    private static void loadMore(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The list's own adapter includes the footer, so its last position is the LoadingFooter.
        LoadingFooter footer = (LoadingFooter) adapter.getView(adapter.getCount() - 1, null, list);
        assertTrue(idleWithClock(() -> {
            // Each poll selects the last position and idles, then reports an idle scroll to the
            // footer, much as a stopped scroll would.
            list.setSelection(adapter.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            // The loop ends once the footer leaves State.Default, which means a load has started.
            footer.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            return footer.getCurrentState() != LoadingFooter.State.Default;
        }));
    }

    private static int rows(XListView list) {
        // Unwrapping the HeaderViewListAdapter counts only the data rows, without headers or the
        // footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog is showing or the dialog has no standard message view;
        // callers compare with equals, so null never matches.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
