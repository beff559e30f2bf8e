/*
 * Shows a modal progress dialog with a fixed theme and layout that the back key may close, gated
 * by isKeyEventDismiss.
 */
package common.app.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import common.app.library.R;

public class ProgressDialogEx extends Dialog {
    /**
     * Read on each back-key release, so setting it false makes back do nothing.
     */
    public boolean isKeyEventDismiss = true;

    public ProgressDialogEx(Context context) {
        super(context, R.style.Theme_ProgressDialogEx);
        setContentView(R.layout.dialog_progress);
        // Turns off default cancelling, so the key listener below decides what back does.
        setCancelable(false);

        setOnKeyListener(new Dialog.OnKeyListener() {// 处理返回建
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (isKeyEventDismiss)
                        dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

}
