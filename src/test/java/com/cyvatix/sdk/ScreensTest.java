/*
 * Robolectric tests operate the SDK's dialogs the way a user would. They cover phone-login input
 * checks, the auth-code countdown, the prompt for an already registered phone, the auto-login
 * delay and account switching, id verification and the binding tip. Private widgets are reached by
 * field name through AppTest.field. Timed steps are reached by advancing main-looper time. The
 * stub server supplies SMS codes and answers.
 */
package com.cyvatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.cyvatix.mergeSdk.merge.SdkConfig;
import com.cyvatix.mergeSdk.merge.user.UserBridge;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.SdkManager;
import com.cyvatix.sdk.inner.ui.SdkState;
import com.cyvatix.sdk.inner.ui.dialog.IdVerificationDialog;
import com.cyvatix.sdk.inner.ui.dialog.PhoneLoginDialog;
import com.cyvatix.sdk.inner.utils.RequestSigner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.StubServer;
import testing.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    /**
     * With no stored account this shows the phone login dialog, which the tests then take as the
     * latest dialog.
     */
    private static Activity openLogin() {
        Activity a = initSdk();
        UserBridge.getInstance(a).login();
        return a;
    }

    /**
     * 100 ms of main-looper time, enough for posted dialog changes to run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The URL last loaded into the first WebView of the latest dialog.
     */
    private static String webUrl() {
        return shadowOf(firstWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null if the tree
     * has none.
     */
    private static WebView firstWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = firstWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void phoneLoginChecksInputCountsDownAndLogsIn() {
        Activity a = openLogin();
        Dialog d = ShadowDialog.getLatestDialog();
        Button code = field(d, "authCodeButton");
        // Clicking with an empty phone field gives the empty-input toast. A five-digit number
        // gives the format-error toast.
        code.performClick();
        assertEquals("输入不能为空!", ShadowToast.getTextOfLatestToast());
        AppTest.<EditText>field(d, "phoneInput").setText("12345");
        code.performClick();
        assertEquals("error: 手机号码格式错误!", ShadowToast.getTextOfLatestToast());
        AppTest.<EditText>field(d, "phoneInput").setText("13700000020");
        // A valid number gets a code stored by the stub. The button then shows the countdown
        // suffix and is disabled.
        code.performClick();
        String sent = StubServer.sms.get("13700000020");
        waitFor(() -> code.getText().toString().endsWith("秒内有效") && !code.isEnabled());
        // A click during the countdown leaves the stored code unchanged.
        code.performClick();
        assertEquals(sent, StubServer.sms.get("13700000020"));
        // A freshly opened dialog still counts down, because the send time lives in the static
        // SdkState.authCodeTime and not in the dialog.
        ControlUI.getInstance().showLogin(a, ControlUI.LOGIN_TYPE.REG_PHONE);
        Button reopened = field(ShadowDialog.getLatestDialog(), "authCodeButton");
        waitFor(() -> reopened.getText().toString().endsWith("秒内有效"));
        // Moving the send time back 121 s ends the countdown, so the button returns to its first
        // label and becomes enabled.
        SdkState.authCodeTime -= 121_000;
        waitFor(() -> reopened.getText().toString().equals("获取验证码") && reopened.isEnabled());
        AppTest.<Button>field(ShadowDialog.getLatestDialog(), "loginButton").performClick();
        // Empty fields on the login button give a toast whose mark differs from the code button's.
        assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
        // A wrong code brings the stub's wrong-code toast and leaves the phone dialog open.
        phoneLogin("13700000020", false);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhoneLoginDialog);
        phoneLogin("13700000020", true);
        waitFor(() -> !SdkConfig.getInstance().getToken().isEmpty());
        assertEquals("13700000020", SdkManager.getInstance().getConfig().currentAccount.mobile);
    }

    @Test
    public void registeredPhoneOffersPasswordPageOrPhoneLogin() {
        openLogin();
        // The positive button runs first. It returns to the phone dialog, so the next pass can
        // type again. The neutral button then opens the password page, whose URL is checked after
        // the loop.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            phoneLogin("13900000000", true);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog registered = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("该手机号已经注册过,是否修改该手机账号密码？", shadowOf(registered).getMessage().toString());
            registered.getButton(button).performClick();
            idle();
            if (button == DialogInterface.BUTTON_POSITIVE) {
                assertTrue(ShadowDialog.getLatestDialog() instanceof PhoneLoginDialog);
            }
        }
        assertEquals("https://gateway.example/password?mobile=13900000000", webUrl());
    }

    private static String storedToken(Activity a) {
        // Reads the token from the preferences file the SDK stores into; mode 0 is private mode.
        return a.getSharedPreferences("cyvatix_channel_sdk", 0).getString("token", "");
    }

    @Test
    public void autoLoginWaitsThreeSecondsAndCanBeSwitched() throws Exception {
        Activity a = openLogin();
        phoneLogin("13700000021", true);
        waitFor(() -> !SdkConfig.getInstance().getToken().isEmpty());
        String first = SdkConfig.getInstance().getToken();
        // Forgets any earlier token-login request so the check below can tell whether the auto
        // login fired early.
        StubServer.received.remove("sdk.login.token");
        ControlUI.getInstance().showLogin(a, ControlUI.LOGIN_TYPE.LOGIN);
        Dialog auto = ShadowDialog.getLatestDialog();
        long shown = SystemClock.uptimeMillis();
        // Runs posted tasks one at a time until just short of 2.9 s of uptime. The auto login must
        // not have run by then.
        while (SystemClock.uptimeMillis() < shown + 2900) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("自动登录中…", AppTest.<android.widget.TextView>field(auto, "loadingText").getText().toString());
        // 500 ms of real time lets any background request reach the stub. Nothing has arrived
        // before the 3 s mark.
        Thread.sleep(500);
        assertFalse(StubServer.received.containsKey("sdk.login.token"));
        // The last 300 ms crosses 3 s, so the auto login runs and a new token replaces the first
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> !SdkConfig.getInstance().getToken().equals(first));

        String token = storedToken(a);
        ControlUI.getInstance().showLogin(a, ControlUI.LOGIN_TYPE.LOGIN);
        // Switching account within the delay shows the phone dialog. The timer does not log in
        // afterwards, and the stored token stays as it was.
        AppTest.<View>field(ShadowDialog.getLatestDialog(), "switchAccountView").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhoneLoginDialog);
        assertEquals(token, storedToken(a));

        // A token the stub rejects makes the auto login log result -30 with the expired-login
        // message under the MergeSDK tag, then fall back to the phone dialog.
        RequestSigner.putString(a, "token", "revoked");
        ControlUI.getInstance().showLogin(a, ControlUI.LOGIN_TYPE.LOGIN);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PhoneLoginDialog);
        assertTrue(ShadowLog.getLogsForTag("MergeSDK").stream().anyMatch(l -> l.msg.equals("result -30:登录已失效，请重新登录")));

        // A success state with empty data is still reported as a -30 failure, with a different
        // message.
        answering("{\"state\":{\"code\":1,\"msg\":\"登录成功\"},\"data\":{}}", () -> {
            ControlUI.getInstance().showLogin(a, ControlUI.LOGIN_TYPE.LOGIN);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
            waitFor(() -> ShadowLog.getLogsForTag("MergeSDK").stream().anyMatch(l -> l.msg.equals("result -30:登录异常")));
        });
    }

    @Test
    public void idVerificationCannotBeCancelledAndOpensPage() {
        initSdk();
        LoginResult r = new LoginResult();
        r.setTrueNameSwitch(true);
        SdkManager.getInstance().onLoginSuccess(r);
        Dialog id = ShadowDialog.getLatestDialog();
        assertTrue(id instanceof IdVerificationDialog);
        // The dialog cannot be cancelled, so its button is the only way on.
        assertFalse(shadowOf(id).isCancelable());
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        id.getWindow().getDecorView().findViewsWithText(found, "前往完善", View.FIND_VIEWS_WITH_TEXT);
        // The button found by its label closes the dialog and opens the real-name page with the
        // user id in the query.
        found.get(0).performClick();
        idle();
        assertFalse(id.isShowing());
        assertTrue(webUrl().startsWith("https://gateway.example/realname?uid="));
    }

    @Test
    public void tipButtonGoesOnWithLogin() {
        openLogin();
        // The stub answers this mobile with the binding tip, and no token is set until the
        // positive button is clicked.
        phoneLogin("13800000000", true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(tip).getMessage().toString().startsWith("您的账号尚未绑定手机号"));
        assertTrue(SdkConfig.getInstance().getToken().isEmpty());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !SdkConfig.getInstance().getToken().isEmpty());
    }
}
