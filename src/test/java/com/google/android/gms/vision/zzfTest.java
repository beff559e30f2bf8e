/*
 * Checks that the zzf.zza message type parses an empty byte array. Its default-instance path and
 * its builder path each yield an object with an empty zza() list, and the default instance is a
 * separate object from the parsed one.
 */
package com.google.android.gms.vision;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.internal.vision.zzjb;

import org.junit.Test;

public class zzfTest {
    @Test
    public void labelListMessageBuildsDefaultInstances() throws Exception {
        zzf.zza parsed = zzf.zza.zza(new byte[0]);
        zzf.zza defaultList = (zzf.zza) parsed.zza(zzjb.zzg.zzf, null, null);
        zzf.zza built = (zzf.zza) ((zzjb.zzb<?, ?>) parsed.zza(zzjb.zzg.zze, null, null)).zzf();
        assertNotSame(parsed, defaultList);
        assertTrue(parsed.zza().isEmpty() && defaultList.zza().isEmpty() && built.zza().isEmpty());
    }
}
