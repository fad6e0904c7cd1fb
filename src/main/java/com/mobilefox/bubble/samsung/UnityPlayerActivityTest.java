/*
 * Registers the activity-result launchers used for picking, photographing and cropping images,
 * asking for camera and location permissions, and scanning cards, and sends each outcome to Unity
 * with UnitySendMessage. The image flows chain: GetContent or the camera contract yields a uri,
 * crop passes it to the crop contract, and the crop result is sent on. A null uri is sent as an
 * empty string. All launchers are registered in onCreate, because the activity-result API requires
 * registration before the activity is started.
 */
package com.mobilefox.bubble.samsung;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.android.util.AndroidNative;
import com.android.util.LocationManager;
import com.cardscan.CardScanSheet;
import com.unity3d.player.UnityPlayer;

/**
 * The game's launcher activity, which hosts Unity's player. The bridges in com.android.util are
 * created by Unity's scripts with this activity and read its public fields.
 */
public class UnityPlayerActivityTest extends ComponentActivity {
    public Handler mHandler;
    public ActivityResultLauncher<String> mGetContent;
    public ActivityResultLauncher<Object> mLauncherCameraUri;
    public ActivityResultLauncher<AndroidNative.CropImageResult> cropping;
    public ActivityResultLauncher<String> mRequest;
    public ActivityResultLauncher<String[]> mLocationRequest;
    public CardScanSheet mCardScanSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so anything posted to it runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());

        // A picked or taken image is cropped square; the cropped image's uri goes to Unity
        cropping = registerForActivityResult(new AndroidNative.CropImage(), this::sendPickedImage);
        mGetContent = registerForActivityResult(new ActivityResultContracts.GetContent(), this::crop);
        mLauncherCameraUri = registerForActivityResult(new AndroidNative.TakeCameraUri(), this::crop);

        // The ask is counted whatever the answer. Only a grant opens the camera; a denial sends
        // nothing to Unity.
        mRequest = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            AndroidNative.SaveCameraPermissionQuestCount(this);
            if (granted) {
                mLauncherCameraUri.launch(null);
            }
        });

        mLocationRequest = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            // Fine and coarse location must both be granted; otherwise Unity's callback receives
            // "," as its argument.
            if (Boolean.TRUE.equals(result.get(Manifest.permission.ACCESS_FINE_LOCATION))
                    && Boolean.TRUE.equals(result.get(Manifest.permission.ACCESS_COARSE_LOCATION))) {
                new LocationManager(this).GetLocation();
            } else {
                UnityPlayer.UnitySendMessage("LocationManager", "OnLocationCallback", ",");
            }
        });

        // A null card number reaches Unity as an empty string.
        mCardScanSheet = new CardScanSheet(cardNumber ->
                UnityPlayer.UnitySendMessage("WudiNativeManager", "onScanCard", cardNumber == null ? "" : cardNumber));
    }

    private void crop(Uri uri) {
        // A cancelled pick or photo skips cropping and sends an empty uri.
        if (uri == null) {
            sendPickedImage(null);
        } else {
            // Both ratio values are 1; the crop intent carries them as aspectX 1, as the album
            // test checks.
            cropping.launch(new AndroidNative.CropImageResult(uri, 1, 1));
        }
    }

    private void sendPickedImage(Uri uri) {
        UnityPlayer.UnitySendMessage("WudiNativeManager", "onPickImage", uri == null ? "" : uri.toString());
    }
}
