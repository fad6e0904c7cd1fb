/*
 * A single static instance records the calls made on it: init keeps the site and device ids,
 * setAccountUID keeps the account id, and both trackAction forms append their data to tracked; it
 * also serves as its own activity callbacks, logging each event except save-state.
 */
package com.forter.mobile.fortersdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.forter.mobile.fortersdk.interfaces.IForterSDK;
import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.TrackType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Forter SDK, which is not served here: one instance keeps and logs (tag "Forter")
 * what the app gives it; nothing is sent anywhere.
 */
public class ForterSDK implements IForterSDK, Application.ActivityLifecycleCallbacks {
    private static final ForterSDK INSTANCE = new ForterSDK();

    public String siteId;
    public String deviceUid;
    public String accountUid;
    /** The data of each tracked action, a String or a JSONObject, in order. */
    public final List<Object> tracked = new ArrayList<>();

    public static IForterSDK getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Application application, String siteId, String deviceUid) {
        this.siteId = siteId;
        this.deviceUid = deviceUid;
        Log.i("Forter", "init " + siteId + " " + deviceUid);
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return this;
    }

    @Override
    public void trackAction(TrackType type, String data) {
        track(type, data);
    }

    @Override
    public void trackAction(TrackType type, JSONObject data) {
        track(type, data);
    }

    private void track(TrackType type, Object data) {
        tracked.add(data);
        Log.i("Forter", "trackAction " + type + " " + data);
    }

    @Override
    public void setAccountUID(ForterAccountIDType type, String accountUid) {
        this.accountUid = accountUid;
        Log.i("Forter", "setAccountUID " + type + " " + accountUid);
    }

    private void onActivity(String event, Activity activity) {
        Log.i("Forter", event + " " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onActivity("created", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        onActivity("started", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onActivity("resumed", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onActivity("paused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        onActivity("stopped", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        onActivity("destroyed", activity);
    }
}
