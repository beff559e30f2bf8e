/*
 * Runs image labeling for one labeler session. zza() lazily builds the classifier from the
 * options. The detection method converts the incoming image into a form the classifier accepts,
 * and a shared helper turns the single result list into zzgv labels sorted from the highest zza()
 * value down. zzb() releases the classifier and clears the field, so detection throws until zza()
 * is called again. Each successful detection logs the label count and the elapsed time.
 */
package com.google.android.gms.vision.label.mlkit;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.vision.zzcf;
import com.google.android.gms.internal.vision.zzfz;
import com.google.android.gms.internal.vision.zzgo;
import com.google.android.gms.internal.vision.zzgv;
import com.google.android.gms.internal.vision.zzgx;
import com.google.android.gms.internal.vision.zzy;
import com.google.android.gms.vision.clearcut.DynamiteClearcutLogger;
import com.google.android.libraries.vision.visionkit.recognition.classifier.zzc;
import com.google.android.libraries.vision.visionkit.recognition.classifier.zze;
import com.google.android.libraries.vision.visionkit.recognition.classifier.zzf;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class zzb extends zzgo {
  /**
   * Null until zza() runs, and null again after zzb(); detection checks this field to enforce that
   * call order.
   */
  private zzf classifier;
  private final zzgx options;
  private final DynamiteClearcutLogger logger;

  zzb(DynamiteClearcutLogger logger, zzgx options) {
    this.logger = logger;
    this.options = options;
  }

  @Override
  public final void zza() {
    // Repeated calls keep the existing classifier rather than building a second one.
    if (classifier == null) {
      zze config = zze.zzc().zza("").zza(-1).zza(options.zza()).zzf();
      classifier = new zzf(config);
    }
  }

  @Override
  public final void zzb() {
    if (classifier !=null) {
      classifier.zza();
      // Clearing the field after release lets a later zza() build a fresh classifier.
      classifier = null;
    }

  }

  @Override
  public final List<zzgv> zza(IObjectWrapper context, zzfz metadata) throws RemoteException {
    String msg;
    if (classifier ==null) {
      msg = "init method must be called first.";
      Log.e("MlkitImageLabeler", msg);
      throw com.google.android.gms.vision.internal.zza.zza(msg);
    } else {
      zzf classifier = Preconditions.checkNotNull(this.classifier);
      long startNs = SystemClock.elapsedRealtime();
      List<zzgv> labels;
      Image mediaImage;
      ByteBuffer byteBuffer;
      int size;
      ByteBuffer buffer;
      int i;
      // The format code selects the conversion. The default branch sits before case -1 but is
      // reached only when no case matches, and -1 marks a Bitmap.
      switch (metadata.zza()) {
        case ImageFormat.NV21:
          byteBuffer = (ByteBuffer)ObjectWrapper.unwrap(context);
          labels = zza(classifier, byteBuffer, metadata);
          break;
        case ImageFormat.YUV_420_888:
          mediaImage = Preconditions.checkNotNull((Image)ObjectWrapper.unwrap(context));
          // The media Image's planes are passed with its width and height to produce the single
          // buffer that is classified.
          labels = zza(classifier, com.google.android.gms.vision.internal.zzb.zza(mediaImage.getPlanes(), mediaImage.getWidth(), mediaImage.getHeight()), metadata);
          break;
        case ImageFormat.YV12:
          byteBuffer = (ByteBuffer)ObjectWrapper.unwrap(context);
          ((Buffer) byteBuffer).rewind();
          // YV12 holds width*height luma bytes plus two quarter-size chroma planes, so limit/6 is
          // one chroma quarter. For a 4x4 image, limit 24 gives size 4, and Y occupies bytes
          // 0..15.
          size = byteBuffer.limit() /6;
          buffer = ByteBuffer.allocateDirect(byteBuffer.limit());
          i = 0;

          // Copy the Y plane, then interleave the V and U planes (YV12 to NV21).
          while(true) {
            // Y bytes are copied one by one until i reaches 4*size; then the chroma bytes are
            // filled in and the loop exits.
            if (i >= size << 2) {
              for(i=0; i<size << 1; ++i) {
                // Even i reads V at 4*size + i/2, and odd i reads U one plane later at 5*size +
                // i/2. With size 4, outputs 16, 17, 18 and 19 take source bytes 16, 20, 17 and 21.
                buffer.put((size << 2) + i, byteBuffer.get((size << 2) + (size * (i % 2)) + i/2));
              }

              labels = zza(classifier, buffer, metadata);
              break;
            }

            buffer.put(i, byteBuffer.get(i));
            ++i;
          }
          break;
        default:
          msg = "Unsupported image format " + metadata.zza() + " at API " + Build.VERSION.SDK_INT;
          Log.e("MlkitImageLabeler", msg);
          throw com.google.android.gms.vision.internal.zza.zza(msg);

        case -1: // Bitmap
          Bitmap bitmap = (Bitmap) ObjectWrapper.unwrap(context);
          // The Bitmap path passes zzd() multiplied by 90, so 1 becomes 90, along with zzb() and
          // zzc(); the buffer paths apply the same values in the three-argument helper.
          labels = zza(classifier, com.google.android.gms.vision.internal.zzb.zza(Preconditions.checkNotNull(bitmap), metadata.zzd() * 90, metadata.zzb(), metadata.zzc()));
      }
      // Logs the label count and elapsed milliseconds; any error thrown above skips this logging.
      zzy.zza(logger, labels.size(), null, SystemClock.elapsedRealtime() - startNs);
      return labels;
    }
  }

  /**
   * Classifies a Bitmap directly. An IOException from the classifier is logged with its cause and
   * rethrown as the error built from the message.
   */
  private static List<zzgv> zza(zzf classifier, Bitmap bitmap) throws RemoteException {
    try {
      return zza(classifier, classifier.zza(bitmap));
    } catch (IOException e) {
      Log.e("MlkitImageLabeler", "Failed to parse classification result.", e);
      throw com.google.android.gms.vision.internal.zza.zza("Failed to parse classification result.");
    }
  }

  /**
   * Wraps the buffer with zzb(), zzc() and zzd()*90 from the metadata before classifying, with the
   * same IOException handling as the Bitmap variant.
   */
  private static List<zzgv> zza(zzf classifier, ByteBuffer buffer, zzfz metadata) throws RemoteException {
    try {
      return zza(classifier, classifier.zza(com.google.android.gms.vision.internal.zzb.zza(buffer, metadata.zzb(), metadata.zzc(), metadata.zzd() * 90)));
    } catch (IOException e) {
      Log.e("MlkitImageLabeler", "Failed to parse classification result.", e);
      throw com.google.android.gms.vision.internal.zza.zza("Failed to parse classification result.");
    }
  }

  /**
   * Requires exactly one output list; a null result or any other count throws. Each pair's label
   * index is looked up together with the list's index in the classifier to fill in the label. The
   * labels are then sorted in descending order of zza() before return.
   */
  private static List<zzgv> zza(zzf classifier, com.google.android.libraries.vision.visionkit.recognition.classifier.zzb classification) throws RemoteException {
    if (classification == null) {
      Log.e("MlkitImageLabeler", "Classification result is null.");
      throw com.google.android.gms.vision.internal.zza.zza("Classification result is null.");
    } else if (Preconditions.checkNotNull(classification).zza() !=1) {
      String msg = String.format(Locale.getDefault(), "Expected 1 list of classes, got %d", classification.zza());
      Log.e("MlkitImageLabeler", msg);
      throw com.google.android.gms.vision.internal.zza.zza(msg);
    } else {
      zzc outputList = classification.zza(0);
      int listIndex = outputList.zzb();
      ArrayList labels = new ArrayList();

      for (zzcf pair : outputList.zza()) {
        int labelIndex = pair.zza();
        labels.add(new zzgv(classifier.zzb(listIndex, labelIndex), pair.zzb(), classifier.zza(listIndex, labelIndex), labelIndex));
      }

      Collections.sort(labels, zza.zza);
      return labels;
    }
  }
}
