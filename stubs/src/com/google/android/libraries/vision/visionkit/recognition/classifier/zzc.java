// Stand-in for the visionkit classifications of one class list (com.google.android.libraries.vision.visionkit.recognition.classifier.zzc):
// the list's index and its (class index, score) pairs.
package com.google.android.libraries.vision.visionkit.recognition.classifier;

import com.google.android.gms.internal.vision.zzcf;

import java.util.List;

public final class zzc {
    private final int listIndex;
    private final List<zzcf> pairs;

    zzc(int listIndex, List<zzcf> pairs) {
        this.listIndex = listIndex;
        this.pairs = pairs;
    }

    public final int zzb() {
        return listIndex;
    }

    public final List<zzcf> zza() {
        return pairs;
    }
}
