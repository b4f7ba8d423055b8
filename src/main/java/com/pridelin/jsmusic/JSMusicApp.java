/*
 * Builds the process-wide Analytics tracker the first time getTracker is called, from the
 * global_tracker config, and gives that same instance to every later caller.
 */
package com.pridelin.jsmusic;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one Analytics tracker that every screen and the service send their hits through.
 */
public class JSMusicApp extends Application {

    private Tracker tracker;

    /**
     * Synchronized so two threads calling at once cannot both see null and create two trackers.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
