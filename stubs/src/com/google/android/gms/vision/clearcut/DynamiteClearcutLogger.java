// Stand-in for Play services' vision clearcut logger (com.google.android.gms.vision.clearcut.DynamiteClearcutLogger):
// Google's usage-log service is not reachable here, so events go to the device log.
package com.google.android.gms.vision.clearcut;

import android.content.Context;
import android.util.Log;

public class DynamiteClearcutLogger {
    private final String packageName;

    public DynamiteClearcutLogger(Context context) {
        packageName = context.getPackageName();
    }

    public final void zza(String event) {
        Log.i("DynamiteClearcutLogger", packageName + ": " + event);
    }
}
