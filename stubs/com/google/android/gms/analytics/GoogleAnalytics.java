/*
 * Stand-in for Google Analytics, not the real library: it hands out trackers that send nothing
 * anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /** Takes the id of the tracker's xml settings, which this stand-in does not need. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
