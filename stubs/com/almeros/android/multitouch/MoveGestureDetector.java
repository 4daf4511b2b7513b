// Stand-in for android-gesture-detectors' MoveGestureDetector (com.almeros.android.multitouch, not
// served): follows the focus point of the fingers on the view and reports how far it moved since
// the last event.
package com.almeros.android.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();
    private PointF lastFocus;
    private boolean moving;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        PointF focus = focusOf(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
        if (action == MotionEvent.ACTION_DOWN) {
            lastFocus = focus;
            // onMoveBegin runs on the first touch here, whereas the library calls it on the first
            // move.
            moving = listener.onMoveBegin(this);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // Another finger changes the focus without a move.
            lastFocus = focus;
        } else if (action == MotionEvent.ACTION_MOVE && moving && lastFocus != null) {
            focusDelta.set(focus.x - lastFocus.x, focus.y - lastFocus.y);
            lastFocus = focus;
            // The return value of onMove is ignored here, so the focus always moves on; in the
            // library a false return keeps the earlier event, so deltas add up until the listener
            // accepts one.
            listener.onMove(this);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (moving) {
                listener.onMoveEnd(this);
            }
            moving = false;
            lastFocus = null;
        }
        return true;
    }

    private static PointF focusOf(MotionEvent event, int skip) {
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        return count == 0 ? new PointF() : new PointF(x / count, y / count);
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }
}
