/*
 * The binding's constructor looks up every view through find, so a missing view throws before the
 * binding exists. bind casts the root to LinearLayout before the constructor runs. The
 * one-argument inflate inflates with no parent and does not attach. The three-argument inflate
 * adds the view to the parent itself when asked.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.contrarywind.view.WheelView;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for R.layout.bottom_sheet_pick_time: the sheet that picks a day, hour and minute to
 * depart at or arrive by.
 */
public final class PickerDialogBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final Spinner timingTypeSpinner;
    @NonNull
    public final WheelView dayWheelView;
    @NonNull
    public final WheelView hourWheelView;
    @NonNull
    public final WheelView minuteWheelView;
    @NonNull
    public final MaterialButton confirmButton;

    public PickerDialogBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // The views are looked up in field order, so when several are missing the first one listed
        // here is the one the exception names.
        timingTypeSpinner = find(rootView, R.id.spinner);
        dayWheelView = find(rootView, R.id.wheelView_date);
        hourWheelView = find(rootView, R.id.wheelView_hour);
        minuteWheelView = find(rootView, R.id.wheelView_min);
        confirmButton = find(rootView, R.id.button);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout parameters from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PickerDialogBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bottom_sheet_pick_time, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PickerDialogBinding bind(@NonNull View rootView) {
        // A root that is not a LinearLayout throws a ClassCastException here, before any view is
        // looked up.
        return new PickerDialogBinding((LinearLayout) rootView);
    }

    /**
     * The view with the id; the first one missing stops the binding with an exception that names
     * its id.
     */
    public static <T extends View> T find(View rootView, int id) {
        // The view's type is inferred from where the result is assigned. A view found under the id
        // but of another type fails with a ClassCastException at the caller, not here.
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
