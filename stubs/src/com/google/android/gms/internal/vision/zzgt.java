// Stand-in for Play services' image labeler creator base (com.google.android.gms.internal.vision.zzgt).
package com.google.android.gms.internal.vision;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class zzgt {
    public abstract zzgp newImageLabeler(IObjectWrapper context, zzgx options) throws RemoteException;
}
