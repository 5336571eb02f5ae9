package lib.game.base.common.util;

import android.util.Log;

/**
 * Stand-in for the game library's logger: android.util.Log under the tag "game", debug lines
 * only while debug is on.
 */
public class LogUtil {

    private static boolean debug = true;

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static void d(String message) {
        if (debug) {
            Log.d("game", message);
        }
    }
}
