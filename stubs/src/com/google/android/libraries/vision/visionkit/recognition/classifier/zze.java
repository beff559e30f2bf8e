// Stand-in for the visionkit classifier's config message (com.google.android.libraries.vision.visionkit.recognition.classifier.zze):
// model name, result limit (negative: no limit) and score threshold.
package com.google.android.libraries.vision.visionkit.recognition.classifier;

import com.google.android.gms.internal.vision.zzjb;
import com.google.android.gms.internal.vision.zzkm;

public final class zze extends zzjb<zze, zze.zza> implements zzkm {
    private static final zze DEFAULT = new zze();

    String model = "";
    int maxResults;
    float threshold;

    private zze() {
    }

    public static zza zzc() {
        return new zza();
    }

    @Override
    protected final Object zza(int what, Object arg1, Object arg2) {
        switch (what) {
            case zzg.zzd:
                return new zze();
            case zzg.zze:
                return new zza();
            case zzg.zzf:
                return DEFAULT;
            // Generated protobuf-lite messages answer every operation, but this stub throws for
            // the memoized-initialized get and set, message info and parser operations.
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class zza extends zzjb.zzb<zze, zza> implements zzkm {
        private zza() {
            super(DEFAULT);
        }

        public final zza zza(String model) {
            message.model = model;
            return this;
        }

        public final zza zza(int maxResults) {
            message.maxResults = maxResults;
            return this;
        }

        public final zza zza(float threshold) {
            message.threshold = threshold;
            return this;
        }
    }
}
