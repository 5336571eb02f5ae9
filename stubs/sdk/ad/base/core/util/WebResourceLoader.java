package sdk.ad.base.core.util;

import android.app.AppGlobals;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.IOException;
import java.net.URLConnection;

/**
 * Stand-in for the ad library's resource loader: a file:///android_asset/ URL is answered from
 * the app's assets with its MIME type; anything else gives null, so the WebView loads it itself.
 */
public class WebResourceLoader {

    public static final String ASSET_PREFIX = "file:///android_asset/";

    public static WebResourceResponse load(String url) {
        if (url == null || !url.startsWith(ASSET_PREFIX)) {
            return null;
        }
        String path = url.substring(ASSET_PREFIX.length()).replaceAll("[?#].*", "");
        try {
            String mimeType = URLConnection.guessContentTypeFromName(path);
            return new WebResourceResponse(mimeType == null ? "application/octet-stream" : mimeType, "UTF-8",
                    AppGlobals.getInitialApplication().getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }
}
