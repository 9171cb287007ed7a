/*
 * Builds MainActivity and drives the SDK singletons through one session in a fixed order: login
 * with a phone login until SdkConfig holds a token, role submission, a pay through ChannelBridge,
 * an order check, the GDT reports, and logout. Each result is read from SdkConfig, from the stub
 * server's received map or from Robolectric's captured log, and printed.
 */
package testing;

import android.Manifest;
import android.app.Activity;

import com.cyvatix.mergeSdk.merge.SdkConfig;
import com.cyvatix.mergeSdk.merge.channel.ChannelBridge;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.user.UserBridge;
import com.cyvatix.mergeSdk.merge.utils.GdtActionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import meng52.MainActivity;
import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * An example, not a test: on the started app, against the stub server, it makes the game's calls
 * into the SDK (login, role data, pay, the ad reports, logout) and prints each result.
 */
public class SdkExample extends AppTest {

    /** Prints the last message of the tag that starts with the prefix. */
    private static void print(String tag, String prefix) {
        // reduce((a, b) -> b) keeps only the last matching entry, so earlier messages with the
        // same prefix are dropped; with no match nothing is printed.
        ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(prefix)).reduce((a, b) -> b)
                .ifPresent(l -> System.out.println(tag + ": " + l.msg));
    }

    @Test
    public void example() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        gameView(a);
        SdkConfig sdk = SdkConfig.getInstance();

        UserBridge.getInstance(a).login();
        phoneLogin("13700000100", true);
        // The token is filled in later than login() returns, so the following steps wait until
        // SdkConfig's token is non-empty.
        waitFor(() -> !sdk.getToken().isEmpty());
        System.out.println("login: userID " + sdk.getUserId() + ", token " + sdk.getToken());

        UserExtraData role = new UserExtraData();
        role.setDataType("3");
        role.setServerID("1");
        role.setServerName("S1");
        role.setRoleID("R1");
        role.setRoleName("Hero");
        role.setRoleLevel("10");
        UserBridge.getInstance(a).submitExtraData(role);
        print("ChannelSDK", "role:");

        PayParams pay = new PayParams();
        pay.setBuyNum(2);
        pay.setPrice(6);
        pay.setOrderID("G100");
        pay.setProductID("gem60");
        pay.setRoleID("R1");
        ChannelBridge.getInstance().pay(pay);
        // received keeps the data of the last signed request for each service, so this prints what
        // the channel order request carried.
        System.out.println("pay sent: " + StubServer.received.get("sdk.pay.order"));
        System.out.println("order G100: " + sdk.onPayNotify("G100", 0));

        // Granted before the GDT helper is initialised, so init runs with READ_PHONE_STATE already
        // held.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GdtActionHelper.getInstance().init(a, "set1", "key1");
        GdtActionHelper.getInstance().updateLevel(10);
        GdtActionHelper.getInstance().createRole("Hero");
        // Prints each line logged under GDTAction, so the init, level and role reports all show.
        ShadowLog.getLogsForTag("GDTAction").forEach(l -> System.out.println("GDTAction: " + l.msg));

        UserBridge.getInstance(a).logout();
        System.out.println("logout: token \"" + sdk.getToken() + "\"");
    }
}
