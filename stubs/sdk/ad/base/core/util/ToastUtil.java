package sdk.ad.base.core.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the ad library's toast helper: a short Toast.
 */
public class ToastUtil {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
