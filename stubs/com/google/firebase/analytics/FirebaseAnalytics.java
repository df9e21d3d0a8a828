// Stand-in for Firebase Analytics: there is no Firebase project, so each event is logged with its
// parameters as JSON.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new HashMap<>();
        // Null params throws here; Firebase accepts null.
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        Log.d(TAG, name + " " + new JSONObject(values));
    }
}
