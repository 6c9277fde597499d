// Stand-in for yayandroid LocationManager's base activity (the library is not served here): getLocation
// asks the platform location service through the LocationManager stand-in; the answer comes back in
// onLocationChanged or onLocationFailed.
package com.yayandroid.locationmanager.base;

import android.location.Location;

import androidx.appcompat.app.AppCompatActivity;

import com.yayandroid.locationmanager.LocationManager;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;

public abstract class LocationBaseActivity extends AppCompatActivity {

    private LocationManager locationManager;

    public abstract LocationConfiguration getLocationConfiguration();

    public abstract void onLocationChanged(Location location);

    public abstract void onLocationFailed(int type);

    public LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = new LocationManager(this);
        }
        return locationManager;
    }

    protected void getLocation() {
        getLocationManager().get();
    }

    @Override
    protected void onDestroy() {
        getLocationManager().cancel();
        super.onDestroy();
    }
}
