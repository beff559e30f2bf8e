// Stand-in for Play services' frame metadata parcel (com.google.android.gms.internal.vision.zzfz):
// image format, width, height and rotation (in quarter turns).
package com.google.android.gms.internal.vision;

public class zzfz {
    private final int format;
    private final int width;
    private final int height;
    private final int rotation;

    public zzfz(int format, int width, int height, int rotation) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public final int zza() {
        return format;
    }

    public final int zzb() {
        return width;
    }

    public final int zzc() {
        return height;
    }

    public final int zzd() {
        return rotation;
    }
}
