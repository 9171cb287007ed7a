/*
 * Starts the app through its launcher entry and follows it to the page or dialog a user would
 * first see. The launcher activity is resolved from the package manager and run as a
 * SplashActivity. The main looper is then advanced until it has started another activity, which is
 * built from that intent. The test waits until the new activity's content holds a WebView or an
 * alert dialog appears. With a dialog it prints the title and message and stops; otherwise it
 * prints the page URL, calls the page client's start and finish callbacks, and prints the dialog
 * state afterwards.
 */
package testing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvatix.mergeSdk.merge.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher would, against the stub server, and prints what a user would see.
 * Robolectric's WebView draws nothing, so this plays the engine's part: it tells the page's client
 * that the page started and finished loading.
 */
public class Launch extends AppTest {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity picks the activity that matches MAIN with LAUNCHER in this package, and
        // its class is loaded by name, so the test runs whatever the manifest declares; the cast
        // below requires that activity to be a SplashActivity.
        ActivityInfo splashInfo = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo;
        SplashActivity splash = (SplashActivity) Robolectric.buildActivity(Class.forName(splashInfo.name).asSubclass(android.app.Activity.class), launcher).setup().get();
        System.out.println("activity: " + splashInfo.name);
        // Moves the looper clock on by 2.1 s so that work the splash posts with a delay within
        // that window runs before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityInfo info = splash.getPackageManager().resolveActivity(next, 0).activityInfo;
        // An activity-alias resolves to an ActivityInfo whose targetActivity names the real class,
        // which is what must be built; otherwise name is already that class.
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        View content = Robolectric.buildActivity(Class.forName(name).asSubclass(android.app.Activity.class), next)
                .setup().get().findViewById(android.R.id.content);
        System.out.println("activity: " + name + " (splash finished: " + splash.isFinishing() + ")");
        // Either outcome ends the wait: the content frame's first child becomes a WebView, or an
        // alert dialog is shown.
        waitFor(() -> ((ViewGroup) content).getChildAt(0) instanceof WebView || ShadowAlertDialog.getLatestAlertDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With an alert dialog the WebView steps are skipped; only its title and message are
        // printed.
        if (dialog instanceof AlertDialog) {
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
            return;
        }
        System.out.println("dialog: " + dialog.getClass().getName() + " showing: " + dialog.isShowing());
        WebView web = (WebView) ((ViewGroup) content).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        System.out.println("page: " + url);
        // Start is called before finish, in load order; the URL read afterwards shows any URL the
        // client loaded from these callbacks.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        System.out.println("injected: " + shadowOf(web).getLastLoadedUrl());
        // A further 1.1 s of looper time lets delayed work queued by the callbacks run before the
        // dialog state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        System.out.println("splash dialog showing: " + dialog.isShowing());
    }
}
