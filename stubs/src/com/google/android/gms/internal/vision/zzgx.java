// Stand-in for Play services' image labeler options parcel (com.google.android.gms.internal.vision.zzgx):
// the confidence threshold.
package com.google.android.gms.internal.vision;

public class zzgx {
    private final float threshold;

    public zzgx(float threshold) {
        this.threshold = threshold;
    }

    public final float zza() {
        return threshold;
    }
}
