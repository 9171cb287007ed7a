/*
 * Tests the game shell. The splash screen fades in and forwards its intent to an alias of
 * MainActivity. MainActivity creates the SDK, loads the local page with the configured query,
 * injects the configured scripts and hides its splash. The tests also cover config without local
 * HTML, a failed config fetch with retry, music messages on stop and resume, back confirmation,
 * and downloads and other schemes handed to view intents. start() keeps the controller so
 * lifecycle tests can drive the same activity.
 */
package meng52;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyvatix.mergeSdk.merge.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.security.Permission;
import java.time.Duration;

import stub.StubServer;
import testing.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameShellTest extends AppTest {
    private ActivityController<MainActivity> controller;

    private WebView start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return gameView(controller.get());
    }

    @Test
    public void splashFadesInThenStartsGameThroughAlias() {
        // The extra checks that the launch intent's extras reach the next activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("from", "push");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).create().get();
        assertEquals(2000, splash.findViewById(com.hongguan.gczj.w6kw.R.id.activity_splash).getAnimation().getDuration());
        assertFalse(splash.isFinishing());
        // After the 2000 ms fade plus a margin, the next activity is started and the splash
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The target class name matches the package name and resolves as an alias whose target is
        // meng52.MainActivity.
        assertEquals("com.hongguan.gczj.w6kw", next.getComponent().getClassName());
        assertEquals("push", next.getStringExtra("from"));
        assertEquals("meng52.MainActivity", splash.getPackageManager().resolveActivity(next, 0).activityInfo.targetActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startCreatesSdkAndLoadsLocalPageThenInjectsScripts() {
        WebView web = start();
        // mSplash is a static field, so it is read through the class. The latest dialog must be
        // that same Splash.
        assertTrue(ShadowDialog.getLatestDialog() instanceof Splash && MainActivity.mSplash.isShowing());
        assertEquals(controller.get(), com.cyvatix.mergeSdk.merge.SdkConfig.getInstance().getContext());
        // The query ?server=1 comes from the stub's config for this package.
        assertEquals("file:///android_asset/game.html?server=1", shadowOf(web).getLastLoadedUrl());
        WebSettings settings = web.getSettings();
        assertFalse(settings.getAllowUniversalAccessFromFileURLs() || settings.getAllowFileAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // Starting and finishing the page makes the client load a javascript: URL naming both
        // configured scripts.
        shadowOf(web).getWebViewClient().onPageStarted(web, "x", null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "x");
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:") && js.contains("game/base.js") && js.contains("game/main.js"));
        // About a second after the page starts, the splash is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(MainActivity.mSplash.isShowing());
    }

    @Test
    public void configWithoutLocalHtmlLoadsItsUrl() {
        String saved = StubServer.config;
        // Config holding only the package's URL makes the shell load that URL directly.
        StubServer.config = "{\"com.hongguan.gczj.w6kw\":\"https://cdn1.config-host.example/game/index.html\"}";
        try {
            assertEquals("https://cdn1.config-host.example/game/index.html", shadowOf(start()).getLastLoadedUrl());
            // A localHtml block whose only per-package entry belongs to another package still
            // leads to the remote URL. The splash still hides after the page starts.
            StubServer.config = "{\"com.hongguan.gczj.w6kw\":\"https://cdn1.config-host.example/game/index.html\",\"localHtml\":"
                    + "{\"js\":[\"https://cdn1.config-host.example/game/base.js\"],\"some.other.package\":{\"js\":[],\"cfg\":\"?server=2\"}}}";
            WebView web = start();
            assertEquals("https://cdn1.config-host.example/game/index.html", shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebViewClient().onPageStarted(web, "x", null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertFalse(MainActivity.mSplash.isShowing());
        } finally {
            StubServer.config = saved;
        }
    }

    @Test
    public void unreachableConfigShowsErrorAndRetries() {
        String port = System.getProperty("https.proxyPort");
        // The config is fetched over HTTPS, so only the https proxy is pointed at port 1. It is
        // restored once the error alert shows, so the retry reaches the stub.
        System.setProperty("https.proxyPort", "1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        System.setProperty("https.proxyPort", port);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络异常，请检查网络重试", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry succeeds when the game WebView appears; gameView fails the test after 10 s
        // otherwise.
        gameView(controller.get());
    }

    @Test
    public void resumeAndStopTellThePageAboutMusic() throws Exception {
        WebView web = start();
        controller.pause().stop();
        // Stopping sends the page a URL-encoded music_stop message through fromAndroidCall.
        // Resuming sends music_play.
        assertEquals("javascript:fromAndroidCall(\"" + URLEncoder.encode("{\"type\":\"music_stop\",\"value\":1}", "utf-8") + "\")",
                shadowOf(web).getLastEvaluatedJavascript());
        controller.restart().start().resume();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("music_play"));
    }

    @Test
    public void backAsksBeforeLeaving() {
        start();
        MainActivity a = controller.get();
        a.onBackPressed();
        // The positive button keeps the activity open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        SecurityManager saved = System.getSecurityManager();
        // This manager turns any System.exit call into a SecurityException instead of stopping the
        // test JVM. The empty checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(saved);
        }
        // The neutral button ends the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadsAndOtherSchemesOpenViewIntents() {
        WebView web = start();
        // Downloads open as ACTION_VIEW intents for the file URL.
        shadowOf(web).getDownloadListener().onDownloadStart("https://cdn1.config-host.example/game.apk", "", "", "", 1);
        Intent download = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://cdn1.config-host.example/game.apk", download.getDataString());
        // HTTP(S) links stay in the WebView. Other schemes are taken over and started as view
        // intents.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://cdn1.config-host.example/a"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://pay?x=1"));
        assertEquals("weixin://pay?x=1", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }
}
