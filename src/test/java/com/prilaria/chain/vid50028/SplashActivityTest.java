/*
 * Robolectric tests of SplashActivity start-up against the ServiceApi host. They cover the
 * permission request, the order of API calls, what ends up in Shared, and which screen or alert
 * follows. Static fields on ServiceApi shape each answer (service status, HTTP status code, flags,
 * a missing splash image), and its requests list records the calls in order. startUp advances the
 * looper until MainActivity is started and the user_update PATCH has arrived, so later checks see
 * the finished state.
 */
package com.prilaria.chain.vid50028;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prilaria.chain.vid50028.library.LocalStorage;
import com.prilaria.chain.vid50028.library.Shared;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.Host;
import stubhost.ServiceApi;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts the host. Tests that stop it with ServiceApi.stop start it again
        // themselves when they need it.
        Host.start();
    }

    private SplashActivity launch(Intent intent) {
        // Granting permissions first lets start-up go on without a permission answer.
        // noNetworkOnResumeShowsNetworkAlert deliberately skips this.
        shadowOf(app).grantPermissions(CAMERA, ACCESS_FINE_LOCATION, POST_NOTIFICATIONS);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Runs the splash delay until MainActivity is started and the push registration is answered. */
    private Intent startUp(SplashActivity splash) {
        // Each poll moves the main looper 100 ms so the splash delay can elapse. The request list
        // is copied before toString, so a snapshot is searched.
        Host.await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null
                    && List.copyOf(ServiceApi.requests).toString().contains("PATCH /api/user_update/");
        });
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The splash closes itself once it hands over.
        assertTrue(splash.isFinishing());
        return main;
    }

    private String latestAlertMessage() {
        // The alert follows the host's answer, so this polls rather than reading at once.
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void onCreateAddsLicencesShortcut() {
        // setup() alone, without granted permissions, is enough to add the shortcut.
        Robolectric.buildActivity(SplashActivity.class).setup();

        // The first dynamic shortcut opens the licence list, with the shortcut name as its title
        // extra.
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
        assertEquals(OssLicensesMenuActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        assertEquals(app.getString(R.string.licenses_shortcut_name), shortcut.getIntent().getStringExtra("title"));
    }

    @Test
    public void startUpAsksPermissionsAndGoesOnWhenDenied() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // All three permissions are requested in one call, and no API request goes out before the
        // answer.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA, ACCESS_FINE_LOCATION, POST_NOTIFICATIONS}, request.requestedPermissions);
        assertTrue(ServiceApi.requests.isEmpty());
        // Drops the screen the permission request itself started, so startUp finds MainActivity
        // next.
        shadowOf(splash).getNextStartedActivity(); // the permission dialog's

        // Denying all three still lets start-up finish.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED});

        startUp(splash);
    }

    @Test
    public void startUpCreatesUserStoresAnswersAndOpensMain() throws Exception {
        // The host answers with is_app_auth 1 and webview header 1, and both are stored as ints.
        ServiceApi.isAppAuth = 1;
        ServiceApi.webviewHeader = 1;
        startUp(launch(null));

        String uid = Shared.getString(app, Shared.UID);
        Map<String, String> user = ServiceApi.users.get(uid);
        // A first start calls, in order: the service check, application settings, the splash image
        // and the top menu, then user create, authenticate, and the update sent to the new user's
        // id.
        assertEquals(List.of("GET /api", "GET /api/application", "GET /splash.png", "GET /api/app_top_menu",
                "POST /api/user_create", "POST /api/user_authenticate", "PATCH /api/user_update/" + user.get("id")),
                ServiceApi.requests);
        // The new uid is also written to LocalStorage.
        assertEquals(uid, new LocalStorage().input(app));
        assertEquals(user.get("token"), Shared.getString(app, Shared.TOKEN));
        assertEquals(uid, new JSONObject(Shared.getString(app, Shared.USER_AUTHENTICATE)).getJSONObject("data").getString("uid"));
        assertEquals(ServiceApi.url("/pwa"), Shared.getString(app, Shared.PWA_URL));
        // Links are stored with their ##user_id## marker intact. The PATCH above shows the id
        // filled in at call time.
        assertEquals(ServiceApi.url("/api/user_update/##user_id##"), Shared.getLinks(app).getJSONObject("user_update").getString("href"));
        assertEquals(1, (int) Shared.getInt(app, Shared.IS_APP_AUTH));
        assertEquals(1, (int) Shared.getInt(app, Shared.WEBVIEW_HEADER));
        assertEquals(ServiceApi.url("/splash.png"), Shared.getString(app, Shared.HEADER_IMAGE_URL));
        assertEquals("#FFFFFF", Shared.getString(app, Shared.HEADER_COLOR));
        assertEquals("#3F51B5", Shared.getString(app, Shared.HEADER_BACKGROUND_COLOR));
        assertEquals("#F5F5F5", Shared.getString(app, Shared.FOOTER_BACKGROUND_COLOR));
        // the answer has no is_color_gray: header 1, footer 0
        assertEquals(1, (int) Shared.getInt(app, Shared.HEADER_IS_COLOR_GRAY));
        assertEquals(0, (int) Shared.getInt(app, Shared.FOOTER_IS_COLOR_GRAY));
    }

    @Test
    public void startUpWithStoredUidAuthenticatesAndForwardsUrl() {
        // The first run creates the user and stores its uid. The log is cleared so that only the
        // second run's calls are checked.
        startUp(launch(null));
        String uid = Shared.getUid(app);
        ServiceApi.requests.clear();

        // A URL extra given to the splash is forwarded to MainActivity under MainActivity.URL.
        Intent intent = new Intent(app, SplashActivity.class).putExtra(SplashActivity.URL, ServiceApi.url("/coupon?target=1"));
        Intent main = startUp(launch(intent));

        assertEquals(ServiceApi.url("/coupon?target=1"), main.getStringExtra(MainActivity.URL));
        // With a stored uid, only authenticate is called and no second user is made.
        assertTrue(ServiceApi.requests.contains("POST /api/user_authenticate"));
        assertFalse(ServiceApi.requests.contains("POST /api/user_create"));
        assertEquals(uid, Shared.getUid(app));
        assertEquals(1, ServiceApi.users.size());
    }

    @Test
    public void lockedServiceShowsLockMessageAndOkCloses() {
        // Service status 0 stops start-up after the first call with the lock message, and OK
        // finishes the splash.
        ServiceApi.status = 0;
        SplashActivity splash = launch(null);

        assertEquals(app.getString(R.string.message_status_lock), latestAlertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(List.of("GET /api"), ServiceApi.requests);
    }

    @Test
    public void failedStartOpensMemberPageWhenStoredElseNetworkAlert() {
        // With the host down and a stored start URL, MainActivity opens on that URL with
        // ?page=MemberSafePage appended.
        ServiceApi.stop();
        Shared.setString(app, ServiceApi.url("/pwa"), Shared.PWA_URL);
        SplashActivity splash = launch(null);
        Host.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(ServiceApi.url("/pwa") + "?page=MemberSafePage",
                shadowOf(splash).getNextStartedActivity().getStringExtra(MainActivity.URL));

        // Without a stored start URL, the network alert shows instead and nothing is started.
        Shared.setString(app, null, Shared.PWA_URL);
        SplashActivity second = launch(null);
        assertEquals(app.getString(R.string.message_error_network), latestAlertMessage());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void failedAnswerOrSplashImageAlertsUnlessSplashClosed() {
        // The splash is finished right after create while the host is down. After one second of
        // real time for the error to come back, no alert may have appeared.
        ServiceApi.stop();
        shadowOf(app).grantPermissions(CAMERA, ACCESS_FINE_LOCATION, POST_NOTIFICATIONS);
        // closed before the request's error comes back
        Robolectric.buildActivity(SplashActivity.class).create().get().finish();
        long end = System.currentTimeMillis() + 1000;
        Host.await(() -> System.currentTimeMillis() > end);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Host.start();
        // A 500 answer ends in the network alert. Then, with statusCode back to "000", a missing
        // splash image does the same. reset clears the earlier alert so the new one is read.
        ServiceApi.statusCode = "500";
        launch(null);
        assertEquals(app.getString(R.string.message_error_network), latestAlertMessage());

        ServiceApi.statusCode = "000";
        ServiceApi.splashImageMissing = true;
        ShadowAlertDialog.reset();
        launch(null);
        assertEquals(app.getString(R.string.message_error_network), latestAlertMessage());
    }

    @Test
    public void noNetworkOnResumeShowsNetworkAlert() {
        // With no active network, the network alert appears during setup.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // permissions not granted: start-up waits for the answer, only onResume checks
        Robolectric.buildActivity(SplashActivity.class).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.message_error_network), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void unknownStoredUidGetsNewUser() {
        // A uid the host does not know is answered by creating a new user, which replaces the
        // stored uid. subList(4, 6) skips the four settings calls seen in the first-run order.
        Shared.setUid(app, "unknown-uid");
        startUp(launch(null));

        String uid = Shared.getUid(app);
        assertNotEquals("unknown-uid", uid);
        assertTrue(ServiceApi.users.containsKey(uid));
        assertEquals(List.of("POST /api/user_authenticate", "POST /api/user_create"), ServiceApi.requests.subList(4, 6));
    }

    @Test
    public void firstLocationFixIsStored() {
        SplashActivity splash = launch(null);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Of two fixes in turn, only the first is stored, as the text of each double, for example
        // 139.25.
        shadowOf(locationManager).simulateLocation(location(35.5, 139.25));
        shadowOf(getMainLooper()).idle();
        shadowOf(locationManager).simulateLocation(location(34.5, 135.5));
        shadowOf(getMainLooper()).idle();

        assertEquals("35.5", Shared.getString(app, Shared.LATITUDE));
        assertEquals("139.25", Shared.getString(app, Shared.LONGITUDE));
        // startUp still completes after the fixes.
        startUp(splash);
    }

    /**
     * Builds a GPS fix with only latitude and longitude set.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void pushRegistrationSendsFcmTokenWithBearerToUserUpdate() {
        startUp(launch(null));

        // user_update keeps fcm_token only when the bearer is that user's token
        Map<String, String> user = ServiceApi.users.get(Shared.getUid(app));
        // The token FirebaseMessaging gives in this run is the one the PATCH stored on the user.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), user.get("fcm_token"));
        assertEquals(user.get("token"), Shared.getString(app, Shared.TOKEN));
    }
}
