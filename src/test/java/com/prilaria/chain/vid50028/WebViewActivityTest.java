/*
 * Drives WebViewActivity through its header styling, close button placement, CSS injection, link
 * routing, geolocation prompt and back handling. Header colours and the image URL are stored
 * through Shared before the activity is built, and the URL, CSS and bar flag travel as intent
 * extras. The test then calls the WebView's shadowed clients directly to act as the page would.
 * Later steps reuse the same activity and WebView, so their order matters: back is tested while
 * the activity is still alive, and the close click comes last because it finishes the activity.
 */
package com.prilaria.chain.vid50028;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prilaria.chain.vid50028.library.Shared;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Builds a main-frame GET request with a user gesture and no headers, so
     * shouldOverrideUrlLoading sees a plain top-level navigation to the given URL.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void headerColoursCornerButtonCssLinksAndBack() {
        Application app = RuntimeEnvironment.getApplication();
        // The header values are written before the activity is built, so they are in place when it
        // creates its views.
        Shared.setString(app, "#3F51B5", Shared.HEADER_BACKGROUND_COLOR);
        Shared.setString(app, "#FFFFFF", Shared.HEADER_COLOR);
        // The literal text "null" as the image URL is expected to hide the header image (checked
        // just below).
        Shared.setString(app, "null", Shared.HEADER_IMAGE_URL);
        String url = "http://127.0.0.1:18080/coupon?target=x";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra(WebViewActivity.URL, url).putExtra(WebViewActivity.CSS, "body{margin:0}\r\n")
                .putExtra(WebViewActivity.IS_BAR_HIDDEN, 4)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.headerImageView).getVisibility());
        Button close = activity.findViewById(R.id.closeImageButton);
        ConstraintLayout.LayoutParams corner = (ConstraintLayout.LayoutParams) close.getLayoutParams();
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, corner.startToStart);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, corner.topToTop);
        assertEquals(ConstraintLayout.LayoutParams.UNSET, corner.endToEnd);
        View layout = activity.findViewById(R.id.main_layout);
        // Robolectric does not lay views out by itself, so the layout is measured and placed at a
        // fixed 320 by 470 to give the button real bounds.
        layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 320, 470);
        // The failure message shows the button's top and bottom, and the check requires the
        // top-left corner at 0,0 with the bottom inside the 470 pixel height.
        assertTrue(close.getTop() + "-" + close.getBottom(), close.getLeft() == 0 && close.getTop() == 0 && close.getBottom() <= 470);
        assertEquals(Color.parseColor("#3F51B5"), ((ColorDrawable) layout.getBackground()).getColor());
        assertEquals(Color.WHITE, close.getCurrentTextColor());

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Finishing the page is what triggers the CSS injection; the injected script holds the CSS
        // without its trailing CRLF.
        client.onPageFinished(webView, url);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("style.innerText = 'body{margin:0}';"));

        // An https link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.com/")));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent://scan/#Intent;scheme=zxing;package=com.example.scan;end")));
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("zxing://scan/ com.example.scan", scan.getDataString() + " " + scan.getPackage());
        assertTrue(scan.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The intent carries the BROWSABLE category and no explicit component.
        assertNull(scan.getComponent());
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:0312345678")));
        assertEquals("tel:0312345678", shadowOf(activity).getNextStartedActivity().getDataString());
        // With checkActivities on, starting an activity that nothing resolves fails, so the mailto
        // case covers a link no app handles; the client still reports it as handled.
        shadowOf(app).checkActivities(true); // no app handles mailto:
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:a@example.com")));

        // a page asks for the location: the user is asked for its origin
        boolean[] answer = new boolean[2];
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://b.example/",
                (origin, allow, retain) -> answer[allow ? 1 : 0] = true);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("https://b.example/"));
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the click queued before the answer is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(answer[0] && !answer[1]);

        // When the WebView has history, back calls goBack once and the activity keeps running;
        // only the close button finishes it.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        close.performClick();
        assertTrue(activity.isFinishing());
    }
}
