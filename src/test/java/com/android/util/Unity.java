/*
 * Gathers, in logged order, the messages that UnityPlayer.UnitySendMessage logged under the tag
 * "Unity".
 */
package com.android.util;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What reached Unity: the messages that the UnityPlayer stand-in logged, once the main looper ran. */
public final class Unity {
    public static List<String> messages() {
        // Runs pending main-looper work first, so messages the bridges post there are included.
        // The log is never cleared here, so each call returns everything since the test began.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
