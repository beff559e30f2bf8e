/*
 * Draws a red outlined rectangle, with an optional caption under it, on top of whatever lies
 * beneath this view. setOverlay stores the box and text and asks for a redraw, and onDraw paints
 * them on the next frame. Nothing is drawn until a non-null rectangle has been set.
 */
package com.prilaria.chain.vid50028.library.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class OverlayView extends View {
    private Rect mRect;
    private String mText;

    public OverlayView(Context context) {
        super(context);
    }

    public void setOverlay(Rect rect, String text) {
        mRect = rect;
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRect != null) {
            // A new Paint is built on every draw and reused for the caption, so the text is also
            // drawn red in stroke style.
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4.5f);
            canvas.drawRect(mRect, paint);

            if (mText != null) {
                paint.setTextSize(80f);
                // The baseline sits 90 pixels below the box's bottom edge so that the 80-pixel
                // text falls under the outline rather than across it.
                canvas.drawText(mText, mRect.left, mRect.bottom + 90, paint);
            }
        }
    }
}
