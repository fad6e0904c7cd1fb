/*
 * Robolectric tests of the AndroidNative bridge run against the real launcher activity. Each test
 * builds the activity, attaches a new bridge to it and calls a bridge method. The dialogs,
 * permission requests and started activities that follow are answered through Robolectric shadows.
 * The test then checks the intents that were started and the messages from Unity.messages(),
 * written as "object.method: argument". The helpers play the other side: grant and click act as
 * the system, answerWithImage as the camera, album and crop apps, and the Messenger provider as
 * the messaging app.
 */
package com.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cardscan.CardScanSheet;
import com.facebook.internal.FacebookInitProvider;
import com.mobilefox.bubble.samsung.UnityPlayerActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AndroidNativeTest {
    private UnityPlayerActivityTest activity;
    private AndroidNative unity;

    /**
     * Runs before every test, so each test gets a new activity and a new bridge.
     */
    @Before
    public void startGame() {
        // Android starts the Facebook SDK through its provider before the launcher activity
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // setupActivity takes the activity through create, start and resume, so its result
        // launchers are registered before any test uses them.
        activity = Robolectric.setupActivity(UnityPlayerActivityTest.class);
        unity = new AndroidNative();
        // Every bridge call in these tests works through this activity as its context.
        unity.setContext(activity);
    }

    private void grant(String permission) {
        // Grants the permission on the application shadow, which is where the permission checks
        // made during the tests read it.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(permission);
    }

    private void click(int button) {
        // Acts on the dialog shown most recently, so it must follow the call that shows that
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void launcherStartsTheGameActivity() {
        // Checks that the manifest names this activity as the app's launcher.
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(UnityPlayerActivityTest.class.getName(), launcher.getComponent().getClassName());
    }

    @Test
    public void factsForUnity() throws Exception {
        // These checks fix each getter's form rather than one device's values. getUUID must return
        // the same value on repeated calls, and getMac must be six upper-case hex pairs joined by
        // colons, such as 0A:1B:2C:3D:4E:5F.
        assertEquals(TimeZone.getDefault().getID(), unity.getTimeZone());
        assertEquals(1, unity.getVersionCode());
        assertEquals(unity.getUUID(), unity.getUUID());
        assertEquals("", unity.getAndroidId());
        assertTrue(unity.getMac().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals(Build.BRAND + "-" + Build.MODEL, unity.getDeviceInfo());
        assertEquals("en-US", unity.getLanguage());

        Signature signature = new Signature("cafe");
        // Installs a single signature on the app's package info, so getSHA has a known input.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{signature};
        // The expected value is the SHA-1 digest of the signature's bytes in Base64 with DEFAULT
        // flags, which end the text with a newline.
        byte[] sha = MessageDigest.getInstance("SHA").digest(signature.toByteArray());
        assertEquals(Base64.encodeToString(sha, Base64.DEFAULT), unity.getSHA());
    }

    @Test
    public void requestPermissionAsksForPhoneStateUntilGranted() {
        // With the permission already granted, requestPermission asks for nothing, so no request
        // is recorded.
        grant(Manifest.permission.READ_PHONE_STATE);
        unity.requestPermission();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // After the permission is denied, the same call asks for READ_PHONE_STATE and nothing
        // else.
        shadowOf((Application) activity.getApplicationContext()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        unity.requestPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void hoaxDialogButtonCallsTheListener() {
        boolean[] clicked = {false};
        // A one-element array lets the lambda set a flag the test can read, because a Java lambda
        // cannot assign a local variable.
        unity.makeHoaxDialog("notice", () -> clicked[0] = true);
        click(AlertDialog.BUTTON_POSITIVE);
        // The flag is checked only after the work queued on the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
    }

    @Test
    public void big18AnswersYesOrNoAndCancelSendsNothing() {
        // A second Big18 while the dialog is showing opens no new dialog, so one neutral click
        // closes it and nothing is sent.
        unity.Big18();
        unity.Big18(); // ignored while the dialog is up
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(List.of(), Unity.messages());

        unity.Big18();
        // Positive sends 1 and negative sends 2 to WudiNativeManager.onBig.
        click(AlertDialog.BUTTON_POSITIVE);
        unity.Big18();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("WudiNativeManager.onBig: 1", "WudiNativeManager.onBig: 2"), Unity.messages());
    }

    @Test
    public void reportUserConfirmsOrCancels() {
        // Uses the same coding as Big18, sent through onAlert: 1 for positive and 2 for negative.
        unity.ReportUser();
        click(AlertDialog.BUTTON_POSITIVE);
        unity.ReportUser();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("WudiNativeManager.onAlert: 1", "WudiNativeManager.onAlert: 2"), Unity.messages());
    }

    @Test
    public void settingsAndStorePagesOpen() {
        unity.OpenSetting();
        // Settings opens the app-details page through a package: uri naming this app.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.mobilefox.bubble.samsung", settings.getDataString());

        unity.GoMarket();
        assertEquals("market://details?id=com.mobilefox.bubble.samsung", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shakesVibrateSoftThenRigid() {
        // ShakeSoft vibrates for 5 ms and ShakeRigid for 200 ms; the shadow reports the most
        // recent duration.
        unity.ShakeSoft();
        assertEquals(5, shadowOf(activity.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        unity.ShakeRigid();
        assertEquals(200, shadowOf(activity.getSystemService(android.os.Vibrator.class)).getMilliseconds());
    }

    @Test
    public void pickerSendsYearAndMonth() {
        unity.PickerDate();
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months start at zero, so year 2001 with month 8 is sent as 2001_9. The day is
        // not sent.
        dialog.updateDate(2001, 8, 30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("WudiNativeManager.onPicker: 2001_9"), Unity.messages());
    }

    @Test
    public void webViewRunsThePayScriptAndClosesOnAMatchingPageOrBack() {
        // Scripts are Base64-encoded without line wraps inside the JSON config. Each javascript
        // entry pairs a url substring with a script, and the top-level sub_string list names the
        // pages that close the view.
        String script = Base64.encodeToString("pay()".getBytes(), Base64.NO_WRAP);
        String track = Base64.encodeToString("track()".getBytes(), Base64.NO_WRAP);
        unity.OpenUrl("https://shop.example/pay?x=1", "{\"javascript\":[{\"sub_string\":\"/pay\",\"script\":\"" + script
                + "\"},{\"sub_string\":\"x=1\",\"script\":\"" + track + "\"}],\"sub_string\":[\"/done\"]}");
        // The page appears only after 1.5 s of main-looper time has run, so the test advances the
        // looper that far.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The page is the newest child of the content view: its child 0 holds the close control
        // and its child 1 is the WebView.
        RelativeLayout page = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        WebView web = (WebView) page.getChildAt(1);
        assertEquals("https://shop.example/pay?x=1", shadowOf(web).getLastLoadedUrl());

        // Calling onPageFinished directly acts as a finished load. The url matches both /pay and
        // x=1, and the track() script, listed second, is the one loaded last.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://shop.example/pay?x=1");
        shadowOf(Looper.getMainLooper()).idle();
        // both scripts whose sub_string the page matches run
        assertEquals("javascript:(function(){track()})()", shadowOf(web).getLastLoadedUrl());

        // The close message carries the url that was showing, not the /done url that triggered the
        // close.
        String shown = web.getUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://shop.example/done", null);
        assertEquals(List.of("WudiNativeManager.onWebViewClose: " + shown), Unity.messages());
        // An index of -1 shows the page was removed from the content view.
        assertEquals(-1, content.indexOfChild(page));

        // With empty script and close lists, only the close button can end this page.
        unity.OpenUrl("https://shop.example/a", "{\"javascript\":[],\"sub_string\":[]}");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        page = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        ((RelativeLayout) page.getChildAt(0)).getChildAt(0).performClick();
        // Closing with the button appends &ClickClose=1 to the url. This is the second message
        // because the first page's close was sent earlier in the test.
        assertEquals("WudiNativeManager.onWebViewClose: https://shop.example/a&ClickClose=1", Unity.messages().get(1));
        assertEquals(-1, content.indexOfChild(page));
    }

    /** Stands in for the camera, album and crop apps: answers the next intent with OK and an image at its output. */
    private Intent answerWithImage(Uri data) {
        // Takes the oldest pending activity started for a result, so calls must follow the order
        // in which the flow starts activities.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2 by 2 PNG is enough to make the output uri readable as an image.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Only intents that name an output, such as the camera and crop intents, get content
        // registered there. GET_CONTENT returns its image through the result's data instead.
        if (output != null) {
            shadowOf(activity.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(png.toByteArray()));
        }
        // The result's data carries the picked uri; it is null for apps that write to the output
        // instead.
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent().setData(data));
        return request.intent;
    }

    private Uri albumImage() {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting into the shadow media store gives a real content uri for the picked image.
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    @Test
    public void albumImageIsCroppedAndSentToUnity() {
        // Negative on the source dialog picks from the album; positive, in the camera test, takes
        // a photo.
        unity.ShowPickImageDialog();
        click(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        Uri picked = albumImage();
        assertEquals(Intent.ACTION_GET_CONTENT, answerWithImage(picked).getAction());

        // The crop input is the picked uri. The uri sent to Unity is the crop's output, not the
        // picked image.
        Intent crop = answerWithImage(null);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(List.of("WudiNativeManager.onPickImage: " + cropped), Unity.messages());
    }

    /** The media store once a crop app was cancelled before it wrote its output. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImagesWithoutFiles {
        /**
         * Throws for every uri, as if the crop output was never written.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Test
    @Config(shadows = ShadowImagesWithoutFiles.class)
    public void cancelledCropDeletesItsOutputAndSendsEmpty() {
        // OpenAlbum starts the album pick directly, with no source dialog.
        unity.OpenAlbum();
        answerWithImage(albumImage());
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled crop returns no intent. The bridge is expected to delete the output it
        // created and send an empty uri.
        shadowOf(activity).receiveResult(crop.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(List.of("WudiNativeManager.onPickImage: "), Unity.messages());
        assertEquals(List.of(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)),
                shadowOf(activity.getContentResolver()).getDeletedUris());
    }

    @Test
    public void cropAppMayWriteTheOutput() throws Exception {
        // Registers an activity that handles the crop action for images, so createIntent finds an
        // app to grant access to.
        ComponentName cropApp = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cropApp);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cropApp, filter);
        Uri picked = albumImage();

        List<String> grants = new ArrayList<>();
        // Wrapping the activity records grantUriPermission calls instead of applying them.
        ContextWrapper game = new ContextWrapper(activity) {
            @Override
            public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
                grants.add(toPackage + " " + uri + " " + modeFlags);
            }
        };
        Intent crop = new AndroidNative.CropImage().createIntent(game, new AndroidNative.CropImageResult(picked, 1, 1));
        int readWrite = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Expects exactly one grant: read plus write access to the output uri, given to the
        // resolved crop app's package.
        assertEquals(List.of("com.example.gallery " + crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT) + " " + readWrite), grants);
    }

    @Test
    public void cameraAsksPermissionFirstAndCountsTheAnswers() {
        unity.ShowPickImageDialog();
        // Positive on the source dialog asks for the camera permission before any camera intent is
        // started.
        click(AlertDialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        grant(Manifest.permission.CAMERA);
        // ComponentActivity routes this result to the RequestPermission launcher. Its callback
        // counts the ask and then launches the camera.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals(1, AndroidNative.GetCameraPermissionQuestCount(activity));
        Intent camera = answerWithImage(null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The photo's output uri becomes the crop input, and Unity receives the crop's output.
        Intent crop = answerWithImage(null);
        assertEquals(photo, crop.getData());
        assertEquals(List.of("WudiNativeManager.onPickImage: " + crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)),
                Unity.messages());
    }

    @Test
    public void scannedCardGoesToUnityAndACancelIsEmpty() {
        // The first scan returns the number given to scanNext. The second has none set and reaches
        // Unity as an empty string.
        CardScanSheet.scanNext("4242424242424242");
        unity.ScanCard();
        assertEquals(List.of("WudiNativeManager.onScanCard: 4242424242424242"), Unity.messages());
        unity.ScanCard();
        assertEquals("WudiNativeManager.onScanCard: ", Unity.messages().get(1));
    }

    /** Stands in for Messenger's provider of the protocol versions it speaks. */
    public static class Messenger extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with the same two rows in a single version column, whatever the
            // uri or selection.
            MatrixCursor versions = new MatrixCursor(new String[]{"version"});
            versions.addRow(new Object[]{20140204});
            versions.addRow(new Object[]{20210906});
            return versions;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void facebookShareOpensMessengerWithTheLink() throws Exception {
        // Each test has a new Application, but the SDK keeps the one of the first test that started it
        java.lang.reflect.Field started = com.facebook.FacebookSdk.class.getDeclaredField("applicationContext");
        // setAccessible lets the test overwrite the private static field with this test's
        // application.
        started.setAccessible(true);
        started.set(null, activity.getApplicationContext());
        // Messenger installed on an emulator running a debug build, where the SDK skips its signature check
        ShadowBuild.setBrand("generic");
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Installs a package under the messaging app's name with a PlatformProvider, so the SDK
        // finds a versions provider to query.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        messenger.applicationInfo = new ApplicationInfo();
        messenger.applicationInfo.packageName = messenger.packageName;
        ProviderInfo versions = new ProviderInfo();
        versions.authority = "com.facebook.orca.provider.PlatformProvider";
        versions.packageName = messenger.packageName;
        versions.name = Messenger.class.getName();
        versions.applicationInfo = messenger.applicationInfo;
        messenger.providers = new ProviderInfo[]{versions};
        shadowOf(activity.getPackageManager()).installPackage(messenger);
        // Binds the Messenger provider to that authority, so the SDK's queries reach it.
        Robolectric.setupContentProvider(Messenger.class, versions.authority);
        ComponentName platform = new ComponentName(messenger.packageName, "Platform");
        // The share intent can resolve only if some activity answers the platform action.
        IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(platform);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(platform, filter);

        unity.FacebookShare("https://example.com/invite");
        // Runs the queued main-thread work before reading the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.orca", share.getPackage());
        // The link is expected in the protocol's method-arguments bundle under the key LINK.
        assertEquals("https://example.com/invite",
                share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getString("LINK"));
    }

    @Test
    public void quitKillsTheProcess() {
        unity.Quit();
        // Uses ShadowProcess to check that Quit killed this process's own pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
