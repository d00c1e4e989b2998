package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.Locale;

/**
 * Stand-in for the AMap 2D map view. No tiles: a plain background with a pin at the centre, the centre's
 * coordinates as text, the device's position as the location style says, and the scale when enabled. A drag
 * moves the centre (Web Mercator scale at the camera's zoom); a tap without a move is a map click.
 */
public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap locationIcon;
    private int locationIconId;
    private float lastX, lastY;
    private boolean moved;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap.zoom")) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(
                    savedInstanceState.getDouble("amap.lat"), savedInstanceState.getDouble("amap.lng")),
                    savedInstanceState.getFloat("amap.zoom"), 0, 0)));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDouble("amap.lat", camera.target.latitude);
        outState.putDouble("amap.lng", camera.target.longitude);
        outState.putFloat("amap.zoom", camera.zoom);
    }

    public void onResume() {
        map.startLocation();
    }

    public void onPause() {
        map.stopLocation();
    }

    public void onDestroy() {
        map.stopLocation();
        map.touchListener = null;
        map.clickListener = null;
    }

    /** Metres one pixel spans at the camera's zoom and latitude. */
    private double metresPerPixel() {
        CameraPosition camera = map.getCameraPosition();
        return 156543.03 * Math.cos(Math.toRadians(camera.target.latitude)) / Math.pow(2, camera.zoom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float density = getResources().getDisplayMetrics().density;
        canvas.drawColor(Color.rgb(232, 238, 224));
        CameraPosition camera = map.getCameraPosition();
        double mpp = metresPerPixel();
        Location me = map.getMyLocation();
        if (me != null) {
            MyLocationStyle style = map.getMyLocationStyle();
            float x = (float) (w / 2 + (me.getLongitude() - camera.target.longitude) * 111320
                    * Math.cos(Math.toRadians(camera.target.latitude)) / mpp);
            float y = (float) (h / 2 - (me.getLatitude() - camera.target.latitude) * 110540 / mpp);
            float radius = (float) (Math.max(me.getAccuracy(), 30) / mpp);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.getRadiusFillColor());
            canvas.drawCircle(x, y, radius, paint);
            if (style.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(style.getStrokeWidth());
                paint.setColor(style.getStrokeColor());
                canvas.drawCircle(x, y, radius, paint);
            }
            Bitmap icon = icon(style);
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(220, 60, 50));
        // The stub paints this centre pin and the coordinate text on every frame, whereas the
        // SDK's map view draws no marker or text unless the app adds one.
        canvas.drawCircle(w / 2f, h / 2f - 14 * density, 8 * density, paint);
        paint.setStrokeWidth(3 * density);
        canvas.drawLine(w / 2f, h / 2f - 14 * density, w / 2f, h / 2f, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(13 * density);
        canvas.drawText(String.format(Locale.US, "%.6f, %.6f", camera.target.latitude, camera.target.longitude),
                8 * density, 20 * density, paint);
        if (map.getUiSettings().scaleControlsEnabled) {
            canvas.drawText(String.format(Locale.US, "%d m", Math.round(mpp * 80 * density)), 8 * density,
                    h - 8 * density, paint);
        }
        if (map.getUiSettings().myLocationButtonEnabled) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(w - 28 * density, h - 28 * density, 18 * density, paint);
        }
    }

    private Bitmap icon(MyLocationStyle style) {
        if (style.getMyLocationIcon() == null) {
            return null;
        }
        if (locationIconId != style.getMyLocationIcon().getResourceId()) {
            locationIconId = style.getMyLocationIcon().getResourceId();
            locationIcon = BitmapFactory.decodeResource(getResources(), locationIconId);
        }
        return locationIcon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                CameraPosition camera = map.getCameraPosition();
                double mpp = metresPerPixel();
                double lat = camera.target.latitude + (event.getY() - lastY) * mpp / 110540;
                double lng = camera.target.longitude - (event.getX() - lastX) * mpp
                        / (111320 * Math.cos(Math.toRadians(camera.target.latitude)));
                map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng),
                        camera.zoom, camera.tilt, camera.bearing)));
                moved |= event.getX() != lastX || event.getY() != lastY;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    tap(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private void tap(float x, float y) {
        float density = getResources().getDisplayMetrics().density;
        Location me = map.getMyLocation();
        CameraPosition camera = map.getCameraPosition();
        if (map.getUiSettings().myLocationButtonEnabled && me != null
                && Math.hypot(x - (getWidth() - 28 * density), y - (getHeight() - 28 * density)) <= 18 * density) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(me.getLatitude(), me.getLongitude()), camera.zoom, camera.tilt, camera.bearing)));
        } else if (map.clickListener != null) {
            double mpp = metresPerPixel();
            map.clickListener.onMapClick(new LatLng(camera.target.latitude - (y - getHeight() / 2f) * mpp / 110540,
                    camera.target.longitude + (x - getWidth() / 2f) * mpp
                            / (111320 * Math.cos(Math.toRadians(camera.target.latitude)))));
        }
    }
}
