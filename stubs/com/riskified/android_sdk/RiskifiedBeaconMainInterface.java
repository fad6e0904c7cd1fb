package com.riskified.android_sdk;

import android.content.Context;

/** Stand-in for the Riskified beacon's interface (not served here): the members RiskifiedManager calls. */
public interface RiskifiedBeaconMainInterface {
    void startBeacon(String shop, String token, boolean debug, Context context);

    void logRequest(String url);
}
