/*
 * Holds typed references to the views of a metro search layout, so calling code reaches them
 * through fields instead of repeated lookups. bind finds each child by its resource id in a fixed
 * order inside a labelled block. The first absent view breaks out of the block, and the resource
 * name of its id goes into a NullPointerException. The constructor runs only after every lookup
 * has succeeded.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import eldevik.busplus.libs.AmazingSwitch;
import eldevik.busplus.libs.MetroSwitchView;
import eldevik.busplus.libs.TopRoundCornersCoordinatorLayout;

public final class MetroSearchBinding {
    /**
     * The inflated root view; bind requires it to be a TopRoundCornersCoordinatorLayout and throws
     * ClassCastException otherwise.
     */
    public final TopRoundCornersCoordinatorLayout rootView;

    public final AmazingSwitch amazingSwitch;

    /**
     * The same object as rootView, kept under its own field name; bind does not look it up
     * separately.
     */
    public final TopRoundCornersCoordinatorLayout coordinatorLayout;

    public final MaterialButton buttonEmpty;

    public final EditText editText;

    public final ImageView imageViewBack;

    public final ImageView imageViewClear;

    public final ImageView imageViewClose;

    public final ImageView imageViewEmpty;

    public final RecyclerView recyclerView;

    public final Space space;

    public final Space space2;

    public final TextView textView;

    public final TextView textViewEmpty;

    public final TextView textViewLabel1;

    public final TextView textViewLabel2;

    public final TextView textViewStation;

    public final View viewBar;

    public final LinearLayout viewButtonContainer;

    public final ConstraintLayout viewContainer;

    public final ConstraintLayout viewContainerStation;

    public final MetroSwitchView viewCost;

    public final LinearLayout viewEmpty;

    public final ConstraintLayout viewSearch;

    public final LinearLayout viewSearchContainer;

    public final View viewShadow;

    public final MetroSwitchView viewSpend;

    public final FrameLayout viewStation;

    /**
     * Stores every reference as given; values are checked to be non-null only when the binding
     * comes from bind.
     */
    public MetroSearchBinding(TopRoundCornersCoordinatorLayout rootView,
            AmazingSwitch amazingSwitch, TopRoundCornersCoordinatorLayout coordinatorLayout,
            MaterialButton buttonEmpty, EditText editText, ImageView imageViewBack,
            ImageView imageViewClear, ImageView imageViewClose,
            ImageView imageViewEmpty, RecyclerView recyclerView, Space space,
            Space space2, TextView textView, TextView textViewEmpty,
            TextView textViewLabel1, TextView textViewLabel2, TextView textViewStation,
            View viewBar, LinearLayout viewButtonContainer,
            ConstraintLayout viewContainer, ConstraintLayout viewContainerStation,
            MetroSwitchView viewCost, LinearLayout viewEmpty,
            ConstraintLayout viewSearch, LinearLayout viewSearchContainer,
            View viewShadow, MetroSwitchView viewSpend, FrameLayout viewStation) {
        this.rootView = rootView;
        this.amazingSwitch = amazingSwitch;
        this.coordinatorLayout = coordinatorLayout;
        this.buttonEmpty = buttonEmpty;
        this.editText = editText;
        this.imageViewBack = imageViewBack;
        this.imageViewClear = imageViewClear;
        this.imageViewClose = imageViewClose;
        this.imageViewEmpty = imageViewEmpty;
        this.recyclerView = recyclerView;
        this.space = space;
        this.space2 = space2;
        this.textView = textView;
        this.textViewEmpty = textViewEmpty;
        this.textViewLabel1 = textViewLabel1;
        this.textViewLabel2 = textViewLabel2;
        this.textViewStation = textViewStation;
        this.viewBar = viewBar;
        this.viewButtonContainer = viewButtonContainer;
        this.viewContainer = viewContainer;
        this.viewContainerStation = viewContainerStation;
        this.viewCost = viewCost;
        this.viewEmpty = viewEmpty;
        this.viewSearch = viewSearch;
        this.viewSearchContainer = viewSearchContainer;
        this.viewShadow = viewShadow;
        this.viewSpend = viewSpend;
        this.viewStation = viewStation;
    }

    /**
     * Returns the root with its concrete layout type, so callers need no cast.
     */
    public TopRoundCornersCoordinatorLayout getRoot() {
        return rootView;
    }

    public static MetroSearchBinding bind(View rootView) {
        int id;
        // Each lookup below sets id before calling findViewById, so a break always reports the id
        // whose lookup failed.
        missingId: {
            id = R.id.amazingSwitch;
            // findViewById searches the root and its descendants. A view of another class under
            // this id throws ClassCastException instead of taking the break.
            AmazingSwitch amazingSwitch = (AmazingSwitch) rootView.findViewById(id);
            if (amazingSwitch == null) {
                break missingId;
            }

            // The root itself serves as the coordinator layout, so there is no id check. A root of
            // another class fails this cast before any later lookup runs.
            TopRoundCornersCoordinatorLayout coordinatorLayout = (TopRoundCornersCoordinatorLayout) rootView;

            id = R.id.button_empty;
            // The button must be a MaterialButton from the Material Components library, or a
            // subclass of it.
            MaterialButton buttonEmpty = (MaterialButton) rootView.findViewById(id);
            if (buttonEmpty == null) {
                break missingId;
            }

            id = R.id.editText;
            // The text field must be an EditText or a subclass; a plain TextView under this id
            // fails the cast.
            EditText editText = (EditText) rootView.findViewById(id);
            if (editText == null) {
                break missingId;
            }

            id = R.id.imageView_back;
            // The four image views are checked one at a time, and none of them may be absent.
            ImageView imageViewBack = (ImageView) rootView.findViewById(id);
            if (imageViewBack == null) {
                break missingId;
            }

            id = R.id.imageView_clear;
            ImageView imageViewClear = (ImageView) rootView.findViewById(id);
            if (imageViewClear == null) {
                break missingId;
            }

            id = R.id.imageView_close;
            ImageView imageViewClose = (ImageView) rootView.findViewById(id);
            if (imageViewClose == null) {
                break missingId;
            }

            id = R.id.imageView_empty;
            ImageView imageViewEmpty = (ImageView) rootView.findViewById(id);
            if (imageViewEmpty == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            // This must be the AndroidX RecyclerView, so a layout that uses another list class
            // under this id fails the cast.
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.space;
            // Each spacer is checked on its own, so a layout that has only the first one fails at
            // space2.
            Space space = (Space) rootView.findViewById(id);
            if (space == null) {
                break missingId;
            }

            id = R.id.space2;
            Space space2 = (Space) rootView.findViewById(id);
            if (space2 == null) {
                break missingId;
            }

            id = R.id.textView;
            // The text views are checked in order from here; if several are missing, only the
            // first missing one is named in the exception.
            TextView textView = (TextView) rootView.findViewById(id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.textView_empty;
            TextView textViewEmpty = (TextView) rootView.findViewById(id);
            if (textViewEmpty == null) {
                break missingId;
            }

            id = R.id.textView_label1;
            TextView textViewLabel1 = (TextView) rootView.findViewById(id);
            if (textViewLabel1 == null) {
                break missingId;
            }

            id = R.id.textView_label2;
            TextView textViewLabel2 = (TextView) rootView.findViewById(id);
            if (textViewLabel2 == null) {
                break missingId;
            }

            id = R.id.textView_station;
            TextView textViewStation = (TextView) rootView.findViewById(id);
            if (textViewStation == null) {
                break missingId;
            }

            id = R.id.view_bar;
            // viewBar and viewShadow are taken as plain View with no cast, so a view of any class
            // satisfies these two lookups.
            View viewBar = rootView.findViewById(id);
            if (viewBar == null) {
                break missingId;
            }

            id = R.id.view_button_container;
            // viewButtonContainer, viewEmpty and viewSearchContainer must all be LinearLayout
            // instances or subclasses.
            LinearLayout viewButtonContainer = (LinearLayout) rootView.findViewById(id);
            if (viewButtonContainer == null) {
                break missingId;
            }

            id = R.id.view_container;
            // viewContainer, viewContainerStation and viewSearch must be AndroidX ConstraintLayout
            // instances.
            ConstraintLayout viewContainer = (ConstraintLayout) rootView.findViewById(id);
            if (viewContainer == null) {
                break missingId;
            }

            id = R.id.view_container_station;
            ConstraintLayout viewContainerStation = (ConstraintLayout) rootView.findViewById(id);
            if (viewContainerStation == null) {
                break missingId;
            }

            id = R.id.view_cost;
            // viewCost and viewSpend use the custom MetroSwitchView class from the libs package; a
            // view of any other class fails the cast.
            MetroSwitchView viewCost = (MetroSwitchView) rootView.findViewById(id);
            if (viewCost == null) {
                break missingId;
            }

            id = R.id.view_empty;
            LinearLayout viewEmpty = (LinearLayout) rootView.findViewById(id);
            if (viewEmpty == null) {
                break missingId;
            }

            id = R.id.view_search;
            ConstraintLayout viewSearch = (ConstraintLayout) rootView.findViewById(id);
            if (viewSearch == null) {
                break missingId;
            }

            id = R.id.view_search_container;
            LinearLayout viewSearchContainer = (LinearLayout) rootView.findViewById(id);
            if (viewSearchContainer == null) {
                break missingId;
            }

            id = R.id.view_shadow;
            View viewShadow = rootView.findViewById(id);
            if (viewShadow == null) {
                break missingId;
            }

            id = R.id.view_spend;
            MetroSwitchView viewSpend = (MetroSwitchView) rootView.findViewById(id);
            if (viewSpend == null) {
                break missingId;
            }

            id = R.id.view_station;
            // This is the last required view; reaching the return below means every lookup found a
            // view.
            FrameLayout viewStation = (FrameLayout) rootView.findViewById(id);
            if (viewStation == null) {
                break missingId;
            }

            // The root is cast a second time for the rootView parameter, so rootView and
            // coordinatorLayout end up as one object.
            return new MetroSearchBinding((TopRoundCornersCoordinatorLayout) rootView, amazingSwitch,
                    coordinatorLayout, buttonEmpty, editText, imageViewBack, imageViewClear, imageViewClose,
                    imageViewEmpty, recyclerView, space, space2, textView, textViewEmpty, textViewLabel1,
                    textViewLabel2, textViewStation, viewBar, viewButtonContainer, viewContainer, viewContainerStation,
                    viewCost, viewEmpty, viewSearch, viewSearchContainer, viewShadow, viewSpend, viewStation);
        }
        // Reached only through a break. getResourceName turns the failing id into its
        // package:type/entry name, and throws Resources.NotFoundException if the id has no name.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as a NullPointerException with the resource name appended to
        // the message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
