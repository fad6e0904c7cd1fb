/*
 * Initializes an SDK singleton and forwards tracking calls and the account ID to it, for calls
 * that come from Unity. InitSDK must run first: it stores the SDK instance in mFtr, and both
 * TrackAction and SetUserID dereference that field. InitSDK also sends the device ID to a Unity
 * object. The context is cast to ComponentActivity, so it must be one.
 */
package com.android.util;

import android.content.Context;
import android.os.Build;

import androidx.activity.ComponentActivity;

import com.alibaba.fastjson.JSON;
import com.forter.mobile.fortersdk.ForterSDK;
import com.forter.mobile.fortersdk.integrationkit.ForterIntegrationUtils;
import com.forter.mobile.fortersdk.interfaces.IForterSDK;
import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.TrackType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.Map;

public class ForterManager {
    private IForterSDK mFtr;
    private Context mContext;

    public ForterManager(Context inContext){
        mContext = inContext;
    }

    /**
     * forter sdk init
     * @param siteID forter site id
     * @param uniqueID unused
     */
    public void InitSDK(String siteID, String uniqueID){
        String deviceUId = ForterIntegrationUtils.getDeviceUID(mContext);

        mFtr = ForterSDK.getInstance();
        // The device ID reaches Unity before init is called, so Unity gets it whatever init does.
        UnityPlayer.UnitySendMessage("WudiNativeManager", "OnForterInit", deviceUId);

        mFtr.init(((ComponentActivity) mContext).getApplication(), siteID, deviceUId);

        // Activity.registerActivityLifecycleCallbacks exists only from API 29, so older devices
        // skip this registration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // API version 29 (Android Q) and above
            ((ComponentActivity) mContext).registerActivityLifecycleCallbacks(mFtr.getActivityLifecycleCallbacks());
        }
    }

    /**
     * forter sdk track action
     * @param actionType forter track action enum ordinal
     * @param detail track detail
     */
    public void TrackAction(int actionType, String detail) {
        // actionType is matched against enum ordinals. Any value without a match, such as a
        // negative or too-large number, falls back to OTHER. For example, 0 selects the first
        // declared constant.
        TrackType type = TrackType.OTHER;

        for (TrackType value : TrackType.values()) {
            if(value.ordinal() == actionType){
                type = value;
                break;
            }
        }

        // Null is turned into empty so that the equals check below cannot throw, and both cases
        // are sent as plain text.
        if(detail == null){
            detail = "";
        }

        if(detail.equals("")){
            mFtr.trackAction(type, detail);
        }
        else {
            // Non-empty detail must be a JSON object string. The parsed result is cast to Map, so
            // a JSON array or scalar throws ClassCastException, and malformed text makes the
            // parser throw.
            JSONObject obj = new JSONObject((Map<?, ?>) JSON.parse(detail));
            mFtr.trackAction(type, obj);
        }
    }

    /**
     * forter sdk set user id
     * @param userId account user id
     */
    public void SetUserID(String userId){
        mFtr.setAccountUID(ForterAccountIDType.MERCHANT_ACCOUNT_ID, userId);
    }
}
