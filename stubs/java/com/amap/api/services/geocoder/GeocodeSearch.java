package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

/**
 * Stand-in for the AMap geocoder over the stand-in's place list: a point is named by the nearest known place.
 * The answer reaches the listener on the main thread, with rCode 0.
 */
public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final PoiItem place = PlaceList.nearest(query.getPoint());
        final OnGeocodeSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (place == null) {
                    target.onRegeocodeSearched(null, PlaceList.ERROR_NO_DATA);
                } else {
                    target.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(place.getSnippet())), 0);
                }
            }
        });
    }
}
