/*
 * Holds the views of the reminder list page: the list, its progress bar, the empty-state group and
 * the teaching button. inflate creates the layout, optionally attaches it to a parent, and then
 * hands it to bind. bind checks each required view in turn and casts the root to
 * CoordinatorLayout. So a layout missing a view, or whose root is not a CoordinatorLayout, throws
 * rather than yielding a partial binding.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

/**
 * The views of a reminder list page (fragment_notifications).
 */
public final class NotificationsBinding {
    @NonNull
    public final CoordinatorLayout root;

    @NonNull
    public final MaterialButton buttonTeaching;

    @NonNull
    public final ImageView imageViewAnimation;

    @NonNull
    public final ImageView imageViewEmpty;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView textViewEmpty;

    @NonNull
    public final LinearLayout viewEmpty;

    public NotificationsBinding(@NonNull CoordinatorLayout rootView, @NonNull MaterialButton buttonTeaching,
            @NonNull ImageView imageViewAnimation, @NonNull ImageView imageViewEmpty,
            @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
            @NonNull TextView textViewEmpty, @NonNull LinearLayout viewEmpty) {
        this.root = rootView;
        this.buttonTeaching = buttonTeaching;
        this.imageViewAnimation = imageViewAnimation;
        this.imageViewEmpty = imageViewEmpty;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.textViewEmpty = textViewEmpty;
        this.viewEmpty = viewEmpty;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return root;
    }

    @NonNull
    public static NotificationsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes the call return the inflated layout itself
        // rather than the parent. The parent is still used to resolve the root's layout
        // parameters, and the manual addView below then attaches it.
        View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null; a null parent throws a
            // NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotificationsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The lookup order fixes which view the exception names. The first missing view in
            // this sequence is reported, even if later views are also absent.
            id = R.id.button_teaching;
            MaterialButton buttonTeaching = rootView.findViewById(id);
            if (buttonTeaching != null) {
                id = R.id.imageView_animation;
                ImageView imageViewAnimation = rootView.findViewById(id);
                if (imageViewAnimation != null) {
                    id = R.id.imageView_empty;
                    ImageView imageViewEmpty = rootView.findViewById(id);
                    if (imageViewEmpty != null) {
                        id = R.id.progressBar;
                        ProgressBar progressBar = rootView.findViewById(id);
                        if (progressBar != null) {
                            id = R.id.recyclerView;
                            RecyclerView recyclerView = rootView.findViewById(id);
                            if (recyclerView != null) {
                                id = R.id.textView_empty;
                                TextView textViewEmpty = rootView.findViewById(id);
                                if (textViewEmpty != null) {
                                    id = R.id.view_empty;
                                    LinearLayout viewEmpty = rootView.findViewById(id);
                                    if (viewEmpty != null) {
                                        // The cast assumes the layout's root is a
                                        // CoordinatorLayout. Any other root type throws a
                                        // ClassCastException here, after all the lookups have
                                        // already succeeded.
                                        return new NotificationsBinding((CoordinatorLayout) rootView, buttonTeaching,
                                                imageViewAnimation, imageViewEmpty, progressBar, recyclerView,
                                                textViewEmpty, viewEmpty);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // Reached only through the break, with id still set to the first view that was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
