package lib.game.base.common.util;

import android.os.Build;

/**
 * Stand-in for the game library's device check: Android 5.0 (API 21) and above are supported.
 */
public class DeviceUtil {
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
