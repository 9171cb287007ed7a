/*
 * Sends a form-encoded POST request and returns the response body as a string. post wraps the
 * whole exchange in a FutureTask, starts it on a new thread and then blocks on get(), so the
 * caller still waits for the result. Any exception inside the task produces a JSON string whose
 * state has code -1 and the error text. A non-200 status produces an empty string. One shared
 * instance is exposed through getInstance.
 */
package com.cyvatix.sdk.pay.inner.http;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.cyvatix.sdk.pay.inner.log.Logger;
import org.json.JSONObject;

public class HttpPoster {
    public static HttpPoster instance = new HttpPoster();

    public static HttpPoster getInstance() {
        return instance;
    }

    public String post(final String url, final Map<String, String> params) {
        // The task appends the body here, and each call gets its own builder.
        final StringBuilder sb = new StringBuilder();
        FutureTask<String> futureTask = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection urlc = null;
                BufferedReader postReader = null;
                try {
                    URL postUrl = new URL(url);
                    urlc = (HttpURLConnection) postUrl.openConnection();
                    // 请求方法
                    urlc.setRequestMethod("POST");
                    // 连接超时时间
                    urlc.setConnectTimeout(15000);
                    // 读取结果超时时间
                    urlc.setReadTimeout(15000);
                    urlc.setDoOutput(true);
                    urlc.setDoInput(true);
                    urlc.setUseCaches(false);
                    urlc.setInstanceFollowRedirects(true);
                    urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlc.setRequestProperty("Charset", "utf-8");
                    DataOutputStream dos = new DataOutputStream(urlc.getOutputStream());
                    StringBuilder builder = new StringBuilder();
                    for (String key : params.keySet()) {
                        // Only values are URL-encoded; keys are inserted as given, e.g. {a: "x y"}
                        // becomes "a=x+y&".
                        builder.append(key + "=" + URLEncoder.encode(params.get(key), "UTF-8") + "&");
                    }
                    // Drops the trailing '&'. With empty params the builder is empty, so
                    // substring(0, -1) throws and the catch below returns the -1 JSON.
                    String param = builder.substring(0, builder.length() - 1);
                    Logger.log("request:" + url);
                    dos.writeBytes(param);
                    dos.flush();
                    dos.close();
                    // Reading the status completes the request; the body is read only when it is
                    // 200.
                    int responseCode = urlc.getResponseCode();
                    if (responseCode == 200) {
                        InputStream in = urlc.getInputStream();
                        postReader = new BufferedReader(new InputStreamReader(in));
                        String tempLine = null;
                        while ((tempLine = postReader.readLine()) != null) {
                            sb.append(tempLine);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("Exception:" + e);
                    JSONObject jo = new JSONObject();
                    JSONObject state = new JSONObject();
                    state.put("code", -1);
                    state.put("msg", "連接服務器失敗:" + e);
                    jo.put("state", state);
                    // The finally block still closes the reader and disconnects before this string
                    // reaches the caller.
                    return jo.toString();
                } finally {
                    if (postReader != null) {
                        postReader.close();
                    }
                    if (urlc != null) {
                        urlc.disconnect();
                    }
                }
                Logger.log("response length:" + sb.length());
                return sb.toString();
            }
        });
        new Thread(futureTask).start();
        String result = null;
        try {
            // Blocks until the task thread finishes; if get itself throws, result stays null.
            result = futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
