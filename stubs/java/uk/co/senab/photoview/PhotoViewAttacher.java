/*
 * Zooms and pans an ImageView by composing a fixed placement matrix with a gesture-driven zoom
 * matrix, pushing the picture back within the view's edges after every change, and reports single
 * taps on the picture.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library's zoom logic for an ImageView: the picture is placed by the scale type, then
 * pinching zooms (1x to 3x), a double tap steps through 1.75x, 3x and back to 1x, dragging pans a zoomed picture
 * within its edges, and a single tap on the picture reports where, as fractions of its width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;
    private final ImageView view;
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaling;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnPhotoTapListener tapListener;

    public PhotoViewAttacher(ImageView imageView) {
        view = imageView;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
        scaling = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(1, Math.min(MAX_SCALE, scale() * detector.getScaleFactor()));
                zoomTo(target, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Only scroll, double tap and single tap are handled, so a fling stops dead in this stub,
        // where the library keeps the picture gliding.
        gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                zoom.postTranslate(-dx, -dy);
                show();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float s = scale();
                zoomTo(s < MID_SCALE - 0.01f ? MID_SCALE : s < MAX_SCALE - 0.01f ? MAX_SCALE : 1, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = displayRect();
                if (tapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    tapListener.onPhotoTap(view, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                }
                return true;
            }
        });
    }

    public void setScaleType(ImageView.ScaleType type) {
        scaleType = type;
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        tapListener = listener;
    }

    /** Places a new picture or view size afresh, unzoomed. */
    public void update() {
        Drawable d = view.getDrawable();
        int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        base.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
            // CENTER, CENTER_CROP and CENTER_INSIDE all fall to ScaleToFit.CENTER in this stub, so
            // they fit like FIT_CENTER, unlike the library, which leaves CENTER unscaled, crops
            // for CENTER_CROP and never enlarges for CENTER_INSIDE.
            Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
                    : scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                    : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, w, h), fit);
        }
        zoom.reset();
        show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // a zoomed picture keeps the drag; an unzoomed one lets a pager swipe
            v.getParent().requestDisallowInterceptTouchEvent(scale() > 1);
        }
        scaling.onTouchEvent(event);
        if (!scaling.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    private float scale() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float target, float focusX, float focusY) {
        float factor = target / scale();
        zoom.postScale(factor, factor, focusX, focusY);
        show();
    }

    private RectF displayRect() {
        Drawable d = view.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        shown.mapRect(rect);
        return rect;
    }

    /** Keeps the picture over the view (centred where it is smaller) and shows it. */
    private void show() {
        shown.set(base);
        shown.postConcat(zoom);
        RectF rect = displayRect();
        if (rect != null) {
            float dx = edgeShift(rect.left, rect.right, view.getWidth());
            float dy = edgeShift(rect.top, rect.bottom, view.getHeight());
            zoom.postTranslate(dx, dy);
            shown.postTranslate(dx, dy);
        }
        view.setImageMatrix(shown);
    }

    private static float edgeShift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
