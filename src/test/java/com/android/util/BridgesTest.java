/*
 * Drives the game's Java bridges from a Robolectric-started UnityPlayerActivityTest and checks two
 * outputs. One is what each bridge handed its SDK object, read back from public fields of the SDK
 * singletons. The other is what reached Unity, read through Unity.messages(). Each test builds its
 * bridge on the fresh activity from startGame. Timing is checked by moving the main looper's clock
 * with idleFor, so the bridges' delays pass without real waiting.
 */
package com.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;

import com.forter.mobile.fortersdk.ForterSDK;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.mobilefox.bubble.samsung.UnityPlayerActivityTest;
import com.riskified.android_sdk.RiskifiedBeaconMain;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    private UnityPlayerActivityTest activity;

    @Before
    public void startGame() {
        activity = Robolectric.setupActivity(UnityPlayerActivityTest.class);
    }

    @Test
    public void forterInitSendsTheDeviceIdAndTracksActions() throws Exception {
        // Sets a known Android id, so the Unity message and ForterSDK.deviceUid can both be
        // compared with the same value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ForterManager forter = new ForterManager(activity);
        forter.InitSDK("site", "unused");
        assertEquals(List.of("WudiNativeManager.OnForterInit: a1b2c3"), Unity.messages());
        // getInstance is declared to return IForterSDK, so the cast is needed to reach the fields
        // the singleton records.
        ForterSDK sdk = (ForterSDK) ForterSDK.getInstance();
        assertEquals("a1b2c3", sdk.deviceUid);

        // The singleton outlives this call, so the list may already hold actions; clearing it
        // makes indexes 0 and 1 below refer to the two TrackAction calls.
        sdk.tracked.clear();
        forter.TrackAction(0, "{\"item\":\"gems\",\"price\":{\"usd\":2}}");
        forter.TrackAction(-1, null);
        // The expectations: code 0 with JSON text is tracked as a parsed JSONObject, so price.usd
        // reads back as the int 2. Code -1 with null data is tracked as the empty string.
        JSONObject detail = (JSONObject) sdk.tracked.get(0);
        assertEquals(2, detail.getJSONObject("price").getInt("usd"));
        assertEquals("", sdk.tracked.get(1));
        // The SDK logs "trackAction " + type + " " + data, so the trailing space is the empty data
        // and the -1 call is expected to map to OTHER.
        assertTrue(ShadowLog.getLogsForTag("Forter").stream().anyMatch(log -> log.msg.equals("trackAction OTHER ")));

        // The player id is expected to land in accountUid on the same singleton.
        forter.SetUserID("player-7");
        assertEquals("player-7", sdk.accountUid);
    }

    @Test
    public void locationAsksForBothPermissionsThenReportsEmptyAfterTheTimeout() {
        LocationManager location = new LocationManager(activity);
        // With nothing granted yet, the bridge is expected to ask for fine and coarse location, in
        // that order, in one request.
        location.RequestLocationPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(request.requestedPermissions));

        // Granting in the shadow application and then delivering the result by hand imitates the
        // user's answer; 0 is PackageManager.PERMISSION_GRANTED.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        // The two idles pin the timeout: nothing has arrived at 5900 ms, and the empty "," answer
        // has arrived once the clock reaches 6000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertEquals(List.of(), Unity.messages());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("LocationManager.OnLocationCallback: ,"), Unity.messages());
    }

    @Test
    public void locationUpdateIsGeocodedOffTheMainThreadAndAnsweredOnce() throws Exception {
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = new LocationManager(activity);
        location.RequestLocationPermission();
        // mLocationCallback is private, so reflection fetches the instance the bridge holds,
        // letting the test feed it a result as Play services would.
        Field field = LocationManager.class.getDeclaredField("mLocationCallback");
        field.setAccessible(true);
        LocationCallback callback = (LocationCallback) field.get(location);
        // The Location carries only a provider name, with no coordinates set.
        callback.onLocationResult(LocationResult.create(List.of(new Location("gps"))));
        // Play services call back on the main thread, which must not wait for the geocode
        assertEquals(List.of(), ShadowLog.getLogsForTag("Unity"));

        // Polls up to 500 times at 10 ms, about 5 s in all, because the answer is produced on
        // another thread. Unity.messages() also idles the main looper on each pass, so an answer
        // posted back to it is delivered too.
        for (int i = 0; i < 500 && Unity.messages().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(List.of("LocationManager.OnLocationCallback: ,"), Unity.messages());
        // Moving the clock past the 6000 ms timeout must add nothing; the answer already sent
        // stays the only one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(1, Unity.messages().size());
    }

    @Test
    public void deniedLocationReportsEmpty() {
        LocationManager location = new LocationManager(activity);
        location.RequestLocationPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only coarse is denied (-1 is PackageManager.PERMISSION_DENIED). That alone is expected
        // to give the empty answer at once, with no clock moved.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        assertEquals(List.of("LocationManager.OnLocationCallback: ,"), Unity.messages());
    }

    @Test
    public void riskifiedLogsARequestToTheStartedBeacon() {
        RiskifiedManager riskified = new RiskifiedManager(activity);
        riskified.InitSDK("shop.example", "token", true);
        riskified.LogRequest("https://shop.example/cart");
        // RXBeacon is read as a field and cast to the concrete beacon, to reach the shop and
        // request list it records.
        RiskifiedBeaconMain beacon = (RiskifiedBeaconMain) riskified.RXBeacon;
        assertEquals(List.of("https://shop.example/cart"), beacon.requests);
        assertEquals("shop.example", beacon.shop);
    }

    @Test
    public void couponScreenSeesTheGems() {
        WudiCouponManager coupon = new WudiCouponManager();
        coupon.InitWudiCoupon(activity, "key", "player-7");
        coupon.SetWudiCouponDebugMode(true);
        coupon.OpenCouponUI(250);
        // The coupon SDK logs the balance it got from the game's handler. So the last "WudiCoupon"
        // line shows that OpenCouponUI(250) made the balance 250 in coins; earlier lines come from
        // init and the debug switch.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WudiCoupon");
        assertEquals("coupon screen: balance 250 coins", logs.get(logs.size() - 1).msg);
    }
}
