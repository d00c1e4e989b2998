package com.amap.api.location;

import android.location.Location;

/** Stand-in for the AMap location SDK: a position fix, with the address it was given or found. */
public class AMapLocation extends Location {
    private final String address;

    public AMapLocation(String provider, double latitude, double longitude, String address) {
        super(provider);
        setLatitude(latitude);
        setLongitude(longitude);
        setTime(System.currentTimeMillis());
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
