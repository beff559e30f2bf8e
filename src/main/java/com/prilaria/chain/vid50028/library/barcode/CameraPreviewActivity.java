package com.prilaria.chain.vid50028.library.barcode;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.prilaria.chain.vid50028.R;

/**
 * Camera preview that decodes one QR code, outlines it with its text, and returns it with the
 * "action" and "param" extras it was started with. Back returns RESULT_CANCELED.
 */
public class CameraPreviewActivity extends AppCompatActivity implements BarcodeCallback {

    private FrameLayout mPreviewLayout;
    private BarcodeView mBarcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_preview);
        mPreviewLayout = findViewById(R.id.previewLayout);
        mBarcodeView = findViewById(R.id.barcodeView);

        mBarcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBarcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // The outline is the bounding box of the points the decoder found, which lie in the cropped
        // camera frame: scale them from the preview framing rect onto the view's framing rect.
        Rect rect = null;
        ResultPoint[] points = result.getResultPoints();
        if (points != null && points.length > 0) {
            Rect frame = mBarcodeView.getFramingRect();
            Rect previewFrame = mBarcodeView.getPreviewFramingRect();
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();
            for (ResultPoint point : points) {
                int x = frame.left + (int) (point.getX() * scaleX);
                int y = frame.top + (int) (point.getY() * scaleY);
                if (rect == null) {
                    rect = new Rect(x, y, x, y);
                }
                rect.union(x, y);
            }
        }

        OverlayView overlayView = new OverlayView(this);
        overlayView.setOverlay(rect, result.getText());
        mPreviewLayout.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Intent intent = new Intent();
        intent.putExtra("action", getIntent().getStringExtra("action"));
        intent.putExtra("param", getIntent().getStringExtra("param"));
        intent.putExtra("code", result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

}
