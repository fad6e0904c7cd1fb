package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player, which is not served here: each message that the bridges send to
 * Unity's scripts is logged under the tag "Unity" as "gameObject.method: message".
 */
public class UnityPlayer {
    /**
     * Only logs the message; Unity's player delivers it to the named GameObject's method instead.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
