package eldevik.busplus;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Shakes a view from side to side, to show that it is the one to use first.
 */
public class Shaker {

    public static void shake(View view) {
        // Four swings that die out, 400 ms in all; the view ends where it started.
        float distance = 8f * view.getResources().getDisplayMetrics().density;
        // The 8 dp are turned into pixels: at density 2 the swings are 16, -16, 8 and -8 px.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, distance,
                -distance, distance / 2, -distance / 2, 0f);
        animator.setDuration(400L);
        animator.start();
    }
}
