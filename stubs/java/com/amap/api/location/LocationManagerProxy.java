package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AMap location SDK. There is no positioning here: the device is where the system property
 * amap.location says ("lat,lng[,address]", read at every fix), else at the first place of the stand-in's place
 * list. A listener gets a fix on the main thread as soon as it asks, then every minTime milliseconds.
 */
public class LocationManagerProxy {
    private static LocationManagerProxy instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> updates = new LinkedHashMap<AMapLocationListener, Runnable>();

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy();
        }
        return instance;
    }

    public void requestLocationUpdates(final String provider, final long minTime, float minDistance,
                                       final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable fix = new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(currentFix(provider));
                if (minTime > 0) {
                    main.postDelayed(this, minTime);
                }
            }
        };
        updates.put(listener, fix);
        main.post(fix);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable fix = updates.remove(listener);
        if (fix != null) {
            main.removeCallbacks(fix);
        }
    }

    /** Stops every update. */
    public void destory() {
        for (Runnable fix : updates.values()) {
            main.removeCallbacks(fix);
        }
        updates.clear();
    }

    static AMapLocation currentFix(String provider) {
        String setting = System.getProperty("amap.location", "");
        String[] parts = setting.split(",", 3);
        try {
            if (parts.length >= 2) {
                return new AMapLocation(provider, Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                        parts.length == 3 ? parts[2].trim() : "");
            }
        } catch (NumberFormatException ignored) {
            // not a position: fall back to the default below
        }
        PoiItem place = PlaceList.all().isEmpty() ? null : PlaceList.all().get(0);
        LatLonPoint point = place == null ? new LatLonPoint(39.90923, 116.397428) : place.getLatLonPoint();
        return new AMapLocation(provider, point.getLatitude(), point.getLongitude(), place == null ? "" : place.getSnippet());
    }
}
