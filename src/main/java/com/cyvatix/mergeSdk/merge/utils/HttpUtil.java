package com.cyvatix.mergeSdk.merge.utils;

import com.cyvatix.sdk.pay.inner.http.HttpPoster;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {

    /**
     * POSTs the JSON text as it was signed, with its sign, and returns the body.
     */
    public static String request(String url, JSONObject params, String sign) {
        Map<String, String> form = new HashMap<String, String>();
        // The exact text of params.toString() is sent. The sign has to be made over this same
        // text, since rebuilding the JSON can change it.
        form.put("data", params.toString());
        form.put("sign", sign);
        return HttpPoster.getInstance().post(url, form);
    }
}
