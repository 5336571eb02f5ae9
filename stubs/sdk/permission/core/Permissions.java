package sdk.permission.core;

import android.content.Context;

import sdk.permission.core.runtime.PermissionRequest;

/**
 * Stand-in for the permission library's entry point: with(context).runtime() starts a request.
 */
public class Permissions {

    private final Context context;

    private Permissions(Context context) {
        this.context = context;
    }

    public static Permissions with(Context context) {
        return new Permissions(context);
    }

    public PermissionRequest runtime() {
        return new PermissionRequest(context);
    }
}
