package sdk.permission.core.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for the permission library's runtime request: start() checks each permission with the
 * platform, calls onGranted with the list when all are granted, else asks the platform for the
 * refused ones (from an Activity) and calls onDenied with them.
 */
public class PermissionRequest {

    public interface Action {
        void onAction(List<String> permissions);
    }

    private final Context context;
    private String[] permissions = new String[0];
    private Action granted;
    private Action denied;

    public PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest onGranted(Action granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> refused = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                refused.add(permission);
            }
        }
        if (refused.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(refused.toArray(new String[0]), 1);
        }
        if (denied != null) {
            denied.onAction(refused);
        }
    }
}
