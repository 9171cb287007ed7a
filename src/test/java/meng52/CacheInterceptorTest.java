package meng52;

import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import testing.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CacheInterceptorTest extends AppTest {
    private static final String CDN = "https://cdn1.config-host.example/game/";

    private static String body(WebResourceResponse r) throws Exception {
        return new String(r.getData().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void servesAssetsThenCacheThenNetwork() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewCacheInterceptorInst cache = WebViewCacheInterceptorInst.getInstance();
        assertEquals("window.gameBase = true;", body(cache.interceptRequest(CDN + "base.js")));
        assertEquals("window.gameMain = true;", body(cache.interceptRequest(CDN + "main.js?v=1")));
        File[] stored = new File(a.getFilesDir(), "game_cache").listFiles();
        assertEquals(1, stored.length);
        Files.write(stored[0].toPath(), "cached".getBytes(StandardCharsets.UTF_8));
        assertEquals("cached", body(cache.interceptRequest(CDN + "main.js?v=1")));
        assertNull(cache.interceptRequest(CDN + "index.html"));
        assertNull(cache.interceptRequest(CDN + "missing.js"));
    }
}
