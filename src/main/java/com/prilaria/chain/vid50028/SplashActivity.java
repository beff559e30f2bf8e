/*
 * Runs the start-up sequence that ends in MainActivity. It first asks for camera and fine-location
 * permission, plus notification permission on API 33 and up. It then chains server calls, each
 * started from the previous one's success callback: launching() fetches the entry settings,
 * application() the splash settings and image, app_top_menu() the header and footer colours, and
 * user_auth() the user token. Every step stores its results through Shared, and later steps read
 * them back; for example, the _links object supplies each next URL. Once a token is stored,
 * splash() starts push-token registration and opens MainActivity after three seconds, while a
 * non-success statusCode or a network error at a step ends in showAlert().
 */
package com.prilaria.chain.vid50028;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.HapticFeedbackConstants;
import android.view.Window;
import android.webkit.WebStorage;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prilaria.chain.vid50028.library.CustomRequest;
import com.prilaria.chain.vid50028.library.NetworkUtil;
import com.prilaria.chain.vid50028.library.Shared;
import com.prilaria.chain.vid50028.library.Util;

import common.app.library.Device;
import common.app.library.JSON;
import common.app.library.Validation;
import common.app.library.Version;
import common.app.library.ui.ProgressDialogEx;
import common.app.library.ui.ScaleNetworkImageView;

import fr.quentinklein.slt.LocationTracker;
import fr.quentinklein.slt.TrackerSettings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";

    private Context mContext;
    /**
     * Created and shown in onCreate and dismissed only in onDestroy, so no step of the chain hides
     * it while the activity lives.
     */
    private ProgressDialogEx mProgressDialogEx;

    /**
     * Upper width bound handed to mImageView.setMaxWidth in application().
     */
    private int mMaxWidth = 1242;
    private ScaleNetworkImageView mImageView;
    /**
     * Created anew in each onResume when a location permission is held and stopped in onPause; it
     * stays null while no location permission is held.
     */
    private LocationTracker mTracker;

    /**
     * Request code passed to requestPermissions in start() and matched in
     * onRequestPermissionsResult; results with any other code are ignored there.
     */
    private static int PERMISSIONS_REQUEST = 0x1;

    /**
     * Intent extra key, read from the incoming intent by splashHandler and written on the intents
     * that open MainActivity.
     */
    public final static String URL = "URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // mContext is the application context, not the activity: dialogs are built on
        // SplashActivity.this, while storage, requests and location use mContext.
        this.mContext = getApplicationContext();

        this.mProgressDialogEx = new ProgressDialogEx(SplashActivity.this);
        this.mProgressDialogEx.show();

        /**
         * ショートカットを追加
         */
        ShortcutManager shortcutManager = (ShortcutManager) this.mContext.getSystemService(Context.SHORTCUT_SERVICE);

        // The shortcut opens the open-source licences screen directly, and the title extra reuses
        // the shortcut label string.
        Intent intentShortcut1 = new Intent(Intent.ACTION_VIEW, null, this, OssLicensesMenuActivity.class);
        intentShortcut1.putExtra("title", this.getString(R.string.licenses_shortcut_name));

        ShortcutInfo shortcutInfo1 = new ShortcutInfo.Builder(this.mContext, "OssLicensesMenuActivity")
            .setShortLabel(this.getString(R.string.licenses_shortcut_name))
            .setIcon(Icon.createWithResource(this.mContext, android.R.drawable.ic_menu_info_details))
            .setIntent(intentShortcut1)
            .build();

        // The shortcut id is fixed, so adding it again on each launch updates the existing dynamic
        // shortcut with that id instead of adding a second one.
        shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo1));

        start();
    }

    /**
     * Entry into the server chain. It calls launching() at once when every needed permission is
     * already granted; otherwise it asks for all of them and lets onRequestPermissionsResult
     * continue.
     */
    private void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 (TIRAMISU) added the POST_NOTIFICATIONS runtime permission, so it is only
            // checked and requested on those versions.
            if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                launching();
            } else {
                // All permissions are asked for in one call, which yields a single callback, so
                // launching() runs once however many are granted.
                this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS}, PERMISSIONS_REQUEST);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                launching();
            } else {
                this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST);
            }
        }
    }

    /**
     * Denial does not stop start-up. grantResults[0] is the camera result, the first entry of the
     * array passed in start(), and neither branch acts on it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (SplashActivity.PERMISSIONS_REQUEST == requestCode) {
            // カメラのパーミッション付与を要求された場合
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // カメラのパーミッションが有効になった
            } else {
                // カメラのパーミッションが無効になった
            }

            this.launching();
        }
    }

    /**
     * Runs after onCreate and on every return to the foreground, including after the permission
     * dialog closes, so the tracker and the connectivity check repeat each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Coarse location is enough to start tracking, although start() only requests fine
        // location.
        if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Uses the GPS, network and passive providers with a 1000 ms update interval.
            TrackerSettings mTrackerSettings = new TrackerSettings()
                    .setUseGPS(true)
                    .setUseNetwork(true)
                    .setUsePassive(true)
                    .setTimeBetweenUpdates(1000);

            mTracker = new LocationTracker(this.mContext, mTrackerSettings) {
                @Override
                public void onLocationFound(final Location location) {
                    // Coordinates are stored as text under latitude and longitude, so 35.5 is
                    // saved as "35.5"; stopListening then ends tracking after this first fix.
                    Shared.setString(SplashActivity.this.mContext, String.valueOf(location.getLatitude()), "latitude");
                    Shared.setString(SplashActivity.this.mContext, String.valueOf(location.getLongitude()), "longitude");

                    stopListening();
                }

                // A timeout leaves any coordinates stored earlier unchanged.
                @Override
                public void onTimeout() {

                }
            };
            mTracker.startListening();
        }

        // 0: not connected
        if (NetworkUtil.getConnectivityStatus(this.mContext) == 0) {
            // Offline on resume: the dialog cannot be cancelled, and its only button finishes the
            // activity; a launching() request may still be pending beside it.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.message_error_network)
                    .setPositiveButton(R.string.message_ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
            getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // onResume starts a new tracker
        if (mTracker != null) {
            mTracker.stopListening();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProgressDialogEx.dismiss();
    }

    /**
     * First server call, to the fixed tp_api_url resource. When data.status is 1 it stores
     * pwa_url, the _links object and option.is_app_auth, then moves on to application().
     */
    private void launching() {

        String url = this.getString(R.string.tp_api_url);
        Map headers = new HashMap();
        Map params  = new HashMap();
        Request<JSONObject> request = new CustomRequest(this.mContext, Request.Method.GET, url, headers, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only statusCode "000" continues. Any other code shows the network alert.
                    if (response.getString("statusCode").equals("000")) {
                        if (response.getJSONObject("data").getInt("status") == 1){
                            // The _links saved here supply every later URL: application,
                            // app_top_menu, user_authenticate, user_create and user_update.
                            Shared.setString(SplashActivity.this.mContext, response.getJSONObject("data").getString("pwa_url"), "pwa_url");
                            Shared.setLinks(SplashActivity.this.mContext, response.getJSONObject("data").getJSONObject("_links"));
                            Shared.setInt(SplashActivity.this.mContext, response.getJSONObject("data").getJSONObject("option").getInt("is_app_auth"), "is_app_auth");

                            SplashActivity.this.application();

                        } else {

                            // Any data.status other than 1 shows the lock message instead of the
                            // network alert; its OK button finishes the activity.
                            new AlertDialog.Builder(SplashActivity.this)
                                    .setCancelable(false)
                                    .setMessage(R.string.message_status_lock)
                                    .setPositiveButton(R.string.message_ok, new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                        }
                    } else {
                        SplashActivity.this.showAlert();
                    }

                } catch (JSONException e) {
                    // A missing or mistyped field ends the chain here. The exception is only
                    // printed, so no alert and no next step follow, and the progress dialog stays
                    // up.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // 0: not connected
                if (NetworkUtil.getConnectivityStatus(SplashActivity.this.mContext) == 0) {
                    SplashActivity.this.showAlert();
                    return;
                }

                // Online but the request failed: this falls back to the pwa_url stored by an
                // earlier successful launch, if there is one, and skips the rest of the chain
                // (splash image, token and push registration).
                if (!Validation.isEmpty(Shared.getString(SplashActivity.this.mContext, "pwa_url"))) {
                    // For a stored value P, MainActivity receives P?page=MemberSafePage.
                    String url = Shared.getString(SplashActivity.this.mContext, "pwa_url") + "?page=MemberSafePage";

                    Intent intent = new Intent(SplashActivity.this.mContext, MainActivity.class);
                    intent.putExtra(SplashActivity.URL, url);
                    startActivity(intent);
                    SplashActivity.this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    finish();
                } else {
                    SplashActivity.this.showAlert();
                }
            }
        });

        // 30 s timeout with one retry. The multiplier 1.0 adds the current timeout to itself on
        // retry, so the retry waits up to 60 s, about 90 s in all before the error listener runs.
        // Every request in this class uses the same policy.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(30000, 1, 1.0f);
        request.setRetryPolicy(policy);

        Util.addToOwnQueue(this.mContext, request);

    }

    /**
     * Obtains the user token. When a uid is stored (not the empty string) it posts to the
     * user_authenticate link, otherwise to user_create. Both success paths store TOKEN, the whole
     * response as user_authenticate and the returned data.uid, then call splash().
     */
    private void user_auth() {
        JSONObject links = Shared.getLinks(this.mContext);

        if (!Shared.getUid(this.mContext).equals("")) {

            String url  = JSON.getString(JSON.getObject(links, "user_authenticate"), "href");
            Map headers = new HashMap();
            Map params  = new HashMap();

            params.put("uid", Shared.getUid(this.mContext));
            // A WebView is built here only to read its default user agent string.
            params.put("user_agent", new WebView(this.getApplicationContext()).getSettings().getUserAgentString());
            params.put("os_type", "Android");
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("app_type", "APP");
            params.put("app_version", Version.getVersionName(this.mContext));
            params.put("device_unique_id", Device.getUniqueID());

            Request<JSONObject> request = new CustomRequest(this.mContext, Request.Method.POST, url, headers, params
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getString("statusCode").equals("000")) {
                            String token  = response.getString("token");

                            Shared.setString(SplashActivity.this.mContext, token, "TOKEN");
                            Shared.setString(SplashActivity.this.mContext, response.toString(), "user_authenticate");
                            // The uid returned by the server overwrites the one that was sent.
                            Shared.setUid(SplashActivity.this.mContext, response.getJSONObject("data").getString("uid"));

                            SplashActivity.this.splash();
                        } else {
                            SplashActivity.this.showAlert();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A 404 on authenticate clears all WebView storage and the stored uid, then
                    // calls user_auth() again, which creates a new user.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                        WebStorage webStorage = WebStorage.getInstance();
                        webStorage.deleteAllData();
                        Shared.removeUid(SplashActivity.this.mContext);

                        SplashActivity.this.user_auth();

                    } else {
                        error.printStackTrace();

                        SplashActivity.this.showAlert();
                    }
                }
            });

            DefaultRetryPolicy policy = new DefaultRetryPolicy(30000, 1, 1.0f);
            request.setRetryPolicy(policy);

            Util.addToOwnQueue(this.mContext, request);
        } else {

            // Same device fields as the authenticate call but without a uid; the success handler
            // stores the uid the server returns in data.uid.
            String url  = JSON.getString(JSON.getObject(links, "user_create"), "href");
            Map headers = new HashMap();
            Map params  = new HashMap();

            params.put("user_agent", new WebView(this.getApplicationContext()).getSettings().getUserAgentString());
            params.put("os_type", "Android");
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("app_type", "APP");
            params.put("app_version", Version.getVersionName(this.mContext));
            params.put("device_unique_id", Device.getUniqueID());

            Request<JSONObject> request = new CustomRequest(this.mContext, Request.Method.POST, url, headers, params
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getString("statusCode").equals("000")) {
                            String token  = response.getString("token");

                            Shared.setString(SplashActivity.this.mContext, token, "TOKEN");
                            Shared.setString(SplashActivity.this.mContext, response.toString(), "user_authenticate");
                            Shared.setUid(SplashActivity.this.mContext, response.getJSONObject("data").getString("uid"));

                            SplashActivity.this.splash();
                        } else {
                            SplashActivity.this.showAlert();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();

                    SplashActivity.this.showAlert();
                }
            });

            DefaultRetryPolicy policy = new DefaultRetryPolicy(30000, 1, 1.0f);
            request.setRetryPolicy(policy);

            Util.addToOwnQueue(this.mContext, request);
        }

    }

    /**
     * Reads the splash settings from the application link, stores webview_header, switches to the
     * splash layout and starts loading the splash image. A non-000 statusCode or a request error
     * shows the network alert instead.
     */
    private void application() {
        String url = JSON.getString(JSON.getObject(Shared.getLinks(this.mContext), "application"), "href");
        Map headers = new HashMap();
        Map params  = new HashMap();
        Request<JSONObject> request = new CustomRequest(this.mContext, Request.Method.GET, url, headers, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("statusCode").equals("000")) {

                        Shared.setInt(SplashActivity.this.mContext, response.getJSONObject("data").getInt("webview_header"), "webview_header");

                        // The content view is only set here, so until this response arrives the
                        // activity shows only the progress dialog.
                        setContentView(R.layout.activity_splash);
                        mImageView = findViewById(R.id.imageView);

                        final String splash_background_color = response.getJSONObject("data").getString("splash_background_color");
                        String url = response.getJSONObject("data").getString("splash_image_url");

                        // org.json returns a JSON null through getString as the text "null", so a
                        // null splash_image_url falls back to android_icon_image_url.
                        if (url.equals("null")) {
                            url = response.getJSONObject("data").getString("android_icon_image_url");
                        }

                        // This image queue is created here for each call, not taken from Util.
                        RequestQueue queue = Volley.newRequestQueue(SplashActivity.this.mContext);

                        ImageLoader imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                            // LruCache without a sizeOf override counts entries, so it holds up to
                            // 10 bitmaps. It is new on every call, so the first lookup always
                            // misses and the bitmap comes from the network, reaching putBitmap.
                            private final LruCache<String, Bitmap>
                                    mCache = new LruCache<String, Bitmap>(10);
                            // The next step is driven from the image cache: putBitmap runs once a
                            // bitmap has been loaded, and app_top_menu() is called from there. If
                            // the image fails to load, the network alert is shown.
                            public void putBitmap(String url, Bitmap bitmap) {
                                mCache.put(url, bitmap);

                                // parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                                // IllegalArgumentException for other text.
                                mImageView.setBackgroundColor(Color.parseColor(splash_background_color));

                                // Because the next step starts here, a slow splash image also
                                // delays authentication.
                                app_top_menu();
                            }
                            public Bitmap getBitmap(String url) {
                                return mCache.get(url);
                            }
                        }) {
                            @Override
                            protected void onGetImageError(String cacheKey, VolleyError error) {
                                super.onGetImageError(cacheKey, error);
                                SplashActivity.this.showAlert();
                            }
                        };

                        mImageView.setImageUrl(url, imageLoader);
                        mImageView.setMaxWidth(mMaxWidth);

                        DisplayMetrics dm = new DisplayMetrics();
                        SplashActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

                        mImageView.setScale(dm);
                    } else {
                        SplashActivity.this.showAlert();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                SplashActivity.this.showAlert();
            }
        });

        DefaultRetryPolicy policy = new DefaultRetryPolicy(30000, 1, 1.0f);
        request.setRetryPolicy(policy);

        Util.addToOwnQueue(this.mContext, request);
    }

    /**
     * Stores the header and footer look (image, colours, gray flags) for later screens, then calls
     * user_auth(). A non-000 statusCode or a request error shows the network alert instead.
     */
    private void app_top_menu() {

        JSONObject links = Shared.getLinks(this.mContext);
        String url = JSON.getString(JSON.getObject(links, "app_top_menu"), "href");
        Map headers = new HashMap();
        Map params  = new HashMap();

        Request<JSONObject> request = new CustomRequest(this.mContext, Request.Method.GET, url, headers, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("statusCode").equals("000")) {
                        Shared.setString(SplashActivity.this.mContext, response.getJSONObject("data").getJSONObject("header").getString("image"), "header_image_url");
                        Shared.setString(SplashActivity.this.mContext, response.getJSONObject("data").getJSONObject("header").getString("color"), "header_color");
                        Shared.setString(SplashActivity.this.mContext, response.getJSONObject("data").getJSONObject("header").getString("background_color"), "header_background_color");
                        Shared.setString(SplashActivity.this.mContext, response.getJSONObject("data").getJSONObject("footer").getString("background_color"), "footer_background_color");

                        // Missing gray flags get different defaults: a response without either
                        // stores header_is_color_gray 1 and footer_is_color_gray 0.
                        if (response.getJSONObject("data").getJSONObject("header").has("is_color_gray")) {
                            Shared.setInt(SplashActivity.this.mContext, response.getJSONObject("data").getJSONObject("header").getInt("is_color_gray"), "header_is_color_gray");
                        } else {
                            Shared.setInt(SplashActivity.this.mContext, 1, "header_is_color_gray");
                        }

                        if (response.getJSONObject("data").getJSONObject("footer").has("is_color_gray")) {
                            Shared.setInt(SplashActivity.this.mContext, response.getJSONObject("data").getJSONObject("footer").getInt("is_color_gray"), "footer_is_color_gray");
                        } else {
                            Shared.setInt(SplashActivity.this.mContext, 0, "footer_is_color_gray");
                        }

                        SplashActivity.this.user_auth();
                    } else {
                        SplashActivity.this.showAlert();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                SplashActivity.this.showAlert();
            }
        });

        DefaultRetryPolicy policy = new DefaultRetryPolicy(30000, 1, 1.0f);
        request.setRetryPolicy(policy);

        Util.addToOwnQueue(this.mContext, request);
    }

    /**
     * Turns on Firebase auto-init. Once an FCM registration token is available, it authenticates
     * again with the stored uid to get a fresh bearer token and the user id, then hands both to
     * user_update(). It runs beside the 3 s delay in splash(), so these callbacks can fire after
     * MainActivity has opened.
     */
    private void messaging() {
        // Enable Messaging
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // Get Token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // Without a token there is nothing to register; the failure is dropped with no
                // alert.
                if (!task.isSuccessful()) {
                    return;
                }

                // FCM registration token of this device
                final String fcm_token = task.getResult();

                JSONObject links = Shared.getLinks(SplashActivity.this.mContext);

                // The stored _links are read once the token arrives, and the same object builds
                // the user_update URL in the nested callback.
                String url      = JSON.getString(JSON.getObject(links, "user_authenticate"), "href");
                Map headers     = new HashMap();
                Map params      = new HashMap();

                params.put("uid", Shared.getUid(SplashActivity.this.mContext));
                params.put("user_agent", new WebView(SplashActivity.this.getApplicationContext()).getSettings().getUserAgentString());
                params.put("os_type", "Android");
                params.put("os_version", Build.VERSION.RELEASE);
                params.put("app_type", "APP");
                params.put("app_version", Version.getVersionName(SplashActivity.this.mContext));
                params.put("device_unique_id", Device.getUniqueID());

                Request<JSONObject> request = new CustomRequest(SplashActivity.this.mContext, Request.Method.POST, url, headers, params
                        , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("statusCode").equals("000")) {
                                String token = response.getString("token");

                                Shared.setString(SplashActivity.this.mContext, token, "TOKEN");
                                Shared.setString(SplashActivity.this.mContext, response.toString(), "user_authenticate");

                                String id = response.getJSONObject("data").getString("id");

                                // The user_update href is a template. For id 42, every ##user_id##
                                // in it is replaced by 42.
                                String url = JSON.getString(JSON.getObject(links, "user_update"), "href").replace("##user_id##", id);

                                // A statusCode other than 000 does nothing here, unlike in the
                                // start-up steps, which show the alert.
                                SplashActivity.this.user_update(url, token, id, fcm_token);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                        SplashActivity.this.showAlert();
                    }
                });

                DefaultRetryPolicy policy = new DefaultRetryPolicy(30000, 1, 1.0f);
                request.setRetryPolicy(policy);

                Util.addToOwnQueue(SplashActivity.this.mContext, request);

            }
        });

    }

    /**
     * Sends a PATCH to the prepared user URL with the bearer token in the Authorization header,
     * and sends the device fields, stored uid and fcm_token as parameters.
     */
    private void user_update(String url, String token, String user_id, String fcm_token) {

        Map headers = new HashMap();
        // For token T, the header value is "Bearer T".
        headers.put("Authorization", "Bearer " + token);

        Map params = new HashMap();

        params.put("user_agent", new WebView(this.getApplicationContext()).getSettings().getUserAgentString());
        params.put("os_type", "Android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("app_type", "APP");
        params.put("app_version", Version.getVersionName(this.mContext));
        params.put("uid", Shared.getUid(this.mContext));
        params.put("fcm_token", fcm_token);
        params.put("device_unique_id", Device.getUniqueID());

        Request<JSONObject> request = new CustomRequest(this.mContext, Request.Method.PATCH, url, headers, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A successful update has no follow-up; only the error listener has a visible
                    // effect.
                    if (response.getString("statusCode").equals("000")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                SplashActivity.this.showAlert();
            }
        });

        DefaultRetryPolicy policy = new DefaultRetryPolicy(30000, 1, 1.0f);
        request.setRetryPolicy(policy);

        Util.addToOwnQueue(this.mContext, request);

    }

    /**
     * A non-cancelable network error dialog whose OK button closes the activity. It is shared by
     * every failing step; once the activity is finishing (the push registration can fail after
     * MainActivity opened) nothing is shown.
     */
    private void showAlert() {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.message_error_network)
                .setPositiveButton(R.string.message_ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
        getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * messaging() only enqueues work, so the delay starts at once and MainActivity opens 3000 ms
     * later whatever push registration does.
     */
    private void splash() {
        this.messaging();

        Handler hdl = new Handler();
        hdl.postDelayed(new splashHandler(), 3000);
    }

    /**
     * Posted once by splash(). It opens MainActivity, passes on the URL extra only when this
     * activity was started with one, and finishes so that Back does not return to the splash.
     */
    class splashHandler implements Runnable {
        public void run() {
            Intent intent = new Intent(getApplication(), MainActivity.class);
            if (SplashActivity.this.getIntent().getStringExtra(SplashActivity.URL) != null) {
                intent.putExtra(SplashActivity.URL, SplashActivity.this.getIntent().getStringExtra(SplashActivity.URL));
            }

            startActivity(intent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

            SplashActivity.this.finish();
        }
    }

}
