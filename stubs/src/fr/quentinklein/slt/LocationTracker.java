// Stand-in for fr.quentinklein.slt.LocationTracker of the "Simple Location Tracker" library
// (not served by any registry here). Listens through android.location.LocationManager on the
// providers the TrackerSettings enable (those the device has), on the main looper, hands each fix
// to onLocationFound, and stops and calls onTimeout when no fix came within TIMEOUT_MS.
// Callers check the location permission; a provider refused with SecurityException is skipped.
package fr.quentinklein.slt;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class LocationTracker {
    private static final String TAG = "LocationTracker";
    /**
     * The wait is fixed at 10 s in this stub, unlike the library, whose timeout comes from
     * TrackerSettings.
     */
    private static final long TIMEOUT_MS = 10000;

    private final LocationManager mLocationManager;
    private final TrackerSettings mSettings;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mListening;
    private boolean mLocationFound;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocationFound = true;
            onLocationFound(location);
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (mListening && !mLocationFound) {
                Log.i(TAG, "No location found within " + TIMEOUT_MS + " ms");
                stopListening();
                onTimeout();
            }
        }
    };

    public LocationTracker(Context context, TrackerSettings settings) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mSettings = settings;
    }

    public final void startListening() {
        if (mListening) {
            return;
        }
        List<String> providers = new ArrayList<>();
        if (mSettings.shouldUseGPS()) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mSettings.shouldUseNetwork()) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (mSettings.shouldUsePassive()) {
            providers.add(LocationManager.PASSIVE_PROVIDER);
        }
        List<String> existing = mLocationManager.getAllProviders();
        for (String provider : providers) {
            if (!existing.contains(provider)) {
                continue;
            }
            try {
                // The minimum distance is always 0 here, so each fix is reported; the library
                // passes the meters between updates set in TrackerSettings.
                mLocationManager.requestLocationUpdates(provider, mSettings.getTimeBetweenUpdates(), 0f,
                        mListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.w(TAG, "No permission for provider " + provider, e);
            }
        }
        mListening = true;
        mLocationFound = false;
        mHandler.postDelayed(mTimeout, TIMEOUT_MS);
    }

    public final void stopListening() {
        mHandler.removeCallbacks(mTimeout);
        if (mListening) {
            mLocationManager.removeUpdates(mListener);
            mListening = false;
        }
    }

    public abstract void onLocationFound(Location location);

    public abstract void onTimeout();
}
