package support.core.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the support library's permission helper: the platform's own check.
 */
public class PermissionHelper {
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
