/*
 * Checks how SNSVerificationActivity uses the applicant answer. Its settings change the screen, by
 * hiding the logo and giving the toolbar a close button. Its strings, dictionaries and agreement
 * are kept as JSON text in the "sns_data" preferences, and read back into the service locator when
 * the service answers nothing. The ACTION_CLOSE broadcast clears those entries and finishes the
 * screen. The screen helper returns an unstarted controller, so each test chooses how far through
 * the lifecycle the screen goes.
 */
package com.ixrevan.sns.core.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrevan.sns.core.R;
import com.ixrevan.sns.core.SNSMobileSDK;
import com.ixrevan.sns.core.data.model.Agreement;
import com.ixrevan.sns.core.widget.SNSToolbarView;
import com.ixrevan.sns.server.VerificationServer;
import com.mobilefox.bubble.samsung.UnityPlayerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private ActivityController<SNSVerificationActivity> screen(String token) throws Exception {
        UnityPlayerActivityTest game = Robolectric.setupActivity(UnityPlayerActivityTest.class);
        // The builder gets the token with a refresh callback that returns an empty string, and
        // launch records the screen's Intent on the game activity.
        new SNSMobileSDK.Builder(game).withAccessToken(token, () -> "").build().launch();
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(SNSVerificationActivity.class, intent);
    }

    private SharedPreferences saved() {
        // The same application-wide file the activity writes, so a test can fill it before launch
        // and inspect it after.
        return org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("sns_data", Context.MODE_PRIVATE);
    }

    @Test
    public void answerIsSavedAndSettingsShown() throws Exception {
        VerificationServer.register("pending", "{\"status\":\"Pending\",\"hideLogo\":true,"
                + "\"strings\":{\"sns_general_progress_text\":\"Checking\"},\"dictionaries\":{\"doc\":{\"id\":\"ID card\"}},"
                + "\"agreement\":{\"title\":\"Terms\",\"text\":\"I agree\"}}");
        SNSVerificationActivity activity = screen("pending").setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.sns_powered).getVisibility());
        // Each part is expected to be stored as its own JSON text, exactly as it appears inside
        // the answer.
        assertEquals("{\"sns_general_progress_text\":\"Checking\"}", saved().getString("sns_strings", null));
        assertEquals("{\"doc\":{\"id\":\"ID card\"}}", saved().getString("sns_dictionaries", null));
        assertEquals("{\"title\":\"Terms\",\"text\":\"I agree\"}", saved().getString("sns_agreement", null));
        // The view shows "Please wait…", not the answer's "Checking". So the answer's strings are
        // expected to be saved but not applied to this text.
        assertEquals("Please wait…", ((TextView) activity.findViewById(R.id.sns_progress_text)).getText().toString());

        // The close button is the toolbar's first child; it is expected to carry an icon and to
        // finish the screen when clicked.
        ImageButton close = (ImageButton) ((SNSToolbarView) activity.findViewById(R.id.sns_toolbar)).getChildAt(0);
        assertNotNull(close.getDrawable());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedStringsComeBackOnStartWhenTheLocatorHasNone() throws Exception {
        // commit writes synchronously, so the entries exist before the screen starts reading.
        saved().edit()
                .putString("sns_strings", "{\"sns_general_poweredBy\":\"Saved\"}")
                .putString("sns_dictionaries", "{\"doc\":{\"id\":\"ID card\"}}")
                .putString("sns_agreement", "{\"title\":\"Terms\"}")
                .commit();
        // "offline" is never registered, so the service refuses it. Create and start alone must
        // then fill the locator from the three saved entries.
        SNSVerificationActivity activity = screen("offline").create().start().get();
        assertEquals(Map.of("sns_general_poweredBy", "Saved"), activity.getServiceLocator().getStrings());
        assertEquals(Map.of("doc", Map.of("id", "ID card")), activity.getServiceLocator().getDictionaries());
        // An agreement saved with only a title gives a null text.
        assertEquals(new Agreement("Terms", null), activity.getServiceLocator().getAgreement());
    }

    @Test
    public void closeBroadcastClearsTheSavedDataAndFinishes() throws Exception {
        saved().edit().putString("sns_strings", "{}").putString("sns_dictionaries", "{}").putString("sns_agreement", "{}").commit();
        // The screen is taken to resumed, where the test expects it to receive the broadcast.
        // Idling the looper lets the receiver run before the checks.
        SNSVerificationActivity activity = screen("closing").create().start().resume().get();
        activity.sendBroadcast(new Intent("com.ixrevan.sns.intent.ACTION_CLOSE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Each key was set to "{}", so all three must be removed, not just emptied.
        assertFalse(saved().contains("sns_strings") || saved().contains("sns_dictionaries") || saved().contains("sns_agreement"));
    }
}
