package com.amap.api.maps2d.model;

/** Stand-in for the AMap 2D map SDK: a picture for the map, by its drawable resource. */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
