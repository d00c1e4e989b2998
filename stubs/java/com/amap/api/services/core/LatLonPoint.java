package com.amap.api.services.core;

/** Stand-in for the AMap search SDK: a point in degrees. */
public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Metres to another point on the great circle. */
    public double distanceTo(LatLonPoint other) {
        double a = Math.toRadians(latitude), b = Math.toRadians(other.latitude);
        double d = Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(Math.toRadians(other.longitude - longitude));
        return 6371000 * Math.acos(Math.min(1, d));
    }
}
