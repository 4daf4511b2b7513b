/*
 * Wraps an already inflated view_bike_search root and keeps its six child views in typed fields.
 * bind looks each view up in a fixed order inside a labelled block, and creates the binding only
 * if all six are found.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of R.layout.view_bike_search, the bike map's search bar and its suggestions.
 */
public final class ViewBikeSearchBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final CardView searchCard;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final EditText searchEditText;

    @NonNull
    public final ImageButton clearButton;

    @NonNull
    public final RecyclerView suggestionList;

    /**
     * Takes views that the caller has already found. bind is the path that checks each one is
     * present.
     */
    public ViewBikeSearchBinding(@NonNull LinearLayout rootView, @NonNull CardView searchCard, @NonNull ImageButton backButton,
                          @NonNull ProgressBar progressBar, @NonNull EditText searchEditText, @NonNull ImageButton clearButton,
                          @NonNull RecyclerView suggestionList) {
        this.rootView = rootView;
        this.searchCard = searchCard;
        this.backButton = backButton;
        this.progressBar = progressBar;
        this.searchEditText = searchEditText;
        this.clearButton = clearButton;
        this.suggestionList = suggestionList;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewBikeSearchBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labelled block while id still holds the id it
        // tried. The code after the block therefore throws for exactly that view, and only a full
        // set of views reaches the return inside.
        missingId: {
            id = R.id.cardView_search;
            CardView searchCard = rootView.findViewById(id);
            if (searchCard == null) {
                break missingId;
            }

            id = R.id.imageButton_back;
            ImageButton backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.progressBar_search;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.editText_search;
            EditText searchEditText = rootView.findViewById(id);
            if (searchEditText == null) {
                break missingId;
            }

            id = R.id.imageButton_clear;
            ImageButton clearButton = rootView.findViewById(id);
            if (clearButton == null) {
                break missingId;
            }

            id = R.id.recyclerView_suggestion;
            RecyclerView suggestionList = rootView.findViewById(id);
            if (suggestionList == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after every lookup succeeds, so a root of
            // another type shows up as a ClassCastException.
            return new ViewBikeSearchBinding((LinearLayout) rootView, searchCard, backButton, progressBar, searchEditText,
                    clearButton, suggestionList);
        }
        // getResourceName gives the id's full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
