/*
 * Base for the app's Robolectric tests: starts the BackendServer before each test class, clears
 * cookies and the saved account before each test, and offers helpers to start activities, follow
 * started intents, type, click and poll the main looper until asynchronous work lands.
 */
package jack.wang.yaotong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import jack.wang.yaotong.data.AccountData;
import stub.server.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in started in this JVM (yaotong.host points at it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * Credentials of the account the tests expect the server to know already; login, register and
     * balance tests rely on it.
     */
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "123456";
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() {
        // Runs before every test class, but the field is static, so all subclasses share the
        // server that ensureStarted returns.
        server = BackendServer.ensureStarted();
    }

    @Before
    public void loggedOut() {
        // Clearing Ion's cookies as well as AccountData keeps any session from an earlier test
        // from carrying over.
        Ion.getDefault(context()).getCookieMiddleware().clear();
        AccountData.loginOut(context());
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (Ion, Glide and AsyncTask work on other threads). */
    protected static boolean idleUntil(BooleanSupplier condition) {
        // Ten-second wall-clock deadline; each round idles the looper, checks, then sleeps 20 ms
        // so other threads can post results. On timeout it returns false rather than throwing, so
        // callers wrap it in assertTrue.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Whether the view shows this colour in its middle (to within 16-bit colour, as Glide may decode). */
    protected static boolean shows(ImageView view, int colour) {
        // Draws the drawable into an 8x8 bitmap and samples the centre pixel (4,4); each channel
        // may differ by up to 8, e.g. red 0xF8 still matches 0xFF.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        view.getDrawable().setBounds(0, 0, 8, 8);
        view.getDrawable().draw(new Canvas(b));
        int c = b.getPixel(4, 4);
        return Math.abs(Color.red(c) - Color.red(colour)) < 9 && Math.abs(Color.green(c) - Color.green(colour)) < 9
                && Math.abs(Color.blue(c) - Color.blue(colour)) < 9;
    }

    protected static boolean toastShown(String text) {
        // Compares only the latest toast, so a matching toast followed by a different one makes
        // this fail.
        return idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    /** The activity that the given one started last, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity also consumes the intent; nothing started, or a different
        // activity, fails with the intent in the message.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        // The new activity is built from the real intent, so its extras reach it.
        return start(type, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Logs in through the app's own login screen. */
    protected static void login(String phone, String password) {
        jack.wang.yaotong.ui.activity.LoginActivity login = start(jack.wang.yaotong.ui.activity.LoginActivity.class);
        type(login, R.id.name, phone);
        type(login, R.id.pwd, password);
        click(login, R.id.login);
        // Fails with the last toast text when login does not complete within the idleUntil
        // timeout.
        if (!idleUntil(() -> AccountData.isLogin(context()))) {
            throw new AssertionError("login failed: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
