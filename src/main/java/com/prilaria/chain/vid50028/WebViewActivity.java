/*
 * Shows a URL in a full-screen WebView with an optional header logo and a close button, both
 * styled from stored settings. onCreate reads the URL, CSS and layout flags from the launching
 * intent and positions or hides the header and close button. It then installs clients that keep
 * http(s) navigation inside the view and hand other schemes to the system, and loads the URL. Each
 * finished page gets the CSS injected as a style element. Page script can call the "ionic" bridge
 * to finish the activity and return a URL to the caller as its result.
 */
package com.prilaria.chain.vid50028;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.LruCache;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.ColorUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.prilaria.chain.vid50028.fragment.WebFragment;
import com.prilaria.chain.vid50028.library.Shared;

import common.app.library.DeployUtil;
import common.app.library.Validation;
import common.app.library.Version;

import java.net.URISyntaxException;

public class WebViewActivity
        extends AppCompatActivity
{
    protected WebView mWebView;
    protected Intent mIntent;
    private Context mContext;
    private Activity mActivity;

    private NetworkImageView mHeaderImageView;
    private ProgressBar mProgressBar;
    private String mUrl;
    private String mCss;
    /**
     * Any positive value hides the header bar, and 1 to 4 also pin the close button to a corner as
     * listed in onCreate. Zero keeps the default layout.
     */
    private int mIsBarHidden;
    private Button closeImageButton;
    private Boolean mIsCloseButtonHidden;

    public static final String URL = "URL";
    public static final String CSS = "CSS";
    public static final String IS_BAR_HIDDEN = "IS_BAR_HIDDEN";
    public static final String IS_CLOSE_BUTTON_HIDDEN ="IS_CLOSE_BUTTON_HIDDEN";
    /**
     * Result extra key under which postInWebBrowserClose returns the URL to the calling activity.
     */
    public static final String IN_WEBBROWSER_CLOSE_URL = "inWebBrowserCloseUrl";

    public WebViewActivity() {
    }

    /**
     * Used for the JavaScript bridge object, which is not started as an activity itself. mActivity
     * points at the running activity so the bridge methods can set its result and finish it.
     */
    public WebViewActivity(Activity activity) {
        this.mContext = activity;
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // The system creates this activity through the no-argument constructor, so the context
        // fields are filled here instead.
        mContext = getApplicationContext();
        mActivity = this;

        // 初期設定
        mUrl = getIntent().getStringExtra(URL);
        mCss = getIntent().getStringExtra(CSS);
        mIsBarHidden = getIntent().getIntExtra(IS_BAR_HIDDEN, 0);
        mIsCloseButtonHidden = getIntent().getBooleanExtra(IS_CLOSE_BUTTON_HIDDEN, false);

        // Runs after the getIntent() reads so that a non-null mIntent can override those values.
        handleIntent();

        // 画面部品の取得
        mHeaderImageView = findViewById(R.id.headerImageView);
        closeImageButton = findViewById(R.id.closeImageButton);
        mWebView = findViewById(R.id.webView);
        mProgressBar = findViewById(R.id.progressBar);

        // ヘッダーのスタイルの取得
        String background_color = Shared.getString(this, "header_background_color");
        String image_url = Shared.getString(this, "header_image_url");
        String text_color = Shared.getString(this, "header_color");

        ConstraintLayout constraintLayout = findViewById(R.id.main_layout);
        ConstraintSet set = new ConstraintSet();
        // Values above 4 hide the header and clear the button's END constraint but add no new
        // anchor.
        if(mIsBarHidden > 0) {
            mHeaderImageView.setVisibility(View.GONE);
            set.clone(constraintLayout);
            // The END link is dropped first so that the left-side cases 3 and 4 are not also
            // pulled to the right edge.
            set.clear(closeImageButton.getId(), ConstraintSet.END);
            // 閉じるボタンの位置: 1=右上, 2=右下, 3=左下, 4=左上
            switch(mIsBarHidden) {
                case 1:
                    set.connect(closeImageButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                    set.connect(closeImageButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
                    break;
                case 2:
                    set.connect(closeImageButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                    set.connect(closeImageButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
                    break;
                case 3:
                    set.connect(closeImageButton.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
                    set.connect(closeImageButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                    break;
                case 4:
                    set.connect(closeImageButton.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
                    set.connect(closeImageButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                    break;
                default:
                    break;
            }
            set.applyTo(constraintLayout);
        }

        if (mIsCloseButtonHidden) {
            closeImageButton.setVisibility(View.GONE);
        }
        // 背景色を適用する
        if (! background_color.equals("null")) {
            constraintLayout.setBackgroundColor(ColorUtils.compositeColors(Color.parseColor(background_color), Color.parseColor(background_color)));
        }

        // ロゴを適用する
        if (! image_url.equals("null")) {
            // A new Volley queue is built for this activity. The in-memory cache holds up to 10
            // bitmaps keyed by URL, and NetworkImageView loads the logo through it.
            RequestQueue queue = Volley.newRequestQueue(this);

            ImageLoader imageLoader = new ImageLoader(queue,
                    new ImageLoader.ImageCache() {
                        private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);
                        public void putBitmap(String url, Bitmap bitmap) {
                            mCache.put(url, bitmap);
                        }

                        public Bitmap getBitmap(String url) {
                            return mCache.get(url);
                        }
                    });

            mHeaderImageView.setImageUrl(image_url, imageLoader);
        }

        // 閉じるボタンを適用する
        if (! text_color.equals("null")) {
            closeImageButton.setTextColor(ColorUtils.compositeColors(Color.parseColor(text_color), Color.parseColor(text_color)));
        }

        // Closing finishes the activity without setting a result, so the caller receives the
        // default cancelled result.
        closeImageButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) {
                // CSS is injected on every finished page, including pages reached by following
                // links, before the progress bar is hidden.
                insertCSS();
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final String EXTERNAL_URL = request.getUrl().toString();
                String scheme = request.getUrl().getScheme();

                // Web links stay in this WebView, and returning false lets it load them itself.
                if(scheme.equals("http") || scheme.equals("https")) {
                    return false;
                }

                if(EXTERNAL_URL.startsWith("intent://")) {
                    Intent intent;
                    try {
                        // The link is parsed into an Intent. Adding BROWSABLE and clearing the
                        // component and selector means only apps that accept browser links can
                        // receive it, not a specific component named in the link.
                        intent = Intent.parseUri(EXTERNAL_URL, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        Context context = view.getContext();
                        context.startActivity(intent);
                    }
                    catch (URISyntaxException e) {
                        // An intent link that cannot be parsed is handed back to the WebView to
                        // load.
                        return false;
                    } catch (ActivityNotFoundException e) {}

                    // If no app handles the intent, the link still counts as handled, so the
                    // WebView does not try to load it.
                    return true;
                }

                // Any other scheme, such as tel: or mailto:, opens in whichever app handles it,
                // and a missing handler is ignored.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EXTERNAL_URL));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {}
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on every progress step and hidden again in onPageFinished or on
                // back navigation.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }

            // Each request asks the user. Passing false as the last argument means the answer is
            // not kept, so the same origin is asked again next time. Cancelling the dialog counts
            // as a refusal, so the callback always gets an answer.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // 位置情報はユーザーが許可したオリジンにだけ渡す
                new AlertDialog.Builder(WebViewActivity.this)
                        .setMessage(getString(R.string.message_location_prompt, origin))
                        .setPositiveButton(R.string.message_yes, (di, i) -> callback.invoke(origin, true, false))
                        .setNegativeButton(R.string.message_no, (di, i) -> callback.invoke(origin, false, false))
                        .setOnCancelListener(di -> callback.invoke(origin, false, false))
                        .show();
            }
        });
        // 機能を有効にする
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setSaveFormData(true);
        // App details are appended to the base user agent, giving "<base> prilaria ServiceId/<id>
        // PackageName/<package> Version/<version>".
        mWebView.getSettings().setUserAgentString(
            DeployUtil.getUserAgent(this) +
            " prilaria ServiceId/" + getString(R.string.tp_service_id) +
            " PackageName/" + getPackageName() +
            " Version/" + Version.getVersionName(this)
        );
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Page script reaches postMessage and postInWebBrowserClose through window.ionic. The
        // bridge is a separate instance built with the Activity constructor so that it acts on
        // this activity.
        mWebView.addJavascriptInterface( new WebViewActivity(WebViewActivity.this), "ionic");
        // A transparent WebView lets the layout background colour show through wherever the page
        // draws none.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.loadUrl(mUrl);
    }

    /**
     * Builds a script that appends a style element to the document head. Windows line breaks are
     * removed and the text is escaped to fit inside the single-quoted string literal, so
     * "a{color:red}\r\nb{}" becomes "a{color:red}b{}". Each call adds another style element.
     */
    private void insertCSS() {
        String js =
            "var style = document.createElement('style'); " +
            "style.innerText = '" + WebFragment.escapeJavaScript(mCss.replace("\r\n","")) + "'; " +
            "style.setAttribute('type','text/css'); " +
            "document.head.appendChild(style);";

        mWebView.evaluateJavascript(js,null);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and leaves the activity only when there is
        // nothing to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            mProgressBar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @JavascriptInterface
    public void postMessage(String param) {
    }

    @JavascriptInterface
    public void postInWebBrowserClose(String url) {
        String params = "inbrowserclose://?url=";

        if (url.startsWith(params)) {
            url = url.replace(params, "");
        }

        Intent intent = new Intent();
        intent.putExtra(IN_WEBBROWSER_CLOSE_URL, url);

        if (! Validation.isEmpty(url)) {
            mActivity.setResult(Activity.RESULT_OK, intent);
        }

        mActivity.finish();
    }

    /**
     * インテントを処理します。
     */
    protected void handleIntent()
    {
        // A non-null mIntent replaces the values already read from getIntent(), and otherwise
        // nothing changes.
        if( mIntent != null )
        {
            mUrl = mIntent.getStringExtra(URL);
            mCss = mIntent.getStringExtra(CSS);
            mIsBarHidden = mIntent.getIntExtra(IS_BAR_HIDDEN, 0);
            mIsCloseButtonHidden = mIntent.getBooleanExtra(IS_CLOSE_BUTTON_HIDDEN, false);
        }
    }
}
