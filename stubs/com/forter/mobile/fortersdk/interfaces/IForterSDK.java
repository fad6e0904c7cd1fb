package com.forter.mobile.fortersdk.interfaces;

import android.app.Application;

import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.TrackType;

import org.json.JSONObject;

/** Stand-in for the Forter SDK's interface (not served here): the members ForterManager calls. */
public interface IForterSDK {
    void init(Application application, String siteId, String deviceUid);

    Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks();

    void trackAction(TrackType type, String data);

    void trackAction(TrackType type, JSONObject data);

    void setAccountUID(ForterAccountIDType type, String accountUid);
}
