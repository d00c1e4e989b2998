package com.zbar.lib.camera;

import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the ZBar library's camera manager. No camera is opened: the "driver" is the preview surface, and
 * the camera resolution is the preview's size turned landscape, as a back camera reports it.
 */
public class CameraManager {
    private static CameraManager instance;
    private Point resolution;

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager();
        }
    }

    public static CameraManager get() {
        return instance;
    }

    public void openDriver(SurfaceHolder holder, int width, int height) throws IOException {
        if (holder == null || width <= 0 || height <= 0) {
            throw new IOException("no preview surface to show the camera in");
        }
        resolution = new Point(Math.max(width, height), Math.min(width, height));
    }

    public void closeDriver() {
        resolution = null;
    }

    /** The preview size in camera pixels (landscape), or null while the driver is closed. */
    public Point getCameraResolution() {
        return resolution;
    }
}
