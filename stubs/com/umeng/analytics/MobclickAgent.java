package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK. Analytics calls only log. The online parameters come
 * from the JSON object file umeng_online_config.json in the app's files dir: updateOnlineConfig
 * reads it, hands a changed set to the listener, and getConfigParams answers from it ("" for a
 * missing key; an object value as its JSON text).
 */
public final class MobclickAgent {
    public static final String CONFIG_FILE = "umeng_online_config.json";
    private static final String TAG = "MobclickAgent";

    private static OnlineConfigureListener listener;
    private static JSONObject params = new JSONObject();

    private MobclickAgent() {
    }

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    public static void setSessionContinueMillis(long millis) {
        Log.d(TAG, "setSessionContinueMillis " + millis);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "onEvent " + eventId + " " + map);
    }

    public static void setOnlineConfigureListener(OnlineConfigureListener configureListener) {
        listener = configureListener;
    }

    public static void updateOnlineConfig(Context context) {
        File file = new File(context.getFilesDir(), CONFIG_FILE);
        JSONObject data = new JSONObject();
        try {
            if (file.exists()) {
                data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
        } catch (Exception e) {
            Log.w(TAG, "online parameters unreadable: " + e);
        }
        if (!data.toString().equals(params.toString())) {
            params = data;
            if (listener != null) {
                listener.onDataReceived(data);
            }
        }
    }

    public static String getConfigParams(Context context, String key) {
        return params.optString(key, "");
    }
}
