/*
 * Robolectric tests of the merge SDK as it drives the channel SDK against a stub server. Tests
 * start through AppTest helpers such as initSdk and read outcomes from the SdkConfig singleton.
 * They check what reached the stub through StubServer.received and what was logged through
 * ShadowLog, under the MergeSDK, ChannelSDK and GDTAction tags. The login helper completes a whole
 * phone login and waits for the merge token. answering runs one action while the stub gives a
 * chosen raw reply, and resetSingletons lets a test start over with changed SDK properties.
 */
package com.cyvatix.mergeSdk.merge;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.cyvatix.mergeSdk.CyvaTixSDK;
import com.cyvatix.mergeSdk.merge.channel.ChannelBridge;
import com.cyvatix.mergeSdk.merge.channel.ChannelUser;
import com.cyvatix.mergeSdk.merge.param.OrderParams;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.user.UserBridge;
import com.cyvatix.mergeSdk.merge.utils.GdtActionHelper;
import com.cyvatix.mergeSdk.merge.verify.SDKToken;
import com.cyvatix.mergeSdk.merge.verify.VerifyApi;
import com.cyvatix.sdk.inner.platform.SdkManager;
import com.cyvatix.sdk.inner.ui.login.AutoLoginDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;
import testing.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MergeSdkTest extends AppTest {
    /**
     * Filled by RecordingUser; namedPluginReplacesChannelUser expects it to hold exactly one
     * login.
     */
    static final List<String> calls = new ArrayList<>();
    private static SdkConfig sdk() {
        return SdkConfig.getInstance();
    }

    /** A user plugin named in the SDK properties; it records each call. */
    public static class RecordingUser extends ChannelUser {
        /**
         * Public with no arguments because the SDK properties name the class by its full name
         * under plugin.1.
         */
        public RecordingUser() {
            super(null);
        }

        @Override
        public void login() {
            calls.add("login");
        }
    }

    /**
     * True when any message logged under the tag contains the text; order and count do not matter.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * Runs init, opens the login through UserBridge and completes a phone login for the number. It
     * returns only after the merge token is non-empty and queued main-thread work has run.
     */
    private Activity login(String mobile) {
        Activity a = initSdk();
        UserBridge.getInstance(a).login();
        phoneLogin(mobile, true);
        waitFor(() -> !sdk().getToken().isEmpty());
        // Idling the main looper runs callbacks the login posted, so assertions made after login
        // see their effects.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Calls every lifecycle forward and expects each name in the MergeSDK log. It also expects
     * resume and pause to reach the channel SDK, and expects destroy to close the login dialog.
     * onCreate is not called in this test, so its log line must come from initSdk.
     */
    @Test
    public void lifecycleReachesUserBridgeAndChannel() {
        Activity a = initSdk();
        CyvaTixSDK s = CyvaTixSDK.getInstance();
        s.wdonStart(a);
        s.wdonResume(a);
        s.wdonPause(a);
        s.wdonStop(a);
        s.wdonRestart(a);
        s.wdonNewIntent(null);
        s.wdonActivityResult(1, 2, null);
        s.wdonConfigurationChanged(a.getResources().getConfiguration());
        s.wdonSaveInstanceState(new Bundle());
        s.wdonRequestPermissionsResult(1, new String[0], new int[0]);
        UserBridge.getInstance(a).login();
        // Taken before wdonDestroy, so the assertion below checks that destroy closed this dialog.
        Dialog login = ShadowDialog.getLatestDialog();
        s.wdonDestroy(a);
        for (String name : new String[] {"onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onNewIntent",
                "onActivityResult", "onConfigurationChanged", "onSaveInstanceState", "onRequestPermissionsResult", "onDestroy"}) {
            assertTrue(name, logged("MergeSDK", name));
        }
        assertTrue(logged("ChannelSDK", "onActivityResume") && logged("ChannelSDK", "onActivityPause"));
        assertFalse(login.isShowing());
    }

    /**
     * After init, the channel SDK's config must hold the app id and key that the stub's init
     * answer carries.
     */
    @Test
    public void initGetsChannelParamsFromServer() {
        initSdk();
        assertTrue(sdk().initialized);
        assertEquals("60021", SdkManager.getInstance().getConfig().appId);
        assertEquals("c12ce828aeab4d24", SdkManager.getInstance().getConfig().appKey);
    }

    @Test
    public void initRefusedOrMalformedReportsMinus10() throws Exception {
        // A wrong appKey must fail init with -10 and the stub's sign-error message. A reply
        // holding only code 1 and no data must give -10 as well.
        sdk().getSDKParams().setProperty("appKey", "wrong");
        initSdk();
        assertEquals(-10, sdk().lastResultCode);
        assertEquals("初始化时获取渠道信息失败,MSG:签名错误", sdk().lastResultMsg);
        // Resets the singletons so the second init starts fresh instead of reusing the failed
        // state.
        resetSingletons();
        answering("{\"code\":1}", AppTest::initSdk);
        assertEquals(-10, sdk().lastResultCode);
    }

    @Test
    public void loginGetsMergeTokenAndForgedLoginGetsNone() {
        login("13700000001");
        // The merge user id must start with 9 and match absImpl's. An answer forged with a made-up
        // sid must not produce an SDK token.
        assertTrue(sdk().getUserId().startsWith("9"));
        assertEquals(sdk().getUserId(), absImpl.getInstance().getUserID());
        sdk().onLoginResult("{\"state\":{\"code\":1},\"data\":{\"uid\":\"100000\",\"sid\":\"forged\"}}");
        assertNull(sdk().getSDKToken());
    }

    /**
     * Buy number 2 at price 6, so the pay call must post an amount of 12.
     */
    private PayParams order(String id) {
        PayParams p = new PayParams();
        p.setBuyNum(2);
        p.setPrice(6);
        p.setOrderID(id);
        return p;
    }

    /**
     * The stub records the order as unpaid, and the posted data carries the receipt number and
     * amount. Without channel type 15, the pay extension is set to empty at once.
     */
    @Test
    public void payPostsAmountAndRecordsOrder() {
        login("13700000002");
        ChannelBridge.getInstance().pay(order("G1"));
        assertEquals("G1", absImpl.getInstance().getOrderID());
        assertEquals(Boolean.FALSE, StubServer.orders.get("G1"));
        String sent = StubServer.received.get("sdk.pay.order");
        assertTrue(sent, sent.contains("\"receiptNo\":\"G1\"") && sent.contains("\"amount\":\"12\""));
        assertEquals("", sdk().lastPayExtension);
    }

    /**
     * With channel type 15, the pay result is checked 3 s after pay. Nothing is set at 2.9 s. An
     * unpaid order gives an empty extension at 3.1 s, a paid one gives an extension with its order
     * id, and a reply that is not JSON gives empty.
     */
    @Test
    public void channel15ChecksPayWithServerAfter3s() {
        login("13700000003");
        sdk().getSDKParams().setProperty("channelType", "15");
        ChannelBridge.getInstance().pay(order("G2"));
        // 2900 ms and then 200 ms more fall on either side of the 3 s delay, so the first check
        // sees null and the second sees the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(sdk().lastPayExtension);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("", sdk().lastPayExtension);
        ChannelBridge.getInstance().pay(order("G3"));
        StubServer.markPaid("G3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(sdk().lastPayExtension.contains("\"orderID\":\"G3\""));
        ChannelBridge.getInstance().pay(order("G4"));
        answering("<html>502 Bad Gateway</html>", () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100)));
        assertEquals("", sdk().lastPayExtension);
    }

    /**
     * Role data and logout before login must send nothing. After login, the role is posted and
     * logged. Switching login drops the SDK token and reopens the auto-login dialog, which
     * ControlUI shows only when an account is stored.
     */
    @Test
    public void roleLogoutAndSwitchWaitForLogin() {
        Activity a = initSdk();
        UserBridge user = UserBridge.getInstance(a);
        UserExtraData role = new UserExtraData();
        role.setServerID("1");
        role.setRoleID("R1");
        role.setRoleName("Hero");
        role.setRoleLevel("10");
        user.submitExtraData(role);
        user.logout();
        assertFalse(logged("ChannelSDK", "role:"));
        login("13700000004");
        user.submitExtraData(role);
        assertTrue(logged("ChannelSDK", "role:{\"state\":{\"code\":1"));
        assertTrue(StubServer.received.get("sdk.role.submit").contains("\"roleName\":\"Hero\""));
        user.switchLogin();
        assertNull(sdk().getSDKToken());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
    }

    @Test
    public void channelCodesAreMapped() {
        initSdk();
        // Each pair is a channel code and the merge code it must become: -1 to -4 map to -10, -30,
        // -50 and -70, and 7 passes through unchanged.
        int[][] codes = {{-1, -10}, {-2, -30}, {-3, -50}, {-4, -70}, {7, 7}};
        for (int[] c : codes) {
            SdkManager.getInstance().onLoginFailed(c[0], "m");
            assertEquals(c[1], sdk().lastResultCode);
        }
    }

    /**
     * Runs each VerifyApi request after login. The init answer carries an extension, pay and game
     * orders get ids starting with M, and the stub receives the product id.
     */
    @Test
    public void verifyApiRequestsReachTheirPaths() {
        login("13700000005");
        assertTrue(VerifyApi.requestInit().contains("\"extension\""));
        OrderParams order = new OrderParams();
        order.setUid(sdk().getUserId());
        order.setNums(2);
        order.setMoney(6);
        order.setTotal(12);
        order.setProductID("gem60");
        assertTrue(VerifyApi.requestPayOrder(order).contains("\"orderID\":\"M"));
        assertTrue(StubServer.received.get("uspay").contains("\"productID\":\"gem60\""));
        assertTrue(VerifyApi.requestGameOrder(new OrderParams()).contains("\"orderID\":\"M"));
        UserExtraData role = new UserExtraData();
        // submitRoleInfo must also fill the role's user id from the logged-in user.
        assertEquals("{\"code\":1,\"msg\":\"success\"}", VerifyApi.submitRoleInfo(role));
        assertEquals(sdk().getUserId(), role.getUserID());
        // Neither the merge token nor the channel session id may appear in any log line.
        for (String secret : new String[] {sdk().getToken(), SdkManager.getInstance().getConfig().sessionId}) {
            assertFalse(secret, ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(secret)));
        }
        // An unknown order reads as unpaid. Sign-in with the right password succeeds, and a wrong
        // one returns the stub's message.
        assertEquals("{\"code\":0,\"msg\":\"订单未支付\"}", VerifyApi.queryPayResult("none", 0));
        assertTrue(VerifyApi.requestSignIn("{\"user\":\"13900000000\",\"pwd\":\"abc123\"}").isSuc());
        assertEquals("用户名或密码错误", VerifyApi.requestSignIn("{\"user\":\"13900000000\",\"pwd\":\"x\"}").getMsg());
        // After logout, role submit is refused. With a wrong appKey, sign-in fails with the sign
        // error.
        sdk().logout();
        assertEquals("{\"code\":0,\"msg\":\"登录已失效\"}", VerifyApi.submitRoleInfo(role));
        sdk().getSDKParams().setProperty("appKey", "wrong");
        SDKToken refused = VerifyApi.requestSignIn("{\"user\":\"13900000000\",\"pwd\":\"abc123\"}");
        assertFalse(refused.isSuc());
        assertEquals("签名错误", refused.getMsg());
    }

    /**
     * With no plugin property, the user bridge delegates to ChannelUser. After a reset with
     * plugin.1 naming RecordingUser, login goes to the plugin instead.
     */
    @Test
    public void namedPluginReplacesChannelUser() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // field reads the private delegate by reflection; the exact class is compared, so a
        // subclass would fail.
        assertEquals(ChannelUser.class, field(UserBridge.getInstance(a), "delegate").getClass());
        resetSingletons();
        sdk().getSDKParams().setProperty("plugin.1", RecordingUser.class.getName());
        UserBridge.getInstance(a).login();
        assertEquals(List.of("login"), calls);
    }

    /**
     * Init with both ids first requests READ_PHONE_STATE with request code 1024. Once it is
     * granted, an empty first id logs nothing, while both ids log init and the REGISTER and
     * START_APP actions.
     */
    @Test
    public void adReportsFollowFlagsOnlyWithBothIds() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GdtActionHelper.getInstance().init(a, "set1", "key");
        assertEquals(1024, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GdtActionHelper.getInstance().init(a, "", "key");
        assertTrue(ShadowLog.getLogsForTag("GDTAction").isEmpty());
        GdtActionHelper.getInstance().init(a, "set1", "key");
        assertTrue(logged("GDTAction", "init set1") && logged("GDTAction", "REGISTER") && logged("GDTAction", "START_APP"));
    }
}
