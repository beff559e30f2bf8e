// Stand-in for Play services' internal protobuf parser interface (com.google.android.gms.internal.vision.zzkx).
package com.google.android.gms.internal.vision;

public interface zzkx<T> {
}
