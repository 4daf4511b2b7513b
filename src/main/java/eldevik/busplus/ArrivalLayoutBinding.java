/*
 * Holds the views of the arrival notice's bottom sheet. inflate creates the sheet with no parent
 * and passes it to bind, which casts the root to FrameLayout and looks up the five children by id.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

/**
 * View binding for R.layout.sheet_arrival_notice (the arrival notice's bottom sheet).
 */
public final class ArrivalLayoutBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final MaterialButton addButton;

    @NonNull
    public final MaterialButton cancelButton;

    @NonNull
    public final MaterialButton secondaryButton;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView helpLink;

    public ArrivalLayoutBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton addButton,
                                @NonNull MaterialButton cancelButton, @NonNull MaterialButton secondaryButton,
                                @NonNull ProgressBar progressBar, @NonNull TextView helpLink) {
        this.rootView = rootView;
        this.addButton = addButton;
        this.cancelButton = cancelButton;
        this.secondaryButton = secondaryButton;
        this.progressBar = progressBar;
        this.helpLink = helpLink;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ArrivalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root gets no layout params from a parent and is left for the
        // caller to attach, for example to a sheet dialog.
        return bind(inflater.inflate(R.layout.sheet_arrival_notice, null, false));
    }

    @NonNull
    public static ArrivalLayoutBinding bind(@NonNull View rootView) {
        // The field names differ from the ids: addButton comes from button_finish, secondaryButton
        // from button_empty and helpLink from textView_help. Each lookup goes to the constructor
        // as found, and no missing-view exception is thrown, so an absent id leaves its field
        // null.
        return new ArrivalLayoutBinding((FrameLayout) rootView,
                rootView.findViewById(R.id.button_finish),
                rootView.findViewById(R.id.button_cancel),
                rootView.findViewById(R.id.button_empty),
                rootView.findViewById(R.id.progressBar),
                rootView.findViewById(R.id.textView_help));
    }
}
