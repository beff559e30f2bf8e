/*
 * Volley image view that rescales each loaded bitmap by screen width over a stored max width;
 * setScale must run before a non-null bitmap arrives.
 */
package common.app.library.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.NetworkImageView;

public class ScaleNetworkImageView extends NetworkImageView {
    private DisplayMetrics mDisplayMetrics;
    private int mMaxWidth;

    public ScaleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleNetworkImageView(Context context) {
        super(context);
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        // Stored only for the scaling below; super is not called.
        mMaxWidth = maxWidth;
    }

    public void setScale(DisplayMetrics displayMetrics) {
        mDisplayMetrics = displayMetrics;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            return;
        }

        float bitmapScale = mMaxWidth * 1.0F / bm.getWidth();
        float c = 1.0F * mDisplayMetrics.widthPixels / bm.getWidth();

        // Width works out to w * widthPixels / mMaxWidth: a 400 px bitmap with max width 800 on a
        // 1080 px screen gives 400 / 2 * 2.7 = 540.
        Bitmap bitmap = Bitmap.createScaledBitmap(bm,
                (int) (bm.getWidth() / bitmapScale * c),
                (int) (bm.getHeight() / bitmapScale * c), true);

        super.setImageBitmap(bitmap);
    }
}
