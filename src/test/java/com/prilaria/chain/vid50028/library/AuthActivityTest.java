/*
 * Exercises AuthActivity, which loads an auth page in a WebView and gets login and auth actions
 * through an "auth" JavaScript interface. setUp stores the PWA URL, the app_auth links pointing at
 * the stub host and "null" header values in Shared. Each test can then start the activity with or
 * without stored credentials and biometrics. One test opens it from MainActivity, logs in,
 * confirms biometrics and waits for it to finish. The other starts with a stored account, finds
 * biometrics unavailable, and sends a wrong password, which leaves the token in place.
 */
package com.prilaria.chain.vid50028.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.prilaria.chain.vid50028.MainActivity;
import com.prilaria.chain.vid50028.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;
import stubhost.ServiceApi;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Shared.setString(app, ServiceApi.url("/pwa"), Shared.PWA_URL);
        JSONObject links = new JSONObject();
        // Each entry is "key path": the part before the space becomes the link key, and the part
        // after it becomes an href on the stub host.
        for (String link : new String[]{"app_auth.html /app_auth", "app_auth.login /api/app_auth/login", "app_auth.account /api/app_auth/account"}) {
            links.put(link.split(" ")[0], new JSONObject().put("href", ServiceApi.url(link.split(" ")[1])));
        }
        Shared.setLinks(app, links);
        // These header keys hold the text "null" so the activity finds no header styling.
        for (String key : new String[]{Shared.HEADER_BACKGROUND_COLOR, Shared.HEADER_COLOR, Shared.HEADER_IMAGE_URL}) {
            Shared.setString(app, "null", key);
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so its WebView has loaded
     * before the test touches it.
     */
    private AuthActivity start() {
        return Robolectric.buildActivity(AuthActivity.class, new Intent(app, AuthActivity.class)).setup().get();
    }

    /**
     * Calls the "auth" JavaScript interface the way the page would, with a login action carrying a
     * fixed account and the given password.
     */
    private static void login(WebView webView, String password) {
        ((AuthActivity) shadowOf(webView).getJavascriptInterface("auth")).postMessage(
                "{\"action\":\"login\",\"parameters\":{\"account\":\"user@example.com\",\"password\":\"" + password + "\"}}");
    }

    /**
     * The toast uses a custom view, so its text is read from that view's text field, not from a
     * plain toast message.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(common.app.library.R.id.text)).getText().toString();
    }

    /**
     * Sets whether the shadowed BiometricManager reports that biometric authentication is
     * possible.
     */
    private void biometrics(boolean enrolled) {
        ShadowBiometricManager manager = Shadow.extract(app.getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(enrolled);
    }

    @Test
    public void opensOverMainScreenAndClosesAfterLoginAndBiometrics() {
        // With IS_APP_AUTH set to 1, MainActivity is expected to launch AuthActivity.
        Shared.setInt(app, 1, Shared.IS_APP_AUTH);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertEquals(AuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Robolectric records the started intent without launching it, so AuthActivity is built
        // here directly.
        AuthActivity auth = start();
        WebView webView = auth.findViewById(R.id.webView);
        // With no stored account, the first page is the app_auth link.
        assertEquals(ServiceApi.url("/app_auth"), shadowOf(webView).getLastLoadedUrl());
        login(webView, "password");
        // Login goes through the stub host, so the test waits until the follow-up dialog appears
        // before checking the results.
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After a successful login the WebView switches to auth.html under the app_auth path, and
        // the account is stored.
        assertEquals(ServiceApi.url("/app_auth/auth.html"), shadowOf(webView).getLastLoadedUrl());
        assertEquals("user@example.com", Shared.getString(app, Shared.APP_AUTH_ACCOUNT));
        assertEquals(auth.getString(R.string.message_success_auth), toastText());

        biometrics(true);
        // Biometrics are enabled before the dialog's positive button is clicked, so the click
        // leads to a biometric prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Host.await(auth::isFinishing);
        // A successful biometric check leads to a GET on the account endpoint, and the activity
        // finishes.
        assertTrue(ServiceApi.requests.contains("GET /api/app_auth/account"));
    }

    @Test
    public void storedCredentialsWithoutBiometricsAndWrongPasswordShowErrors() {
        Shared.setString(app, "user@example.com", Shared.APP_AUTH_ACCOUNT);
        Shared.setString(app, "old-token", Shared.APP_AUTH_TOKEN);
        biometrics(false);
        AuthActivity auth = start();
        WebView webView = auth.findViewById(R.id.webView);
        // A stored account and token take the activity straight to auth.html, and unavailable
        // biometrics show the biometric error dialog.
        assertEquals(ServiceApi.url("/app_auth/auth.html"), shadowOf(webView).getLastLoadedUrl());
        assertEquals(auth.getString(R.string.message_error_biometrics),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The auth action is posted from the page thread, as a JavaScript bridge call would be,
        // and it must raise a new dialog.
        Host.onPageThread(() -> ((AuthActivity) shadowOf(webView).getJavascriptInterface("auth")).postMessage("{\"action\":\"auth\"}"));
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());

        login(webView, "wrong");
        // A wrong password ends in an error toast; the stored token stays "old-token" and the
        // activity stays open.
        Host.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(auth.getString(R.string.message_error_auth), toastText());
        assertEquals("old-token", Shared.getString(app, Shared.APP_AUTH_TOKEN));
        assertFalse(auth.isFinishing());
    }
}
