package com.wudi.coupon;

/** Stand-in for the coupon SDK's handler (not served here): the game answers the SDK through it. */
public interface SdkHandler {
    void onInitialized(boolean success);

    String getBalance(String currency);

    boolean handlerPay(String transactionId, String itemId, double value);

    boolean handlerReturn(String transactionId, String itemId, double value);

    void onEvent(String s);
}
