// Stand-in for Play services' internal protobuf repeated-field list (com.google.android.gms.internal.vision.zzjl).
package com.google.android.gms.internal.vision;

import java.util.ArrayList;

public class zzjl<E> extends ArrayList<E> {
}
