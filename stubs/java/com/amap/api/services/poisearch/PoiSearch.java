package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the AMap place search over the stand-in's place list: a keyword matches names and addresses, a
 * city limits the places, a bound keeps those within its radius (nearest first when asked). The page asked for
 * (pages count from 0) reaches the listener on the main thread, with rCode 0.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String category) {
            this(keyword, category, null);
        }

        /** The place list has no categories, so category does not narrow the search. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusMeters, boolean distanceSort) {
            this.center = center;
            this.radius = radiusMeters;
            this.distanceSort = distanceSort;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is ignored, as results come from the local place list rather than from a network
     * search as in the AMap SDK.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final List<PoiItem> places = PlaceList.all();
        final ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        for (PoiItem place : places) {
            boolean matches = keyword.isEmpty() || place.getTitle().contains(keyword) || place.getSnippet().contains(keyword);
            boolean inCity = query.city == null || query.city.isEmpty() || place.getCityName().contains(query.city);
            boolean inBound = bound == null || place.getLatLonPoint().distanceTo(bound.center) <= bound.radius;
            if (matches && inCity && inBound) {
                found.add(place);
            }
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(a.getLatLonPoint().distanceTo(bound.center), b.getLatLonPoint().distanceTo(bound.center));
                }
            });
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        final ArrayList<PoiItem> page = new ArrayList<PoiItem>(found.subList(from, Math.min(found.size(), from + query.pageSize)));
        final OnPoiSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onPoiSearched(places.isEmpty() ? null : new PoiResult(query, page),
                            places.isEmpty() ? PlaceList.ERROR_NO_DATA : 0);
                }
            }
        });
    }
}
