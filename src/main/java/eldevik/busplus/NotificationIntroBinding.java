/*
 * View binding for activity_notification_intro: inflate loads the layout and bind looks up each
 * required child by ID, keeping the views in final fields. bind checks the views one at a time and
 * throws on the first one that is missing, naming its resource. A binding returned by bind
 * therefore holds every view non-null.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;

import eldevik.busplus.libs.CircularIndicator;

public final class NotificationIntroBinding {
    /**
     * Root view of the layout; getRoot returns this same object.
     */
    @NonNull
    public final CoordinatorLayout root;

    @NonNull
    public final MaterialButton button;

    @NonNull
    public final MaterialButton buttonSearch;

    @NonNull
    public final ImageView imageViewClick1;

    @NonNull
    public final ImageView imageViewClick2;

    @NonNull
    public final ImageView imageViewClick3;

    @NonNull
    public final ImageView imageViewScreen;

    @NonNull
    public final CircularIndicator indicator;

    @NonNull
    public final TextView textView;

    @NonNull
    public final FrameLayout viewContainer;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final ImageView viewPixel;

    /**
     * Stores the views without checking them; bind is the path that verifies they exist.
     */
    public NotificationIntroBinding(@NonNull CoordinatorLayout rootView, @NonNull MaterialButton button,
            @NonNull MaterialButton buttonSearch, @NonNull ImageView imageViewClick1,
            @NonNull ImageView imageViewClick2, @NonNull ImageView imageViewClick3,
            @NonNull ImageView imageViewScreen, @NonNull CircularIndicator indicator,
            @NonNull TextView textView, @NonNull FrameLayout viewContainer,
            @NonNull ViewPager viewPager, @NonNull ImageView viewPixel) {
        this.root = rootView;
        this.button = button;
        this.buttonSearch = buttonSearch;
        this.imageViewClick1 = imageViewClick1;
        this.imageViewClick2 = imageViewClick2;
        this.imageViewClick3 = imageViewClick3;
        this.imageViewScreen = imageViewScreen;
        this.indicator = indicator;
        this.textView = textView;
        this.viewContainer = viewContainer;
        this.viewPager = viewPager;
        this.viewPixel = viewPixel;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent, so layout params declared on the XML root are not applied.
     */
    @NonNull
    public static NotificationIntroBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NotificationIntroBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false and adds the root manually when asked, so
        // parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_notification_intro, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs on the root whether or not it was attached.
        return bind(root);
    }

    @NonNull
    public static NotificationIntroBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress, so the error message can name the view that was
        // not found.
        int id;
        // Labelled block: a complete lookup chain returns from inside it, and any null result
        // falls through to the break and then to the throw.
        missingId: {
            // Lookups run in a fixed order and the first null stops the chain, so only that one ID
            // is reported even if later views are also missing.
            id = R.id.button;
            MaterialButton button = rootView.findViewById(id);
            if (button != null) {
                id = R.id.button_search;
                MaterialButton buttonSearch = rootView.findViewById(id);
                if (buttonSearch != null) {
                    id = R.id.imageView_click1;
                    ImageView imageViewClick1 = rootView.findViewById(id);
                    if (imageViewClick1 != null) {
                        id = R.id.imageView_click2;
                        ImageView imageViewClick2 = rootView.findViewById(id);
                        if (imageViewClick2 != null) {
                            id = R.id.imageView_click3;
                            ImageView imageViewClick3 = rootView.findViewById(id);
                            if (imageViewClick3 != null) {
                                id = R.id.imageView_screen;
                                ImageView imageViewScreen = rootView.findViewById(id);
                                if (imageViewScreen != null) {
                                    id = R.id.indicator;
                                    CircularIndicator indicator = rootView.findViewById(id);
                                    if (indicator != null) {
                                        id = R.id.textView;
                                        TextView textView = rootView.findViewById(id);
                                        if (textView != null) {
                                            id = R.id.view_container;
                                            FrameLayout viewContainer = rootView.findViewById(id);
                                            if (viewContainer != null) {
                                                id = R.id.viewPager;
                                                ViewPager viewPager = rootView.findViewById(id);
                                                if (viewPager != null) {
                                                    id = R.id.view_pixel;
                                                    ImageView viewPixel = rootView.findViewById(id);
                                                    if (viewPixel != null) {
                                                        // Casting the root to CoordinatorLayout throws
                                                        // ClassCastException if the layout root is of
                                                        // another type.
                                                        return new NotificationIntroBinding((CoordinatorLayout) rootView,
                                                                button, buttonSearch, imageViewClick1, imageViewClick2,
                                                                imageViewClick3, imageViewScreen, indicator, textView,
                                                                viewContainer, viewPager, viewPixel);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when some lookup returned null; leaving the block leads to the
            // exception.
            break missingId;
        }
        // For example, a missing view_pixel leaves id at R.id.view_pixel, and getResourceName
        // turns it into the full package:type/name string used in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
