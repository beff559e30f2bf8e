// Stand-in for the visionkit classification result (com.google.android.libraries.vision.visionkit.recognition.classifier.zzb):
// one entry per class list of the model.
package com.google.android.libraries.vision.visionkit.recognition.classifier;

import java.util.List;

public final class zzb {
    private final List<zzc> lists;

    zzb(List<zzc> lists) {
        this.lists = lists;
    }

    public final int zza() {
        return lists.size();
    }

    public final zzc zza(int index) {
        return lists.get(index);
    }
}
