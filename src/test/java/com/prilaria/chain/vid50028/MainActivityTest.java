/*
 * Robolectric tests that open MainActivity against the host started by Host.start and work the
 * page bridge from outside. They fetch the fragment's WebView and the object registered as
 * "ionic", post bridge messages to it, and read back the last URL the WebView loaded, which is how
 * replies such as javascript:window.appUid(...) reach the page. Dialogs are answered through
 * shadow alerts and started screens are taken from the shadow queue. Camera and in-app browser
 * results are fed back with receiveResult, so MainActivity.onActivityResult hands them to the
 * fragment.
 */
package com.prilaria.chain.vid50028;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.prilaria.chain.vid50028.fragment.WebFragment;
import com.prilaria.chain.vid50028.library.ImageViewerActivity;
import com.prilaria.chain.vid50028.library.Shared;
import com.prilaria.chain.vid50028.library.barcode.CameraPreviewActivity;

import common.app.library.ui.ProgressDialogEx;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubhost.Host;
import stubhost.ServiceApi;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Stored as pwa_url in setUp. MainActivity opens it when the intent has no URL extra.
     */
    private static final String PWA = ServiceApi.url("/pwa");
    private Application app;
    private MainActivity activity;
    private WebView webView;
    private WebFragment ionic;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // All three permissions are granted by default. missingPermissionsAlert denies them again
        // to reach the alerts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        Shared.setString(app, PWA, Shared.PWA_URL);
        // The template's ##app_version## and ##target## markers are filled from the coupon deep
        // link, as couponLinkLoadsPrivateCouponUrl shows with 1.0.0 and abc.
        Shared.setLinks(app, new JSONObject().put("coupon_private_url", new JSONObject()
                .put("href", ServiceApi.url("/coupon?app_version=##app_version##&target=##target##"))));
        // The header keys get the four-letter text "null", not a Java null.
        for (String key : new String[]{Shared.HEADER_BACKGROUND_COLOR, Shared.HEADER_COLOR, Shared.HEADER_IMAGE_URL}) {
            Shared.setString(app, "null", key);
        }
    }

    private void start(Intent intent) {
        // setup() drives the activity to resumed, so the fragment added in onCreate already has
        // its view when it is read below. Each call replaces activity, webView and ionic, which
        // lets one test start the screen twice.
        activity = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup().get();
        // The fragment's root view is the WebView itself.
        webView = (WebView) activity.mFragment.getView();
        // The fragment registers itself as the "ionic" JavaScript interface, so bridge calls are
        // made directly on it.
        ionic = (WebFragment) shadowOf(webView).getJavascriptInterface("ionic");
    }

    private static void idle() {
        // Runs the main-thread tasks posted so far, such as loadUrl calls and dialog work, before
        // a test reads the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastUrl() {
        // Idles first, because bridge replies are loaded through posted tasks.
        idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void alert(int message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A message of 0 selects the literal text expected when back is pressed with no page
        // history. Any other value is a string resource id.
        assertEquals(message == 0 ? "アプリを終了します。よろしいですか？" : activity.getString(message),
                shadowOf(dialog).getMessage().toString());
        // The click runs the button's listener, and the idle lets any work it posts finish.
        dialog.getButton(button).performClick();
        idle();
    }

    private static boolean progressShowing() {
        Dialog progress = ShadowDialog.getLatestDialog();
        // Only looks at the newest dialog. If that is an alert, this returns false even while an
        // older progress dialog is still up.
        return progress instanceof ProgressDialogEx && progress.isShowing();
    }

    @Test
    public void loadsStartUrlWithProgressTimeoutAndBackKey() {
        start(new Intent());
        assertEquals(PWA, lastUrl());
        // The agent is the system default followed by fixed space-separated parts carrying the
        // service id, the package name and the manifest version name.
        assertEquals(WebSettings.getDefaultUserAgent(app) + " prilaria ServiceId/50028 PackageName/com.prilaria.chain.vid50028"
                + " Version/1.0.0", webView.getSettings().getUserAgentString());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calls the client directly: page start shows the progress dialog and page finish hides
        // it.
        client.onPageStarted(webView, PWA, null);
        assertTrue(progressShowing());
        client.onPageFinished(webView, PWA);
        assertFalse(progressShowing());

        // Robolectric's WebView does not pass keys on to View.dispatchKeyEvent: ask the listener.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(View.class, webView, "getListenerInfo"), "mOnKeyListener");
        // With history, back steps the WebView back once. Without history, a confirmation appears,
        // and its negative button leaves the activity running.
        shadowOf(webView).setCanGoBack(true);
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        alert(0, BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // A page start that never finishes: after 30 simulated seconds the unstable-network alert
        // appears, and its positive button finishes the activity.
        client.onPageStarted(webView, PWA, null);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        alert(R.string.message_error_network_unstable, BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void couponLinkLoadsPrivateCouponUrl() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vid50028://coupon?target=abc"));
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        start(link);
        // target comes from the link's query and app_version from the version name.
        assertEquals(ServiceApi.url("/coupon?app_version=1.0.0&target=abc"), lastUrl());
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("vid50028://coupon")));
        // Without a target, the marker becomes empty, leaving a bare target= at the end.
        assertEquals(ServiceApi.url("/coupon?app_version=1.0.0&target="), lastUrl());
    }

    @Test
    public void missingPermissionsAlert() {
        // Denied before start. The URL extra takes the place of the stored start URL.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        start(new Intent().putExtra(MainActivity.URL, PWA + "?page=MemberSafePage"));
        assertEquals(PWA + "?page=MemberSafePage", lastUrl());
        // The notification alert appears on start, and its positive button opens this package's
        // app settings page.
        alert(R.string.message_error_notifications, BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.prilaria.chain.vid50028", settings.getDataString());

        // QR reader, location and the QR scheme sent through postWebBrowser each meet their
        // permission alert, and the negative button dismisses it.
        Host.onPageThread(() -> ionic.postMessage("QRCodeReader"));
        alert(R.string.message_error_camera, BUTTON_NEGATIVE);
        Host.onPageThread(() -> ionic.postMessage("Location"));
        alert(R.string.message_error_location, BUTTON_NEGATIVE);
        Host.onPageThread(() -> ionic.postWebBrowser("app.QRCodeReader://?url=x"));
        alert(R.string.message_error_camera, BUTTON_NEGATIVE);
        // None of the denied features started a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lostNetworkReachesFragmentAsNetworkChangeAndAlerts() {
        start(new Intent());
        // With no active network, the connectivity broadcast is passed on as NETWORK_CHANGE and
        // the fragment shows the network alert. Its positive button leaves a progress dialog
        // showing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "NETWORK_CHANGE".equals(i.getAction())));
        alert(R.string.message_error_network, BUTTON_POSITIVE);
        assertTrue(progressShowing());
    }

    @Test
    public void bridgeMessagesReachThePage() {
        start(new Intent());
        // These values are stored after the screen started, yet each reply below carries them.
        Shared.setUid(app, "u-1");
        Shared.setString(app, "t-1", Shared.TOKEN);
        Shared.setString(app, "{}", Shared.USER_AUTHENTICATE);
        Shared.setString(app, "35.1", Shared.LATITUDE);
        Shared.setString(app, "139.1", Shared.LONGITUDE);
        String[][] cases = {{"uid", "appUid('u-1')"}, {"token", "appToken('t-1')"},
                {"user_authenticate", "appUserAuthenticates('{}')"}, {"Location", "appLocation('35.1', '139.1')"}};
        for (String[] c : cases) {
            ionic.postMessage(c[0]);
            // Each reply is a javascript: URL loaded into the WebView. Location sends the stored
            // latitude and longitude as quoted strings.
            assertEquals("javascript:window." + c[1] + ";", lastUrl());
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.5);
        // A new fix reaches the page with no message asking for it, carrying the new coordinates.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        assertEquals("javascript:window.appLocation('35.5', '139.5');", lastUrl());

        // BrightnessOn sets the window brightness to full (1.0), PushSetting opens notification
        // settings, and Reload clears the cache and reloads once.
        ionic.postMessage("BrightnessOn");
        idle();
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        ionic.postMessage("PushSetting");
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        ionic.postMessage("Reload");
        idle();
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    private void scan(String code) {
        // Takes the camera request MainActivity started for result, runs the preview with a
        // decoded code, and hands the preview's result back to MainActivity.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraPreviewActivity.class.getName(), request.intent.getComponent().getClassName());
        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, request.intent).create().get();
        // With an empty ResultPoint array the outline loop is skipped, so the overlay gets a null
        // rect.
        preview.barcodeResult(new BarcodeResult(new Result(code, null, new ResultPoint[0], BarcodeFormat.QR_CODE), null));
        shadowOf(activity).receiveResult(request.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    @Test
    public void qrCodeReachesThePage() {
        start(new Intent());
        ionic.postMessage("QRCodeReader");
        scan("CODE-1");
        assertEquals("javascript:window.appQRCodeReader('CODE-1');", lastUrl());
        // Through the QR scheme, the code replaces the url's @@reader_code@@ marker and
        // appQRCodeReader2 is called. The apostrophe in it's is escaped with a backslash, so the
        // quoted JavaScript string stays closed.
        ionic.postWebBrowser("app.QRCodeReader://?url=https://shop.test/c/@@reader_code@@");
        scan("it's");
        assertEquals("javascript:window.appQRCodeReader2('https://shop.test/c/it\\'s');", lastUrl());
    }

    @Test
    public void bridgeOpensBrowserStoreShareAndImageViewer() {
        start(new Intent());
        ionic.postWebBrowser("browser://?url=https://example.com/a");
        assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
        ionic.postReview();
        assertEquals("https://play.google.com/store/apps/details?id=com.prilaria.chain.vid50028",
                shadowOf(activity).getNextStartedActivity().getDataString());
        ionic.postShare("Sale", "today");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Sale today", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // postImage starts ImageViewerActivity with the address as its URL extra.
        ionic.postImage(ServiceApi.url("/splash.png"));
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(ServiceApi.url("/splash.png"), image.getStringExtra(WebFragment.URL));
        // checkActivities(true) makes intents with no handler fail. The mailto: link is still
        // reported as handled, returning true, so the WebView does not load it.
        shadowOf(app).checkActivities(true); // no app handles mailto:
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:a@example.com"));
    }

    private IntentForResult awaitStartedForResult() {
        // The browser is started only after its CSS is fetched, so the test polls the queue
        // instead of reading it at once.
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void inAppBrowserGetsCssAndItsCloseUrlReachesMainWebView() {
        // WEBVIEW_HEADER 2 is passed on to the browser as IS_BAR_HIDDEN.
        Shared.setInt(app, 2, Shared.WEBVIEW_HEADER);
        start(new Intent());
        ionic.postInWebBrowser("inbrowser://?url=" + ServiceApi.url("/coupon?target=x"), ServiceApi.url("/style.css"));
        IntentForResult request = awaitStartedForResult();
        assertEquals(ServiceApi.url("/coupon?target=x"), request.intent.getStringExtra(WebViewActivity.URL));
        assertTrue(request.intent.getStringExtra(WebViewActivity.CSS).startsWith("body {"));
        assertEquals(2, request.intent.getIntExtra(WebViewActivity.IS_BAR_HIDDEN, 0));

        // The browser page's close call finishes the browser with the close url as its result.
        // receiveResult hands that result to MainActivity, whose fragment then loads it.
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, request.intent).setup().get();
        ((WebViewActivity) shadowOf((WebView) browser.findViewById(R.id.webView)).getJavascriptInterface("ionic"))
                .postInWebBrowserClose("inbrowserclose://?url=" + PWA + "?page=Coupon");
        assertTrue(browser.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(PWA + "?page=Coupon", lastUrl());

        // A CSS address that cannot be fetched still opens the browser, with an empty CSS extra.
        ionic.postInWebBrowser(PWA, ServiceApi.url("/missing.css"));
        assertEquals("", awaitStartedForResult().intent.getStringExtra(WebViewActivity.CSS));
    }

    @Test
    public void analyticsBridgeHandsEventsToAnalytics() {
        start(new Intent());
        // The analytics bridge is registered under its own name, beside "ionic".
        AnalyticsWebInterface analytics = (AnalyticsWebInterface) shadowOf(webView).getJavascriptInterface("AnalyticsWebInterface");
        analytics.logEvent("purchase", "{\"item\":\"tea\",\"count\":2,\"price\":1.5}");
        analytics.setUserProperty("member", "gold");
        // The logged event and user property appear under the FA log tag. count and price show in
        // their bundle forms, 2 and 1.5.
        String log = ShadowLog.getLogsForTag("FA").toString();
        assertTrue(log, log.contains("name=purchase") && log.contains("item=tea") && log.contains("count=2")
                && log.contains("price=1.5") && log.contains("member=gold"));
    }
}
