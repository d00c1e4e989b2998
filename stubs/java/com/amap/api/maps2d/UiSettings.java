package com.amap.api.maps2d;

/** Stand-in for the AMap 2D map SDK: which controls the map view draws (scale bar, my-location button). */
public class UiSettings {
    private final MapView view;
    boolean myLocationButtonEnabled = true;
    boolean scaleControlsEnabled = true;

    UiSettings(MapView view) {
        this.view = view;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        view.invalidate();
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
        view.invalidate();
    }
}
