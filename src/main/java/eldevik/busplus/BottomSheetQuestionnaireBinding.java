/*
 * Holds the five views of the questionnaire sheet once bind has found them under the sheet's root.
 * bind looks them up in a fixed order inside a labelled block. The constructor only stores them,
 * and getRoot returns the root LinearLayout.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

/**
 * The questionnaire sheet of the settings screen (bottom_sheet_questionnaire): title, content, a
 * dismiss button and the two answers.
 */
public final class BottomSheetQuestionnaireBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView textViewTitle;

    @NonNull
    public final TextView textViewContent;

    @NonNull
    public final ImageView buttonDismiss;

    @NonNull
    public final MaterialButton buttonBad;

    @NonNull
    public final MaterialButton buttonGood;

    public BottomSheetQuestionnaireBinding(@NonNull LinearLayout rootView,
            @NonNull TextView textViewTitle, @NonNull TextView textViewContent,
            @NonNull ImageView buttonDismiss, @NonNull MaterialButton buttonBad,
            @NonNull MaterialButton buttonGood) {
        this.rootView = rootView;
        this.textViewTitle = textViewTitle;
        this.textViewContent = textViewContent;
        this.buttonDismiss = buttonDismiss;
        this.buttonBad = buttonBad;
        this.buttonGood = buttonGood;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Each view is looked up in turn; the first one missing stops the binding with an exception
     * that names its id.
     */
    @NonNull
    public static BottomSheetQuestionnaireBinding bind(@NonNull View rootView) {
        // Declared outside the block so that the throw after it can still read the id last tried.
        int id;
        // Each failed lookup breaks out of this block, skipping the return and landing on the
        // throw; the block returns only when all five views are found.
        missingId: {
            id = R.id.textView_title;
            TextView textViewTitle = rootView.findViewById(id);
            if (textViewTitle == null) {
                break missingId;
            }
            id = R.id.textView_content;
            TextView textViewContent = rootView.findViewById(id);
            if (textViewContent == null) {
                break missingId;
            }
            id = R.id.button_dismiss;
            ImageView buttonDismiss = rootView.findViewById(id);
            if (buttonDismiss == null) {
                break missingId;
            }
            id = R.id.button_bad;
            // buttonBad and buttonGood are assigned as MaterialButtons, so a view with one of
            // these ids but of another type makes the assignment throw ClassCastException.
            MaterialButton buttonBad = rootView.findViewById(id);
            if (buttonBad == null) {
                break missingId;
            }
            id = R.id.button_good;
            MaterialButton buttonGood = rootView.findViewById(id);
            if (buttonGood == null) {
                break missingId;
            }
            // The root must be a LinearLayout for this cast to succeed.
            return new BottomSheetQuestionnaireBinding((LinearLayout) rootView, textViewTitle,
                    textViewContent, buttonDismiss, buttonBad, buttonGood);
        }
        // Example: if textView_title and textView_content are found but button_dismiss is not, the
        // break leaves id as R.id.button_dismiss, and the message names it.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
