/*
 * Base class for the app's Robolectric tests, run with Conscrypt off. Before each test, it nulls
 * the static instance field of each listed singleton so that getInstance builds a new one. It then
 * gives the new SdkConfig the application context and clears the auth-code send time. Helpers
 * create the SDK on a plain activity, find the game WebView, fill the phone login dialog, force a
 * fixed stub answer, read private fields and poll a condition.
 */
package testing;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.cyvatix.mergeSdk.CyvaTixSDK;
import com.cyvatix.sdk.inner.ui.SdkState;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server behind the proxy setting once, and gives each test fresh SDK singletons.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
    /**
     * Each class named here must declare a static field called instance; otherwise
     * getDeclaredField throws and every test fails in setup.
     */
    private static final String[] SINGLETONS = {"com.cyvatix.mergeSdk.CyvaTixSDK", "com.cyvatix.mergeSdk.merge.SdkConfig",
            "com.cyvatix.mergeSdk.merge.absImpl", "com.cyvatix.mergeSdk.merge.PluginRegistry",
            "com.cyvatix.mergeSdk.merge.user.UserBridge", "com.cyvatix.mergeSdk.merge.channel.ChannelBridge",
            "com.cyvatix.mergeSdk.merge.utils.GdtActionHelper", "com.cyvatix.sdk.CyvaTixChannelSDK",
            "com.cyvatix.sdk.inner.platform.SdkManager", "com.cyvatix.sdk.inner.platform.ControlUI",
            "com.cyvatix.sdk.inner.utils.db.NoticeCache", "ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst"};

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start(0);
    }

    @Before
    public void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            java.lang.reflect.Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            // A null receiver sets the static field, so the next getInstance call creates a fresh
            // object.
            f.set(null, null);
        }
        // The config was just reset, so it gets the application context before any activity sets
        // its own.
        com.cyvatix.mergeSdk.merge.SdkConfig.getInstance().setContext(org.robolectric.RuntimeEnvironment.getApplication());
        // authCodeTime is static state outside the singletons. Resetting it keeps a countdown from
        // one test out of the next.
        SdkState.authCodeTime = 0;
    }

    /** An activity with the SDK created on it, as MainActivity does. */
    public static Activity initSdk() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CyvaTixSDK.getInstance().wdonCreate(a);
        return a;
    }

    /** Waits for the game page's WebView that the started MainActivity shows, and returns it. */
    public static WebView gameView(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // The WebView appears asynchronously. waitFor fails the test if it is not the first child
        // of the content view within 10 s.
        waitFor(() -> content.getChildAt(0) instanceof WebView);
        return (WebView) content.getChildAt(0);
    }

    /** Logs in on the phone login dialog showing, as a user types and clicks. */
    public static void phoneLogin(String mobile, boolean rightCode) {
        Dialog d = ShadowDialog.getLatestDialog();
        AppTest.<EditText>field(d, "phoneInput").setText(mobile);
        AppTest.<Button>field(d, "authCodeButton").performClick();
        // Reads the code the stub stored for this mobile after the click. With rightCode false it
        // types a fixed text as the wrong code.
        AppTest.<EditText>field(d, "authCodeInput").setText(rightCode ? StubServer.sms.get(mobile) : "000000x");
        AppTest.<Button>field(d, "loginButton").performClick();
    }

    /** Runs the steps while the stub answers every request with this body. */
    public static void answering(String body, Runnable steps) {
        // The finally block restores normal answers even when the steps throw.
        StubServer.fixedAnswer = body;
        try {
            steps.run();
        } finally {
            StubServer.fixedAnswer = null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses. A wrong
            // T fails later with ClassCastException at the caller.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            // Wrapping the reflection failure in AssertionError fails the test with the cause
            // attached.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, letting other threads work, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            // Each round gives the main looper 50 ms and sleeps 20 ms of real time, so background
            // threads can finish and post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more, so one that becomes true at the deadline still
        // passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
