package meng52;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object the game page reaches as "BindingJs"; callJs sends a message to the page.
 */
public class BindingJs {
    private MainActivity mActivity;

    public BindingJs(MainActivity activity) {
        this.mActivity = activity;
    }

    public static void callJs(String type, int value) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Needs Tools.mMainActivity set first; value goes to the page as a JSON number.
        Tools.mMainActivity.callJs(json.toString());
    }
}
