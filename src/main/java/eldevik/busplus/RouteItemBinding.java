/*
 * Holds the views of one termini result row, so a list can set its time ring, route name,
 * destination, distance, favorite icon and divider without repeated lookups. inflate builds
 * R.layout.item_termini and passes it to bind, which checks each view in turn before calling the
 * constructor. The constructor only stores what it is given.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import eldevik.busplus.libs.RoundProgressTextView;

/**
 * View binding for R.layout.item_termini, a route row of the termini results; every referenced view is required.
 */
public final class RouteItemBinding
{
    public final ConstraintLayout rootView;
    public final RoundProgressTextView progressTime;
    public final TextView textViewRouteName;
    public final TextView textViewDestination;
    public final TextView textViewDistance;
    public final ImageView imageViewFavorite;
    public final View divider;

    public RouteItemBinding(ConstraintLayout rootView, RoundProgressTextView progressTime, TextView textViewRouteName, TextView textViewDestination, TextView textViewDistance, ImageView imageViewFavorite, View divider)
    {
        this.rootView = rootView;
        this.progressTime = progressTime;
        this.textViewRouteName = textViewRouteName;
        this.textViewDestination = textViewDestination;
        this.textViewDistance = textViewDistance;
        this.imageViewFavorite = imageViewFavorite;
        this.divider = divider;
    }

    public ConstraintLayout getRoot()
    {
        return rootView;
    }

    public static RouteItemBinding inflate(LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    public static RouteItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
    {
        // A parent, when given, only supplies layout params here. The row is added to it only when
        // attachToParent is true, and then parent must be non-null.
        View root = inflater.inflate(R.layout.item_termini, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static RouteItemBinding bind(View rootView)
    {
        // Each lookup repeats its R.id constant instead of reading id. When one lookup is changed,
        // the id assignment above it must change too, or the message names the wrong view.
        int id = R.id.progress_time;
        RoundProgressTextView progressTime = rootView.findViewById(R.id.progress_time);
        if (progressTime != null)
        {
            id = R.id.textView_route_name;
            TextView textViewRouteName = rootView.findViewById(R.id.textView_route_name);
            if (textViewRouteName != null)
            {
                id = R.id.textView_destination;
                TextView textViewDestination = rootView.findViewById(R.id.textView_destination);
                if (textViewDestination != null)
                {
                    id = R.id.textView_distance;
                    TextView textViewDistance = rootView.findViewById(R.id.textView_distance);
                    if (textViewDistance != null)
                    {
                        id = R.id.imageView_favorite;
                        ImageView imageViewFavorite = rootView.findViewById(R.id.imageView_favorite);
                        if (imageViewFavorite != null)
                        {
                            id = R.id.divider;
                            View divider = rootView.findViewById(R.id.divider);
                            if (divider != null)
                            {
                                // Throws ClassCastException unless the row's root is a
                                // ConstraintLayout.
                                return new RouteItemBinding((ConstraintLayout) rootView, progressTime, textViewRouteName, textViewDestination, textViewDistance, imageViewFavorite, divider);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, with id holding that view's id. For example,
        // id is R.id.divider if every other view was found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
