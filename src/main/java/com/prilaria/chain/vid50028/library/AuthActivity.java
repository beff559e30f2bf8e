/*
 * Runs the app's sign-in screen: a web page whose script talks to the native side through an
 * object registered as "auth". The activity reads the login page, auth page and two API URLs from
 * the stored links. It then opens the auth page with a biometric prompt when an account and token
 * are already stored, or the login page otherwise. A login message posts the credentials; on
 * success the token is saved and the user chooses whether to go on with biometrics. A passed
 * biometric check sends the stored account and token to the token API, and a "000" status from it
 * finishes the screen.
 */
package com.prilaria.chain.vid50028.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaria.chain.vid50028.R;
import com.prilaria.chain.vid50028.WebViewActivity;

import common.app.library.JSON;
import common.app.library.Validation;
import common.app.library.Version;
import common.app.library.ui.ToastEx;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class plays two roles: the activity Android creates through the no-argument constructor, and
 * a bridge instance built in onCreate that holds that activity as its context and acts on it.
 */
public class AuthActivity extends WebViewActivity {

    /**
     * Context used for preferences, strings and dialogs; in the activity it is the activity
     * itself, in the bridge it is the hosting activity passed to the constructor.
     */
    private Context mContext;
    /**
     * Activity that finish() is called on and that the biometric prompt attaches to.
     */
    private Activity mActivity;
    /**
     * All four URLs start empty and are filled by getLink from the stored links.
     */
    private String mUrlLogin = "";
    private String mUrlAuth = "";
    private String mUrlApiLogin = "";
    private String mUrlApiToken = "";

    /**
     * Used when Android creates the activity; the fields are then set up in onCreate.
     */
    public AuthActivity() {

    }

    /**
     * Builds the bridge object for page script: it shares the hosting activity's WebView and reads
     * its own copy of the URLs, so its messages act on that activity.
     */
    public AuthActivity(AppCompatActivity context, WebView webView) {
        this.mContext = context;
        this.mActivity = context;
        this.mWebView = webView;
        getLink();
    }

    /**
     * リンクURLを取得します。
     */
    private void getLink() {
        // getLinks returns null when no links are stored or they fail to parse; what the JSON
        // helpers then return is up to them.
        JSONObject links = Shared.getLinks(mContext);
        mUrlLogin =
                JSON.getString(JSON.getObject(links, "app_auth.html"), "href");
        // The auth page sits under the login page's href, which is followed by "/auth.html".
        mUrlAuth = mUrlLogin + "/auth.html";
        mUrlApiLogin =
                JSON.getString(JSON.getObject(links, "app_auth.login"), "href");
        mUrlApiToken =
                JSON.getString(JSON.getObject(links, "app_auth.account"), "href");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Context and activity are set before getLink, which reads the stored links through
        // mContext.
        mContext = this;
        mActivity = this;
        getLink();
        // mIntent is assigned before super.onCreate, so it is already set while the parent's
        // onCreate runs.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("CSS", "");
        intent.putExtra("IS_CLOSE_BUTTON_HIDDEN", true);
        this.mIntent = intent;
        super.onCreate(savedInstanceState);
        // Zoom is turned off in all three settings, so neither pinch nor on-screen controls scale
        // the page.
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDisplayZoomControls(false);
        // Page script reaches this as window.auth; a new instance is registered rather than this
        // one, and it acts on this activity through the fields given to its constructor.
        mWebView.addJavascriptInterface(new AuthActivity(this, mWebView), "auth");
        // Both the stored account and token must be non-empty to skip the login page; getString
        // yields "" for missing keys, so a first run or cleared values lead to the login page.
        if (Validation.isEmpty(Shared.getString(mContext, Shared.APP_AUTH_ACCOUNT)) == false &&
                Validation.isEmpty(Shared.getString(mContext, Shared.APP_AUTH_TOKEN)) == false) {
            mWebView.loadUrl(mUrlAuth);
            biometrics();
        } else {
            mWebView.loadUrl(mUrlLogin);
        }
    }

    /**
     * Called by page script on a background thread with JSON such as
     * {"action":"login","parameters":{"account":…,"password":…}} or {"action":"auth"}. Other
     * actions are ignored, and malformed JSON or a missing key throws JSONException, which is
     * caught so the call does nothing.
     */
    @Override
    @JavascriptInterface
    public void postMessage(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String action = jsonObject.getString("action");
            if (action.equals("login")) {
                JSONObject jsonObjectParameter = jsonObject.getJSONObject("parameters");
                String account = jsonObjectParameter.getString("account");
                String password = jsonObjectParameter.getString("password");
                login(account, password);
            } else if (action.equals("auth")) {
                biometrics();
            }
        } catch (JSONException e) {

        }
    }

    /**
     * ログインします。
     *
     * @param account  アカウント
     * @param password パスワード
     */
    private void login(String account, String password) {
        // The work is posted to the main looper because it creates a WebView, loads pages and
        // shows dialogs, which need the UI thread, while this method is reached from the bridge
        // thread.
        new android.os.Handler(Looper.getMainLooper()).post(() -> {
            String url = mUrlApiLogin;

            Map<String, String> headers = new HashMap<>();

            // Besides device details and credentials, CustomRequest adds a "_" entry to this map;
            // for POST, Volley sends the map as the form body.
            Map<String, String> params = new HashMap<>();
            params.put("uid", Shared.getUid(mContext));
            params.put("user_agent", new WebView(mContext).getSettings().getUserAgentString());
            params.put("os_type", "Android");
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("app_type", "APP");
            params.put("app_version", Version.getVersionName(mContext));
            params.put("account", account);
            params.put("password", password);

            Request<JSONObject> request = new CustomRequest(mContext
                    , Request.Method.POST
                    , url
                    , headers
                    , params
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String statusCode = response.getString("statusCode");
                        // "000" is the only status taken as success; any other status shows the
                        // generic error toast.
                        if (statusCode.equals("000")) {
                            // The auth page is loaded before the token is read, so if "token" is
                            // missing the page still changes and the catch below shows the error
                            // toast.
                            mWebView.loadUrl(mUrlAuth);
                            String token = response.getString("token");
                            // An empty token leaves any previously stored account and token
                            // unchanged.
                            if (!token.isEmpty()) {
                                Shared.setString(mContext, account, Shared.APP_AUTH_ACCOUNT);
                                Shared.setString(mContext, token, Shared.APP_AUTH_TOKEN);
                            }
                            ToastEx.show(mContext, mContext.getString(R.string.message_success_auth), false);

                            // Yes starts the biometric prompt. No removes the stored account and
                            // token (a null value deletes the key) and closes the screen, so the
                            // next start shows the login page again.
                            new AlertDialog.Builder(mContext).setMessage(R.string.message_biometrics_confirm)
                                    .setPositiveButton(R.string.message_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            biometrics();
                                        }
                                    }).setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Shared.setString(mContext, null, Shared.APP_AUTH_ACCOUNT);
                                    Shared.setString(mContext, null, Shared.APP_AUTH_TOKEN);
                                    mActivity.finish();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        } else {
                            ToastEx.show(mContext, mContext.getString(R.string.message_error_auth), true);
                        }
                    } catch (JSONException e) {
                        ToastEx.show(mContext, mContext.getString(R.string.message_error_auth), true);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastEx.show(mContext, mContext.getString(R.string.message_error_auth), true);
                }
            });

            // 30 second timeout, with Volley's default retry count and backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));

            Util.addToOwnQueue(mContext, request);
        });
    }

    /**
     * 認証します。
     */
    private void auth() {
        // Posted to the main looper for the same reason as login, since this runs from a biometric
        // callback.
        new android.os.Handler(Looper.getMainLooper()).post(() -> {
            String url = mUrlApiToken;

            Map<String, String> headers = new HashMap<>();
            // The stored account and token go in the Account and Authorization headers; each is ""
            // when not stored.
            headers.put("Account", Shared.getString(mContext, Shared.APP_AUTH_ACCOUNT));
            headers.put("Authorization", Shared.getString(mContext, Shared.APP_AUTH_TOKEN));

            Map<String, String> params = new HashMap<>();
            params.put("uid", Shared.getUid(mContext));
            params.put("user_agent", new WebView(mContext).getSettings().getUserAgentString());
            params.put("os_type", "Android");
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("app_type", "APP");
            params.put("app_version", Version.getVersionName(mContext));

            Request<JSONObject> request = new CustomRequest(mContext
                    , Request.Method.GET
                    , url
                    , headers
                    , params
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String statusCode = response.getString("statusCode");
                        // On "000" the screen closes. Otherwise the server's message is shown, or
                        // the generic error when it is empty; a response without "message" throws
                        // and also ends in the generic toast.
                        if (statusCode.equals("000")) {
                            mActivity.finish();
                        } else {
                            String message = response.getString("message");
                            message = Validation.isEmpty(message) ? mContext.getString(R.string.message_error_auth) : message;
                            ToastEx.show(mContext, message, true);
                        }
                    } catch (JSONException e) {
                        ToastEx.show(mContext, mContext.getString(R.string.message_error_auth), true);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastEx.show(mContext, mContext.getString(R.string.message_error_auth), true);
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));

            Util.addToOwnQueue(mContext, request);
        });
    }

    /**
     * Callbacks run on the main executor. Errors, including cancelling with the negative button,
     * show the system's error text; a rejected attempt shows the generic error while the prompt
     * stays up; success calls auth().
     */
    private BiometricPrompt createBiometricPrompt() {
        Executor executor = ContextCompat.getMainExecutor(mContext);

        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                ToastEx.show(mContext, errString.toString(), true);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                auth();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                ToastEx.show(mContext, mContext.getString(R.string.message_error_auth), true);
            }
        };

        // mActivity must be an AppCompatActivity here, as it is in the bridge built from the
        // hosting activity.
        return new BiometricPrompt(((AppCompatActivity) mActivity), executor, callback);
    }

    /**
     * PromptInfo.Builder requires a negative button text when device credentials are not allowed,
     * and build() throws without it.
     */
    private BiometricPrompt.PromptInfo createPromptInfo() {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(mContext.getString(R.string.message_biometrics_please))
                .setNegativeButtonText(mContext.getString(R.string.message_cancel))
                .build();
    }

    /**
     * 指紋認証しています。
     */
    private void biometrics() {
        // Either class of biometric, strong or weak, is accepted.
        int authenticationType = BiometricManager.Authenticators.BIOMETRIC_STRONG |
                BiometricManager.Authenticators.BIOMETRIC_WEAK;

        // canAuthenticate reports whether hardware exists and a biometric is enrolled before any
        // prompt is shown.
        int result = BiometricManager.from(mContext).canAuthenticate(authenticationType);
        switch (result) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                // The prompt is created and shown on the main looper, since this method is also
                // reached from the bridge thread.
                new android.os.Handler(Looper.getMainLooper()).post(() -> {
                    BiometricPrompt biometricPrompt = createBiometricPrompt();
                    BiometricPrompt.PromptInfo promptInfo = createPromptInfo();
                    biometricPrompt.authenticate(promptInfo);
                });
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                // 指紋認証非対応・未登録
                setting();
                break;
            default:
                // ハンドリングできていないが該当した場合、設定へ誘導
                setting();
                break;
        }
    }

    /**
     * 設定画面へ遷移します。
     */
    private void setting() {
        // The bridge's "auth" arrives off the UI thread: the dialog is built on the main looper.
        new android.os.Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(mContext).setMessage(R.string.message_error_biometrics)
                .setPositiveButton(R.string.message_setting, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens the root system settings screen in a new task; the dialog sets
                        // only this one button.
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }).show());
    }

    /**
     * Back does nothing, so the screen is left through finish(), as after a successful auth or
     * declining biometrics.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so the exit slides out downward instead of using the
        // default transition.
        overridePendingTransition(R.animator.no_animation, R.animator.slide_out_bottom);
    }
}
