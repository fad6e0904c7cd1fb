/*
 * Starts a beacon SDK with an id, an auth key and a debug flag, then forwards request URLs to it.
 * InitSDK must run first, because LogRequest uses the beacon it creates.
 */
package com.android.util;

import android.content.Context;

import com.riskified.android_sdk.RiskifiedBeaconMain;
import com.riskified.android_sdk.RiskifiedBeaconMainInterface;

public class RiskifiedManager {
    RiskifiedBeaconMainInterface RXBeacon;
    private Context mContext;

    public RiskifiedManager(Context inContext){
        mContext = inContext;
    }

    public void InitSDK(String id, String authKey, boolean isDebug){
        // Each call replaces any earlier beacon with a new instance.
        RXBeacon = new RiskifiedBeaconMain();

        RXBeacon.startBeacon(id,  authKey,  isDebug, mContext);
    }

    public void LogRequest(String url) {
        RXBeacon.logRequest(url);
    }
}
