package com.riskified.android_sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Riskified beacon, which is not served here: it keeps the beacon's session and
 * the requests logged to it, and logs them (tag "Riskified"); nothing is sent anywhere.
 */
public class RiskifiedBeaconMain implements RiskifiedBeaconMainInterface {
    public String shop;
    public String session;
    public final List<String> requests = new ArrayList<>();

    @Override
    public void startBeacon(String shop, String token, boolean debug, Context context) {
        this.shop = shop;
        session = UUID.randomUUID().toString();
        Log.i("Riskified", "beacon started for " + shop + ", session " + session);
    }

    @Override
    public void logRequest(String url) {
        requests.add(url);
        Log.i("Riskified", "session " + session + " request " + url);
    }
}
