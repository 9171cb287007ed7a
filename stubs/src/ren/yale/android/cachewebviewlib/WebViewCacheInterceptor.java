/*
 * Replacement for the WebView cache library (not served by any registry): holds the settings
 * that WebViewCacheInterceptorInst works with.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

public class WebViewCacheInterceptor {

    public static class Builder {
        final Context context;
        File cachePath;
        long cacheSize = 100 * 1024 * 1024;
        long connectTimeoutSecond = 20;
        long readTimeoutSecond = 20;
        String assetsDir;
        boolean assetsSuffixMod;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            this.cachePath = new File(this.context.getCacheDir(), "webview_cache");
        }

        public Builder setCachePath(File file) {
            cachePath = file;
            return this;
        }

        public Builder setCacheSize(long size) {
            cacheSize = size;
            return this;
        }

        public Builder setConnectTimeoutSecond(long seconds) {
            connectTimeoutSecond = seconds;
            return this;
        }

        public Builder setReadTimeoutSecond(long seconds) {
            readTimeoutSecond = seconds;
            return this;
        }

        public void setAssetsDir(String dir) {
            assetsDir = dir;
        }

        /**
         * With true, an asset serves every URL whose path ends with the asset's path.
         */
        public void isAssetsSuffixMod(boolean suffixMod) {
            assetsSuffixMod = suffixMod;
        }
    }
}
