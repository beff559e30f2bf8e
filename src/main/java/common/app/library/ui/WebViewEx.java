/*
 * WebView that reports each touch event's action to an optional listener before normal touch
 * handling runs.
 */
package common.app.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class WebViewEx extends WebView {
	
	private OnTouchEventCallback mOnTouchEventCallback;

	public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewEx(Context context) {
		super(context);
	}
	
	public void setOnTouchEventCallback(OnTouchEventCallback callback) {
		mOnTouchEventCallback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mOnTouchEventCallback != null) {
			// The raw getAction value is passed, so multi-touch actions include the pointer index
			// bits.
			mOnTouchEventCallback.onTouchStateChanged(ev.getAction());
		}
		// The listener cannot consume the event; the WebView's own result is always returned.
		return super.onTouchEvent(ev);
	}

	public interface OnTouchEventCallback {
		public void onTouchStateChanged(int action);
	}
}
