/*
 * Provides shared helpers for Robolectric UI tests of the home tile grid, list rows, screens
 * hosted in FragmentSharedActvity, the share panel, lists that update after a delay, and two plain
 * HTTP calls. A test usually logs in with loginAs, opens the home screen with openHome, and then
 * drives rows through clickTile or clickRow. Waits go through the parent class's idleUntil, or
 * through settle when the app posts work with a delay. The dialog helpers read Robolectric's
 * latest shown AlertDialog, so they only see the newest one.
 */
package jack.wang.yaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jack.wang.yaotong.ui.activity.FragmentSharedActvity;
import jack.wang.yaotong.ui.activity.HomeManagerActivity;
import jack.wang.yaotong.ui.fragment.HomeFragment;
import jack.wang.yaotong.ui.view.LoadingFooter;

/** Helpers of the mall / screens tests: home tiles, rows, share panel, delayed list updates, plain HTTP. */
public abstract class MallTestBase extends AppTestBase {

    /** Logs in and forgets the screens the login opened. */
    protected static void loginAs(String phone, String password) {
        login(phone, password);
        // Draining the application's queue of started-activity intents means a later
        // getNextStartedActivity returns only screens the test itself caused.
        while (shadowOf((Application) context()).getNextStartedActivity() != null) {
            // 丢掉登录打开的界面
        }
    }

    protected static HomeManagerActivity openHome() {
        HomeManagerActivity home = start(HomeManagerActivity.class);
        // The grid can appear after start returns, so the test waits for it; assertTrue fails the
        // test if idleUntil gives up first.
        assertTrue(idleUntil(() -> home.findViewById(R.id.gridView) != null));
        return home;
    }

    protected static void clickTile(HomeManagerActivity home, int labelRes) {
        GridView grid = home.findViewById(R.id.gridView);
        String label = home.getString(labelRes);
        // Compares each MenuItem's text with the resolved label and clicks the first match; a
        // label that no tile has fails with an AssertionError naming it.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(((HomeFragment.MenuItem) grid.getAdapter().getItem(i)).text)) {
                clickRow(grid, i);
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    protected static void clickRow(AdapterView<?> list, int position) {
        Adapter adapter = list.getAdapter();
        // The row view is built fresh from the adapter rather than taken from the screen, so rows
        // outside the visible area can still be clicked; the adapter's item id is passed along for
        // listeners that read it.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String lastUrl(Activity activity) {
        // Reads the last URL the screen's webView was asked to load, through its Robolectric
        // shadow.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    protected static Intent shared(String title, Class<? extends Fragment> fragment) {
        Intent intent = new Intent(context(), FragmentSharedActvity.class);
        intent.putExtra("title", title);
        // The fragment is named by its class name as a string, next to the title, for the host
        // activity to read.
        intent.putExtra("fragment_name", fragment.getName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F fragment(FragmentActivity activity, int containerId) {
        // The cast is unchecked, so a wrong F shows up only as a ClassCastException where the
        // caller assigns the result.
        return (F) activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Like idleUntil, but also lets the main looper's clock run, for work posted with a delay. */
    protected static boolean settle(BooleanSupplier condition) {
        return idleUntil(() -> {
            // Each poll moves the main looper's clock 100 ms before checking, so a callback posted
            // with a 1 s delay runs after about ten polls, if idleUntil keeps polling that long.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The "load more" footer at the end of a CommonListFragment's list. */
    protected static LoadingFooter footer(AdapterView<?> list) {
        // Asks the adapter for its last position, count - 1, so the footer must be the final item.
        return (LoadingFooter) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    protected static AlertDialog dialogTitled(String title, AlertDialog not) {
        assertTrue("dialog " + title, idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The not argument skips a dialog the caller already handled, since the latest-dialog
            // slot still holds it until a newer one shows; String.valueOf turns a null title into
            // "null", which never equals a real title.
            return d != null && d != not && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        }));
        // The latest dialog is read again rather than reusing the one the loop matched; the two
        // differ only if another dialog shows between the calls.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the share panel, picks SMS and returns the text handed to the SMS screen. */
    protected static String shareBySms(Activity from) {
        AlertDialog panel = dialogTitled("分享到", null);
        CharSequence[] items = shadowOf(panel).getItems();
        // The SMS entry is found by its label, not a fixed index, so the order of the panel's
        // items does not matter.
        for (int i = 0; i < items.length; i++) {
            if ("短信".equals(items[i].toString())) {
                shadowOf(panel).clickOnItem(i);
            }
        }
        // The started intent must be an ACTION_SENDTO, and the message text is read from its
        // sms_body extra.
        Intent sms = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        return sms.getStringExtra("sms_body");
    }

    /** Where a (short) url of the stand-in redirects to. */
    protected static String redirectOf(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the response's own Location header is returned;
        // getHeaderField sends the request and gives null when no such header exists.
        c.setInstanceFollowRedirects(false);
        try {
            return c.getHeaderField("Location");
        } finally {
            c.disconnect();
        }
    }

    protected static byte[] httpGet(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // try-with-resources closes the stream, and finally disconnects even when reading throws.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            c.disconnect();
        }
    }
}
