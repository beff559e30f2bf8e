/*
 * Orders zzgv labels by their zza() float from largest to smallest, using one shared stateless
 * instance; any other argument type makes the cast throw.
 */
package com.google.android.gms.vision.label.mlkit;

import com.google.android.gms.internal.vision.zzgv;

import java.util.Comparator;

final class zza implements Comparator {
  static final Comparator zza = new zza();

  private zza() {}

  // Descending order.
  @Override
  public final int compare(Object object1, Object object2) {
    zzgv labelA = (zzgv) object1;
    zzgv labelB = (zzgv) object2;
    return Float.compare(labelB.zza(), labelA.zza());
  }
}
