package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zbar.lib.QRCodeBaseActivity;

/**
 * Stand-in for the ZBar library's decode handler: runs on the main thread between the decoder and the capture
 * screen. A decoded text goes to the screen's HandleDecode callback; after a hit decoding pauses until the screen
 * sends the message R.id.restart_preview.
 */
public class CaptureActivityHandler extends Handler {

    public interface HandleDecode {
        void callBack(String result);
    }

    /** Outside the range of resource ids (0x7f......), so it never meets R.id.restart_preview. */
    private static final int DECODE_SUCCEEDED = 0x10000001;
    private final HandleDecode handleDecode;
    private final int restartPreview;
    private boolean previewing = true;

    public CaptureActivityHandler(QRCodeBaseActivity activity, HandleDecode handleDecode) {
        super(Looper.getMainLooper());
        this.handleDecode = handleDecode;
        restartPreview = activity.getResources().getIdentifier("restart_preview", "id", activity.getPackageName());
    }

    /** The decoder's hand-over of a decoded frame. */
    public void decoded(String text) {
        obtainMessage(DECODE_SUCCEEDED, text).sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED && previewing) {
            previewing = false;
            handleDecode.callBack((String) message.obj);
        } else if (message.what == restartPreview && restartPreview != 0) {
            previewing = true;
        }
    }

    /** Stops decoding and drops what is queued. */
    public void quitSynchronously() {
        previewing = false;
        removeCallbacksAndMessages(null);
    }
}
