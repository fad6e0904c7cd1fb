package com.cardscan;

/**
 * Stand-in for the card scanner SDK, which is not served here: present() hands the callback the
 * card number that a test gave with scanNext, and a cancel (null) otherwise.
 */
public class CardScanSheet {
    public interface Callback {
        /** The scanned card number, or null when the scan was cancelled. */
        void onResult(String cardNumber);
    }

    private static String sNextCard;
    private final Callback mCallback;

    public CardScanSheet(Callback callback) {
        mCallback = callback;
    }

    public static void scanNext(String cardNumber) {
        sNextCard = cardNumber;
    }

    public void present() {
        String card = sNextCard;
        sNextCard = null;
        mCallback.onResult(card);
    }
}
