/*
 * Robolectric tests, run with native graphics so bitmaps keep real pixels, that drive the labeler
 * returned by ImageLabelerCreator. The labeler must first get its init call, then classify a
 * wrapped bitmap or byte frame with its metadata. The tests check label order, the effect of the
 * value given at creation, how chroma bytes are read in each layout, and the exact RemoteException
 * messages for calling out of order or with an unsupported format.
 */
package com.google.android.gms.vision.label.mlkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.vision.zzfz;
import com.google.android.gms.internal.vision.zzgp;
import com.google.android.gms.internal.vision.zzgx;
import com.google.android.libraries.vision.visionkit.recognition.classifier.zzf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLabelerCreatorTest {
    /**
     * Each call builds a fresh labeler on the application context. Creating it with 0.5 leaves two
     * labels in the tests below, and 0 leaves all five.
     */
    private static zzgp labeler(float threshold) throws RemoteException {
        return new ImageLabelerCreator().newImageLabeler(ObjectWrapper.wrap(RuntimeEnvironment.getApplication()),
                new zzgx(threshold));
    }

    private static Object bitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // 8x8 frame of one colour: Y plane, then the chroma bytes in the given order.
    private static ByteBuffer frame(int y, int first, int second, boolean planar) {
        // Holds 64 luma bytes for the 8x8 pixels plus 32 chroma bytes, one pair per 2x2 block, 96
        // in all.
        byte[] data = new byte[96];
        Arrays.fill(data, 0, 64, (byte) y);
        for (int i = 0; i < 32; i++) {
            // Interleaved (planar false): even positions get first and odd positions get second,
            // so the pair repeats 16 times. Planar: first fills the first 16 bytes and second
            // fills the last 16, one whole plane each.
            data[64 + i] = (byte) ((planar ? i < 16 : i % 2 == 0) ? first : second);
        }
        return ByteBuffer.wrap(data);
    }

    @Test
    public void labelsBitmapAndNv21Frames() throws Exception {
        zzgp labeler = labeler(0.5f);
        // Init must come before any classify call, as classifyBeforeInitFails shows.
        labeler.zza();
        assertEquals("[red, dark]",
                labeler.zza(ObjectWrapper.wrap(bitmap(Color.RED)), new zzfz(-1, 8, 8, 0)).toString());
        assertEquals("[blue, dark]",
                labeler.zza(ObjectWrapper.wrap(frame(41, 110, 240, false)), new zzfz(17, 8, 8, 0)).toString());
        labeler.zzb();
    }

    @Test
    public void labelsSortedByScoreDescending() throws Exception {
        // Creating the labeler with 0 keeps every label, so the full ranking is visible.
        zzgp labeler = labeler(0f);
        labeler.zza();
        List<?> labels = labeler.zza(ObjectWrapper.wrap(bitmap(Color.rgb(40, 60, 200))), new zzfz(-1, 8, 8, 0));
        // All five labels appear, highest score first.
        assertEquals("[dark, blue, bright, red, green]", labels.toString());
    }

    @Test
    public void yv12FrameIsReorderedToNv21() throws Exception {
        // The frame is built planar: 240 fills the first plane and 90 the second.
        zzgp labeler = labeler(0.5f);
        labeler.zza();
        // V plane then U plane; read as NV21 with the planes swapped this would be a blue frame.
        assertEquals("[red, dark]",
                labeler.zza(ObjectWrapper.wrap(frame(81, 240, 90, true)), new zzfz(842094169, 8, 8, 0)).toString());
    }

    @Test
    public void classifyBeforeInitFails() throws Exception {
        // This labeler never gets its init call, so the first classify call throws.
        RemoteException e = assertThrows(RemoteException.class,
                () -> labeler(0f).zza(ObjectWrapper.wrap(bitmap(Color.RED)), new zzfz(-1, 8, 8, 0)));
        assertEquals("init method must be called first.", e.getMessage());
    }

    @Test
    public void unsupportedFormatFails() throws Exception {
        zzgp labeler = labeler(0f);
        labeler.zza();
        // The frame bytes are the same as in the passing cases. Only the format code in the
        // metadata fails, and the message names that code and the run's API level.
        RemoteException e = assertThrows(RemoteException.class,
                () -> labeler.zza(ObjectWrapper.wrap(frame(81, 240, 90, false)), new zzfz(16, 8, 8, 0)));
        assertEquals("Unsupported image format 16 at API 35", e.getMessage());
    }

    // The stand-in classifier has a single class list, so a result with another count is built directly.
    @Test
    public void resultWithoutOneClassListFails() throws Exception {
        Class<?> result = com.google.android.libraries.vision.visionkit.recognition.classifier.zzb.class;
        Constructor<?> constructor = result.getDeclaredConstructor(List.class);
        constructor.setAccessible(true);
        // The unqualified zzb is the class in this test's own package, not the classifier class
        // bound to result. Its zza is static, because it is invoked with a null target.
        Method toLabels = zzb.class.getDeclaredMethod("zza", zzf.class, result);
        toLabels.setAccessible(true);
        // Method.invoke wraps whatever the method throws, so the message is read from getCause.
        InvocationTargetException e = assertThrows(InvocationTargetException.class,
                () -> toLabels.invoke(null, null, constructor.newInstance(Collections.emptyList())));
        assertEquals("Expected 1 list of classes, got 0", e.getCause().getMessage());
    }
}
