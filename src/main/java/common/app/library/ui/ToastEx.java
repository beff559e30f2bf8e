/*
 * Shows a short toast with a custom inflated layout, picking an error or success background and
 * white text.
 */
package common.app.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import common.app.library.R;

public class ToastEx {
    public static void show(Context context, String message, boolean isError) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // No parent is given; the view is handed straight to the toast below.
        View view = inflater.inflate(R.layout.toast, null);
        TextView text = view.findViewById(R.id.text);
        text.setText(message);
        if (isError) {
            view.setBackgroundResource(R.drawable.toast_background_error);
            // Text colour is white in both branches; only the background tells error from success.
            text.setTextColor(Color.WHITE);
        } else {
            view.setBackgroundResource(R.drawable.toast_background_success);
            text.setTextColor(Color.WHITE);
        }
        Toast toastStart = new Toast(context);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(view);
        toastStart.show();
    }
}
