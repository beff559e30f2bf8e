package common.app.library;

import android.content.Context;
import android.webkit.WebSettings;

public class DeployUtil {

    /**
     * The system's default web user agent; callers append the app's own parts.
     */
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

}
