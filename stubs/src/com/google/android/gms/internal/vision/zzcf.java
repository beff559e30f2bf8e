// Stand-in for Play services' classifier (class index, score) pair (com.google.android.gms.internal.vision.zzcf).
package com.google.android.gms.internal.vision;

public class zzcf {
    private final int index;
    private final float score;

    public zzcf(int index, float score) {
        this.index = index;
        this.score = score;
    }

    public final int zza() {
        return index;
    }

    public final float zzb() {
        return score;
    }
}
