/*
 * Creates one State when constructed and returns that same instance from both the static and
 * instance accessors.
 */
package eldevik.busplus;

public final class StateHolder {

    public final State state;

    public StateHolder() {
        state = new State();
    }

    public static State stateOf(StateHolder holder) {
        return holder.state;
    }

    public final State getState() {
        return state;
    }
}
