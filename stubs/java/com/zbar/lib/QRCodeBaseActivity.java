package com.zbar.lib;

import android.app.Activity;

import com.zbar.lib.decode.CaptureActivityHandler;

/**
 * Stand-in for the ZBar QR scanner library: the base of a capture screen. It keeps the crop area of the preview
 * the decoder reads (x, y, width, height in camera pixels) and the decode handler that the screen makes once its
 * preview runs. There is no camera: {@link #deliverDecodedText} hands decoded text over the way the decoder would.
 */
public class QRCodeBaseActivity extends Activity {
    protected CaptureActivityHandler handler;
    private int x;
    private int y;
    private int cropWidth;
    private int cropHeight;
    private boolean needCapture;

    /**
     * Hands text over as a decoded frame: through the decode handler to the screen's decode callback, on the main
     * thread. False when no preview (decode handler) is running, as then no frame is read; also ignored by the
     * handler after a hit until the screen restarts the preview.
     */
    public boolean deliverDecodedText(String text) {
        if (handler == null) {
            return false;
        }
        handler.decoded(text);
        return true;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    /** Whether the decoder keeps a picture of the crop area with a hit. */
    public void setNeedCapture(boolean needCapture) {
        this.needCapture = needCapture;
    }

    public int getCropX() {
        return x;
    }

    public int getCropY() {
        return y;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public boolean isNeedCapture() {
        return needCapture;
    }
}
