package base;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Records the app's usage events (a post viewed, shared, a channel created ...), each with its
 * name and optional attributes, in the log under the tag "EventLogger".
 */
public class EventLogger {
    private static final String TAG = "EventLogger";

    public static void logEvent(Context context, String eventId) {
        Log.i(TAG, eventId);
    }

    public static void logEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.i(TAG, eventId + " " + attributes);
    }
}
