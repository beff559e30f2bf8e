/*
 * Hosts a JavaScript-enabled web view that loads the page URL given in the fragment arguments, and
 * acts as a native bridge for that page. Page scripts call the methods registered under the name
 * "ionic" (postMessage and the other post* methods). These answer either by running window.app*
 * functions in the page through the scriptMessageHandler methods, or by opening settings, scanner,
 * browser, share and image screens. Each page load shows a progress dialog and starts a timeout
 * that closes the host activity. Connectivity is rechecked on start, after page loads and on a
 * "NETWORK_CHANGE" broadcast. The receiver is registered in onCreate and removed in onDestroy,
 * where the pending timeout is also cancelled.
 */
package com.prilaria.chain.vid50028.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prilaria.chain.vid50028.AnalyticsWebInterface;
import com.prilaria.chain.vid50028.MainActivity;
import com.prilaria.chain.vid50028.R;
import com.prilaria.chain.vid50028.WebViewActivity;
import com.prilaria.chain.vid50028.library.ImageViewerActivity;
import com.prilaria.chain.vid50028.library.NetworkUtil;
import com.prilaria.chain.vid50028.library.Shared;
import com.prilaria.chain.vid50028.library.Util;
import com.prilaria.chain.vid50028.library.barcode.CameraPreviewActivity;

import common.app.library.DeployUtil;
import common.app.library.JSON;
import common.app.library.StringUtil;
import common.app.library.URLQueryParser;
import common.app.library.Validation;
import common.app.library.Version;
import common.app.library.ui.ProgressDialogEx;
import common.app.library.ui.WebViewEx;

import fr.quentinklein.slt.LocationTracker;
import fr.quentinklein.slt.TrackerSettings;

import org.json.JSONObject;

import java.net.URI;
import java.util.Map;

/**
 * One class plays two roles: the attached fragment that owns the view, and a detached instance
 * that serves only as the JavaScript bridge object.
 */
public class WebFragment extends Fragment {
    /**
     * Used when the framework creates the fragment; the context and activity fields are filled
     * later in onCreate.
     */
    public WebFragment() {}

    /**
     * Builds the detached bridge instance from onCreateView. It is never attached, so onCreate and
     * onCreateView never run for it. Its context and activity must therefore be set here, and its
     * own mWebView stays unset.
     */
    public WebFragment(Activity context) {
        mContext = context;
        mActivity = context;
    }

    // binding URL
    public static final String URL = "URL";

    // ActivityResult
    public static final int CAMERAPREVIEW_REQUEST = 1;
    /**
     * Request codes are passed to the activity's startActivityForResult, so results return to the
     * host activity rather than to this fragment.
     */
    public static final int IN_WEBBROWSER_CLOSE = 3;

    // Activity
    private Activity mActivity;

    // FrameLayout
    private View mView;

    // WebView
    private WebViewEx mWebView;

    //ProgressDialogEx
    private ProgressDialogEx mProgressDialogEx;

    // URL
    private String mUrl, mAuthUrl;

    // Context
    private Context mContext;

    // WebViewのリンクタップを確認するフラグ
    private Boolean mWebViewLinkClicked = false;

    // 位置情報を取得したか否かのフラグ
    private Boolean mOnLocationFound = false;

    // 位置情報を取得中か否かのフラグ
    private Boolean mIsLocationTracking = false;

    // AlertDialog
    private boolean isAlertDialogVisible = false;

    /**
     * Handles a launch through the app's URL scheme when the host is "coupon". The URL template
     * stored under "coupon_private_url" in the shared links is filled in and loaded. This runs
     * after onCreateView has already issued loadUrl(mUrl), so the coupon page replaces that first
     * load.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scheme URL
        Uri uri = mActivity.getIntent().getData();
        if (uri != null) {
            if (uri.getHost().equals("coupon")) {
                JSONObject linksJson = Shared.getLinks(mContext);
                JSONObject couponJson = JSON.getObject(linksJson, "coupon_private_url");
                String couponPrivateUrl = StringUtil.null2string(JSON.getString(couponJson, "href"));
                String target = StringUtil.null2string(uri.getQueryParameter("target"));
                // Replaces every "##app_version##" with this app's version name and every
                // "##target##" with the scheme URL's "target" query parameter.
                couponPrivateUrl = couponPrivateUrl.replace("##app_version##", Version.getVersionName(mContext))
                        .replace("##target##", target);
                // Nothing is loaded when the links hold no usable template, so the page from the
                // arguments stays.
                if (Validation.isEmpty(couponPrivateUrl) == false) {
                    mWebView.loadUrl(couponPrivateUrl);
                }
            }
        }

    }

    /**
     * Runs before onCreateView. It reads the URL argument and builds the notification-permission
     * dialog once, so onResume can check isShowing on the same instance. It also starts listening
     * for network changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields point at the same host activity; the activity field is used for UI calls and
        // the context field for permission and preference lookups.
        mContext = getActivity();
        mActivity = getActivity();

        // get web url
        if (getArguments() != null) {
            mUrl = getArguments().getString(URL);
        }

        // 通知設定部分のアラートダイアログ
        mAlertDialogNotifications = new AlertDialog.Builder(mContext).setCancelable(false).setMessage(R.string.message_error_notifications)
                .setPositiveButton(R.string.message_setting, (di, i) -> {
                    // Opens this app's own details page in system settings, where the user can
                    // grant the missing permission.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                    mActivity.startActivity(intent);
                }).setNegativeButton(R.string.message_cancel, (di, i) -> {
                    // Canceled
                }).create();

        // ネットワーク変化監視
        IntentFilter filter = new IntentFilter("NETWORK_CHANGE");
        // Paired with unregisterReceiver in onDestroy. If either call is moved to a different
        // lifecycle step, the other must move with it.
        mActivity.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED); // 他アプリからのBroadcastは受信しない

        // 振動フィードバック
        mActivity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * Fragment open transitions slide with the left animators and close transitions with the right
     * ones. Any other transit falls back to the default behaviour.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                return AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_in_left);
            } else {
                return AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_out_left);
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE){
            if (enter) {
                return AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_in_right);
            } else {
                return AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_out_right);
            }
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    /**
     * Inflates the layout and configures the web view. It wires the back key, touch tracking, the
     * page and chrome clients, settings and the bridge objects, then starts loading mUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_web, container, false);
        mWebView = mView.findViewById(R.id.webView);

        // 戻るボタン
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            // Acts only on key-up, so one back press goes back one page instead of two. While the
            // back key has no history to go back to, the event is consumed in every host, but only
            // MainActivity asks before closing.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // ソフトウェアバックキーのイベントを取得
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // WebViewに履歴があれば
                    if (mWebView.canGoBack()) {
                        // 戻る
                        mWebView.goBack();
                    } else {
                        // 現状のActivityがMainActivityであれば終了する前アラートを表示する
                        if ("com.prilaria.chain.vid50028.MainActivity".equals(getActivity().getClass().getName())) {
                            // In any other host activity nothing happens here, and the consumed
                            // key does not reach the activity.
                            finishAlert();
                        }
                    }
                    // これ以上イベントを伝播しない
                    return true;
                } else {
                    // 上記以外はイベントの伝播を行う
                    return false;
                }
            }
        });

        // Request
        mWebView.setFocusableInTouchMode(true);
        // Key events go to the focused view, so the web view must hold focus for the back-key
        // listener to fire.
        mWebView.requestFocus();

        // ProgressDialogEx
        mProgressDialogEx = new ProgressDialogEx(mActivity);

        // Javascript Interface
        mWebView.addJavascriptInterface(new AnalyticsWebInterface(mContext), "AnalyticsWebInterface");

        // WebViewEx
        mWebView.setOnTouchEventCallback(new WebViewEx.OnTouchEventCallback() {
            // Any finger lift anywhere on the web view sets the flag, whether or not it lands on a
            // link.
            @Override
            public void onTouchStateChanged(int action) {
                // UP（画面から指を離した時）
                if (action == MotionEvent.ACTION_UP) {
                    mWebViewLinkClicked = true;
                }
            }
        });

        // WebViewClient
        mWebView.setWebViewClient(new WebViewClient() {

            // 画面が開始された時
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each start posts the timeout, delayed by the number of milliseconds in the
                // timeout_webview string resource. onPageFinished or onReceivedError cancels it;
                // if neither arrives in time, timeoutRunnable fires. removeCallbacks drops every
                // pending post of the runnable, so redirects that start several loads leave
                // nothing behind.
                super.onPageStarted(view, url, favicon);
                // TimeOut入れる
                timeoutHandler.postDelayed(timeoutRunnable, Integer.valueOf(getString(R.string.timeout_webview)));
                showProgressDialog();
            }

            // 画面が読み込み終わった時
            @Override
            public void onPageFinished(WebView view, String url) {
                // The timeout is cancelled before the network check, so an offline page shows only
                // the network dialog. When offline, the progress dialog stays up until the
                // connection returns.
                super.onPageFinished(view, url);
                // TimeOut止める
                timeoutHandler.removeCallbacks(timeoutRunnable);
                // 読み込みステータス
                if (view == null) return;
                // ネットワークステータス
                if (isNetworkStatus() == false) return;

                // ProgressDialog
                dismissProgressDialog();
            }

            // リンク遷移した時
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 遷移先ドメインに相違があるかチェックする
                Uri currentUri = Uri.parse(mUrl);
                // Authorities, not bare hosts, are compared, so a port or user-info difference
                // counts as another domain. For example, "host:8080" against "host" sends the link
                // outside.
                String currentDomain = currentUri.getAuthority();
                Uri destinationUri = Uri.parse(url);
                String destinationDomain = destinationUri.getAuthority();
                // Returning false keeps the link in this web view. Returning true cancels the
                // in-view load after handing the URL to another app; when no app can take it, the
                // link simply does nothing.
                if (currentDomain.equals(destinationDomain)) {
                    // 同じ
                    return false;
                } else {
                    // 違う場合外部ブラウザへ振り分ける
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {}
                    return true;
                }
            }

            // 読み込み失敗時
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError err) {

                // TimeOut止める
                timeoutHandler.removeCallbacks(timeoutRunnable);
            }

        });

        // WebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Every origin is granted geolocation without a prompt. Because retain is false, this
            // callback runs again on the next request instead of the grant being remembered.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback){
                callback.invoke(origin, true, false);
            }
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Supplies a one-pixel bitmap as the poster shown before a video starts.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        });

        // 名称に従う関数の設定
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setSaveFormData(true);
        // Appends a fixed app token plus ServiceId, PackageName and Version fields to the default
        // agent, for example "<default> <token> ServiceId/<id> PackageName/<package>
        // Version/<name>", so the server can recognise the app.
        String userAgent = DeployUtil.getUserAgent(mContext) + " prilaria "
                + "ServiceId/" + getString(R.string.tp_service_id) + " "
                + "PackageName/" + mContext.getPackageName() + " "
                + "Version/" + Version.getVersionName(mContext);
        mWebView.getSettings().setUserAgentString(userAgent);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // JS読み込みのためのブリッジ
        mWebView.addJavascriptInterface(new WebFragment(getActivity()), "ionic");

        // WebView背景透過
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // ページロード
        mWebView.loadUrl(mUrl);

        return mView;
    }

    // TimeOut
    final Handler timeoutHandler = new Handler();
    /**
     * The handler uses the looper of the thread that constructs the fragment. On expiry, loading
     * stops and a non-cancelable dialog appears whose only button finishes the host activity, so a
     * timeout always ends this screen.
     */
    final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mWebView.stopLoading();
            new AlertDialog.Builder(mActivity)
                    .setCancelable(false)
                    .setMessage(R.string.message_error_network_unstable)
                    .setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.finish();
                        }
                    })
                    .show();
        }
    };

    /**
     * Bridge entry point for the page, called on the web view's JavaScript thread rather than the
     * UI thread. Dialogs and window changes are therefore posted with runOnUiThread or view.post.
     * Messages are matched exactly, and any unknown message is ignored.
     */
    @JavascriptInterface
    public void postMessage(final String message) {

        if (message.equals("uid")) {
            scriptMessageHandler_Uid(Shared.getUid(mContext));
        } else if (message.equals("QRCodeReader")) {
            // Drops QR requests while a permission dialog from an earlier request is still open.
            // Each button and the cancel path clear the flag again.
            if (isAlertDialogVisible == true) {
                return;
            }
            // Without camera permission, the user is sent toward settings. With it, the scanner
            // opens in "action_normal" mode.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                isAlertDialogVisible = true;
                mActivity.runOnUiThread(() -> new AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setMessage(R.string.message_error_camera)
                        .setPositiveButton(R.string.message_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isAlertDialogVisible = false;
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                mActivity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isAlertDialogVisible = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isAlertDialogVisible = false;
                            }
                        })
                        .show());
                // 振動フィードバック
                mActivity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            } else {
                Intent intent = new Intent(mActivity, CameraPreviewActivity.class);
                intent.putExtra("action", "action_normal");
                mActivity.startActivityForResult(intent, CAMERAPREVIEW_REQUEST);
            }
        } else if (message.equals("Location")) {
            // Any cached coordinates are sent right away, but a permission dialog or a fresh fix
            // still follows, so the page may receive appLocation twice.
            if (Validation.isEmpty(Shared.getString(mContext, "latitude")) == false) {
                scriptMessageHandler_Location(Shared.getString(mContext, "latitude"), Shared.getString(mContext, "longitude"));
            }
            // The dialog appears only when both fine and coarse location are denied; either grant
            // is enough to track.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                isAlertDialogVisible = true;
                mActivity.runOnUiThread(() -> new AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setMessage(R.string.message_error_location)
                        .setPositiveButton(R.string.message_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isAlertDialogVisible = false;
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                mActivity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isAlertDialogVisible = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isAlertDialogVisible = false;
                            }
                        })
                        .show());
                // 振動フィードバック
                mActivity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            } else {
                // Resets the one-shot guard. mIsLocationTracking keeps dismissProgressDialog from
                // hiding the spinner while a fix is pending.
                mOnLocationFound = false;
                mIsLocationTracking = true;
                TrackerSettings settings =
                        new TrackerSettings()
                                .setUseGPS(true)
                                .setUseNetwork(true)
                                .setUsePassive(true)
                                .setTimeBetweenUpdates(1000);
                // Updates can come from GPS, network and passive providers, at most every 1000 ms.
                // mOnLocationFound makes only the first fix count: it is cached, listening stops,
                // and the coordinates go to the page.
                LocationTracker tracker = new LocationTracker(mActivity, settings) {
                    @Override
                    public void onLocationFound(Location location) {
                        if (mOnLocationFound == true) return;
                        mOnLocationFound = true;
                        mIsLocationTracking = false;
                        // Shared.setString takes the value before the key, the reverse of how the
                        // key alone is passed to getString.
                        Shared.setString(mActivity, String.valueOf(location.getLatitude()), "latitude");
                        Shared.setString(mActivity, String.valueOf(location.getLongitude()), "longitude");
                        stopListening();
                        scriptMessageHandler_Location(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    }
                    @Override
                    public void onTimeout() {
                        mIsLocationTracking = false;
                        // Timeout
                        scriptMessageHandler_Location(Shared.getString(mActivity, "latitude"), Shared.getString(mActivity, "longitude"));
                    }
                };
                tracker.startListening();
            }
        } else if (message.equals("BrightnessOn")) {
            // Forces full brightness for this window only, as long as the window is shown.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
                    params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                    mActivity.getWindow().setAttributes(params);
                }
            });

        } else if (message.equals("BrightnessOff")) {
            // Removing the override returns the window to the system brightness setting.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
                    params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    mActivity.getWindow().setAttributes(params);
                }
            });
        } else if (message.equals("PushSetting")) {

            // Opens the app's notification settings. The "app_package"/"app_uid" extras and the
            // "android.provider.extra.APP_PACKAGE" extra carry the package for older and newer
            // system settings screens. The package name is hard-coded here, unlike elsewhere where
            // getPackageName is used.
            Intent i = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            i.putExtra("app_package", "com.prilaria.chain.vid50028");
            i.putExtra("app_uid", mActivity.getApplicationInfo().uid);
            i.putExtra("android.provider.extra.APP_PACKAGE", "com.prilaria.chain.vid50028");
            mActivity.startActivity(i);

        }  else if (message.equals("Reload")) {

            // The bridge instance has no web view of its own, so it reaches the attached fragment
            // through MainActivity's mFragment. clearCache(true) also drops disk-cached files
            // before the reload.
            MainActivity activity = (MainActivity)mActivity;
            WebView webView = activity.mFragment.mWebView;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    activity.mFragment.mWebView.clearCache(true);
                    activity.mFragment.mWebView.reload();
                }
            });

        }  else if (message.equals("token")) {

            // Returns the stored "TOKEN" preference to the page through window.appToken.
            scriptMessageHandler_Token(Shared.getString(mContext, "TOKEN"));

        }  else if (message.equals("user_authenticate")) {

            scriptMessageHandler_UserAuthenticates(Shared.getString(mContext, "user_authenticate"));

        }  else if (message.equals("feedback_generator")) {

            // 振動フィードバック
            mActivity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        }
    }

    @JavascriptInterface
    public void postWebBrowser(String url) {

        if (url.startsWith("app.QRCodeReader://") == true) {
            try {
                String urlParameters = "";
                URI uri = new URI(url);
                Map<String, String> query = URLQueryParser.splitQuery(uri);
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    if (entry.getKey().equals("url")) {
                        urlParameters = entry.getValue();
                    }
                }
                // Permissions Check
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    isAlertDialogVisible = true;
                    mActivity.runOnUiThread(() -> new AlertDialog.Builder(mActivity)
                            .setCancelable(false)
                            .setMessage(R.string.message_error_camera)
                            .setPositiveButton(R.string.message_setting, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isAlertDialogVisible = false;
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                    mActivity.startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isAlertDialogVisible = false;
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    isAlertDialogVisible = false;
                                }
                            })
                            .show());
                    // 振動フィードバック
                    mActivity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                } else {
                    // In "action_link" mode the scanner receives the template as "param", for the
                    // later @@reader_code@@ substitution.
                    Intent intent = new Intent(mActivity, CameraPreviewActivity.class);
                    intent.putExtra("action", "action_link");
                    intent.putExtra("param", urlParameters);
                    mActivity.startActivityForResult(intent, CAMERAPREVIEW_REQUEST);
                }
            } catch (Exception ex) {}
            // QR scheme URLs always stop here, so they never reach the external viewer below. Any
            // parsing error is swallowed and nothing opens.
            return;
        }
        if (url.startsWith("browser://?url=") == true) {
            url = url.replace("browser://?url=", "");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * Fetches the stylesheet at css with a GET request before opening the in-app browser.
     * WebViewActivity therefore starts only after the request completes, carrying the CSS text and
     * the header setting.
     */
    @JavascriptInterface
    public void postInWebBrowser(String url, String css) {
        if (url.startsWith("inbrowser://?url=") == true) {
            url = url.replace("inbrowser://?url=", "");
        }
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra(URL, url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, css,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            intent.putExtra("CSS", response);
                            // The webview_header preference travels as IS_BAR_HIDDEN only on
                            // success. The error path below leaves it out, so the receiver falls
                            // back to its own default.
                            intent.putExtra("IS_BAR_HIDDEN", Shared.getInt(mContext, "webview_header"));
                            mActivity.startActivityForResult(intent, IN_WEBBROWSER_CLOSE);
                        } catch (Exception ex) {
                        }
                    }
                },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                // A failed fetch still opens the page, but with empty CSS.
                intent.putExtra("CSS", "");
                mActivity.startActivityForResult(intent, IN_WEBBROWSER_CLOSE);
            }
        })
        {
        };
        // The request runs asynchronously, and the intent is started from whichever listener
        // fires.
        Util.addToOwnQueue(mContext, stringRequest);

    }

    /**
     * Opens this app's store listing page, built from the package name.
     */
    @JavascriptInterface
    public void postReview() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void postShare(String subject, String text) {
        // The shared text repeats the subject in front of the body: subject "Sale" and text
        // "Today" give "Sale Today".
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(mActivity);
        builder.setSubject(subject);
        builder.setText(subject + " " + text);
        builder.setType("text/plain");
        builder.startChooser();
    }

    /**
     * Opens the image viewer screen for the given image URL.
     */
    @JavascriptInterface
    public void postImage(String url) {
        Intent intent = new Intent(mActivity, ImageViewerActivity.class);
        intent.putExtra(URL, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * Asks before closing. OK finishes the host activity; the dialog is cancelable, so back or an
     * outside tap also keeps the app open.
     */
    private void finishAlert() {
        new AlertDialog.Builder(getActivity())
                .setMessage("アプリを終了します。よろしいですか？")
                .setPositiveButton(R.string.message_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                getActivity().finish();
                            }
                        })
                .setNegativeButton(R.string.message_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel
                            }
                        })
                .show();
    }

    /**
     * mProgressDialogEx not null check.
     */
    private void showProgressDialog() {
        // Recreates the dialog if it is missing and shows it only when hidden, so several
        // onPageStarted calls from redirects do not stack dialogs.
        if (mProgressDialogEx == null) {
            mProgressDialogEx = new ProgressDialogEx(mActivity);
        }
        if (mActivity != null && !mProgressDialogEx.isShowing()) {
            mProgressDialogEx.show();
        }
    }

    /**
     * dismiss mProgressDialogEx
     */
    private void dismissProgressDialog() {
        // Skipped while a location fix is pending, so a page finishing during tracking leaves the
        // spinner up until a later dismiss call.
        if (mIsLocationTracking == true) return;
        if (mActivity != null &&
                mProgressDialogEx != null &&
                mProgressDialogEx.isShowing()) {
            mProgressDialogEx.dismiss();
        }
    }

    /* ネットワーク変化監視 */
    private AlertDialog mAlertDialogNotifications;
    /**
     * Every "NETWORK_CHANGE" broadcast just reruns the connectivity check, with its dialogs.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isNetworkStatus();
        }
    };

    /**
     * Returns false and shows a blocking dialog when NetworkUtil reports status 0. Its OK button
     * clears isKeyEventDismiss and reshows the progress dialog. Any other status dismisses the
     * progress dialog and returns true. Each offline call opens its own dialog.
     */
    private boolean isNetworkStatus() {
        boolean ret = true;
        // 0: 未接続
        if (NetworkUtil.getConnectivityStatus(mContext) == 0) {
            new AlertDialog.Builder(mActivity)
                    .setCancelable(false)
                    .setMessage(R.string.message_error_network)
                    .setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mProgressDialogEx.isKeyEventDismiss = false;
                            showProgressDialog();
                        }
                    })
                    .show();
            // 振動フィードバック
            mActivity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            ret = false;
        } else {
            dismissProgressDialog();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("LifeCycle", "onDestroyView");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LifeCycle", "onStart");
        // Rechecks connectivity each time the fragment becomes visible, including on return from
        // another screen.
        isNetworkStatus();
    }

    /**
     * On Android 13 and later, the notification dialog reappears on every resume while permission
     * is missing, including the return from settings. The isShowing check prevents a second copy.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d("LifeCycle", "onResume");

        // 通知設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (mAlertDialogNotifications.isShowing() == false) {
                    mAlertDialogNotifications.show();
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("LifeCycle", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("LifeCycle", "onStop");
    }

    /**
     * Cancels the pending timeout so it cannot fire after destruction and finish the activity,
     * then unregisters the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("LifeCycle", "onDestroy");

        // WebViewの読み込みを止める
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        timeoutHandler.removeCallbacks(timeoutRunnable);

        // ネットワーク変化監視を止める
        mActivity.unregisterReceiver(broadcastReceiver);
    }

    // JavaScriptの文字列リテラル用にエスケープする
    public static String escapeJavaScript(String value) {
        // Null passes through unchanged. Backslashes are doubled first so the backslashes added by
        // the later replacements are not doubled again. For example, it's becomes it\'s and a
        // newline becomes \n.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public void scriptMessageHandler_QRCodeReader(String action, String readerCode, String url) {

        if (action.equals("action_normal")) {
            mWebView.loadUrl("javascript:window.appQRCodeReader('" + escapeJavaScript(readerCode) + "');");
        } else if (action.equals("action_link")) {
            String target = url.replace("@@reader_code@@", readerCode);
            mWebView.loadUrl("javascript:window.appQRCodeReader2('" + escapeJavaScript(target) + "');");
        }

    }

    /**
     * Loads the given URL into this fragment's own web view.
     */
    public void scriptMessageHandler_InWebBrowser(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Goes through MainActivity's attached fragment and posts to its view, so the call also works
     * from the detached bridge on the JavaScript thread. For example, "1.5" and "2.5" run
     * javascript:window.appLocation('1.5', '2.5');.
     */
    public void scriptMessageHandler_Location(final String latitude, final String longitude) {

        MainActivity activity = (MainActivity)mActivity;
        WebView webView = activity.mFragment.mWebView;
        webView.post(new Runnable() {
            @Override
            public void run() {
                activity.mFragment.mWebView.loadUrl("javascript:window.appLocation('" + latitude + "', '" + longitude + "');");
            }
        });

    }

    /**
     * Same route as the location handler; passes the stored uid to window.appUid.
     */
    public void scriptMessageHandler_Uid(final String uid) {

        MainActivity activity = (MainActivity)mActivity;
        WebView webView = activity.mFragment.mWebView;
        webView.post(new Runnable() {
            @Override
            public void run() {
                activity.mFragment.mWebView.loadUrl("javascript:window.appUid('" + uid + "');");
            }
        });

    }

    /**
     * Same route; passes the token to window.appToken.
     */
    public void scriptMessageHandler_Token(final String token) {

        MainActivity activity = (MainActivity)mActivity;
        WebView webView = activity.mFragment.mWebView;
        webView.post(new Runnable() {
            @Override
            public void run() {
                activity.mFragment.mWebView.loadUrl("javascript:window.appToken('" + token + "');");
            }
        });

    }

    /**
     * Same route; passes the stored user_authenticate value to window.appUserAuthenticates.
     */
    public void scriptMessageHandler_UserAuthenticates(final String userAuthenticate) {

        MainActivity activity = (MainActivity)mActivity;
        WebView webView = activity.mFragment.mWebView;
        webView.post(new Runnable() {
            @Override
            public void run() {
                activity.mFragment.mWebView.loadUrl("javascript:window.appUserAuthenticates('" + userAuthenticate + "');");
            }
        });

    }

}
