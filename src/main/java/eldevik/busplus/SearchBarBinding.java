/*
 * Holds the views of the floating search bar, found once by id from a view the caller has already
 * inflated, since there is no inflate here. bind checks twelve views in a fixed order inside one
 * labeled block and leaves at the first one that is missing. Otherwise it hands them all, with the
 * root card, to the constructor, which only stores them.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.google.android.material.card.MaterialCardView;

/**
 * The views of R.layout.view_search_bar, Home's floating search bar.
 */
public final class SearchBarBinding {
    /**
     * The root itself. bind casts the bound view to MaterialCardView, so the layout's root must be
     * one.
     */
    @NonNull
    public final MaterialCardView rootView;

    @NonNull
    public final ImageView navigationImageView;

    @NonNull
    public final ImageView searchIconView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final EditText searchEditText;

    @NonNull
    public final ImageView clearView;

    @NonNull
    public final FrameLayout keyboardSwitch;

    @NonNull
    public final ImageView keyboardImageView;

    /**
     * keyboardHint and questionnaireDot are bound as plain Views, so any view class in the layout
     * satisfies them.
     */
    @NonNull
    public final View keyboardHint;

    @NonNull
    public final ImageView areaMaskView;

    @NonNull
    public final ImageView subscribeView;

    @NonNull
    public final ImageView menuView;

    @NonNull
    public final View questionnaireDot;

    /**
     * Stores its arguments without checks; only bind verifies that the views exist.
     */
    public SearchBarBinding(
            @NonNull MaterialCardView rootView,
            @NonNull ImageView navigationImageView,
            @NonNull ImageView searchIconView,
            @NonNull ProgressBar progressBar,
            @NonNull EditText searchEditText,
            @NonNull ImageView clearView,
            @NonNull FrameLayout keyboardSwitch,
            @NonNull ImageView keyboardImageView,
            @NonNull View keyboardHint,
            @NonNull ImageView areaMaskView,
            @NonNull ImageView subscribeView,
            @NonNull ImageView menuView,
            @NonNull View questionnaireDot) {
        this.rootView = rootView;
        this.navigationImageView = navigationImageView;
        this.searchIconView = searchIconView;
        this.progressBar = progressBar;
        this.searchEditText = searchEditText;
        this.clearView = clearView;
        this.keyboardSwitch = keyboardSwitch;
        this.keyboardImageView = keyboardImageView;
        this.keyboardHint = keyboardHint;
        this.areaMaskView = areaMaskView;
        this.subscribeView = subscribeView;
        this.menuView = menuView;
        this.questionnaireDot = questionnaireDot;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchBarBinding bind(@NonNull View rootView) {
        // id is reassigned before every lookup, so after a break it still names the view that was
        // missing.
        int id;
        missingId: {
            // Each step follows the same pattern: set id, look the view up, and break out of
            // missingId on null. A new view is added by repeating the pattern and passing the
            // result to the constructor in field order.
            id = R.id.imageView_navigation;
            ImageView navigationImageView = rootView.findViewById(id);
            if (navigationImageView == null) {
                break missingId;
            }

            id = R.id.imageView_search_icon;
            ImageView searchIconView = rootView.findViewById(id);
            if (searchIconView == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.editText_search;
            EditText searchEditText = rootView.findViewById(id);
            if (searchEditText == null) {
                break missingId;
            }

            id = R.id.imageView_clear;
            ImageView clearView = rootView.findViewById(id);
            if (clearView == null) {
                break missingId;
            }

            id = R.id.view_keyboard_switch;
            // Typed FrameLayout, so the view with this id must be one, or the assignment throws
            // ClassCastException.
            FrameLayout keyboardSwitch = rootView.findViewById(id);
            if (keyboardSwitch == null) {
                break missingId;
            }

            id = R.id.imageView_keyboard;
            ImageView keyboardImageView = rootView.findViewById(id);
            if (keyboardImageView == null) {
                break missingId;
            }

            id = R.id.view_keyboard_hint;
            View keyboardHint = rootView.findViewById(id);
            if (keyboardHint == null) {
                break missingId;
            }

            id = R.id.imageView_area_mask;
            ImageView areaMaskView = rootView.findViewById(id);
            if (areaMaskView == null) {
                break missingId;
            }

            id = R.id.imageView_subscribe;
            ImageView subscribeView = rootView.findViewById(id);
            if (subscribeView == null) {
                break missingId;
            }

            id = R.id.imageView_menu;
            ImageView menuView = rootView.findViewById(id);
            if (menuView == null) {
                break missingId;
            }

            id = R.id.view_questionnaire_dot;
            View questionnaireDot = rootView.findViewById(id);
            if (questionnaireDot == null) {
                break missingId;
            }

            // Reached only when all twelve lookups succeeded. The cast throws ClassCastException
            // if the root is not a MaterialCardView.
            return new SearchBarBinding((MaterialCardView) rootView, navigationImageView, searchIconView, progressBar, searchEditText, clearView, keyboardSwitch, keyboardImageView, keyboardHint, areaMaskView, subscribeView, menuView, questionnaireDot);
        }
        // Only a break gets here. getResourceName turns id into its package:type/name form, for
        // example the name of imageView_menu when the menu icon is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
