/*
 * Stands in for the device's FLAG_UPDATE_CURRENT under Robolectric, whose PendingIntent shadow
 * merges the new extras into the kept intent: on a device they replace the kept intent's extras.
 */
package stubhost;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPendingIntent;

@Implements(PendingIntent.class)
public class ShadowPendingIntentUpdate extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        PendingIntent pendingIntent = ShadowPendingIntent.getActivity(context, requestCode, intent, flags);
        if (pendingIntent != null && (flags & PendingIntent.FLAG_UPDATE_CURRENT) != 0) {
            Shadow.<ShadowPendingIntent>extract(pendingIntent).getSavedIntent().replaceExtras(intent);
        }
        return pendingIntent;
    }
}
