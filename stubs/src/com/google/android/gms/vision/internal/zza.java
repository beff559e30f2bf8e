// Stand-in for Play services' vision error helper (com.google.android.gms.vision.internal.zza):
// the RemoteException handed back to the host.
package com.google.android.gms.vision.internal;

import android.os.RemoteException;

public final class zza {
    public static RemoteException zza(String message) {
        return new RemoteException(message);
    }
}
