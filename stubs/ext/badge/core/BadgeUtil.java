package ext.badge.core;

import android.content.Context;

/**
 * Stand-in for the extended badge library, a launcher feature of the device: applyCount sets the
 * launcher icon's count, 0 clearing it, with the same broadcast as badge.core.util.BadgeUtil.
 */
public class BadgeUtil {
    public static void applyCount(Context context, int count) {
        badge.core.util.BadgeUtil.showBadge(context, count);
    }
}
