package com.cyvirix.explorer;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class ExplorerApplication extends Application {

    /** The tag for this class. */
    private static final String TAG = ExplorerApplication.class.getName();

    public enum TrackerName {
        APP_TRACKER,
    }

    /** Analytics trackers, created on first use. */
    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /** Constructor. */
    public ExplorerApplication() {
        super();
        Log.d(TAG, "init");
    }

    /**
     * Returns the tracker for the given name, creating it if needed.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        // Synchronized so two callers cannot each create and store a tracker for the same name;
        // later calls get the cached one.
        if (!trackers.containsKey(trackerId)) {
            // Every name is built from the same tracker configuration resource.
            Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.ga_tracker);
            tracker.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, tracker);
            Log.d(TAG, "initialized app tracker");
        }
        return trackers.get(trackerId);
    }

}
