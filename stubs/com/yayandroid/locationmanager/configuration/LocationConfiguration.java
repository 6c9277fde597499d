// Stand-in for yayandroid LocationManager's configuration (the library is not served here): holds the
// permission rationale and the GPS message; this stand-in shows no dialogs.
package com.yayandroid.locationmanager.configuration;

public class LocationConfiguration {

    public final String rationalMessage;
    public final String gpsMessage;

    LocationConfiguration(String rationalMessage, String gpsMessage) {
        this.rationalMessage = rationalMessage;
        this.gpsMessage = gpsMessage;
    }
}
