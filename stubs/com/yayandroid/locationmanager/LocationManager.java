// Stand-in for yayandroid LocationManager (the library is not served here): gets one location from the
// platform android.location.LocationManager, the last known GPS or network fix, else the next update of
// an enabled provider, and hands it to the activity.
package com.yayandroid.locationmanager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

import com.yayandroid.locationmanager.base.LocationBaseActivity;
import com.yayandroid.locationmanager.constants.FailType;

/**
 * Gets one location from the platform location service: a last known GPS or network fix goes
 * straight to the activity, else it listens on each enabled provider until the first update
 * cancels them all.
 */
public class LocationManager implements LocationListener {

    private static final String[] PROVIDERS = {
            android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER};

    private final LocationBaseActivity activity;
    private final android.location.LocationManager platform;
    private boolean waiting;

    public LocationManager(LocationBaseActivity activity) {
        this.activity = activity;
        platform = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isWaitingForLocation() {
        return waiting;
    }

    public boolean isAnyDialogShowing() {
        return false;
    }

    public void get() {
        try {
            for (String provider : PROVIDERS) {
                Location last = platform.getLastKnownLocation(provider);
                if (last != null) {
                    activity.onLocationChanged(last);
                    return;
                }
            }
            for (String provider : PROVIDERS) {
                if (platform.isProviderEnabled(provider)) {
                    platform.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                    waiting = true;
                }
            }
            if (!waiting) {
                activity.onLocationFailed(FailType.NETWORK_NOT_AVAILABLE);
            }
        } catch (SecurityException e) {
            cancel();
            activity.onLocationFailed(FailType.PERMISSION_DENIED);
        }
    }

    public void cancel() {
        platform.removeUpdates(this);
        waiting = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        cancel();
        activity.onLocationChanged(location);
    }
}
