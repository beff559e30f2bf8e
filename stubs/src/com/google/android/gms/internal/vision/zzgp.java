// Stand-in for Play services' image labeler interface (com.google.android.gms.internal.vision.zzgp), the
// object the host (Play services) holds: init, close, classify a frame.
package com.google.android.gms.internal.vision;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

public interface zzgp {
    void zza() throws RemoteException;

    void zzb() throws RemoteException;

    List<zzgv> zza(IObjectWrapper image, zzfz metadata) throws RemoteException;
}
