// Stand-in for Play services' internal protobuf-lite message base (com.google.android.gms.internal.vision.zzjb):
// the dynamic method each message overrides, its parser, builder and operation constants, as the vision
// message classes call them. No decoder: the message layouts in the project are blanked.
package com.google.android.gms.internal.vision;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class zzjb<M extends zzjb<M, B>, B extends zzjb.zzb<M, B>> {
    private static final Map<Class<?>, zzjb<?, ?>> defaults = new ConcurrentHashMap<>();

    protected abstract Object zza(int what, Object arg1, Object arg2);

    protected static Object zza(zzkm defaultInstance, String info, Object[] objects) {
        return new Object[]{defaultInstance, info, objects};
    }

    protected static <T extends zzjb<?, ?>> void zza(Class<T> type, T defaultInstance) {
        defaults.put(type, defaultInstance);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends zzjb<T, ?>> T zza(T defaultInstance, byte[] data) throws zzjk {
        T message = (T) defaultInstance.zza(zzg.zzd, null, null);
        if (data.length != 0) {
            throw new zzjk("Message layout unavailable: cannot parse " + data.length + " bytes");
        }
        return message;
    }

    protected static <E> zzjl<E> zzo() {
        return new zzjl<>();
    }

    public static class zza<T extends zzjb<T, ?>> implements zzkx<T> {
        private final T defaultInstance;

        public zza(T defaultInstance) {
            this.defaultInstance = defaultInstance;
        }
    }

    public abstract static class zzb<M extends zzjb<M, B>, B extends zzb<M, B>> {
        protected final M message;

        @SuppressWarnings("unchecked")
        protected zzb(M defaultInstance) {
            message = (M) defaultInstance.zza(zzg.zzd, null, null);
        }

        public final M zzf() {
            return message;
        }
    }

    // Operations of the dynamic method: memoized-initialized get/set, message info, new instance,
    // new builder, default instance, parser.
    public static final class zzg {
        public static final int zza = 1;
        public static final int zzb = 2;
        public static final int zzc = 3;
        public static final int zzd = 4;
        public static final int zze = 5;
        public static final int zzf = 6;
        public static final int zzg = 7;

        public static int[] zza() {
            return new int[]{zza, zzb, zzc, zzd, zze, zzf, zzg};
        }
    }
}
