// Stand-in for fr.quentinklein.slt.TrackerSettings of the "Simple Location Tracker" library
// (not served by any registry here): which providers LocationTracker listens on and how often.
package fr.quentinklein.slt;

public class TrackerSettings {
    private boolean mUseGPS;
    private boolean mUseNetwork;
    private boolean mUsePassive;
    private long mTimeBetweenUpdates;

    public TrackerSettings setUseGPS(boolean useGPS) {
        mUseGPS = useGPS;
        return this;
    }

    public TrackerSettings setUseNetwork(boolean useNetwork) {
        mUseNetwork = useNetwork;
        return this;
    }

    public TrackerSettings setUsePassive(boolean usePassive) {
        mUsePassive = usePassive;
        return this;
    }

    public TrackerSettings setTimeBetweenUpdates(long timeBetweenUpdates) {
        mTimeBetweenUpdates = timeBetweenUpdates;
        return this;
    }

    boolean shouldUseGPS() {
        return mUseGPS;
    }

    boolean shouldUseNetwork() {
        return mUseNetwork;
    }

    boolean shouldUsePassive() {
        return mUsePassive;
    }

    long getTimeBetweenUpdates() {
        return mTimeBetweenUpdates;
    }
}
