/*
 * Builds and launches a verification SDK and relays its progress to the Unity object
 * "WudiIdensic". LaunchSDK runs on the UI thread, builds the SDK once into mSnsSdk and launches
 * it. Handlers made in InitSDK turn state changes and step events into numbered callback types,
 * and SendMessage maps those types to Unity method names. On token expiry the SDK is dismissed and
 * mSnsSdk is cleared, so the next LaunchSDK builds a fresh one.
 */
package com.android.util;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.ixrevan.sns.core.SNSMobileSDK;
import com.ixrevan.sns.core.data.listener.SNSEvent;
import com.ixrevan.sns.core.data.listener.SNSEventHandler;
import com.ixrevan.sns.core.data.listener.SNSStateChangedHandler;
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler;
import com.ixrevan.sns.core.data.model.SNSInitConfig;
import com.ixrevan.sns.core.data.model.SNSInvalidParametersException;
import com.ixrevan.sns.core.data.model.SNSSDKState;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import timber.log.Timber;

public class SumSubManager {
    private SNSMobileSDK.SDK mSnsSdk;
    private Context mContext;

    public SumSubManager(Context inContext){
        mContext = inContext;
    }

    private SNSMobileSDK.SDK InitSDK(boolean isDebug, String accessToken, String email) {
        // Each state sends a text status as type 1. Three outcomes also send a type 2 code: "1"
        // for approved, "0" for finally rejected and "2" for unauthorized.
        SNSStateChangedHandler onSNSStateChangedHandler = (previousState, newState) -> {
            Timber.d("The SDK state was changed: " + previousState + " -> " + newState);

            if (newState instanceof SNSSDKState.Ready) {
                Timber.d("SDK is ready");
                // Ready sends the same text as the step-initiated event, but as type 1 instead of
                // 0.
                SendMessage(1,"onEvent: step initiated");
            }

            if (newState instanceof SNSSDKState.Failed.Unauthorized) {
                Timber.e(((SNSSDKState.Failed.Unauthorized) newState).getException(),"Invalid token or a token can't be refreshed by the SDK. Please, check your token expiration handler");
                SendMessage(1,"Invalid token or a token can't be refreshed by the SDK. Please, check your token expiration handler");
                SendMessage(2,"2");
            }

            if (newState instanceof SNSSDKState.Failed.Unknown) {
                Timber.e(((SNSSDKState.Failed.Unknown) newState).getException(),"Unknown error");
                SendMessage(1,"Unknown error");
            }

            if (newState instanceof SNSSDKState.Initial) {
                Timber.d("No verification steps are passed yet");
                SendMessage(1, "No verification steps are passed yet");
            }

            if (newState instanceof SNSSDKState.Incomplete) {
                Timber.d("Some but not all verification steps are passed over");
                SendMessage(1,"Some but not all verification steps are passed over");
            }

            if (newState instanceof SNSSDKState.Pending) {
                Timber.d("Verification is in pending state");
                SendMessage(1,"Verification is in pending state");
            }

            if (newState instanceof SNSSDKState.FinallyRejected) {
                Timber.d("Applicant has been finally rejected");
                SendMessage(1,"Applicant has been finally rejected");
                SendMessage(2,"0");
            }

            if (newState instanceof SNSSDKState.TemporarilyDeclined) {
                Timber.d("Applicant has been declined temporarily");
                SendMessage(1,"Applicant has been declined temporarily");
            }

            if (newState instanceof SNSSDKState.Approved) {
                Timber.d("Applicant has been approved");
                SendMessage(1,"Applicant has been approved");
                SendMessage(2,"1");
            }

            if (newState instanceof SNSSDKState.ActionCompleted) {
                Timber.d("Applicant has been completed");
                SendMessage(1,"Applicant has been completed");
            }
        };

        // Only step-initiated and step-completed events are forwarded, as type 0; other events are
        // ignored.
        SNSEventHandler onSNSEventHandler = event -> {
            if (event instanceof SNSEvent.SNSEventStepInitiated) {
                Timber.d("onEvent: step initiated");
                SendMessage(0,"onEvent: step initiated");
            } else if (event instanceof SNSEvent.SNSEventStepCompleted) {
                Timber.d("onEvent: step completed");
                SendMessage(0,"onEvent: step completed");
            }
        };

        // Closes the SDK instead of refreshing the token
        TokenExpirationHandler tokenHandler = () -> {
            // Dismissing and clearing the SDK makes the next LaunchSDK build a new instance with
            // the token it is given.
            if (mSnsSdk != null){
                mSnsSdk.dismiss();
                mSnsSdk = null;
            }

            return "";
        };


        SNSMobileSDK.SDK mobileSDK = null;
        try {
            // The context is cast to ComponentActivity, so any other context type throws here. The
            // locale is fixed to English.
            mobileSDK = new SNSMobileSDK.Builder((ComponentActivity)mContext)
                    .withAccessToken(accessToken, tokenHandler)
                    .withDebug(isDebug)
                    .withConf(new SNSInitConfig(email, "", null))
                    .withLocale(new Locale("en"))
                    .withEventHandler(onSNSEventHandler)
                    .withStateChangedHandler(onSNSStateChangedHandler)
                    .build();
        } catch (SNSInvalidParametersException e) {
            // Invalid parameters are only logged. Null is returned, LaunchSDK then skips the
            // launch, and mSnsSdk stays null, so the next call tries the build again.
            e.printStackTrace();
        }

        return mobileSDK;
    }

    public void LaunchSDK(boolean isDebug, String accessToken, String email){
        ((ComponentActivity) mContext).runOnUiThread(() ->
        {
            // The arguments are used only when no SDK is held. A later call with a different token
            // or email reuses the existing instance.
            if(mSnsSdk == null){
                mSnsSdk = InitSDK(isDebug, accessToken, email);
            }
            if(mSnsSdk != null) {
                mSnsSdk.launch();
            }
        });
    }

    private void SendMessage(int callbackType, String msg){
        String methodName = "onStatusDidChange";

        // Unknown types keep the default "onStatusDidChange", the same as type 1.
        switch (callbackType){
            case 0:
                methodName = "onEvent";
                break;
            case 1:
                methodName = "onStatusDidChange";
                break;
            case 2:
                methodName = "onVerification";
                break;
        }

        // The lambda needs an effectively final copy, because methodName is reassigned in the
        // switch.
        String finalMethodName = methodName;
        ((ComponentActivity) mContext).runOnUiThread(() -> UnityPlayer.UnitySendMessage("WudiIdensic", finalMethodName,msg));
    }
}
