/*
 * Drives CameraPreviewActivity under Robolectric. setUp registers a front and a back camera with
 * ShadowCamera, then brings the activity to resumed with an "action" and a "param" extra. One test
 * hands the activity a decoded barcode and checks three things: the outline and text the overlay
 * draws, the result intent, and that the camera closes on pause. The other test checks that back
 * cancels. Host.await idles the main looper between polls, which lets camera opening and layout
 * run before any frame geometry is read.
 */
package com.prilaria.chain.vid50028.library.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.prilaria.chain.vid50028.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import stubhost.Host;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {
    private ActivityController<CameraPreviewActivity> controller;

    @Before
    public void setUp() {
        // Registers both facings. Back gets camera id 1 and front gets id 0, which is why the
        // decode test waits for id 1 to be the last one opened.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 1 : 0, info);
        }
        // The param carries the "@@reader_code@@" placeholder. The decode test expects it back
        // unchanged in the result's "param" extra, with the decoded text in a separate "code"
        // extra.
        controller = Robolectric.buildActivity(CameraPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class)
                        .putExtra("action", "action_link").putExtra("param", "https://shop.test/@@reader_code@@")).setup();
    }

    @Test
    public void decodedCodeIsOutlinedAndReturned() {
        CameraPreviewActivity activity = controller.get();
        BarcodeView preview = activity.findViewById(R.id.barcodeView);
        // Waits up to 10 s. Before the back camera opens and layout runs, getPreviewFramingRect()
        // is null, and the scale below would fail.
        Host.await(() -> ShadowCamera.getLastOpenedCameraId() == 1 && preview.getPreviewFramingRect() != null);
        Rect frame = preview.getFramingRect();
        Rect previewFrame = preview.getPreviewFramingRect();
        // The result points are in preview-frame coordinates, and these factors map them to view
        // coordinates. For example, a 400-wide frame over a 200-wide preview frame gives scaleX 2,
        // so x=10 maps to frame.left + 20.
        float scaleX = frame.width() / (float) previewFrame.width(), scaleY = frame.height() / (float) previewFrame.height();
        // The three points span x 10..110 and y 20..140. The expected outline is their bounding
        // box: left 10, top 20, right 110, bottom 140, each scaled. The null argument means no
        // source frame is passed.
        activity.barcodeResult(new BarcodeResult(new Result("CODE-9", null, new ResultPoint[]{
                new ResultPoint(110, 20), new ResultPoint(10, 140), new ResultPoint(10, 20)}, BarcodeFormat.QR_CODE), null));

        ViewGroup layout = activity.findViewById(R.id.previewLayout);
        // The overlay is taken as the topmost (last) child of previewLayout.
        OverlayView overlay = (OverlayView) layout.getChildAt(layout.getChildCount() - 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);
        // The canvas shadow records draw calls, so the bitmap size does not limit what is checked.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        ShadowCanvas.RectPaintHistoryEvent outline = drawn.getLastDrawnRect();
        // The four edges are joined into one string so a mismatch shows all of them. Each scaled
        // point is truncated with (int) before the frame offset is added, so any other rounding
        // fails.
        assertEquals((frame.left + (int) (10 * scaleX)) + " " + (frame.top + (int) (20 * scaleY)) + " "
                + (frame.left + (int) (110 * scaleX)) + " " + (frame.top + (int) (140 * scaleY)),
                (int) outline.left + " " + (int) outline.top + " " + (int) outline.right + " " + (int) outline.bottom);
        // The decoded text must be the first text drawn.
        assertEquals("CODE-9", drawn.getDrawnTextEvent(0).text);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("action_link CODE-9 https://shop.test/@@reader_code@@",
                result.getStringExtra("action") + " " + result.getStringExtra("code") + " " + result.getStringExtra("param"));
        assertTrue(activity.isFinishing());
        // Closing happens off the test thread after pause, so isCameraClosed is polled rather than
        // asserted at once.
        controller.pause();
        Host.await(preview::isCameraClosed);
    }

    @Test
    public void backCancels() {
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }
}
