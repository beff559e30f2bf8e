/*
 * Stands in for the device's DRM (Widevine) under Robolectric, which has none: the MediaDrm
 * constructor, release and getPropertyByteArray, which hands out this device's id
 * ("deviceUniqueId", read by common.app.library.Device), made once per device (this JVM).
 */
package stubhost;

import android.media.MediaDrm;

import java.security.SecureRandom;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {

    private static final byte[] DEVICE_ID = new byte[32];

    static {
        new SecureRandom().nextBytes(DEVICE_ID);
    }

    @Implementation
    protected void __constructor__(UUID uuid) {
    }

    @Implementation
    protected void release() {
    }

    @Implementation
    protected byte[] getPropertyByteArray(String propertyName) {
        return DEVICE_ID.clone();
    }
}
