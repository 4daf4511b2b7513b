/*
 * Holds the root and five required child views of the toolbar search layout. Both inflate
 * overloads build it through bind, which looks each child up by id in a fixed order and stops at
 * the first one absent, throwing with that id's resource name, so a holder made there never
 * carries a null view.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The views of R.layout.toolbar_search, the search field in SearchResultActivity's action bar.
 */
public final class ToolbarSearchBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final EditText editTextSearch;

    @NonNull
    public final ImageView buttonClear;

    @NonNull
    public final FrameLayout layoutKeyboardSwitch;

    @NonNull
    public final ImageView buttonChangeKeyboard;

    @NonNull
    public final View viewKeyboardHint;

    public ToolbarSearchBinding(
            @NonNull LinearLayout rootView,
            @NonNull EditText editTextSearch,
            @NonNull ImageView buttonClear,
            @NonNull FrameLayout layoutKeyboardSwitch,
            @NonNull ImageView buttonChangeKeyboard,
            @NonNull View viewKeyboardHint) {
        this.rootView = rootView;
        this.editTextSearch = editTextSearch;
        this.buttonClear = buttonClear;
        this.layoutKeyboardSwitch = layoutKeyboardSwitch;
        this.buttonChangeKeyboard = buttonChangeKeyboard;
        this.viewKeyboardHint = viewKeyboardHint;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarSearchBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is left unattached and takes no layout params from
        // a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the returned view is the layout's own root, which
        // bind needs; attaching is then done by hand, so a true attachToParent needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.toolbar_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarSearchBinding bind(@NonNull View rootView) {
        // id always holds the id just looked up, so after a break it names the first missing view;
        // the labeled block lets every failed check jump to the single throw at the end.
        int id;
        missingId: {
            id = R.id.editText_search;
            EditText editTextSearch = rootView.findViewById(id);
            if (editTextSearch == null) {
                break missingId;
            }

            id = R.id.button_clear;
            ImageView buttonClear = rootView.findViewById(id);
            if (buttonClear == null) {
                break missingId;
            }

            id = R.id.layout_keyboard_switch;
            FrameLayout layoutKeyboardSwitch = rootView.findViewById(id);
            if (layoutKeyboardSwitch == null) {
                break missingId;
            }

            id = R.id.button_change_keyboard;
            ImageView buttonChangeKeyboard = rootView.findViewById(id);
            if (buttonChangeKeyboard == null) {
                break missingId;
            }

            id = R.id.view_keyboard_hint;
            View viewKeyboardHint = rootView.findViewById(id);
            if (viewKeyboardHint == null) {
                break missingId;
            }

            // The root view must be a LinearLayout, or this cast throws ClassCastException.
            return new ToolbarSearchBinding((LinearLayout) rootView, editTextSearch, buttonClear, layoutKeyboardSwitch, buttonChangeKeyboard, viewKeyboardHint);
        }
        // getResourceName turns the numeric id into its full name, such as
        // package:id/button_clear, so the message tells which view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
