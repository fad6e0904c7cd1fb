/*
 * Initializes a coupon SDK with a handler and opens its UI. The handler answers balance queries
 * from the balance field. OpenCouponUI sets that field just before it opens the UI, so the SDK
 * sees the gem count from the latest call.
 */
package com.android.util;

import android.content.Context;

import com.wudi.coupon.SdkHandler;
import com.wudi.coupon.WudiCoupon;

public class WudiCouponManager {
    /**
     * Stays 0 until OpenCouponUI sets it.
     */
    private int balance;

    public void InitWudiCoupon(Context context, String apiKey, String userId) {
        WudiCoupon.init(context, apiKey, userId, CreateSdkHandler());
    }

    private SdkHandler CreateSdkHandler(){
        return new SdkHandler() {
            @Override
            public void onInitialized(boolean success) {
            }

            @Override
            public String getBalance(String currency) {
                // The currency is ignored; for example, a balance of 250 gives "250" for any
                // currency.
                return balance + "";
            }

            @Override
            public boolean handlerPay(String transactionId, String itemId, double value) {
                // Both pay and return requests are answered with false.
                return false;
            }

            @Override
            public boolean handlerReturn(String transactionId, String itemId, double value) {
                return false;
            }

            @Override
            public void onEvent(String s) {
            }
        };
    }

    public void SetWudiCouponDebugMode(boolean isDebug){
        WudiCoupon.setDebug(isDebug);
    }

    public void OpenCouponUI(int gems){
        balance = gems;
        WudiCoupon.startCoupon("coins");
    }
}
