package com.amap.api.location;

import android.location.LocationListener;

/** Stand-in for the AMap location SDK: receives the fixes asked for through LocationManagerProxy. */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
