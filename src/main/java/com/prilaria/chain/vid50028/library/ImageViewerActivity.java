/*
 * Opens a screen that downloads one image with Volley and shows it in a zoomable view sized to the
 * display. The display metrics are handed to the view before the request is queued, so the width
 * scaling done in the response listener has the screen width to work from. A failed download only
 * prints the error and leaves the view empty.
 */
package com.prilaria.chain.vid50028.library;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.prilaria.chain.vid50028.R;

import common.app.library.ui.TouchImageViewEx;

/**
 * Shows the image at the URL extra, zoomable, scaled to the screen's width. Back closes it.
 */
public class ImageViewerActivity extends AppCompatActivity {

    /**
     * Key of the intent extra that holds the image address.
     */
    public final static String URL = "URL";

    private TouchImageViewEx mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);
        mImageView = findViewById(R.id.imageView);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mImageView.setScale(dm);

        // A maximum width and height of 0, 0 tells Volley not to downsample, so the bitmap arrives
        // at full size. ARGB_8888 keeps full colour depth.
        ImageRequest request = new ImageRequest(getIntent().getStringExtra(URL),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // TouchImageViewEx scales width by widthPixels / maxWidth: the bitmap's own
                        // width as maxWidth makes it exactly as wide as the screen.
                        mImageView.setMaxWidth(response.getWidth());
                        mImageView.setImageBitmap(response);
                    }
                }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        // Volley delivers both listeners on the main thread, so the response listener can set the
        // view directly.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);
    }

}
