package sdk.ad.base.core.util;

import android.util.Log;

/**
 * Stand-in for the ad library's logger: android.util.Log under the tag "ad".
 */
public class LogUtil {
    public static void d(String message) {
        Log.d("ad", message);
    }
}
