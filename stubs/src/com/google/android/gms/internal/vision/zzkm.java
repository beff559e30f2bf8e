// Stand-in for Play services' internal protobuf message interface (com.google.android.gms.internal.vision.zzkm).
package com.google.android.gms.internal.vision;

public interface zzkm {
}
