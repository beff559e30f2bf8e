// Stand-in for Play services' vision logging helper (com.google.android.gms.internal.vision.zzy):
// a classification event and a load failure, handed to the clearcut logger.
package com.google.android.gms.internal.vision;

import android.content.Context;

import com.google.android.gms.vision.clearcut.DynamiteClearcutLogger;

public final class zzy {
    public static void zza(DynamiteClearcutLogger logger, int labelCount, String error, long durationMs) {
        logger.zza("labels=" + labelCount + (error == null ? "" : " error=" + error) + " ms=" + durationMs);
    }

    public static void zza(DynamiteClearcutLogger logger, Context context, String error, long durationMs) {
        logger.zza(context.getPackageName() + " error=" + error + " ms=" + durationMs);
    }
}
