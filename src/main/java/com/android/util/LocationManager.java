/*
 * Gets one device location and reports it to Unity as "countryCode,adminArea".
 * RequestLocationPermission either calls GetLocation directly or launches the activity's
 * permission request. GetLocation subscribes to fused location updates and posts a 6-second
 * timeout on the activity's handler. The first result is reverse-geocoded on a worker thread, and
 * the reply is posted back to that handler. mLocationCallback is the shared state: the success
 * path cancels the timeout, and the timeout clears the callback so that a late geocode result is
 * dropped.
 */
package com.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.mobilefox.bubble.samsung.UnityPlayerActivityTest;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class LocationManager {
    /**
     * Callback of the live request; it is null when no request is pending.
     */
    private LocationCallback mLocationCallback;

    // Reports an empty location and stops updates if no result arrived in time
    private final Runnable mCancelRun = new Runnable() {
        @Override
        public void run() {
            // On timeout Unity receives a lone comma, which means an empty country and admin area
            // in the same format as a success.
            UnityPlayer.UnitySendMessage("LocationManager", "OnLocationCallback", ",");

            if(mLocationCallback != null){
                LocationServices.getFusedLocationProviderClient(mContext).removeLocationUpdates(mLocationCallback);
                mLocationCallback = null;
            }

            ((UnityPlayerActivityTest)mContext).mHandler.removeCallbacks(mCancelRun);
        }
    };
    private Context mContext;

    public LocationManager(Context inContext){
        mContext = inContext;
    }

    public void RequestLocationPermission(){
        // 현재 위치 권한을 가져와 확인한다
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Both permissions must be granted. If either is missing, both are requested again,
            // and the activity handles the result.
            GetLocation();
        }
        // 권한이 없는 경우 권한 요청 다이얼로그 표시
        else{
            ((UnityPlayerActivityTest)mContext).mLocationRequest.launch(new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            });
        }
    }

    public void GetLocation(){
        // Create the location request to start receiving updates
        LocationRequest locationRequest = LocationRequest.create();
        // 위치 업데이트에 대한 간격설정. 1분
        locationRequest.setInterval(60000);
        // 가장 빠른 업데이트 간격 1초
        locationRequest.setFastestInterval(1000);
        // 정확성 설정
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Create LocationSettingsRequest object using location request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        // Check whether location settings are satisfied
        SettingsClient settingsClient = LocationServices.getSettingsClient(mContext);
        settingsClient.checkLocationSettings(locationSettingsRequest);

        // A second call while a request is live re-registers the same callback instead of creating
        // another one.
        if (mLocationCallback == null) {
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // Only the first location in the batch is used.
                    if(locationResult.getLocations().size() > 0){
                        GetAccurateLocation(locationResult.getLocations().get(0));
                    }
                }
            };
        }

        LocationServices.getFusedLocationProviderClient(mContext).requestLocationUpdates(locationRequest, mLocationCallback,
                Looper.getMainLooper());

        // The callback is always non-null at this point, so every call posts the timeout. The
        // removeCallbacks calls later remove all pending posts of this runnable.
        if(mLocationCallback != null){
            ((UnityPlayerActivityTest)mContext).mHandler.postDelayed(mCancelRun, 6000);
        }
    }

    /**
     * The null checks drop results that arrive after the timeout or after an earlier success.
     * The geocode may wait on the network, so it runs off the main thread, and its answer is
     * handled back on the main thread.
     */
    private void GetAccurateLocation(final Location location){
        if(mLocationCallback == null)
            return;

        new Thread(() -> {
            Geocoder geocoder = new Geocoder(mContext, Locale.US);
            try {
                // Up to 4 addresses are requested, but only the first is read. Any exception here,
                // such as a network failure or a null list, is caught below, no reply is posted,
                // and the timeout reports instead.
                var result = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 4);
                var country = "";
                var admin = "";

                if(result.size() > 0){
                    Address address = result.get(0);
                    // Both fields are used only if both are present and the address locale is
                    // English; otherwise both stay empty. For example, "US" and "California" give
                    // "US,California".
                    if(address.getCountryCode() != null && address.getAdminArea() != null &&
                            address.getLocale().getLanguage().equals("en")) {
                        country = address.getCountryCode();
                        admin = address.getAdminArea();
                    }
                }

                final String message = country + "," + admin;
                ((UnityPlayerActivityTest)mContext).mHandler.post(() -> {
                    if(mLocationCallback == null)
                        return;

                    UnityPlayer.UnitySendMessage("LocationManager", "OnLocationCallback", message);

                    // Updates are removed and the timeout is cancelled before the callback is
                    // cleared, because both calls need the callback or the handler while the
                    // request is still marked live.
                    LocationServices.getFusedLocationProviderClient(mContext).removeLocationUpdates(mLocationCallback);

                    ((UnityPlayerActivityTest)mContext).mHandler.removeCallbacks(mCancelRun);

                    mLocationCallback = null;
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        }).start();
    }
}
