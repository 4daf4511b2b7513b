/*
 * Transition set that fades views out, then animates bound changes, then fades views in, one after
 * another.
 */
package eldevik.busplus;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

public class BaseRouteActivityViewModel extends TransitionSet {

    public BaseRouteActivityViewModel() {
        setupTransitions();
    }

    public final void setupTransitions() {
        // Ordering 1 is TransitionSet.ORDERING_SEQUENTIAL; Fade mode 2 is OUT and Fade mode 1 is
        // IN.
        this.setOrdering(1);
        this.addTransition(new Fade(2)).addTransition(new ChangeBounds()).addTransition(new Fade(1));
    }
}
