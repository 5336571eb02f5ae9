package sdk.ad.base.core.util;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: each event is logged under the
 * tag "EventReporter".
 */
public class EventReporter {

    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void sendEvent(String name) {
        Log.i("EventReporter", name);
    }

    public void sendEvent(String name, String data) {
        Log.i("EventReporter", name + " " + data);
    }
}
