package com.amap.api.maps2d.model;

/** Stand-in for the AMap 2D map SDK: makes the pictures the map draws. */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
