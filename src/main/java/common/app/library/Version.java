package common.app.library;

import android.content.Context;
import android.content.pm.PackageManager;

public class Version {

    /**
     * The package's versionName from the manifest, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

}
