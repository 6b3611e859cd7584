package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK (not served; plain, no Baidu service): a fix from Android's
 * LocationManager. Coordinates are as Android gives them; there is no reverse geocoding, so the
 * address texts are empty.
 */
public class BDLocation {
    final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() { return location.getLatitude(); }
    public double getLongitude() { return location.getLongitude(); }
    public String getAddrStr() { return ""; }
    public String getCity() { return ""; }
    public String getCityCode() { return ""; }
}
