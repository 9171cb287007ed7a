/*
 * Wraps a full-screen WebView game in an activity. onCreate sets up the window, the SDK, the
 * resource cache and a splash dialog, then fetches a JSON config with OkHttp. The response text,
 * or "error", reaches the main thread through urlHandler. There getURLjson picks either a remote
 * URL or a bundled asset page with script lists, and init builds and loads the WebView. Finished
 * pages get those scripts injected, native-to-page calls go through callJs, and every lifecycle
 * callback is forwarded to the SDK singleton.
 */
package meng52;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvatix.mergeSdk.CyvaTixSDK;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity {
    /**
     * Set in onCreate before initCfg runs, because the OkHttp callbacks reach urlHandler through
     * this static reference.
     */
    public static MainActivity self;
    private final CyvaTixSDK sdk = CyvaTixSDK.getInstance();
    public static Splash mSplash;
    /**
     * Built during field initialisation on the main thread, so it is bound to the main looper and
     * hands config results from OkHttp's background thread to the UI thread.
     */
    Handler urlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is either the literal "error" from onFailure or the raw response body from
            // onResponse.
            String objStr = (String) msg.obj;
            if (objStr.equals("error")) {
                showNormalDialog("网络异常，请检查网络重试");
            } else {
                getURLjson(objStr);
            }
        }
    };
    private WebView mWeb;
    /**
     * Script URL lists used by gameJS; both stay null unless the config contains a matching
     * localHtml entry, and until then no scripts are injected.
     */
    private JSONArray baseJs = null;
    private JSONArray addJs = null;
    /**
     * Hands any download to an external activity through a browsable ACTION_VIEW intent instead of
     * downloading inside the WebView.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            Tools.mMainActivity.startActivity(intent);
        }
    };
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {


        @Override
        public void onPageFinished(WebView view, String url) {
            // baseJs can be set without addJs when localHtml has no entry for this package, and in
            // that case nothing is injected.
            if (baseJs == null || addJs == null) {
                return;
            }
            mWeb.loadUrl("javascript:" + gameJS());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start schedules the splash to close one second later.
            mSplash.dismissSplash();
        }

        // The cache interceptor may answer static resource requests from the cache or bundled
        // assets; a null return lets the WebView fetch normally.
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // 拦截静态资源
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        }

        // String-URL variant for devices below Lollipop, routed to the same interceptor.
        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Any URL starting with "http" (which also covers "https") stays in the WebView, and
            // other schemes such as "tel:123" are handed to the system.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Tools.mMainActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning true stops the WebView from loading the URL even if no app could open
                // it and the exception was swallowed.
                return true;
            } else {
                return false;
            }
        }

    };

    /**
     * Builds one script-tag snippet per URL, base list first and then add list. For example,
     * baseJs ["a.js"] yields var game_js0 =
     * document.createElement("script");game_js0.src="a.js";document.body.appendChild(game_js0);.
     * Any JSONException returns "", so the javascript: load does nothing.
     */
    private String gameJS() {
        try {
            String injectionJsStr = "";
            for (int i = 0; i < baseJs.length(); i++) {
                injectionJsStr += "var game_js" + i + " = document.createElement(\"script\");";
                injectionJsStr += "game_js" + i + ".src=\"" + baseJs.getString(i) + "\";";
                injectionJsStr += "document.body.appendChild(game_js" + i + ");";
            }
            // Restarts the index at 0, so names repeat those of the first loop, which plain var
            // redeclaration permits.
            for (int i = 0; i < addJs.length(); i++) {
                injectionJsStr += "var game_js" + i + " = document.createElement(\"script\");";
                injectionJsStr += "game_js" + i + ".src=\"" + addJs.getString(i) + "\";";
                injectionJsStr += "document.body.appendChild(game_js" + i + ");";
            }
            return injectionJsStr;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the config keyed by package name plus Tools.chName_package. A missing key or malformed
     * JSON throws JSONException, which shows the retry dialog.
     */
    private void getURLjson(String objStr) {
        try {
            JSONObject jsonobj = new JSONObject(objStr);
            String pn = this.getPackageName() + Tools.chName_package;
            String cfg = jsonobj.getString(pn);
            boolean isLocal = false;
            if (jsonobj.has("localHtml")) {
                JSONObject localObj = jsonobj.getJSONObject("localHtml");
                baseJs = localObj.getJSONArray("js");
                JSONObject addObj = localObj.optJSONObject(pn);
                if (addObj != null) {
                    isLocal = true;
                    addJs = addObj.getJSONArray("js");
                    cfg = addObj.getString("cfg");
                    init(cfg, true);
                }
            }
            // A remote load needs a non-empty cfg, and an empty value leaves the splash up with no
            // page loaded.
            if (!isLocal && !cfg.isEmpty()) {
                init(cfg, isLocal);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showNormalDialog("网络异常，请检查网络重试");
        }

    }

    /**
     * Creates a fresh WebView on each call and makes it the content view, replacing any earlier
     * one. For local pages, cfg is a suffix such as a query string appended to the asset page URL;
     * otherwise it is the full URL.
     */
    private void init(String cfg, boolean isLocal) {
        mWeb = new WebView(this);
        mWeb.setWebViewClient(mWebViewClient);
        // Exposes BindingJs to page scripts as window.BindingJs, which is how the game calls back
        // into native code.
        mWeb.addJavascriptInterface(new BindingJs(this), "BindingJs");
        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, an https page may not pull in plain http resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        setContentView(mWeb);
        if (isLocal) {
            String url = "file:///android_asset/game.html" + cfg;
            mWeb.loadUrl(url);
        } else {
            mWeb.loadUrl(cfg);
        }
        mWeb.setDownloadListener(mDownloadListener);
    }

    /**
     * Must run before any WebView exists, because both shouldInterceptRequest overrides use this
     * singleton. The cache lives in files/game_cache, capped at 1024*1024*1024 = 1,073,741,824
     * bytes, with 30 s connect and 20 s read timeouts, and bundled files come from the
     * game_local_assets asset folder.
     */
    private void initCache() {
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        builder.setCachePath(new File(getApplicationContext().getFilesDir(), "game_cache")).setCacheSize(1024 * 1024 * 1024).setConnectTimeoutSecond(30).setReadTimeoutSecond(20);
        builder.setAssetsDir("game_local_assets");
        builder.isAssetsSuffixMod(true);
        WebViewCacheInterceptorInst.getInstance().init(builder);
        WebViewCacheInterceptorInst.getInstance().initAssetsData();
    }

    /**
     * Appending the current time down to milliseconds makes every request URL unique, so no HTTP
     * cache serves a stale config.
     */
    private void initCfg() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        String url = "https://cdn1.config-host.example/static/h5/net_cfg.json?v=" + df.format(new Date());
        sendRequestWithOkhttp(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = "error";
                // Failure and success both go through urlHandler, because these callbacks run on
                // an OkHttp worker thread and the UI must be touched on the main thread.
                MainActivity.self.urlHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 0;
                String objStr = response.body().string();
                message.obj = objStr;
                MainActivity.self.urlHandler.sendMessage(message);
            }
        });
    }

    /**
     * Confirming the dialog starts a new config request, so network failures loop through this
     * dialog until one succeeds.
     */
    private void showNormalDialog(String msg) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        initCfg();
                    }
                });
        normalDialog.show();
    }

    /**
     * Expects init to have created mWeb. The payload is URL-encoded as UTF-8 so quotes or
     * backslashes cannot break the JS string literal, and the page's fromAndroidCall must decode
     * it. If encoding throws, an empty string is still sent.
     */
    public void callJs(final String jsStr) {
        runOnUiThread(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void run() {
                String strNew = "";
                try {
                    strNew = URLEncoder.encode(jsStr, "utf-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("===error===callJs1===", jsStr);
                }
                // evaluateJavascript needs API 19 and the UI thread, which is why the call is
                // wrapped in runOnUiThread.
                mWeb.evaluateJavascript("javascript:fromAndroidCall(\"" + strNew + "\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String ret) {

                    }
                });
            }
        });
    }

    /**
     * Builds a new client per call and enqueues asynchronously, so the callback runs on an OkHttp
     * background thread, not the caller's.
     */
    public void sendRequestWithOkhttp(final String url, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Like every lifecycle override below, this forwards to the SDK before calling super.
        sdk.wdonActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Cancelable, so back or tapping outside also just closes it; only the neutral button
        // exits.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出确认");
        builder.setMessage("现在还早，要不要再玩一会？");
        builder.setCancelable(true);
        builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("", "onClick: ");
            }
        });
        builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishes the activity and then ends the whole process.
                finish();
                System.exit(0);
            }

        });
        builder.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        sdk.wdonConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sdk.wdonCreate(this);
        // Static references are set before Tools.init, initCache and initCfg, because the download
        // listener, URL handling and config callbacks read them.
        self = this;
        Tools.mMainActivity = this;
        Tools.init();
        initCache();
        mSplash = new Splash(this);
        mSplash.show();
        // The splash is already showing while the config is fetched, and it closes only after a
        // page starts loading.
        initCfg();
    }

    @Override
    protected void onDestroy() {
        sdk.wdonDestroy(this);
        // Nulling mWeb makes the null checks in onResume, onStop and reLoad skip the destroyed
        // view.
        if (mWeb != null) {
            mWeb.destroy();
            mWeb = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        sdk.wdonNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        sdk.wdonPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        sdk.wdonRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        sdk.wdonRestart(this);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        sdk.wdonResume(this);
        // Skipped until a page has been loaded, since mWeb is only created once the config
        // arrives.
        if (mWeb != null) BindingJs.callJs("music_play", 1);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        sdk.wdonSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        sdk.wdonStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        sdk.wdonStop(this);
        if (mWeb != null) BindingJs.callJs("music_stop", 1);
        super.onStop();
    }

    /**
     * Does nothing before the config has produced a WebView or after onDestroy.
     */
    public void reLoad() {
        if (mWeb != null) mWeb.reload();
    }
}
