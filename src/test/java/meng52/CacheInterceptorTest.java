/*
 * Checks how the game WebView's client serves CDN requests. base.js comes from bundled assets.
 * main.js?v=1 is fetched once, stored as the single file in files/game_cache, and served from that
 * file afterwards. index.html and unknown files return null, so the WebView loads them itself.
 */
package meng52;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testing.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CacheInterceptorTest extends AppTest {
    private static final String CDN = "https://cdn1.config-host.example/game/";

    /**
     * Reads the whole stream and trims it, so a trailing newline does not affect the comparison.
     */
    private static String body(WebResourceResponse r) throws Exception {
        return new String(r.getData().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void servesAssetsThenCacheThenNetwork() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = gameView(a);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals("window.gameBase = true;", body(client.shouldInterceptRequest(web, CDN + "base.js")));
        assertEquals("window.gameMain = true;", body(client.shouldInterceptRequest(web, CDN + "main.js?v=1")));
        File[] stored = new File(a.getFilesDir(), "game_cache").listFiles();
        assertEquals(1, stored.length);
        // Overwriting the stored file proves the next request reads the cache and not the network.
        Files.write(stored[0].toPath(), "cached".getBytes(StandardCharsets.UTF_8));
        assertEquals("cached", body(client.shouldInterceptRequest(web, CDN + "main.js?v=1")));
        assertNull(client.shouldInterceptRequest(web, CDN + "index.html"));
        assertNull(client.shouldInterceptRequest(web, CDN + "missing.js"));
    }
}
