package com.umeng.analytics;

import org.json.JSONObject;

/** Stand-in for the Umeng SDK's online-parameters listener: told of each new set of parameters. */
public interface OnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
