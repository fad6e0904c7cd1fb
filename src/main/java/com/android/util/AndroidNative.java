/*
 * Bridges calls from a Unity game into Android: each instance holds a Context given through
 * setContext and uses it to read device and app data, show dialogs, open system screens and
 * overlay a WebView on the activity. setContext must be called before the other instance methods,
 * since most of them use mContext without a null check and many cast it to
 * UnityPlayerActivityTest. Dialog results go back to Unity through UnityPlayer.UnitySendMessage to
 * the "WudiNativeManager" object, each under its own method name. The mDialog field is shared by
 * Big18, ReportUser, ScanCard and ShowPickImageDialog, so only one of those dialogs can be open at
 * a time. The nested TakeCameraUri and CropImage contracts create an output Uri in createIntent
 * and check it in parseResult, so an instance must run createIntent before parseResult and handles
 * one request at a time.
 */
package com.android.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.mobilefox.bubble.samsung.UnityPlayerActivityTest;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 供 Unity 调用的原生接口
 */

public class AndroidNative {

    /**
     * Set only by setContext; every method that shows UI or starts an activity needs it to be an
     * Activity, and several need the concrete UnityPlayerActivityTest.
     */
    private Context mContext;
    /**
     * Non-null while the month-year picker is showing and cleared in its onDetachedFromWindow,
     * which is how PickerDate ignores calls while one is already open.
     */
    private DatePickerDialog mDatePickDialog;


    /**
     * Height in pixels of the WebView top bar, reused as the WebView's top margin so the page
     * starts just below the bar.
     */
    private static final int WEB_TOP_HEIGHT = 150;

    /**
     * Shape that fastjson fills from OpenUrl's js argument: each javascript map pairs a
     * "sub_string" URL fragment with a Base64 "script", and sub_string lists URL fragments that
     * close the WebView when a page with them starts loading.
     */
    private static class PayMonitor {
        public List<HashMap<String,String>> javascript;
        public List<String> sub_string;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Returns 0 when the package lookup throws, so a caller can't tell a failure from a real
     * version code of 0.
     */
    public int getVersionCode() {
        int versionCode = 0;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Builds the UUID from two 64-bit halves: the hashCode of a device string for the high bits
     * and the hashCode of the serial for the low bits, each int sign-extended to long.
     */
    public String getUUID() {
        String serial = null;
        // Nine characters: "35" then the last digit of the length of seven Build fields; a BOARD
        // of 12 characters, for example, contributes "2".
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10);

        try {
            // Reads SERIAL through reflection; if the field is missing or null, the exception
            // lands in the catch, and the low half becomes a fixed constant, so the UUID then
            // depends only on the Build field lengths.
            serial = Build.class.getField("SERIAL").get(null).toString();

            //使用serial号
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            //取不到serial时使用固定值
            return new UUID(m_szDevIDShort.hashCode(), -905839116).toString();
        }
    }

    /**
     * Returns "" unless READ_PHONE_STATE is granted; otherwise returns whatever the settings
     * provider stores under the ANDROID_ID key, read through Settings.System.
     */
    public String getAndroidId() {
        //没有READ_PHONE_STATE权限时返回空
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        /** 获得AndroidId */
        return Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }




    /**
     * Asks for READ_PHONE_STATE with request code 1 only when it isn't granted yet; the answer
     * arrives in the activity's onRequestPermissionsResult, not here.
     */
    public void requestPermission() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity) mContext), new String[]{Manifest.permission.READ_PHONE_STATE}, 1);

        }
    }


    /**
     * Callback for the single button of the dialog made by makeHoaxDialog.
     */
    public interface OnHoaxClickListener {
        /**
         * 点击确定按钮时回调
         */
        void onHoaxClick();
    }



    /**
     * Shows a non-cancelable alert whose one button closes it and then calls listener if it isn't
     * null; it doesn't use mDialog, so repeated calls stack several dialogs.
     */
    public void makeHoaxDialog(String content, final OnHoaxClickListener listener) {
        //生成Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("系统");
        builder.setMessage(content);
        builder.setCancelable(false);
        // 添加确定按钮点击事件
        builder.setPositiveButton("知道了", (dialog, which) -> {
            if (listener != null) {
                listener.onHoaxClick();
            }
        });
        //显示dialog对话框
        builder.show();
    }



    /**
     * Picks the reader by API level: below M asks WifiManager, from M to below N reads wlan0
     * through a shell command, from N on takes the first network interface with a hardware
     * address; the result may be null.
     */
    public String getMac() {
        String mac = "";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getMacDefault(mContext);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mac = getMacAddress();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mac = getMachineHardwareAddress();
        }

        return mac;
    }

    /**
     * Returns "" for a null context, null when getConnectionInfo throws or gives null, and
     * otherwise the reported address upper-cased.
     */
    private  String getMacDefault(Context context) {
        String mac = "";
        if (context == null) {
            return mac;
        }

         WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            return null;
        }
        mac = info.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    /**
     * 读取wlan0的MAC地址
     */
    private  String getMacAddress() {
        // Runs cat as a child process and keeps only the first line of its output, trimmed; the
        // result stays null on IOException or empty output.
        String strMacAddr = null;
        try {
            //获取wifi mac地址
            String cmd = "cat /sys/class/net/wlan0/address";
            Process process = Runtime.getRuntime().exec(cmd);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            while(line != null){
                line = input.readLine();
                if(line != null){
                    strMacAddr = line.trim();// 去空格
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strMacAddr;
    }

    /**
     * 根据接口获取MAC地址
     */
    private String getMachineHardwareAddress() {
        // Walks the interfaces in enumeration order and stops at the first one whose address
        // formats to non-null; interfaces without a hardware address give null in bytesToString
        // and are skipped.
        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        String hardWareAddress = null;
        if (interfaces == null) {
            // Null when the interface list can't be read; null is also returned when no interface
            // has an address.
            return null;
        }
        NetworkInterface iF = null;
        while (interfaces.hasMoreElements()) {
            iF = interfaces.nextElement();
            try {
                hardWareAddress = bytesToString(iF.getHardwareAddress());
                if (hardWareAddress != null)
                    break;
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return hardWareAddress;
    }

    /**
     * Formats each byte as two upper-case hex digits plus a colon and then drops the last colon,
     * so {0x0A, 0xBC} becomes "0A:BC"; a null or empty array gives null.
     */
    private String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (byte b : bytes) {
            // %02X on a byte prints its unsigned value, so a negative byte such as -68 prints as
            // "BC", not as a longer signed value.
            buf.append(String.format("%02X:", b));
        }
        if (buf.length() > 0){
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }



    //获取设备型号
    public String getDeviceInfo() {
        String model = Build.MODEL;
        String brand = Build.BRAND;

        return brand + "-" + model;

    }

    /**
     * Hashes each signing certificate with SHA-1 (the JCA name "SHA") and Base64-encodes it with
     * DEFAULT flags, which adds a trailing newline; with several signatures only the last hash is
     * returned, and "" when a lookup throws.
     */
    public String getSHA() {

        String hash = "";
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                // Each hash is also logged under the tag "KeyHash:".
                Log.d("KeyHash:", hash);

            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return hash;
    }


    /**
     * Shared guard for Big18, ReportUser, ScanCard and ShowPickImageDialog: non-null while one of
     * their dialogs is open, and every button of those dialogs sets it back to null.
     */
    private AlertDialog mDialog;

    /**
     * Returns just the language when the default locale has no country ("en"), else language and
     * country joined by a hyphen ("en-US").
     */
    public String getLanguage() {

        String country = Locale.getDefault().getCountry();

        if ("".equals(country)) {
            return Locale.getDefault().getLanguage();
        }else {
            return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        }
    }

    /**
     * Age question with three buttons: Yes sends "1" and NO sends "2" to onBig, while Cancel sends
     * nothing; as the dialog can't be cancelled, only a button can close it, and that keeps
     * mDialog from staying set.
     */
    public void Big18() {

        if (mDialog != null) {
            return;
        }

        //生成Dialog
        mDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("Age Confirm")
                .setMessage("Over 18 years old？")
                .setNeutralButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                    mDialog = null;
                })
                .setNegativeButton("NO", (dialog, which) -> {
                    UnityPlayer.UnitySendMessage("WudiNativeManager", "onBig", "2");
                    dialog.dismiss();
                    mDialog = null;
                })
                .setPositiveButton("Yes", (dialog, which) -> {
                    UnityPlayer.UnitySendMessage("WudiNativeManager", "onBig", "1");
                    dialog.dismiss();
                    mDialog = null;
                })
                .create();
        mDialog.show();
    }

    /**
     * Opens the system details screen for this package; no FLAG_ACTIVITY_NEW_TASK is added, so
     * mContext must be an Activity.
     */
    public void OpenSetting() {
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        mContext.startActivity(intent);
    }

    //跳转市场
    public void GoMarket() {
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            //无法直接打开应用商店
            e.printStackTrace();
        }
    }

    //举报用户
    public void ReportUser() {

        if (mDialog != null) {
            return;
        }
         //生成Dialog
        mDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("Report")
                .setMessage("Report User")
                .setNegativeButton("Cancel", (dialog, which) -> {
                    UnityPlayer.UnitySendMessage("WudiNativeManager", "onAlert", "2");
                    dialog.dismiss();
                    mDialog = null;
                })
                .setPositiveButton("Confirm", (dialog, which) -> {
                    UnityPlayer.UnitySendMessage("WudiNativeManager", "onAlert", "1");
                    dialog.dismiss();
                    mDialog = null;
                })
                .create();
        mDialog.show();
    }

    //轻震动
    public void ShakeSoft() {
        // Vibrates for 5 ms, against 200 ms in ShakeRigid; both need the VIBRATE permission.
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(5);

    }

    //强震动
    public void ShakeRigid() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);

    }

    /**
     * Month-year picker that opens on today's date and sends "year_month" to onPicker with a
     * 1-based month, since Calendar months start at 0: choosing March 2024 sends "2024_3".
     */
    public void PickerDate() {
        if (mDatePickDialog != null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        mDatePickDialog = new DatePickerDialog(mContext, AlertDialog.THEME_HOLO_LIGHT, (datePicker, year1, month1, dayOfMonth)
                -> UnityPlayer.UnitySendMessage("WudiNativeManager", "onPicker",
                year1 + "_" + (month1 + 1)), year, month, day) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Looks up framework views by resource name; when the spinner layout of the holo
                // light theme has no such IDs the lookups give null and the default layout stays.
                LinearLayout pickers = findViewById(getContext().getResources().getIdentifier("android:id/pickers", null, null));
                if (pickers != null) {
                    NumberPicker np_month = findViewById(getContext().getResources().getIdentifier("android:id/month", null, null));
                    NumberPicker np_year = findViewById(getContext().getResources().getIdentifier("android:id/year", null, null));
                    // Clearing the container and adding month before year puts the month first
                    // whatever the locale order, and leaves the day spinner out.
                    pickers.removeAllViews();

                    if (np_month != null) {
                        pickers.addView(np_month);
                    }
                    if (np_year != null) {
                        pickers.addView(np_year);
                    }
                }

                // When the pickers container was found the day spinner is already out of the view
                // tree, so this hide matters for layouts without that container.
                @SuppressLint("ResourceType") View day = findViewById(getContext().getResources().getIdentifier("android:id/day", null, null));
                if (day != null) {
                    day.setVisibility(View.GONE);
                }

            }


            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                super.onDateChanged(view, year, month, day);
            }

            // Runs however the dialog leaves the screen (set, cancel or back), so PickerDate can
            // open it again afterwards.
            @Override
            public void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                mDatePickDialog = null;
            }
        };

        mDatePickDialog.show();
    }


    /**
     * Parses js on the calling thread, then on the UI thread puts a full-screen layout over the
     * activity's content frame with a blue top bar holding "Back" and a WebView below it. The bar
     * and WebView are attached only when AddViewRun runs, either 1500 ms after loading starts or
     * sooner when the first page finishes, and WebViewClient callbacks run page scripts or close
     * the overlay by URL.
     */
    public void OpenUrl(String url, String js) {

        PayMonitor payMonitor = JSON.parseObject(js, PayMonitor.class);

        //打开webview
        ((UnityPlayerActivityTest) mContext).runOnUiThread(() -> {
            //弹出Webview的主页面
            FrameLayout mFrameLayout = ((ComponentActivity) mContext).getWindow().getDecorView().findViewById(android.R.id.content);

            // Added at once but left empty; a child count of 0 is what onPageFinished reads as
            // "bar and WebView not attached yet".
            final RelativeLayout mMainRelativeLayout = new RelativeLayout(mContext);
            mFrameLayout.addView(mMainRelativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            //0：顶部栏
            final RelativeLayout mUpRelativeLayout = new RelativeLayout(mContext);
            mUpRelativeLayout.setBackgroundColor(Color.parseColor("#004CAF"));
            RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WEB_TOP_HEIGHT);
            topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            //1：Web视图
            final WebView webView = new WebView(mContext);
            RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webViewParams.setMargins(0, WEB_TOP_HEIGHT, 0, 0);
            //2：返回按钮
            TextView BackButton = new TextView(mContext);
            BackButton.setText("Back");
            BackButton.setTextColor(Color.parseColor("#ffffff"));
            // The back label is 150 px wide, right-aligned with a 70 px right margin and filling
            // the bar's height.
            RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(150, ViewGroup.LayoutParams.MATCH_PARENT);
            backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            backButtonParams.setMargins(0, 0, 70, 0);

            BackButton.setGravity(Gravity.CENTER);
            BackButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            //返回按钮直接关闭WebView
            BackButton.setOnClickListener(view -> {
                UnityPlayer.UnitySendMessage("WudiNativeManager", "onWebViewClose", webView.getUrl() + "&ClickClose=1");
                mFrameLayout.removeView(mMainRelativeLayout);
                webView.clearCache(true);
                webView.loadUrl("about:blank");
                webView.removeAllViews();
                webView.destroy();
            });


            //添加到顶部栏
            mUpRelativeLayout.addView(BackButton, backButtonParams);

            // Can be started both by the delayed handler post and by onPageFinished; adding the
            // same views twice would throw because they already have a parent, which is why
            // onPageFinished checks the child count and removes the pending post first.
            Runnable AddViewRun = () -> ((UnityPlayerActivityTest) mContext).runOnUiThread(() -> {
                //添加到主界面
                mMainRelativeLayout.addView(mUpRelativeLayout, topBarParams);
                mMainRelativeLayout.addView(webView, webViewParams);
            });


            //设置属性
            WebSettings webSettings = webView.getSettings();
            //设置可以支持缩放
            webSettings.setSupportZoom(true);
            //设置出现缩放工具
            webSettings.setBuiltInZoomControls(true);
            //可任意比例缩放
            webSettings.setUseWideViewPort(true);
            //扩大比例的缩放
            webSettings.setLoadWithOverviewMode(true);
            //不显示webview缩放按钮
            webSettings.setDisplayZoomControls(false);
            //不允许JS弹出窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

            // JavaScript must be on for the scripts injected in onPageFinished to run.
            webSettings.setJavaScriptEnabled(true);
            //设置不用系统浏览器打开,直接显示在当前Webview
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Only the first finished page attaches the views; later pages see two
                    // children and skip this.
                    if (mMainRelativeLayout.getChildCount() == 0) {
                        //页面加载完成后立即添加视图，不再等待延时
                        ((UnityPlayerActivityTest)mContext).runOnUiThread(() -> {
                                ((UnityPlayerActivityTest)mContext).mHandler.removeCallbacks(AddViewRun);
                                AddViewRun.run();
                            });

                    }

                    // A script that ran is removed from payMonitor, so the loop walks a copy
                    List<HashMap<String,String>> scripts = new ArrayList<>(payMonitor.javascript);
                    for (int i = 0; i < scripts.size(); i++) {
                        if (scripts.get(i).containsKey("sub_string")) {
                            String javascript_url = scripts.get(i).get("sub_string");
                            HashMap<String,String> jscript = scripts.get(i);
                            if (javascript_url != null && url.contains(javascript_url)) {

                                ((UnityPlayerActivityTest) mContext).runOnUiThread(() -> {
                                    // Decodes the Base64 script, turns it into a String with the
                                    // platform charset and wraps it in a function that calls
                                    // itself, loaded as a javascript: URL into the current page.
                                    byte[] decode = Base64.decode(jscript.get("script").getBytes(), Base64.DEFAULT);
                                    view.loadUrl("javascript:(function(){" + new String(decode) + "})()");
                                    payMonitor.javascript.remove(jscript);
                                });
                            }
                        }
                    }

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // As soon as a starting URL contains any configured fragment, the current URL
                    // is sent to onWebViewClose and the overlay is torn down like the Back button
                    // does; only the first match counts.
                    boolean needclose = false;
                    for (int i = 0; i < payMonitor.sub_string.size(); i++) {
                        if (url.contains(payMonitor.sub_string.get(i))) {
                            UnityPlayer.UnitySendMessage("WudiNativeManager", "onWebViewClose", webView.getUrl());
                            needclose = true;
                            break;
                        }
                    }
                    if (needclose) {
                        ((UnityPlayerActivityTest) mContext).runOnUiThread(() -> {
                            mFrameLayout.removeView(mMainRelativeLayout);
                            webView.clearCache(true);
                            webView.loadUrl("about:blank");
                            webView.removeAllViews();
                            webView.destroy();
                        });
                    }
                    super.onPageStarted(view, url, favicon);
                }
            });

            //允许打开JS弹窗
            webView.setWebChromeClient(new WebChromeClient());
            // Loading starts while the WebView is still detached; the delayed AddViewRun posted
            // next shows the overlay even when the first page is slow to finish.
            webView.loadUrl(url);
            ((UnityPlayerActivityTest) mContext).runOnUiThread(() -> ((UnityPlayerActivityTest) mContext).mHandler.postDelayed(AddViewRun, 1500));
        });


    }

    /**
     * Camera contract: createIntent makes an output Uri for "<millis>.jpg" and asks the camera to
     * write there; the input is ignored. The Context and Uri are kept in fields for parseResult.
     */
    public static class TakeCameraUri extends ActivityResultContract<Object, Uri> {

        private Context mContext;
        private Uri uri;


        @Override
        public Intent createIntent(@NonNull Context context, Object input) {
            mContext = context;
            String filename = System.currentTimeMillis() + ".jpg";

            // From Q on a new MediaStore row is inserted under DCIM; before Q a FileProvider Uri
            // for a file in the external cache dir is used, which needs a provider with authority
            // "<package>.fileprovider".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                cv.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            } else {
                final String capturePath = context.getExternalCacheDir().getAbsolutePath() + "/" + filename;
                File file = new File(capturePath);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            }

            return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        /**
         * Ignores resultCode and the intent and judges success by decoding the image at uri: a
         * null bitmap or IOException deletes the entry and returns null, otherwise the test bitmap
         * is recycled and the Uri returned.
         */
        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {

            try {
                //检查拍照结果是否有效，无效则删除
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                if (bitmap == null) {
                    mContext.getContentResolver().delete(uri, null, null);
                    uri = null;
                } else {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                //出现了问题
                e.printStackTrace();
                mContext.getContentResolver().delete(uri, null, null);
                uri = null;
            }

            return uri;
        }
    }

    /**
     * Crop contract: sends the image at input.getUri() to an app handling the CROP action and has
     * it write a JPEG of at most 200 by 200 pixels to mUriOutput, which parseResult then checks.
     */
    public static class CropImage extends ActivityResultContract<CropImageResult, Uri> {
        private Context mContext;
        private Uri mUriOutput;


        @Override
        public Intent createIntent(@NonNull Context context, CropImageResult input) {
            mContext = context;
            Intent intent = new Intent("com.android.camera.action.CROP");

            String MimeType = context.getContentResolver().getType(input.getUri());
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The extension comes from the source MIME type, so "image/png" gives "<millis>.png"
            // and an unknown type gives a name without extension.
            String type = mime.getExtensionFromMimeType(MimeType);
            String filename = System.currentTimeMillis() + (type == null ? "" : "." + type);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                cv.put(MediaStore.Images.Media.MIME_TYPE, MimeType);
                cv.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                mUriOutput = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

            } else {
                // Before Q the output is a plain file Uri in the external cache dir instead of a
                // MediaStore row.
                mUriOutput = Uri.fromFile(new File(context.getExternalCacheDir().getAbsolutePath() + "/" + filename));

            }

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("noFaceDetection", true);


            // Data and type must be set before queryIntentActivities, since matching crop apps are
            // chosen by them.
            intent.setDataAndType(input.getUri(), MimeType);
            // The crop app writes its result to mUriOutput
            for (ResolveInfo crop : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                context.grantUriPermission(crop.activityInfo.packageName, mUriOutput,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriOutput);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // Asks for the result only through EXTRA_OUTPUT, not as bitmap data in the result
            // intent.
            intent.putExtra("return-data", false);
            // Aspect extras are sent only when both values are non-zero, so passing 0 for either
            // leaves the crop ratio free.
            if (input.getAspectX() != 0 && input.getAspectY() != 0) {
                intent.putExtra("aspectX", input.getAspectX());
                intent.putExtra("aspectY", input.getAspectY());
            }
            return intent;
        }

        /**
         * Works like TakeCameraUri.parseResult: resultCode and intent are ignored, and a missing
         * or unreadable output is deleted and gives null.
         */
        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) throws NullPointerException {
            try {
                //检查裁剪结果是否有效，无效则删除
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), mUriOutput);
                if (bitmap == null) {
                    mContext.getContentResolver().delete(mUriOutput, null, null);
                    mUriOutput = null;
                } else {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                //出现了问题，如裁剪取消或失败而没有输出，删除
                e.printStackTrace();
                // Before 29 the output is a file uri, which the resolver cannot delete
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mContext.getContentResolver().delete(mUriOutput, null, null);
                }
                mUriOutput = null;
            }
            return mUriOutput;
        }
    }

    public void OpenAlbum() {
        ((UnityPlayerActivityTest) mContext).mGetContent.launch("image/*");
    }

    //显示拍照框
    public void ScanCard() {
        if (mDialog != null) {
            return;
        }
        mDialog = new AlertDialog
                .Builder(mContext)
                .setCancelable(false)
                .setPositiveButton("", (dialog, which) -> {
                    ((UnityPlayerActivityTest) mContext).mCardScanSheet.present();
                    dialog.dismiss();
                    mDialog = null;
                })
                .create();
        mDialog.show();

        // getButton gives a button only after show(), so this lookup has to follow it.
        Button btn = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.callOnClick();
    }


    /**
     * Builds link content from url and shows the sharing SDK's MessageDialog on the activity.
     */
    public void FacebookShare(String url) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
        MessageDialog.show(((UnityPlayerActivityTest) mContext), content);
    }


    //记录相机权限请求次数
    public static void SaveCameraPermissionQuestCount(Context mContext) {
        SharedPreferences mPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        int Count = mPreferences.getInt("Camera", 0);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putInt("Camera", ++Count);
        mEditor.apply();
    }

    //读取相机权限请求次数
    public static int GetCameraPermissionQuestCount(Context mContext) {
        SharedPreferences mPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return mPreferences.getInt("Camera", 0);
    }


    //访问相机
    private void RequestPermission() {
        int isGranted = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        if (isGranted == PackageManager.PERMISSION_GRANTED) {
            ((UnityPlayerActivityTest) mContext).mLauncherCameraUri.launch(null);
        } else {
            ((UnityPlayerActivityTest) mContext).mRequest.launch(Manifest.permission.CAMERA);
        }
    }


    //弹出选择图片框
    public void ShowPickImageDialog() {
        if (mDialog != null) {
            return;
        }

        mDialog = new AlertDialog
                .Builder(mContext)
                .setCancelable(false)
                .setTitle("Select image")
                .setNeutralButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                    mDialog = null;
                })
                .setNegativeButton("Open Album", (dialog, which) -> {
                    OpenAlbum();
                    dialog.dismiss();
                    mDialog = null;
                })
                .setPositiveButton("Camera", (dialog, which) -> {
                    RequestPermission();
                    dialog.dismiss();
                    mDialog = null;
                })
                .create();
        mDialog.show();
    }


    /**
     * Input for CropImage: the source image Uri and the wanted aspect ratio, where 0 in either
     * value means no fixed ratio.
     */
    public static class CropImageResult {
        private Uri uri;
        private int aspectX;
        private int aspectY;

        public CropImageResult(Uri uri, int aspectX, int aspectY) {
            this.uri = uri;
            this.aspectX = aspectX;
            this.aspectY = aspectY;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public int getAspectX() {
            return aspectX;
        }

        public void setAspectX(int aspectX) {
            this.aspectX = aspectX;
        }

        public int getAspectY() {
            return aspectY;
        }

        public void setAspectY(int aspectY) {
            this.aspectY = aspectY;
        }
    }

    /**
     * Kills this process at once, so activities aren't finished and lifecycle callbacks such as
     * onDestroy don't run.
     */
    public void Quit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
