/*
 * Robolectric tests drive the channel SDK facade and its managers against the stub server. They
 * cover init filling the shared AppConfig, the login dialog chosen from stored credentials, signed
 * API calls and the login extension, the real-name prompt before the login callback, pay, role and
 * logout through the gateway, notice caching, and accounts built from stored preferences. Every
 * test starts from the singletons AppTest resets. The recorder turns listener callbacks into
 * strings in `events`, so assertions can check their order. Tests that need a session use
 * loggedIn, which goes through the phone dialog and waits for the merge-layer token.
 */
package com.cyvatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.cyvatix.mergeSdk.merge.SdkConfig;
import com.cyvatix.mergeSdk.merge.user.UserBridge;
import com.cyvatix.mergeSdk.merge.verify.VerifyApi;
import com.cyvatix.sdk.inner.base.AppConfig;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.net.SdkApi;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.SdkManager;
import com.cyvatix.sdk.inner.service.RealNameService;
import com.cyvatix.sdk.inner.ui.dialog.IdVerificationDialog;
import com.cyvatix.sdk.inner.ui.dialog.PhoneLoginDialog;
import com.cyvatix.sdk.inner.ui.login.AutoLoginDialog;
import com.cyvatix.sdk.inner.utils.RequestSigner;
import com.cyvatix.sdk.inner.utils.db.NoticeCache;
import com.cyvatix.sdk.pay.inner.http.HttpPoster;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.StubServer;
import testing.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChannelSdkTest extends AppTest {
    /**
     * JUnit builds a new test instance for each test, so this list starts empty every time. Its
     * entries follow the order of the callbacks.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback adds a short tag. onResult joins code and message with a space, so a failure
     * with -2 and "m" is recorded as "-2 m".
     */
    private final CyvaTixChannelListener recorder = new CyvaTixChannelListener() {
        public void onInit() { events.add("init"); }
        public void onLoginResult(LoginResult r) { events.add("login " + r.getUsername()); }
        public void onLogout() { events.add("logout"); }
        public void onResult(int code, String msg) { events.add(code + " " + msg); }
        public void onIDVerification() { events.add("id"); }
        public void onPayResult(String msg) { events.add("pay " + msg); }
        public void onEnterGameResult() { events.add("role"); }
    };

    /**
     * The recorder is installed before wdInital, so the init callback lands in events;
     * initFillsConfig expects it as the only entry.
     */
    private Activity recorded() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CyvaTixChannelSDK.getInstance().wdSetListener(recorder);
        CyvaTixChannelSDK.getInstance().wdInital(a, "60021", "c12ce828aeab4d24");
        return a;
    }

    /**
     * Uses initSdk rather than recorded, so no recorder listens during this login. Tests that then
     * set the recorder see their own calls first in events.
     */
    private Activity loggedIn(String mobile) {
        Activity a = initSdk();
        UserBridge.getInstance(a).login();
        phoneLogin(mobile, true);
        // The login finishes off the main thread, so this waits until the merge layer holds a
        // token.
        waitFor(() -> !SdkConfig.getInstance().getToken().isEmpty());
        return a;
    }

    /**
     * Fetched on each call because the SdkManager singleton, and with it the config, is replaced
     * before every test.
     */
    private static AppConfig config() {
        return SdkManager.getInstance().getConfig();
    }

    @Test
    public void initFillsConfig() {
        recorded();
        assertEquals(List.of("init"), events);
        assertEquals("60021", config().appId);
        assertEquals("c12ce828aeab4d24", config().appKey);
        assertEquals("", config().androidId);
    }

    @Test
    public void loginOpensAutoLoginOnlyWithStoredAccount() {
        Activity a = recorded();
        CyvaTixChannelSDK.getInstance().wdLogin();
        // No mobile or token is stored yet, so login falls back to the phone dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhoneLoginDialog);
        // An account needs both a mobile and a token (see storedMobileAndTokenMakeTheAccount).
        // Once both are stored, the second wdLogin picks the auto-login dialog.
        RequestSigner.putString(a, "mobile", "13700000010");
        RequestSigner.putString(a, "token", "t");
        CyvaTixChannelSDK.getInstance().wdLogin();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
    }

    @Test
    public void apiCallsAreSignedAndLoginExtensionPassesMergeServer() throws Exception {
        initSdk();
        SdkApi api = SdkManager.getInstance().getApi();
        // Code 1 is the stub's success state. Sending the code also stores it in StubServer.sms
        // under the mobile, which is read two lines below.
        assertEquals(1, api.sendAuthCode("13700000011").state.getInt("code"));
        // "1" is not the code the stub sent, so the state carries the stub's wrong-code message.
        assertEquals("验证码错误", api.phoneLogin("13700000011", "13700000011", "1").state.getString("msg"));
        ApiResponse login = api.phoneLogin("13700000011", "13700000011", StubServer.sms.get("13700000011"));
        // The response's text form is parsed back, and its data.sid must match the parsed data.
        // This same text is then passed to VerifyApi as the login extension for the merge server.
        JSONObject ext = new JSONObject(login.toString());
        assertEquals(login.data.getString("sid"), ext.getJSONObject("data").getString("sid"));
        assertTrue(VerifyApi.requestAuthToken(login.toString()).isSuc());
        // The token from the phone login is accepted by api.login. An invented token gets the
        // expired-login message instead.
        assertEquals(1, api.login("a", "13700000011", login.data.getString("token")).state.getInt("code"));
        assertEquals("登录已失效，请重新登录", api.login("a", "13700000011", "guess").state.getString("msg"));
        // Changing appKey after init breaks the request signature, which shows that the key signs
        // each call. The change lasts only for this test, since the config is rebuilt.
        config().appKey = "wrong";
        assertEquals("签名错误", api.sendAuthCode("13700000011").state.getString("msg"));
    }

    @Test
    public void loginSuccessAsksForRealNameFirst() {
        recorded();
        LoginResult r = new LoginResult();
        r.setUsername("u");
        r.setTrueNameSwitch(true);
        // With the switch on and trueName unset, this call shows IdVerificationDialog and records
        // "id" ahead of "login u".
        SdkManager.getInstance().onLoginSuccess(r);
        assertTrue(ShadowDialog.getLatestDialog() instanceof IdVerificationDialog);
        // Once trueName is set, the second success records only "login u". The failure then adds
        // "-2 m".
        r.setTrueName(true);
        SdkManager.getInstance().onLoginSuccess(r);
        SdkManager.getInstance().onLoginFailed(-2, "m");
        assertEquals(List.of("init", "id", "login u", "login u", "-2 m"), events);
    }

    @Test
    public void payRoleAndLogoutGoThroughGateway() {
        loggedIn("13700000012");
        CyvaTixChannelSDK sdk = CyvaTixChannelSDK.getInstance();
        // The recorder is set only after login, so events[0] is the pay result.
        sdk.wdSetListener(recorder);
        sdk.wdPay("12", "s1", "1", "r", "r1", "5", "p", "prod", "R1", "");
        assertTrue(events.get(0), events.get(0).startsWith("pay {\"state\":{\"code\":1,\"msg\":\"下单成功\"}"));
        // The stub recorded order R1, with the value FALSE.
        assertEquals(Boolean.FALSE, StubServer.orders.get("R1"));
        // Role data produces "role" and logout produces "logout", at indexes 1 and 2. Logout also
        // clears sessionId.
        sdk.wdSubExtraData("1", "1", "s1", "r1", "r", "5", "0", "0");
        sdk.wdLogout();
        assertEquals(List.of("role", "logout"), events.subList(1, 3));
        assertEquals("", config().sessionId);
        // With the session gone, a second order reports the expired-login message through the pay
        // callback at index 3.
        sdk.wdPay("12", "s1", "1", "r", "r1", "5", "p", "prod", "R2", "");
        assertTrue(events.get(3).contains("登录已失效"));
    }

    @Test
    public void realNameServiceAndUnreachableHost() throws Exception {
        loggedIn("13700000013");
        String port = System.getProperty("http.proxyPort");
        // Pointing the HTTP proxy at port 1 makes the real-name request unreachable. The port is
        // restored right after the call so later requests reach the stub again.
        System.setProperty("http.proxyPort", "1");
        ApiResponse r = new RealNameService().submitRealName("13700000013");
        System.setProperty("http.proxyPort", port);
        // Even though the host was unreachable, the service yields state code 1 with realName 0.
        assertEquals(1, r.state.getInt("code"));
        assertEquals(0, r.data.getInt("realName"));
        // An unreachable host gives back a JSON body with state code -1 rather than throwing.
        String down = HttpPoster.getInstance().post("http://localhost:1/", Map.of("a", "b"));
        assertEquals(-1, new JSONObject(down).getJSONObject("state").getInt("code"));
    }

    /**
     * Opens the LOGIN screen and advances the main looper 3.1 s, past the auto-login delay. It
     * then waits for an alert other than the one shown before and checks the alert's message text.
     */
    private void autoLogin(Activity a, String message) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ControlUI.getInstance().showLogin(a, ControlUI.LOGIN_TYPE.LOGIN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void newNoticeReplacesStoredOneAndKnownIdKeepsIt() {
        try {
            // The first login shows notice n1 with content A.
            StubServer.noticeId = "n1";
            StubServer.noticeContent = "A";
            Activity a = loggedIn("13700000014");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            StubServer.noticeId = "n2";
            StubServer.noticeContent = "B";
            // A new id replaces the notice shown, so B appears.
            autoLogin(a, "B");
            // The content changes but the id n2 stays the same, so the stored B is still shown
            // rather than C.
            StubServer.noticeContent = "C";
            autoLogin(a, "B");
            NoticeCache db = NoticeCache.getInstance(a);
            db.open();
            // The stored notice for n1 was replaced by n2, which keeps content B.
            assertNull(db.find("n1"));
            assertEquals("B", db.find("n2").getContent());
        } finally {
            // Clearing the id keeps later tests from getting a notice.
            StubServer.noticeId = null;
        }
    }

    @Test
    public void storedMobileAndTokenMakeTheAccount() {
        Activity a = recorded();
        List<AppConfig.Account> accounts = new ArrayList<>();
        RequestSigner.putString(a, "mobile", "13700000015");
        // A mobile without a token adds no account.
        RequestSigner.loadAccounts(a, accounts);
        assertTrue(accounts.isEmpty());
        RequestSigner.putString(a, "token", "t1");
        RequestSigner.loadAccounts(a, accounts);
        assertEquals("13700000015", accounts.get(0).mobile);
        assertEquals("t1", accounts.get(0).token);
    }
}
