/*
 * Persists the app's settings as strings and integers in one private preferences file under the
 * key constants below, each write committed synchronously before returning. The uid is kept twice,
 * in preferences and in the LocalStorage file: setUid writes both, getUid falls back to the file
 * when preferences lack it, and removeUid clears both. Because clear() leaves the file alone, the
 * uid survives clearing the preferences. Links are stored as JSON text and parsed back on read.
 */
package com.prilaria.chain.vid50028.library;

import android.content.Context;

import org.json.JSONObject;

public class Shared {
    public static final String USERDEFAULTS = "UserDefaults";
    public static final String TOKEN = "TOKEN";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String PWA_URL = "pwa_url";
    public static final String WEBVIEW_HEADER = "webview_header";
    public static final String HEADER_IMAGE_URL = "header_image_url";
    public static final String HEADER_IS_COLOR_GRAY = "header_is_color_gray";
    public static final String HEADER_BACKGROUND_COLOR = "header_background_color";
    public static final String HEADER_COLOR = "header_color";
    public static final String FOOTER_BACKGROUND_COLOR = "footer_background_color";
    public static final String FOOTER_IS_COLOR_GRAY = "footer_is_color_gray";
    public static final String SPLASH_BACKGROUND_COLOR = "splash_background_color";
    public static final String SPLASH_IMAGE_URL = "splash_image_url";
    public static final String UID = "uid";
    public static final String USER_AUTHENTICATE = "user_authenticate";
    public static final String LINKS = "links";
    public static final String APP_AUTH_ACCOUNT = "app_auth_account";
    public static final String APP_AUTH_TOKEN = "app_auth_token";
    public static final String IS_APP_AUTH = "is_app_auth";

    /**
     * A null value removes the key, which getString then reports as "".
     */
    public static void setString(Context context, String value, String key) {
        context.getSharedPreferences(USERDEFAULTS, Context.MODE_PRIVATE).edit()
                .putString(key, value)
                .commit();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(USERDEFAULTS, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    /**
     * A null value throws NullPointerException when unboxed.
     */
    public static void setInt(Context context, Integer value, String key) {
        context.getSharedPreferences(USERDEFAULTS, Context.MODE_PRIVATE).edit()
                .putInt(key, value)
                .commit();
    }

    public static Integer getInt(Context context, String key) {
        return context.getSharedPreferences(USERDEFAULTS, Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

    /**
     * Removes every key, uid and links included, but leaves the uid file, so getUid can still
     * return the uid afterwards.
     */
    public static boolean clear(Context context) {
        return context.getSharedPreferences(USERDEFAULTS, Context.MODE_PRIVATE).edit()
                .clear()
                .commit();
    }

    public static void setUid(Context context, String uid) {
        context.getSharedPreferences(USERDEFAULTS, Context.MODE_PRIVATE).edit()
                .putString(UID, uid)
                .commit();
        // The uid is copied to the file only when the file yields "" (missing or empty).
        if (new LocalStorage().input(context).equals("")) {
            new LocalStorage().output(context, uid);
        }
    }

    public static String getUid(Context context) {
        String uid = context.getSharedPreferences(USERDEFAULTS, Context.MODE_PRIVATE).getString(Shared.UID, "");
        // Preferences come first; the file is read only when they hold no uid, as after clear().
        if (uid.equals("")) {
            uid = new LocalStorage().input(context);
        }
        return uid;
    }

    public static void removeUid(Context context) {
        context.getSharedPreferences(USERDEFAULTS, Context.MODE_PRIVATE).edit().remove(Shared.UID).commit();
        new LocalStorage().delete(context);
    }

    /**
     * links must not be null; it is saved as its JSON text.
     */
    public static void setLinks(Context context, JSONObject links) {
        context.getSharedPreferences(USERDEFAULTS, Context.MODE_PRIVATE).edit()
                .putString(Shared.LINKS, links.toString())
                .commit();
    }

    /**
     * Returns null when nothing is stored or the stored text is not valid JSON.
     */
    public static JSONObject getLinks(Context context) {
        String links = context.getSharedPreferences(USERDEFAULTS, Context.MODE_PRIVATE).getString(Shared.LINKS, "");
        if (!links.equals("")) {
            try {
                return new JSONObject(links);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
}
