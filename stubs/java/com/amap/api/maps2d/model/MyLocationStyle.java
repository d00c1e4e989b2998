package com.amap.api.maps2d.model;

import android.graphics.Color;

/** Stand-in for the AMap 2D map SDK: how the map draws the device's position (icon and accuracy circle). */
public class MyLocationStyle {
    private BitmapDescriptor icon;
    private int strokeColor = Color.BLUE;
    private int radiusFillColor = Color.argb(60, 0, 0, 255);
    private float strokeWidth = 1;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return icon;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
