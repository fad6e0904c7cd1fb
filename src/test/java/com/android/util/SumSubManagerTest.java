/*
 * Checks that SumSubManager turns the verification screen's outcome into messages to Unity's
 * WudiIdensic object. The launch helper starts the SDK and follows the Intent it recorded,
 * building SNSVerificationActivity by hand. Each token's answer comes from
 * VerificationServer.register, and a token never registered is refused. Unity.messages() returns
 * every line logged since the test began, so each expected list covers the whole run.
 */
package com.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixrevan.sns.core.SNSMobileSDK;
import com.ixrevan.sns.core.presentation.SNSVerificationActivity;
import com.ixrevan.sns.server.VerificationServer;
import com.mobilefox.bubble.samsung.UnityPlayerActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class SumSubManagerTest {
    private UnityPlayerActivityTest activity;
    private SumSubManager sumSub;

    @Before
    public void startGame() {
        activity = Robolectric.setupActivity(UnityPlayerActivityTest.class);
        sumSub = new SumSubManager(activity);
    }

    private SNSVerificationActivity launch(boolean debug, String token) {
        sumSub.LaunchSDK(debug, token, "player@example.com");
        // The result is ignored; the call only runs the main looper so the launch's posted work is
        // done before the started Intent is read.
        Unity.messages();
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(SNSVerificationActivity.class.getName(), screen.getComponent().getClassName());
        // Robolectric records startActivity without running the target, so the screen is built
        // from that Intent and taken through setup here.
        SNSVerificationActivity verification = Robolectric.buildActivity(SNSVerificationActivity.class, screen).setup().get();
        Unity.messages();
        return verification;
    }

    @Test
    public void approvedApplicantIsVerified() {
        VerificationServer.register("approved", "{\"status\":\"Approved\"}");
        launch(true, "approved");
        assertEquals(List.of(
                "WudiIdensic.onEvent: onEvent: step initiated",
                "WudiIdensic.onStatusDidChange: onEvent: step initiated",
                "WudiIdensic.onStatusDidChange: Applicant has been approved",
                "WudiIdensic.onVerification: 1",
                "WudiIdensic.onEvent: onEvent: step completed"), Unity.messages());
        // Launching with debug true is expected to plant the SDK's log tree in Timber.
        assertTrue(Timber.forest().contains(SNSMobileSDK.INSTANCE.getLogTree()));
    }

    @Test
    public void refusedTokenIsUnauthorizedAndClosesTheScreen() {
        // "expired" is never registered, so the server refuses it. The expected result is a status
        // text, onVerification 2 and a finishing screen.
        SNSVerificationActivity screen = launch(false, "expired");
        assertEquals(List.of(
                "WudiIdensic.onStatusDidChange: Invalid token or a token can't be refreshed by the SDK. Please, check your token expiration handler",
                "WudiIdensic.onVerification: 2"), Unity.messages());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failingServiceIsUnknownError() {
        // "{" is not valid JSON, which is expected to give only an "Unknown error" status and no
        // onVerification message.
        VerificationServer.register("broken", "{");
        launch(false, "broken");
        assertEquals(List.of("WudiIdensic.onStatusDidChange: Unknown error"), Unity.messages());
    }

    @Test
    public void blankTokenLaunchesNothing() {
        // A token of only whitespace counts as blank: no message is sent and no screen is started.
        sumSub.LaunchSDK(false, " ", "player@example.com");
        assertEquals(List.of(), Unity.messages());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
