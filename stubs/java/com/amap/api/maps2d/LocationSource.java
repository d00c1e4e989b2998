package com.amap.api.maps2d;

import android.location.Location;

/** Stand-in for the AMap 2D map SDK: where the map's location layer gets its fixes from. */
public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
