// Stands in for PhotoView 1.x's PhotoViewAttacher (uk.co.senab.photoview), which no registry serves:
// makes a plain ImageView zoomable. The picture is first fitted to the view the way the view's scale
// type says (FIT_CENTER when none), then pinch zooms it between the minimum and maximum scale around
// the fingers, a drag moves it (handing the drag to a parent pager once an edge is reached), a
// double tap steps the zoom, and a single tap goes to the OnViewTapListener. Call update() after the
// picture changes.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public static final float DEFAULT_MIN_SCALE = 1.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MAX_SCALE = 3.0f;

    /** A tap on the view, with where it was in view coordinates. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final ImageView.ScaleType fitType;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final RectF rect = new RectF();

    private float minScale = DEFAULT_MIN_SCALE;
    private float midScale = DEFAULT_MID_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;

    private OnViewTapListener viewTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        ImageView.ScaleType type = imageView.getScaleType();
        this.fitType = (type == null || type == ImageView.ScaleType.MATRIX) ? ImageView.ScaleType.FIT_CENTER : type;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                            return false;
                        }
                        float scale = getScale();
                        float target = Math.max(minScale, Math.min(maxScale, scale * factor));
                        factor = target / scale;
                        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        checkAndDisplay();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // No fling is handled, so the picture stops when the finger lifts; the library's
            // attacher keeps it moving after a fling.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                suppMatrix.postTranslate(-dx, -dy);
                checkAndDisplay();
                // At a horizontal edge the drag goes on in the parent (a pager can page).
                RectF r = getDisplayRect();
                ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
                int width = viewWidth();
                boolean atEdge = r == null || r.width() <= width
                        || (dx < 0 && r.left >= -1) || (dx > 0 && r.right <= width + 1);
                if (parent != null && atEdge && Math.abs(dx) > Math.abs(dy)) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target;
                if (scale < midScale) {
                    target = midScale;
                } else if (scale < maxScale) {
                    target = maxScale;
                } else {
                    // From the maximum this goes back to 1.0 clamped into range, not to minScale:
                    // with a minimum of 0.5 it lands on 1.0. The library's attacher goes back to
                    // the minimum scale.
                    target = Math.max(minScale, Math.min(maxScale, 1.0f));
                }
                // The zoom jumps to the target in one step, where the library animates double-tap
                // zooms.
                setScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }
        });
        update();
    }

    // ---- what the callers set ----

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public void setMinimumScale(float minimumScale) {
        // Lifts the mid and max scales so the three stay in order; the library's attacher instead
        // throws IllegalArgumentException when the minimum is not below the mid scale.
        minScale = minimumScale;
        if (midScale < minScale) {
            midScale = minScale;
        }
        if (maxScale < midScale) {
            maxScale = midScale;
        }
    }

    public void setMaximumScale(float maximumScale) {
        // Lowers the mid and min scales so the three stay in order; the library's attacher instead
        // throws IllegalArgumentException when the maximum is not above the mid scale.
        maxScale = maximumScale;
        if (midScale > maxScale) {
            midScale = maxScale;
        }
        if (minScale > midScale) {
            minScale = midScale;
        }
    }

    /** Fits the current picture anew and drops any zoom; call after setting a new picture. */
    public void update() {
        updateBaseMatrix(imageView.getDrawable());
        suppMatrix.reset();
        checkAndDisplay();
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** Zooms to the scale around a point of the view. */
    private void setScale(float scale, float focalX, float focalY) {
        scale = Math.max(minScale, Math.min(maxScale, scale));
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focalX, focalY);
        checkAndDisplay();
    }

    /** Where the picture is drawn in the view, or null without a picture. */
    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    // ---- touch and layout ----

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix(imageView.getDrawable());
            checkAndDisplay();
        }
    }

    // ---- matrices ----

    private int viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void updateBaseMatrix(Drawable d) {
        baseMatrix.reset();
        if (d == null) {
            return;
        }
        float vw = viewWidth();
        float vh = viewHeight();
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (vw <= 0 || vh <= 0 || dw <= 0 || dh <= 0) {
            return;
        }
        float ws = vw / dw;
        float hs = vh / dh;
        switch (fitType) {
            case CENTER: {
                baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                break;
            }
            case CENTER_CROP: {
                float s = Math.max(ws, hs);
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                float s = Math.min(1.0f, Math.min(ws, hs));
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                break;
            }
            case FIT_XY: {
                baseMatrix.postScale(ws, hs);
                break;
            }
            case FIT_START:
            case FIT_END:
            case FIT_CENTER:
            default: {
                float s = Math.min(ws, hs);
                baseMatrix.postScale(s, s);
                float dx = vw - dw * s;
                float dy = vh - dh * s;
                if (fitType == ImageView.ScaleType.FIT_START) {
                    dx = 0;
                    dy = 0;
                } else if (fitType != ImageView.ScaleType.FIT_END) {
                    dx /= 2f;
                    dy /= 2f;
                }
                baseMatrix.postTranslate(dx, dy);
                break;
            }
        }
    }

    /** Keeps the picture on screen (centred where it is smaller than the view), then shows it. */
    private void checkAndDisplay() {
        RectF r = getDisplayRect();
        if (r != null) {
            float vw = viewWidth();
            float vh = viewHeight();
            float dx = 0;
            float dy = 0;
            // A picture smaller than the view is always centred on that axis, which undoes the
            // top-left or bottom-right placement FIT_START and FIT_END gave it in the base matrix;
            // the library's attacher keeps such a picture at that start or end edge.
            if (r.height() <= vh) {
                dy = (vh - r.height()) / 2f - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < vh) {
                dy = vh - r.bottom;
            }
            if (r.width() <= vw) {
                dx = (vw - r.width()) / 2f - r.left;
            } else if (r.left > 0) {
                dx = -r.left;
            } else if (r.right < vw) {
                dx = vw - r.right;
            }
            if (vw > 0 && vh > 0) {
                suppMatrix.postTranslate(dx, dy);
            }
        }
        imageView.setImageMatrix(getDrawMatrix());
    }
}
