// Stand-in for Play services' vision image conversions (com.google.android.gms.vision.internal.zzb):
// YUV_420_888 planes to an NV21 buffer, an NV21 buffer to a Bitmap, and a Bitmap rotated and cropped.
package com.google.android.gms.vision.internal;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;

import java.nio.ByteBuffer;

public final class zzb {
    public static ByteBuffer zza(Image.Plane[] planes, int width, int height) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        copy(planes[0], width, height, nv21, 0, 1);
        copy(planes[2], width / 2, height / 2, nv21, width * height, 2);
        copy(planes[1], width / 2, height / 2, nv21, width * height + 1, 2);
        return ByteBuffer.wrap(nv21);
    }

    private static void copy(Image.Plane plane, int width, int height, byte[] out, int offset, int step) {
        ByteBuffer buffer = plane.getBuffer();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[offset + (y * width + x) * step] = buffer.get(y * plane.getRowStride() + x * plane.getPixelStride());
            }
        }
    }

    public static Bitmap zza(ByteBuffer nv21, int width, int height, int rotation) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y / 2) * width + (x & ~1);
                float luma = nv21.get(y * width + x) & 0xff;
                int v = (nv21.get(uv) & 0xff) - 128;
                int u = (nv21.get(uv + 1) & 0xff) - 128;
                argb[y * width + x] = 0xff000000 | channel(luma + 1.402f * v) << 16
                        | channel(luma - 0.344f * u - 0.714f * v) << 8 | channel(luma + 1.772f * u);
            }
        }
        return zza(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888), rotation, width, height);
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    public static Bitmap zza(Bitmap bitmap, int rotation, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
