package badge.core.util;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Stand-in for the badge library, a launcher feature of the device: sets the count on the app's
 * launcher icon through ShortcutBadger.
 */
public class BadgeUtil {

    public static void showBadge(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
