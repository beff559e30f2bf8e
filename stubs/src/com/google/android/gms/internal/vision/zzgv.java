// Stand-in for Play services' image label parcel (com.google.android.gms.internal.vision.zzgv):
// text, score, id and class index; toString gives the text, as the host shows it.
package com.google.android.gms.internal.vision;

public class zzgv {
    private final String text;
    private final float score;
    private final String id;
    private final int index;

    public zzgv(String text, float score, String id, int index) {
        this.text = text;
        this.score = score;
        this.id = id;
        this.index = index;
    }

    public final float zza() {
        return score;
    }

    @Override
    public String toString() {
        return text;
    }
}
