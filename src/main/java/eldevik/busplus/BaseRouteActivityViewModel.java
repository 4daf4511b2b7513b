package eldevik.busplus;

/**
 * The constructor builds the transition set, so every instance starts with the same three
 * transitions in the same order.
 */
public class BaseRouteActivityViewModel extends TransitionGroup {

    public BaseRouteActivityViewModel() {
        setupTransitions();
    }

    public final void setupTransitions() {
        this.setOrdering(1);
        this.addTransition(new FadeTransition(2)).addTransition(new BoundsTransition()).addTransition(new FadeTransition(1));
    }
}
