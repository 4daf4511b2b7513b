/*
 * Turns touches on the host view into edits of one matrix: each event goes to a
 * ScaleGestureDetector and, unless a pinch is in progress, to a GestureDetector. Scrolls
 * translate, pinches scale about their focus within the bounds, double taps step the scale, and
 * zoomTo changes it at once or over a 200 ms animation. Every change ends in apply, which clamps
 * the translation and passes the matrix to the host. The dragging flag, reset on each down, lets
 * the drag-start listener fire once per touch sequence.
 */
package eldevik.busplus;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

/**
 * Pinch, double-tap and drag zoom of a metro map: keeps the map's matrix (scale between 1 and the
 * maximum, the map always covering the view) and hands every change to the host view, which draws
 * through it. A tap goes to the tap listener with its view coordinates.
 */
public class DragHelper implements View.OnTouchListener {

    public interface OnDragStartListener {
        void onDragStart(float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public final View view;
    public final AttacherHost host;
    /**
     * The single matrix every gesture edits in place; apply passes this same instance to the host
     * after each change.
     */
    public final Matrix matrix = new Matrix();
    public final float[] values = new float[9];
    /**
     * Bounds of the scale: zoomTo and pinches clamp into minimumScale to maximumScale, and a
     * double tap steps through the three values.
     */
    public float minimumScale = 1f;
    public float mediumScale = 1.75f;
    public float maximumScale = 3f;
    public boolean zoomable = true;
    /**
     * When false, each down asks the parent not to intercept the rest of the touch stream; no edge
     * position is examined.
     */
    public boolean allowParentInterceptOnEdge = true;
    public boolean dragging;
    public OnDragStartListener dragStartListener;
    public OnViewTapListener viewTapListener;
    public ValueAnimator animator;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;

    public DragHelper(AttacherHost host) {
        this.host = host;
        this.view = (View) host;
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!dragging) {
                    dragging = true;
                    if (dragStartListener != null) {
                        dragStartListener.onDragStart(e2.getX(), e2.getY());
                    }
                }
                // The detector reports distance as previous minus current position, so it is
                // negated: a finger moving 10 px right gives distanceX -10 and shifts the map 10
                // px right.
                matrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(view, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!zoomable) {
                    return false;
                }
                float scale = getScale();
                // With the default scales a double tap at 1 goes to 1.75, at 2 goes to 3, and at 3
                // goes back to 1.
                float target = scale < mediumScale ? mediumScale : scale < maximumScale ? maximumScale : minimumScale;
                zoomTo(target, e.getX(), e.getY(), true);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomable) {
                    return false;
                }
                if (dragStartListener != null && !dragging) {
                    dragging = true;
                    dragStartListener.onDragStart(detector.getFocusX(), detector.getFocusY());
                }
                float scale = getScale();
                // Clamps the factor so the result stays in bounds: at scale 2.5 with maximum 3, a
                // pinch factor of 1.5 becomes min(1.5, 1.2) = 1.2, landing on 3.
                float factor = Math.max(minimumScale / scale, Math.min(detector.getScaleFactor(), maximumScale / scale));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        view.setOnTouchListener(this);
        host.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A new touch stops any zoom animation so the finger, not the animator, drives the matrix,
        // and it starts a fresh drag that may fire the listener again.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (animator != null) {
                animator.cancel();
            }
            dragging = false;
            ViewParent parent = v.getParent();
            if (parent != null && !allowParentInterceptOnEdge) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the gesture detector is not fed, so two-finger movement is
        // not also read as a scroll or tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    public float getScale() {
        matrix.getValues(values);
        // The X scale stands for the zoom, since each scale change here uses one factor for both
        // axes.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms about the middle of the view.
     */
    public void setScale(float scale, boolean animate) {
        zoomTo(scale, view.getWidth() / 2f, view.getHeight() / 2f, animate);
    }

    public void zoomTo(float scale, final float focusX, final float focusY, boolean animate) {
        final float target = Math.max(minimumScale, Math.min(scale, maximumScale));
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            // postScale multiplies, so the factor is relative to the current scale: going from 1.5
            // to a target of 3 needs factor 2.
            float factor = target / getScale();
            matrix.postScale(factor, factor, focusX, focusY);
            apply();
            return;
        }
        final float start = getScale();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            // Each frame divides the interpolated scale by the current one, so repeated postScale
            // calls land on it: from 1 toward 1.75, halfway gives 1.375.
            float current = start + (target - start) * (Float) a.getAnimatedValue();
            float factor = current / getScale();
            matrix.postScale(factor, factor, focusX, focusY);
            apply();
        });
        animator.start();
    }

    /**
     * Sets the matrix from its nine values (scale and translation), as Matrix.setValues.
     */
    public void setMatrixValues(float[] matrixValues) {
        matrix.setValues(matrixValues);
        apply();
    }

    /**
     * Keeps the scaled map over the whole view, then hands the matrix to the host.
     */
    public final void apply() {
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float width = view.getWidth();
        float height = view.getHeight();
        // Translation is kept between width - width*scale and 0, so the scaled area always covers
        // the view: with width 1000 at scale 2, x stays between -1000 and 0, and at scale 1 it is
        // pinned to 0.
        values[Matrix.MTRANS_X] = Math.max(Math.min(values[Matrix.MTRANS_X], 0), width - width * scale);
        values[Matrix.MTRANS_Y] = Math.max(Math.min(values[Matrix.MTRANS_Y], 0), height - height * scale);
        matrix.setValues(values);
        host.setImageMatrix(matrix);
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        this.allowParentInterceptOnEdge = allow;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public void setOnDragListener(OnDragStartListener listener) {
        this.dragStartListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }
}
