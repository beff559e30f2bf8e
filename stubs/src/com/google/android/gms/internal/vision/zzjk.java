// Stand-in for Play services' internal protobuf "invalid message" exception (com.google.android.gms.internal.vision.zzjk).
package com.google.android.gms.internal.vision;

import java.io.IOException;

public class zzjk extends IOException {
    public zzjk(String message) {
        super(message);
    }
}
