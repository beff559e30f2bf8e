/*
 * Creates the image labeler returned through a dynamic wrapper. It unwraps the Context and builds
 * a clearcut logger for it, then checks that libclassifier_jni.so is reported available. Only if
 * that check passes does it return a zzb bound to the logger and the given options; otherwise it
 * logs the failure with its elapsed time and throws.
 */
package com.google.android.gms.vision.label.mlkit;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.vision.zzgp;
import com.google.android.gms.internal.vision.zzgt;
import com.google.android.gms.internal.vision.zzgx;
import com.google.android.gms.internal.vision.zzq;
import com.google.android.gms.internal.vision.zzy;
import com.google.android.gms.vision.clearcut.DynamiteClearcutLogger;

public class ImageLabelerCreator extends zzgt {
  @Override
  public zzgp newImageLabeler(IObjectWrapper context, zzgx options) throws RemoteException {
    long startNs = SystemClock.elapsedRealtime();
    Context appContext = (Preconditions.checkNotNull((Context) ObjectWrapper.unwrap(context)));
    DynamiteClearcutLogger logger = new DynamiteClearcutLogger(appContext);
    String msg;
    if (!zzq.zza(appContext, "", "libclassifier_jni.so")) {
      msg = "Failed to load library libclassifier_jni.so";
      Log.e("ImageLabelerCreator", msg);
      // The elapsed time since entry is in milliseconds, since elapsedRealtime counts
      // milliseconds, and it is logged with the message before the throw.
      zzy.zza(logger, appContext, msg, SystemClock.elapsedRealtime() - startNs);
      throw com.google.android.gms.vision.internal.zza.zza(msg);
    } else {
      return new zzb(logger, options);
    }
  }
}
