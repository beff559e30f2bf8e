/*
 * Robolectric tests of the common.app.library.ui widgets, each run against a plain Activity. The
 * two image views are checked for how a bitmap is scaled from the screen width and their max
 * width. WebViewEx is checked for passing the touch action to its callback, ProgressDialogEx for
 * when the back key dismisses it, and ToastEx for the background and text colour it picks for
 * error and success.
 */
package common.app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import common.app.library.R;

@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Only widthPixels is set; every other metric stays 0.
     */
    private static DisplayMetrics screen(int widthPixels) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = widthPixels;
        return metrics;
    }

    /** Sets a 360x240 bitmap and then null; returns the bitmap shown. */
    private static Bitmap shown(ImageView view) {
        // A 3:2 bitmap, so each scaled result can be checked for keeping its ratio.
        view.setImageBitmap(Bitmap.createBitmap(360, 240, Bitmap.Config.ARGB_8888));
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        view.setImageBitmap(null);
        // Setting null must leave the earlier bitmap shown, not clear the view.
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        return bitmap;
    }

    @Test
    public void scaleNetworkImageViewScalesToScreen() {
        ScaleNetworkImageView view = new ScaleNetworkImageView(activity);
        view.setMaxWidth(720);
        view.setScale(screen(1080));
        Bitmap bitmap = shown(view);
        // The 360x240 bitmap comes out 1.5 times larger with its 3:2 ratio kept. Only this pair of
        // inputs, max width 720 and screen 1080, is pinned.
        assertEquals(540, bitmap.getWidth());
        assertEquals(360, bitmap.getHeight());
    }

    @Test
    public void touchImageViewExScalesToScreen() {
        TouchImageViewEx view = new TouchImageViewEx(activity);
        view.setMaxWidth(1440);
        view.setScale(screen(720));
        Bitmap bitmap = shown(view);
        // Here the bitmap is halved to 180x120 for max width 1440 and screen 720.
        assertEquals(180, bitmap.getWidth());
        assertEquals(120, bitmap.getHeight());
    }

    @Test
    public void webViewExReportsTouchAction() {
        WebViewEx webView = new WebViewEx(activity);
        // An array lets the anonymous callback write a value the test can read. The -1 start tells
        // "not called" apart from any real action.
        final int[] action = {-1};
        webView.setOnTouchEventCallback(new WebViewEx.OnTouchEventCallback() {
            @Override
            public void onTouchStateChanged(int a) {
                action[0] = a;
            }
        });
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
        assertEquals(MotionEvent.ACTION_MOVE, action[0]);
    }

    @Test
    public void progressDialogBackKeyOnRelease() {
        ProgressDialogEx dialog = new ProgressDialogEx(activity);
        dialog.show();
        // With isKeyEventDismiss false, a back release is consumed (returns true) and the dialog
        // stays open.
        dialog.isKeyEventDismiss = false;
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());

        dialog.isKeyEventDismiss = true;
        // Keys other than back are not consumed.
        assertFalse(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Pressing back does not dismiss; only its release does.
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void toastExBackgroundByKind() {
        // The third argument picks the error style when true and the success style when false.
        ToastEx.show(activity, "failed", true);
        View error = ShadowToast.getLatestToast().getView();
        ToastEx.show(activity, "saved", false);
        View success = ShadowToast.getLatestToast().getView();

        // Each background is checked by the drawable resource it was created from.
        assertEquals(R.drawable.toast_background_error, shadowOf(error.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.toast_background_success, shadowOf(success.getBackground()).getCreatedFromResId());
        TextView text = (TextView) success.findViewById(R.id.text);
        assertEquals("saved", text.getText().toString());
        // The text is white in both styles.
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) error.findViewById(R.id.text)).getCurrentTextColor());
    }
}
