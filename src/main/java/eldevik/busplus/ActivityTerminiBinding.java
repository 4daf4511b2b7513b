/*
 * Gives the termini screen typed, final references to the views of its layout. The inflate
 * overloads inflate the layout, attach the root only if asked to, and then both delegate to bind.
 * bind finds nine views in a fixed order and builds the instance only when all of them are
 * present. Otherwise it throws, naming the id of the first view that is absent.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;

/**
 * View binding for R.layout.activity_termini, the termini screen; every referenced view is required.
 */
public final class ActivityTerminiBinding
{
    public final CoordinatorLayout rootView;
    public final AppBarLayout appBar;
    public final Toolbar toolbar;
    public final TextView textViewWalkTime;
    public final RecyclerView recyclerView;
    public final LinearLayout layoutEmpty;
    public final ImageView imageViewSearch;
    public final TextView textViewEmpty;
    public final ProgressBar progressBar;
    /**
     * Bound from the id imageView_collect_animation, which does not match the field name; search
     * the layout by that id when editing.
     */
    public final ImageView collectAnimationView;

    /**
     * Performs no null checks; the fields are non-null only when the instance is built by bind.
     */
    public ActivityTerminiBinding(CoordinatorLayout rootView, AppBarLayout appBar, Toolbar toolbar, TextView textViewWalkTime, RecyclerView recyclerView, LinearLayout layoutEmpty, ImageView imageViewSearch, TextView textViewEmpty, ProgressBar progressBar, ImageView collectAnimationView)
    {
        this.rootView = rootView;
        this.appBar = appBar;
        this.toolbar = toolbar;
        this.textViewWalkTime = textViewWalkTime;
        this.recyclerView = recyclerView;
        this.layoutEmpty = layoutEmpty;
        this.imageViewSearch = imageViewSearch;
        this.textViewEmpty = textViewEmpty;
        this.progressBar = progressBar;
        this.collectAnimationView = collectAnimationView;
    }

    public CoordinatorLayout getRoot()
    {
        return rootView;
    }

    public static ActivityTerminiBinding inflate(LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    /**
     * A non-null parent only supplies LayoutParams to the inflater; attachToParent true with a
     * null parent throws NullPointerException at addView, and bind runs after the attach.
     */
    public static ActivityTerminiBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
    {
        View root = inflater.inflate(R.layout.activity_termini, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    /**
     * Each nested if both tests a lookup and keeps the found view in scope for the constructor; id
     * is updated before every lookup, e.g. with layout_empty missing, four lookups succeed and
     * layout_empty is reported.
     */
    public static ActivityTerminiBinding bind(View rootView)
    {
        int id = R.id.appBar;
        AppBarLayout appBar = rootView.findViewById(R.id.appBar);
        if (appBar != null)
        {
            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            if (toolbar != null)
            {
                id = R.id.textView_walk_time;
                TextView textViewWalkTime = rootView.findViewById(R.id.textView_walk_time);
                if (textViewWalkTime != null)
                {
                    id = R.id.recyclerView;
                    RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
                    if (recyclerView != null)
                    {
                        id = R.id.layout_empty;
                        LinearLayout layoutEmpty = rootView.findViewById(R.id.layout_empty);
                        if (layoutEmpty != null)
                        {
                            id = R.id.imageView_search;
                            ImageView imageViewSearch = rootView.findViewById(R.id.imageView_search);
                            if (imageViewSearch != null)
                            {
                                id = R.id.textView_empty;
                                TextView textViewEmpty = rootView.findViewById(R.id.textView_empty);
                                if (textViewEmpty != null)
                                {
                                    id = R.id.progressBar;
                                    ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
                                    if (progressBar != null)
                                    {
                                        id = R.id.imageView_collect_animation;
                                        ImageView collectAnimationView = rootView.findViewById(R.id.imageView_collect_animation);
                                        if (collectAnimationView != null)
                                        {
                                            // The cast to CoordinatorLayout runs only after all
                                            // nine views are found; a root of any other type
                                            // throws ClassCastException here.
                                            return new ActivityTerminiBinding((CoordinatorLayout) rootView, appBar, toolbar, textViewWalkTime, recyclerView, layoutEmpty, imageViewSearch, textViewEmpty, progressBar, collectAnimationView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any check fails; getResourceName turns the failing id into its
        // package:id/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
