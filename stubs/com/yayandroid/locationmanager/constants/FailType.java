// Stand-in for yayandroid LocationManager's failure codes (the library is not served here).
package com.yayandroid.locationmanager.constants;

public final class FailType {
    public static final int PERMISSION_DENIED = 1;
    public static final int NETWORK_NOT_AVAILABLE = 2;
}
