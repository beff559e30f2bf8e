/*
 * Zoomable TouchImageView that rescales each bitmap by screen width over a stored max width, with
 * the same math as ScaleNetworkImageView; setScale must come first.
 */
package common.app.library.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.ortiz.touchview.TouchImageView;

public class TouchImageViewEx extends TouchImageView {
    private DisplayMetrics mDisplayMetrics;
    private int mMaxWidth;

    public TouchImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageViewEx(Context context) {
        super(context);
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public void setScale(DisplayMetrics displayMetrics) {
        mDisplayMetrics = displayMetrics;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored, leaving the current image shown.
        if (bm == null) {
            return;
        }

        float bitmapScale = mMaxWidth * 1.0F / bm.getWidth();
        float c = 1.0F * mDisplayMetrics.widthPixels / bm.getWidth();

        // Both sides scale by widthPixels / mMaxWidth, so the aspect ratio holds; 300x200 with max
        // width 600 on a 1200 px screen becomes 600x400.
        Bitmap bitmap = Bitmap.createScaledBitmap(bm,
                (int) (bm.getWidth() / bitmapScale * c),
                (int) (bm.getHeight() / bitmapScale * c), true);

        super.setImageBitmap(bitmap);
    }
}
