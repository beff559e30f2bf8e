/*
 * Reads the Widevine DRM device identifier through MediaDrm and returns it as one string, or null
 * if the scheme is unavailable or any call throws.
 */
package common.app.library;

import android.media.MediaDrm;

import java.util.Arrays;
import java.util.UUID;

public class Device {
    public static String getUniqueID() {
        // Widevine
        UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

        String wvDrmId;
        MediaDrm wvDrm;
        try {
            wvDrm = new MediaDrm(WIDEVINE_UUID);
            // Arrays.toString gives text like "[12, -3, 7]", and stripping the brackets, commas
            // and spaces leaves "12-37", so the signed byte values run together with their minus
            // signs kept.
            wvDrmId = Arrays.toString(wvDrm.getPropertyByteArray("deviceUniqueId"))
                    .replaceAll("[\\[\\]\\,\\s]", "");
            wvDrm.release();
        } catch (Exception e) {
            wvDrmId = null;
        }
        return wvDrmId;
    }
}
