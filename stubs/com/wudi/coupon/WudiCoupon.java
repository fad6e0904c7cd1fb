package com.wudi.coupon;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the coupon SDK, which is not served here. Its coupon screen is not rebuilt:
 * startCoupon reads the balance through the handler, as that screen does, and logs it (tag
 * "WudiCoupon"). It pays nothing by itself.
 */
public class WudiCoupon {
    private static SdkHandler sHandler;

    public static void init(Context context, String apiKey, String userId, SdkHandler handler) {
        sHandler = handler;
        Log.i("WudiCoupon", "init for user " + userId);
        handler.onInitialized(true);
    }

    public static void setDebug(boolean debug) {
        Log.i("WudiCoupon", "debug " + debug);
    }

    public static void startCoupon(String currency) {
        Log.i("WudiCoupon", "coupon screen: balance " + sHandler.getBalance(currency) + " " + currency);
    }
}
