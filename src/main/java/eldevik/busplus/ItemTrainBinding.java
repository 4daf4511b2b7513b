/*
 * Holds direct references to the views of one train row so callers look each one up only once. The
 * static bind method takes the row's root view, finds each required child by id in a fixed order
 * and hands the whole set to the constructor. getRoot then returns that same root. All fields are
 * final and set only in the constructor, so a binding keeps the views it was built with; binding
 * another view means calling bind again.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

/**
 * A row of the train list (item_train): number and type, times, stations, travel time, price, the service icons and the book button.
 */
public final class ItemTrainBinding {
    /**
     * The view given to bind, cast to LinearLayout there; getRoot returns it.
     */
    @NonNull
    public final LinearLayout rootView;

    /**
     * Found under R.id.layout_content, the first lookup in bind; if it is absent, none of the
     * other ids are tried.
     */
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView trainTitleText;

    @NonNull
    public final TextView trainTypeText;

    /**
     * Found under R.id.textView_status, an id that ItemWidgetBinding also looks up; each lookup
     * searches only below the root it is given, so which view is found depends on the layout being
     * bound.
     */
    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView departureTimeText;

    /**
     * Looked up between the departure and destination time texts, and required like every other
     * field.
     */
    @NonNull
    public final ImageView arrowImage;

    @NonNull
    public final TextView destinationTimeText;

    @NonNull
    public final TextView stationsText;

    @NonNull
    public final TextView travelTimeText;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final TextView noteText;

    /**
     * First of the nine icon ImageViews, additionalTrainIcon through familyCarIcon, which bind
     * looks up in the same order as the fields are declared.
     */
    @NonNull
    public final ImageView additionalTrainIcon;

    @NonNull
    public final ImageView dailyServiceIcon;

    @NonNull
    public final ImageView breastFeedingIcon;

    @NonNull
    public final ImageView businessCarIcon;

    @NonNull
    public final ImageView bikeIcon;

    @NonNull
    public final ImageView overnightIcon;

    @NonNull
    public final ImageView diningIcon;

    @NonNull
    public final ImageView wheelChairIcon;

    @NonNull
    public final ImageView familyCarIcon;

    /**
     * Declared as MaterialButton, so the view found under R.id.button_book is cast to that type; a
     * view of another class under that id throws ClassCastException in bind rather than the
     * missing-view exception.
     */
    @NonNull
    public final MaterialButton bookButton;

    /**
     * Typed only as View, so any view class under R.id.view_divider satisfies bind; it is the last
     * lookup before the binding is built.
     */
    @NonNull
    public final View divider;

    public ItemTrainBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout contentLayout,
            @NonNull TextView trainTitleText,
            @NonNull TextView trainTypeText,
            @NonNull TextView statusText,
            @NonNull TextView departureTimeText,
            @NonNull ImageView arrowImage,
            @NonNull TextView destinationTimeText,
            @NonNull TextView stationsText,
            @NonNull TextView travelTimeText,
            @NonNull TextView priceText,
            @NonNull TextView noteText,
            @NonNull ImageView additionalTrainIcon,
            @NonNull ImageView dailyServiceIcon,
            @NonNull ImageView breastFeedingIcon,
            @NonNull ImageView businessCarIcon,
            @NonNull ImageView bikeIcon,
            @NonNull ImageView overnightIcon,
            @NonNull ImageView diningIcon,
            @NonNull ImageView wheelChairIcon,
            @NonNull ImageView familyCarIcon,
            @NonNull MaterialButton bookButton,
            @NonNull View divider) {
        // Each final field is assigned exactly once here and can never be reassigned afterwards.
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.trainTitleText = trainTitleText;
        this.trainTypeText = trainTypeText;
        this.statusText = statusText;
        this.departureTimeText = departureTimeText;
        this.arrowImage = arrowImage;
        this.destinationTimeText = destinationTimeText;
        this.stationsText = stationsText;
        this.travelTimeText = travelTimeText;
        this.priceText = priceText;
        this.noteText = noteText;
        this.additionalTrainIcon = additionalTrainIcon;
        this.dailyServiceIcon = dailyServiceIcon;
        this.breastFeedingIcon = breastFeedingIcon;
        this.businessCarIcon = businessCarIcon;
        this.bikeIcon = bikeIcon;
        this.overnightIcon = overnightIcon;
        this.diningIcon = diningIcon;
        this.wheelChairIcon = wheelChairIcon;
        this.familyCarIcon = familyCarIcon;
        this.bookButton = bookButton;
        this.divider = divider;
    }

    /**
     * Returns the same root object bind received, not a newly inflated layout.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Each view is looked up in turn; the first one missing stops the binding with an exception
     * that names its id.
     */
    @NonNull
    public static ItemTrainBinding bind(@NonNull View rootView) {
        // id always holds the last id tried. When a lookup returns null and control falls out of
        // the nested ifs, the throw at the end reads exactly that id. For example, if
        // textView_status is absent, the last assignment is at the statusText step,
        // departureTimeText and later ids are never looked up, and the message names
        // textView_status.
        int id = R.id.layout_content;
        // findViewById searches rootView and its descendants and returns null when no view has the
        // id. The result is assigned to the declared type without a check, so a view of the wrong
        // class fails here with ClassCastException.
        LinearLayout contentLayout = rootView.findViewById(id);
        if (contentLayout != null) {
            id = R.id.textView_train_title;
            TextView trainTitleText = rootView.findViewById(id);
            if (trainTitleText != null) {
                id = R.id.textView_train_type;
                TextView trainTypeText = rootView.findViewById(id);
                if (trainTypeText != null) {
                    id = R.id.textView_status;
                    TextView statusText = rootView.findViewById(id);
                    if (statusText != null) {
                        id = R.id.textView_departure_time;
                        TextView departureTimeText = rootView.findViewById(id);
                        if (departureTimeText != null) {
                            id = R.id.imageView_arrow;
                            ImageView arrowImage = rootView.findViewById(id);
                            if (arrowImage != null) {
                                id = R.id.textView_destination_time;
                                TextView destinationTimeText = rootView.findViewById(id);
                                if (destinationTimeText != null) {
                                    id = R.id.textView_stations;
                                    TextView stationsText = rootView.findViewById(id);
                                    if (stationsText != null) {
                                        id = R.id.textView_travel_time;
                                        TextView travelTimeText = rootView.findViewById(id);
                                        if (travelTimeText != null) {
                                            id = R.id.textView_price;
                                            TextView priceText = rootView.findViewById(id);
                                            if (priceText != null) {
                                                id = R.id.textView_note;
                                                TextView noteText = rootView.findViewById(id);
                                                // noteText is required like the others; bind has no
                                                // optional views, so a row layout without this id
                                                // cannot be bound at all.
                                                if (noteText != null) {
                                                    id = R.id.imageView_additional_train;
                                                    ImageView additionalTrainIcon = rootView.findViewById(id);
                                                    if (additionalTrainIcon != null) {
                                                        id = R.id.imageView_daily_service;
                                                        ImageView dailyServiceIcon = rootView.findViewById(id);
                                                        if (dailyServiceIcon != null) {
                                                            id = R.id.imageView_breast_feeding;
                                                            ImageView breastFeedingIcon = rootView.findViewById(id);
                                                            if (breastFeedingIcon != null) {
                                                                id = R.id.imageView_business_car;
                                                                ImageView businessCarIcon = rootView.findViewById(id);
                                                                if (businessCarIcon != null) {
                                                                    id = R.id.imageView_bike;
                                                                    ImageView bikeIcon = rootView.findViewById(id);
                                                                    if (bikeIcon != null) {
                                                                        id = R.id.imageView_overnight;
                                                                        ImageView overnightIcon = rootView.findViewById(id);
                                                                        if (overnightIcon != null) {
                                                                            id = R.id.imageView_dining;
                                                                            ImageView diningIcon = rootView.findViewById(id);
                                                                            if (diningIcon != null) {
                                                                                id = R.id.imageView_wheel_chair;
                                                                                ImageView wheelChairIcon = rootView.findViewById(id);
                                                                                if (wheelChairIcon != null) {
                                                                                    id = R.id.imageView_family_car;
                                                                                    ImageView familyCarIcon = rootView.findViewById(id);
                                                                                    if (familyCarIcon != null) {
                                                                                        id = R.id.button_book;
                                                                                        MaterialButton bookButton = rootView.findViewById(id);
                                                                                        if (bookButton != null) {
                                                                                            id = R.id.view_divider;
                                                                                            View divider = rootView.findViewById(id);
                                                                                            if (divider != null) {
                                                                                                // The root itself is cast to LinearLayout, so a
                                                                                                // layout whose top view is another class fails here
                                                                                                // even after every child was found. Many arguments
                                                                                                // share the type TextView or ImageView, so their
                                                                                                // order must match the constructor's parameters
                                                                                                // exactly; a swap would still compile and silently
                                                                                                // bind the wrong views.
                                                                                                return new ItemTrainBinding((LinearLayout) rootView, contentLayout, trainTitleText, trainTypeText, statusText, departureTimeText, arrowImage, destinationTimeText, stationsText, travelTimeText, priceText, noteText, additionalTrainIcon, dailyServiceIcon, breastFeedingIcon, businessCarIcon, bikeIcon, overnightIcon, diningIcon, wheelChairIcon, familyCarIcon, bookButton, divider);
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
        // Reached only when some lookup gave null, since a complete chain returns before this
        // point. getResourceName turns the int id into its package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
