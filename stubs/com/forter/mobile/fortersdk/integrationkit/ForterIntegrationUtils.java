package com.forter.mobile.fortersdk.integrationkit;

import android.content.Context;
import android.provider.Settings;

/** Stand-in for the Forter SDK's helpers (not served here). */
public class ForterIntegrationUtils {
    /** The device's id: its Android id. */
    public static String getDeviceUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
