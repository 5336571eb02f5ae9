package lib.game.base.common;

import android.content.Context;

/**
 * Stand-in for the push service, which is not rebuilt here: register answers once that nothing
 * was registered.
 */
public class PushSdk {

    private static final PushSdk INSTANCE = new PushSdk();

    public interface RegisterCallback {
        void onResult(boolean registered);
    }

    public static PushSdk getInstance() {
        return INSTANCE;
    }

    public void register(Context context, RegisterCallback callback) {
        callback.onResult(false);
    }
}
