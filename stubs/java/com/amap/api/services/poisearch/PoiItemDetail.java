package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/** Stand-in for the AMap search SDK: the details of one place (the app asks for none; its listener names the type). */
public class PoiItemDetail extends PoiItem {

    public PoiItemDetail(String title, String snippet, String provinceName, String cityName, String adName,
                         LatLonPoint point) {
        super(title, snippet, provinceName, cityName, adName, point);
    }
}
