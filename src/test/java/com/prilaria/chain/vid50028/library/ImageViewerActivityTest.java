/*
 * Checks that ImageViewerActivity loads the image at the URL extra from the stub host into its
 * zoomable view, scaled to the screen width, and that back closes it.
 */
package com.prilaria.chain.vid50028.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.prilaria.chain.vid50028.R;

import common.app.library.ui.TouchImageViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.Host;
import stubhost.ServiceApi;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    @Test
    public void showsServedImageAtScreenWidthAndBackCloses() {
        Host.start();
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                        .putExtra("URL", ServiceApi.url("/splash.png"))).setup().get();
        TouchImageViewEx image = activity.findViewById(R.id.imageView);
        // The image arrives asynchronously from the stub host, so the test waits until a drawable
        // is set.
        Host.await(() -> image.getDrawable() != null);
        // The bitmap is expected to be scaled to the display width in pixels, whatever its
        // original size.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
                ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
