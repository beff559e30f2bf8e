/*
 * Maps each zzjb.zzg constant, minus one, to the case number from 1 to 7 used by the zzf dispatch
 * switches.
 */
package com.google.android.gms.vision;

import com.google.android.gms.internal.vision.zzjb;

final class zzg {
  static final int[] zza;
  static {
    // Unassigned slots stay 0. Each assignment sits in its own try, so a missing constant leaves
    // only its own slot at 0.
    zza = new int[zzjb.zzg.zza().length];

    try {
      zza[zzjb.zzg.zzd-1] = 1;
    } catch (NoSuchFieldError e) {}

    try {
      zza[zzjb.zzg.zze-1] = 2;
    } catch (NoSuchFieldError e) {}

    try {
      zza[zzjb.zzg.zzc-1] = 3;
    } catch (NoSuchFieldError e) {}

    try {
      zza[zzjb.zzg.zzf - 1] = 4;
    } catch (NoSuchFieldError e) {}

    try {
      zza[zzjb.zzg.zzg - 1] = 5;
    } catch (NoSuchFieldError e) {}

    try {
      zza[zzjb.zzg.zza - 1] = 6;
    } catch (NoSuchFieldError e) {}

    try {
      zza[zzjb.zzg.zzb - 1] = 7;
    } catch (NoSuchFieldError e) {}

  }
}
