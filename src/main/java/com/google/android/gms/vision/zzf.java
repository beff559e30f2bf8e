/*
 * Holds two message types built on zzjb. zzf.zzb carries two int fields, whose presence bits live
 * in zzc, plus a string list. zzf.zza carries a list of zzf.zzb and can be parsed from bytes. Each
 * type has one default instance, created and registered in its static block, from which its
 * builder and lazily built parser start. The overridden zza dispatch routes an operation code
 * through the zzg table to return a new instance or builder, field info, the default instance, the
 * parser, or a constant.
 */
package com.google.android.gms.vision;

import com.google.android.gms.internal.vision.zzjb;
import com.google.android.gms.internal.vision.zzjk;
import com.google.android.gms.internal.vision.zzjl;
import com.google.android.gms.internal.vision.zzkm;
import com.google.android.gms.internal.vision.zzkx;

import java.util.List;

public final class zzf {
  public static final class zzb extends zzjb<zzf.zzb, zzf.zzb.zza> implements zzkm {
    @SuppressWarnings("unchecked")
    @Override
    protected final Object zza(int what, Object arg1, Object arg2) {
      // Operations are mapped to 1..7 through zzg.
      switch (com.google.android.gms.vision.zzg.zza[what - 1]) {
        case 1:
          return new zzf.zzb();
        case 2:
          return new zzf.zzb.zza();
        case 3:
          Object[] objects = new Object[]{"", "", "", ""};
          return zza(zzg_2, "", objects);
        case 4:
          return zzg_2;
        case 5:
          // Double-checked locking on the volatile zzh builds at most one parser, and every thread
          // sees it once it is published.
          zzkx<zzf.zzb> parser = zzh;
          if (parser == null) {
            synchronized (zzf.zzb.class) {
              parser = zzh;
              if (parser == null) {
                parser = new zzjb.zza<zzf.zzb>(zzg_2);
                zzh = parser;
              }
            }
          }
          return parser;
        case 6:
          return (byte) 1;
        case 7:
          return null;
      }
      throw new UnsupportedOperationException();
    }
    private zzb() {
      zzf_2 = zzo();
    }

    private int zzc;
    private int zzd;

    public final boolean zza() {
      // Bit 0x1 of zzc marks zzd as present; bit 0x2 below does the same for zze.
      return (zzc & 1) != 0;
    }

    public final int zzb() {
      return zzd;
    }

    private int zze;

    public final boolean zzc() {
      return (zzc & 2) != 0;
    }

    public final int zzd() {
      return zze;
    }

    private zzjl<String> zzf_2;

    public final List<String> zze() {
      return zzf_2;
    }

    private static final zzf.zzb zzg_2;

    public static final class zza extends zzjb.zzb<zzf.zzb, zzf.zzb.zza> implements zzkm {
      private zza() {
        super(zzf.zzb.zzg_2);
      }
    }
    static {
      // The default instance is built and registered with zzjb before any builder or parser can
      // start from it.
      zzf.zzb defaultLabel = new zzf.zzb();
      zzg_2 = defaultLabel;
      zzjb.zza(zzf.zzb.class, defaultLabel);
    }

    private static volatile zzkx<zzf.zzb> zzh;
  }

  public static final class zza extends zzjb<zzf.zza, zzf.zza.zza_2> implements zzkm {
    @SuppressWarnings("unchecked")
    @Override
    protected final Object zza(int what, Object arg1, Object arg2) {
      // Operations are mapped to 1..7 through zzg.
      switch (com.google.android.gms.vision.zzg.zza[what - 1]) {
        case 1:
          return new zzf.zza();
        case 2:
          return new zza_2();
        case 3:
          Object[] objects = new Object[]{"", zzf.zzb.class};
          return zza(zzd, "", objects);
        case 4:
          return zzd;
        case 5:
          zzkx<zzf.zza> parser = zze;
          if (parser == null) {
            synchronized (zzf.zza.class) {
              parser = zze;
              if (parser == null) {
                parser = new zzjb.zza<zzf.zza>(zzd);
                zze = parser;
              }
            }
          }
          return parser;
        case 6:
          return (byte) 1;
        case 7:
          return null;
        // Unlike zzf.zzb, unmapped codes throw from a default branch here, with the same outcome.
        default: {
          throw new UnsupportedOperationException();
        }
      }
    }
    private zza() {
      zzc = zzo();
    }

    private zzjl<zzf.zzb> zzc;

    public final List<zzf.zzb> zza() { return zzc; }
    private static final zzf.zza zzd;

    public static final class zza_2 extends zzjb.zzb<zzf.zza, zza_2> implements zzkm {
      private zza_2() { super(zzf.zza.zzd); }
    }
    static {
      zzf.zza defaultLabelList = new zzf.zza();
      zzd = defaultLabelList;
      zzjb.zza(zzf.zza.class, defaultLabelList);
    }

    private static volatile zzkx<zzf.zza> zze;

    /**
     * Parses the bytes against the default instance zzd and is declared to throw zzjk.
     */
    public static zzf.zza zza(byte data[]) throws zzjk {
      return zzjb.zza(zzd, data);
    }
  }
}
