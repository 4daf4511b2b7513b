/*
 * Captures a view together with named property values and a list of transitions. Two instances are
 * equal when they refer to the same view object and hold equal value maps.
 */
package eldevik.busplus;

import androidx.transition.Transition;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransitionValues {
    public final Map<String, Object> values = new HashMap<>();

    public View view;

    public final ArrayList<Transition> transitions = new ArrayList<>();

    @Deprecated
    public TransitionValues() {
    }

    public TransitionValues(View view) {
        this.view = view;
    }

    @Override
    public boolean equals(Object o) {
        // The transitions list plays no part here, so instances that differ only in their
        // transitions compare equal.
        return o instanceof TransitionValues
                && view == ((TransitionValues) o).view
                && values.equals(((TransitionValues) o).values);
    }

    @Override
    public int hashCode() {
        // The view must be set first. The deprecated no-argument constructor leaves it null, and
        // hashing then throws NullPointerException, as does toString, which calls hashCode.
        int result = view.hashCode();
        result = 31 * result + values.hashCode();
        return result;
    }

    @Override
    public String toString() {
        String returnValue = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
        returnValue += "    view = " + view + "\n";
        returnValue += "    values:";
        for (String s : values.keySet()) {
            returnValue += "    " + s + ": " + values.get(s) + "\n";
        }
        return returnValue;
    }
}
