// Stand-in for Play services' module native-library loader (com.google.android.gms.internal.vision.zzq).
// The module's classifier is native code shipped in Google's module, which nothing here can load; its Java
// stand-in (visionkit classifier.zzf) is always present, so loading reports success after recording the name.
package com.google.android.gms.internal.vision;

import android.content.Context;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class zzq {
    private static final Set<String> loaded = new CopyOnWriteArraySet<>();

    public static boolean zza(Context context, String module, String library) {
        if (loaded.add(library)) {
            Log.d("NativeLoader", "Loaded " + library + " for " + context.getPackageName());
        }
        return true;
    }
}
