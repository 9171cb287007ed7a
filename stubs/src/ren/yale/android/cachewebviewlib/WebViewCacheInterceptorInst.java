/*
 * Replacement for the WebView cache library's interceptor (not served by any registry). A GET of
 * a static resource is served from the assets folder when an asset matches, else from the cache
 * folder, else fetched with OkHttp and stored there; pages and other requests get null, so the
 * WebView loads them itself.
 */
package ren.yale.android.cachewebviewlib;

import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebViewCacheInterceptorInst {
    private static final List<String> STATIC = Arrays.asList("js", "css", "png", "jpg", "jpeg", "gif", "webp",
            "svg", "ico", "json", "atlas", "mp3", "ogg", "wav", "mp4", "ttf", "woff", "woff2", "bin");
    private static WebViewCacheInterceptorInst instance;
    private WebViewCacheInterceptor.Builder builder;
    private OkHttpClient client;
    private final List<String> assets = new ArrayList<String>();

    public static synchronized WebViewCacheInterceptorInst getInstance() {
        if (instance == null) {
            instance = new WebViewCacheInterceptorInst();
        }
        return instance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        this.builder = builder;
        client = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Lists the files under the assets folder, by their path inside it.
     */
    public void initAssetsData() {
        assets.clear();
        if (builder != null && builder.assetsDir != null) {
            listAssets(builder.context.getAssets(), builder.assetsDir, "");
        }
    }

    private void listAssets(AssetManager am, String dir, String prefix) {
        try {
            String[] names = am.list(dir);
            if (names == null || names.length == 0) {
                assets.add(prefix.substring(0, prefix.length() - 1));
                return;
            }
            for (String name : names) {
                listAssets(am, dir + "/" + name, prefix + name + "/");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        if (builder == null || url == null || !url.startsWith("http")) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        String ext = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
        if (path == null || !STATIC.contains(ext)) {
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) {
            mime = "application/octet-stream";
        }
        try {
            for (String asset : assets) {
                if (builder.assetsSuffixMod ? path.endsWith("/" + asset) : path.equals("/" + asset)) {
                    return new WebResourceResponse(mime, "UTF-8", builder.context.getAssets().open(builder.assetsDir + "/" + asset));
                }
            }
            File file = new File(builder.cachePath, md5(url));
            if (file.isFile()) {
                return new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
            }
            byte[] body = fetch(url);
            if (body == null) {
                return null;
            }
            if (body.length <= builder.cacheSize) {
                builder.cachePath.mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                out.write(body);
                out.close();
            }
            return new WebResourceResponse(mime, "UTF-8", new ByteArrayInputStream(body));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private byte[] fetch(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            return response.isSuccessful() ? response.body().bytes() : null;
        } finally {
            response.close();
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
