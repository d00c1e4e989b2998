package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the AMap stand-in: the places its searches and its location know, read once from the file the
 * system property amap.places names (default stubs/amap-places.json): [{"name","address","province","city",
 * "district","lat","lng"}].
 */
public final class PlaceList {
    /** rCode of a search when the place list cannot be read. */
    public static final int ERROR_NO_DATA = 1;
    private static List<PoiItem> places;

    private PlaceList() {
    }

    /** The places in file order; empty when the file cannot be read. */
    public static synchronized List<PoiItem> all() {
        if (places == null) {
            List<PoiItem> read = new ArrayList<PoiItem>();
            try {
                File file = new File(System.getProperty("amap.places", "stubs/amap-places.json"));
                JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    read.add(new PoiItem(o.getString("name"), o.getString("address"), o.optString("province"),
                            o.optString("city"), o.optString("district"),
                            new LatLonPoint(o.getDouble("lat"), o.getDouble("lng"))));
                }
            } catch (Exception e) {
                return read;
            }
            places = read;
        }
        return places;
    }

    /** The place nearest to a point, or null when none is known. */
    public static PoiItem nearest(LatLonPoint point) {
        PoiItem best = null;
        for (PoiItem place : all()) {
            if (best == null || place.getLatLonPoint().distanceTo(point) < best.getLatLonPoint().distanceTo(point)) {
                best = place;
            }
        }
        return best;
    }
}
