package eldevik.busplus;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener set on the view with the given id; by itself it lets every touch through to the
 * view's click handling, a subclass takes the touches it wants.
 */
public class ViewTouchListener implements View.OnTouchListener {

    public final int viewId;

    public ViewTouchListener(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still run.
        return false;
    }
}
