// Stand-in for yayandroid LocationManager's configuration factory (the library is not served here).
package com.yayandroid.locationmanager.configuration;

public final class Configurations {

    public static LocationConfiguration defaultConfiguration(String rationalMessage, String gpsMessage) {
        return new LocationConfiguration(rationalMessage, gpsMessage);
    }
}
