/*
 * Checks that WebActivity, opened with a URL extra, hosts a WebFragment whose WebView loads that
 * URL. It also checks that the fragment's slide-in starts off screen and ends at rest once the
 * activity finishes its lifecycle.
 */
package com.prilaria.chain.vid50028;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.prilaria.chain.vid50028.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void hostsWebFragmentForUrlWithSlideIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String url = "http://127.0.0.1:18080/pwa?page=News";
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra(WebActivity.URL, url)).create().start();
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(fragment instanceof WebFragment);
        WebView webView = (WebView) fragment.getView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The fragment-open transition runs WebFragment's slide_in_left (translationX 1000 -> 0).
        assertEquals(1000f, webView.getTranslationX(), 0f);
        // Completing the lifecycle up to visible lets the transition run to its end, which brings
        // translationX back to 0.
        controller.postCreate(null).resume().visible();
        assertEquals(0f, webView.getTranslationX(), 0f);
    }
}
