// Stand-in for the visionkit image classifier (com.google.android.libraries.vision.visionkit.recognition.classifier.zzf),
// native code in Google's module. This one has a single class list (red, green, blue, bright, dark) whose
// scores come from the mean channel values of the given pixels; pairs come in class order.
package com.google.android.libraries.vision.visionkit.recognition.classifier;

import android.graphics.Bitmap;

import com.google.android.gms.internal.vision.zzcf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class zzf {
    private static final String[] LABELS = {"red", "green", "blue", "bright", "dark"};

    private final zze config;
    private boolean closed;

    public zzf(zze config) {
        this.config = config;
    }

    public final void zza() {
        closed = true;
    }

    public final zzb zza(Bitmap bitmap) throws IOException {
        if (closed) {
            throw new IOException("Classifier is closed");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float r = 0;
        float g = 0;
        float b = 0;
        for (int pixel : pixels) {
            r += (pixel >> 16) & 0xff;
            g += (pixel >> 8) & 0xff;
            b += pixel & 0xff;
        }
        float total = 255f * pixels.length;
        r /= total;
        g /= total;
        b /= total;
        float light = 0.299f * r + 0.587f * g + 0.114f * b;
        float[] scores = {Math.max(0, r - Math.max(g, b)), Math.max(0, g - Math.max(r, b)),
                Math.max(0, b - Math.max(r, g)), light, 1 - light};
        List<zzcf> pairs = new ArrayList<>();
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] >= config.threshold) {
                pairs.add(new zzcf(i, scores[i]));
            }
        }
        while (config.maxResults >= 0 && pairs.size() > config.maxResults) {
            zzcf lowest = pairs.get(0);
            for (zzcf pair : pairs) {
                lowest = pair.zzb() < lowest.zzb() ? pair : lowest;
            }
            pairs.remove(lowest);
        }
        return new zzb(Collections.singletonList(new zzc(0, pairs)));
    }

    public final String zzb(int listIndex, int labelIndex) {
        return LABELS[labelIndex];
    }

    public final String zza(int listIndex, int labelIndex) {
        return "/vk/" + listIndex + "/" + labelIndex;
    }
}
