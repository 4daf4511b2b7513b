package eldevik.busplus;

import com.google.android.material.internal.ThemeEnforcement;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Utilities for handling view elevation.
 */
public class ElevationUtils {

    public static final int[] STATE_LIST_ANIMATOR_ATTRS = {android.R.attr.stateListAnimator};

    /**
     * Set bounds outline to view.
     *
     * @param view View
     */
    public static void setBoundsOutline(View view) {
        view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }

    /**
     * Apply elevation StateListAnimator to view.
     *
     * <p>Enabled views get the given elevation, except in the first listed state,
     * which gets zero elevation. Disabled views get zero elevation.</p>
     *
     * @param view      View
     * @param elevation New elevation
     */
    public static void applyElevationStates(View view, float elevation) {
        // Animate elevation change.
        int duration = view.getResources().getInteger(R.integer.app_bar_elevation_anim_duration);

        StateListAnimator sla = new StateListAnimator();
        // A StateListAnimator uses the first state that matches, so the liftable-but-not-lifted
        // state must precede plain enabled. The empty set must come last as the catch-all.
        sla.addState(
                new int[]{
                        android.R.attr.enabled,
                        R.attr.state_liftable,
                        -R.attr.state_lifted,
                },
                ObjectAnimator.ofFloat(view, "elevation", 0).setDuration(duration));
        // Enabled state, Higher elevation !
        sla.addState(
                new int[]{android.R.attr.enabled},
                ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(duration));
        // Disabled state, no elevation.
        sla.addState(new int[]{}, ObjectAnimator.ofFloat(view, "elevation", 0).setDuration(0));
        view.setStateListAnimator(sla);
    }

    /**
     * Applies the animator from android:stateListAnimator only when the attribute has a value;
     * otherwise the view's current animator is kept.
     */
    public static void loadStateListAnimator(View view, AttributeSet attrs,
                                             int defStyleAttr, int defStyleRes) {
        Context context = view.getContext();
        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attrs,
                        STATE_LIST_ANIMATOR_ATTRS,
                        defStyleAttr,
                        defStyleRes);
        try {
            if (a.hasValue(0)) {
                view.setStateListAnimator(
                        AnimatorInflater.loadStateListAnimator(context,
                                a.getResourceId(0, 0)));
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if inflation throws.
            a.recycle();
        }
    }
}
