// Stand-in for Play services' image labeler base (com.google.android.gms.internal.vision.zzgo).
package com.google.android.gms.internal.vision;

public abstract class zzgo implements zzgp {
}
