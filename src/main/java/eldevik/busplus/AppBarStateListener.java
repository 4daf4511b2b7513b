package eldevik.busplus;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns the app bar's offset into a state: expanded at offset 0, collapsed once fully scrolled
 * away, idle in between. onOffsetChanged gets the state and how far the bar has collapsed (0 to
 * 1); onStateChanged only when the state changes.
 */
public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    public State state = State.IDLE;
    public float offset;

    public State getState() {
        return state;
    }

    public float getOffset() {
        return offset;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        // A zero offset is checked first, so a bar with no scroll range is always EXPANDED.
        // COLLAPSED needs a positive range.
        State newState = verticalOffset == 0 ? State.EXPANDED
                : range > 0 && Math.abs(verticalOffset) >= range ? State.COLLAPSED : State.IDLE;
        if (newState != state) {
            // The state is stored before the callback, so getState inside onStateChanged already
            // returns the new state.
            state = newState;
            onStateChanged(appBarLayout, newState);
        }
        // For example, range 200 and offset -150 give 0.75. A zero range gives 0, not a division
        // by zero.
        offset = range == 0 ? 0f : Math.abs(verticalOffset) / (float) range;
        onOffsetChanged(newState, offset);
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    public abstract void onOffsetChanged(State state, float ratio);
}
