// Stand-in for Firebase Analytics' FirebaseAnalytics, written for this project.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.TreeSet;

/** Logs each event and its parameters to logcat (tag "FA") instead of sending them anywhere. */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
        private Event() {}
    }

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        private Param() {}
    }

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) {
        if (context == null) throw new NullPointerException("context");
        return INSTANCE;
    }

    @SuppressWarnings("deprecation") // Bundle.get: values of any type are printed
    public void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty()) {
            Log.e("FA", "Event name is required");
            return;
        }
        StringBuilder text = new StringBuilder("Logging event: ").append(name).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : new TreeSet<>(params.keySet())) {
                text.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        Log.i("FA", text.append('}').toString());
    }
}
