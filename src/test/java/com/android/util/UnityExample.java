/*
 * Runs the bridges one after another against one Robolectric-started game activity, in the order a
 * game session might call them, and prints instead of asserting. It first prints what
 * AndroidNative reports about the device. It then prints every message that reached Unity and the
 * lines logged under the "Forter" and "WudiCoupon" tags. All steps share the activity and the main
 * looper. The location step finds both permissions already granted and then moves the clock 6 s.
 * The verification screen is built by hand from the Intent that LaunchSDK recorded.
 */
package com.android.util;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.internal.FacebookInitProvider;
import com.ixrevan.sns.core.presentation.SNSVerificationActivity;
import com.ixrevan.sns.server.VerificationServer;
import com.mobilefox.bubble.samsung.UnityPlayerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The example (not in the default test run): starts the game's activity under Robolectric, does
 * Unity's part with the bridges, and prints what reaches Unity. Run: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void play() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        UnityPlayerActivityTest activity = Robolectric.setupActivity(UnityPlayerActivityTest.class);

        AndroidNative unity = new AndroidNative();
        // AndroidNative takes the activity through setContext, not a constructor, before any
        // getter is called.
        unity.setContext(activity);
        System.out.println("language " + unity.getLanguage() + ", version " + unity.getVersionCode()
                + ", time zone " + unity.getTimeZone() + ", device " + unity.getDeviceInfo());
        unity.Big18();
        // Big18 is expected to show an alert dialog; clicking its positive button answers it. With
        // no dialog the lookup returns null and the run stops.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Robolectric's device has no Android id: give it one, as a phone has
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ForterManager forter = new ForterManager(activity);
        forter.InitSDK("site-id", "");
        forter.TrackAction(0, "{\"item\":\"gems\",\"amount\":100}");

        shadowOf((Application) activity.getApplicationContext()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        new LocationManager(activity).RequestLocationPermission();
        // Six seconds on the main looper's clock covers the 6000 ms after which BridgesTest
        // expects the location answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        WudiCouponManager coupon = new WudiCouponManager();
        coupon.InitWudiCoupon(activity, "api-key", "player-1");
        coupon.OpenCouponUI(250);

        VerificationServer.register("demo-token", "{\"status\":\"Approved\"}");
        new SumSubManager(activity).LaunchSDK(false, "demo-token", "player@example.com");
        // Idling runs what LaunchSDK posted, so the Intent is recorded before
        // getNextStartedActivity reads it. setup then takes the screen through its lifecycle,
        // which sends the status messages printed below.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(SNSVerificationActivity.class, shadowOf(activity).getNextStartedActivity()).setup();

        // Unity.messages() idles the looper once more before reading the log.
        for (String message : Unity.messages()) {
            System.out.println("to Unity: " + message);
        }
        for (String standIn : new String[]{"Forter", "WudiCoupon"}) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(standIn)) {
                System.out.println(standIn + " stand-in: " + item.msg);
            }
        }
    }
}
