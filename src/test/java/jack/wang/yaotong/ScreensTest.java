/*
 * Robolectric tests of list screens hosted in FragmentSharedActvity (notices, goods of a category,
 * cart, sample mall and a test list), the forum activity, and two test screens for local data and
 * a socket frame. Lists fill asynchronously, so each test waits for the adapter with idleUntil, or
 * with settle where the app posts work with a delay. Paging is driven by calling onLoadMore
 * directly; the tests then check row counts and the footer's End state. Row clicks are checked
 * through the next started activity or a toast.
 */
package jack.wang.yaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.controller.DataTest;
import jack.wang.yaotong.data.model.Category;
import jack.wang.yaotong.ui.activity.FragmentSharedActvity;
import jack.wang.yaotong.ui.activity.ListClubActivity;
import jack.wang.yaotong.ui.activity.MallDetailActivity;
import jack.wang.yaotong.ui.activity.NoticeContentActivity;
import jack.wang.yaotong.ui.activity.wifi.SocketConnectTest;
import jack.wang.yaotong.ui.fragment.ListClubFragment;
import jack.wang.yaotong.ui.fragment.ListGoodsFragment;
import jack.wang.yaotong.ui.fragment.ListMallFragment;
import jack.wang.yaotong.ui.fragment.ListNoticeFragment;
import jack.wang.yaotong.ui.fragment.ListShoppingCartFragment;
import jack.wang.yaotong.ui.fragment.TestFragment;
import jack.wang.yaotong.ui.view.LoadingFooter;

/** Notices, goods and cart, forum activity and the test screens. */
public class ScreensTest extends MallTestBase {

    @Test
    public void noticesListToTheEndAndRowOpensContent() {
        FragmentSharedActvity act = start(FragmentSharedActvity.class, shared("公告", ListNoticeFragment.class));
        ListNoticeFragment notices = fragment(act, R.id.content);
        assertTrue(idleUntil(() -> notices.getListAdapter() != null));
        // The first page holds all 3 notices, so another page adds nothing, the footer reaches End
        // and the count stays 3.
        assertEquals(3, notices.getListAdapter().getCount());
        assertEquals("五一假期客服安排", notices.getListAdapter().getItem(0).toString());
        notices.onLoadMore();
        assertTrue(settle(() -> footer(notices.getListView()).getCurrentState() == LoadingFooter.State.End));
        assertEquals(3, notices.getListAdapter().getCount());

        clickRow(notices.getListView(), 1);
        // Row 1 opens that notice's content screen, with its title, author line and body.
        NoticeContentActivity content = next(act, NoticeContentActivity.class);
        assertEquals("签到领红包活动上线", text(content, R.id.title));
        assertEquals("发布人：运营部", text(content, R.id.author));
        assertEquals("每日签到即可领取红包，红包可在商城兑换产品。", text(content, R.id.content));
    }

    @Test
    public void goodsOfACategoryPageIntoDetailAndTheCart() {
        Category category = new Category();
        category.Id = 1;
        // The category with Id 1 travels as an extra; its first page shows 10 rows.
        FragmentSharedActvity act = start(FragmentSharedActvity.class,
                shared("光伏主机", ListGoodsFragment.class).putExtra("category", category));
        ListGoodsFragment goods = fragment(act, R.id.content);
        assertTrue(idleUntil(() -> goods.getListAdapter() != null));
        assertEquals(10, goods.getListAdapter().getCount());
        View row = goods.getListAdapter().getView(0, null, goods.getListView());
        assertEquals("光伏主机 2kW", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The first extra page adds one row (10 to 11); the second finds none, and the footer ends
        // while the count stays 11.
        goods.onLoadMore();
        assertTrue(settle(() -> goods.getListAdapter().getCount() == 11));
        goods.onLoadMore();
        assertTrue(settle(() -> footer(goods.getListView()).getCurrentState() == LoadingFooter.State.End));
        assertEquals(11, goods.getListAdapter().getCount());

        clickRow(goods.getListView(), 1);
        MallDetailActivity detail = next(act, MallDetailActivity.class);
        assertEquals("光伏主机 3kW", text(detail, R.id.title));
        // The price is shown after the fullwidth yuan sign with one decimal place.
        assertEquals("\uffe53800.0", text(detail, R.id.price));
        click(detail, R.id.addCart);
        assertTrue(toastShown("已加入购物车"));
        // The product is added twice, yet the cart below lists it in a single row.
        click(detail, R.id.addCart);

        // 一秒内离开购物车：延时显示不再碰已经没了的列表
        Robolectric.buildActivity(FragmentSharedActvity.class, shared("购物车", ListShoppingCartFragment.class)).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        FragmentSharedActvity cartAct = start(FragmentSharedActvity.class, shared("购物车", ListShoppingCartFragment.class));
        ListShoppingCartFragment cart = fragment(cartAct, R.id.content);
        // settle is used because the cart fills its list after a delay.
        assertTrue(settle(() -> cart.getListAdapter() != null));
        assertEquals(1, cart.getListAdapter().getCount());
        assertEquals("光伏主机 3kW", cart.getListAdapter().getItem(0).toString());
        clickRow(cart.getListView(), 0);
        assertEquals("光伏主机 3kW", text(next(cartAct, MallDetailActivity.class), R.id.title));
    }

    @Test
    public void mallSampleListOpensDetailWithoutCartButton() {
        FragmentSharedActvity act = start(FragmentSharedActvity.class, shared("商城", ListMallFragment.class));
        ListMallFragment mall = fragment(act, R.id.content);
        assertTrue(settle(() -> mall.getListAdapter() != null));
        assertEquals(12, mall.getListAdapter().getCount());
        clickRow(mall.getListView(), 0);
        MallDetailActivity detail = next(act, MallDetailActivity.class);
        // Opened from the sample mall, the detail screen hides its add-to-cart button.
        assertEquals(View.GONE, detail.findViewById(R.id.addCart).getVisibility());
    }

    @Test
    public void forumActivityShowsTotalsAndTenTopics() {
        ListClubActivity act = start(ListClubActivity.class);
        ListClubFragment forum = fragment(act, R.id.content);
        // The wait also covers the header text, which must read "话题N\t\t成员M" with both numbers
        // filled in.
        assertTrue(idleUntil(() -> forum.getListAdapter() != null
                && text(act, R.id.bbsCount).matches("话题\\d+\t\t成员\\d+")));
        assertEquals(10, forum.getListAdapter().getCount());
        // Recreating the forum activity must leave exactly one fragment, as counted by SolarTest's
        // helper.
        assertEquals(1, SolarTest.fragmentsAfterRecreate(ListClubActivity.class, act.getIntent()));
    }

    @Test
    public void dataTestButtonsAddUpdateCheckAndDelete() {
        DataTest act = start(DataTest.class);
        // Two adds list rows 0 and 1, update renames row 1, and exist toasts "1". After deleteBy
        // removes row 1, exist toasts "0", and delete toasts "1" and empties the text.
        click(act, R.id.add);
        click(act, R.id.add);
        assertEquals("产品名称0\n产品名称1\n", text(act, R.id.text));
        click(act, R.id.update);
        assertEquals("产品名称0\nupdate后的产品名称1\n", text(act, R.id.text));
        click(act, R.id.exist);
        assertEquals("1", ShadowToast.getTextOfLatestToast());
        click(act, R.id.deleteBy);
        assertEquals("产品名称0\n", text(act, R.id.text));
        click(act, R.id.exist);
        assertEquals("0", ShadowToast.getTextOfLatestToast());
        click(act, R.id.delete);
        assertEquals("1", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(act, R.id.text));
    }

    @Test
    public void socketTestSendsTypedFrameToTheRelay() throws Exception {
        SocketConnectTest act = start(SocketConnectTest.class);
        type(act, R.id.edit1, "A5");
        type(act, R.id.edit2, "07");
        type(act, R.id.edit3, "F4");
        click(act, R.id.connect);
        // The connection runs on real time, which the looper helpers do not advance, so the test
        // sleeps before sending.
        Thread.sleep(500);
        click(act, R.id.send);
        // The expected relay state is "9911", this id, the three typed bytes, a 00 byte, the
        // checksum and "AADD".
        String id = "5954" + "01010101010101010101010101010101";
        // 校验和：11+59+54+16×01+A5+07+F4+00 = 0x26E，取低字节 6E
        assertTrue("relay (port 7777 may belong to another test JVM)",
                idleUntil(() -> ("9911" + id + "A507F4006EAADD").equals(server.relayState(id))));
    }

    @Test
    public void testFragmentListsTheFirstTenTopics() throws Exception {
        FragmentSharedActvity act = start(FragmentSharedActvity.class, shared("测试", TestFragment.class));
        TestFragment test = fragment(act, R.id.content);
        assertTrue(idleUntil(() -> test.getListAdapter() != null));
        assertEquals(10, test.getListAdapter().getCount());
        // The same list is fetched straight from apiPostList (formatted with 1 and 0), and the
        // first row must equal that result's Title, a newline and its Content.
        String json = new String(httpGet(String.format(APIs.apiPostList, 1, 0)), StandardCharsets.UTF_8);
        JsonObject newest = new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("result").get(0).getAsJsonObject();
        String first = newest.get("Title").getAsString() + "\n" + newest.get("Content").getAsString();
        assertEquals(first, test.getListAdapter().getItem(0).toString());
        clickRow(test.getListView(), 0);
        // A row click toasts "category=" followed by the row's text.
        assertTrue(toastShown("category=" + first));
        // 加载更多：接着第十条往后取，没有重复的行
        test.onLoadMore();
        assertTrue(settle(() -> test.getListAdapter().getCount() > 10));
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < test.getListAdapter().getCount(); i++) rows.add(test.getListAdapter().getItem(i).toString());
        // The row texts go into a set; its size must equal the count, so no row repeats.
        assertEquals(test.getListAdapter().getCount(), rows.size());
    }
}
