/*
 * Gives the termini prediction screen typed, final references to the eight views of its layout.
 * The inflate overloads inflate the layout, optionally attach the root to a parent, and then call
 * bind. bind checks each view in a fixed order, passes the views to the constructor once all are
 * present, and throws for the first id that is absent.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for R.layout.activity_termini_prediction, the termini stop picker; every referenced view is required.
 */
public final class ActivityTerminiPredictionBinding
{
    public final CoordinatorLayout rootView;
    public final AppBarLayout appBarLayout;
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;
    /**
     * Bound from the id layout_empty; the field names of the empty-state views differ from their
     * ids, which follow the textView_/button_ pattern.
     */
    public final LinearLayout emptyLayout;
    public final TextView emptyTitle;
    public final TextView emptyContent;
    /**
     * Bound from the id button_action; the lookup requires a MaterialButton there, or the
     * assignment throws ClassCastException.
     */
    public final MaterialButton actionButton;
    public final ProgressBar progressBar;

    /**
     * Stores the references without null checks; the non-null guarantee comes only from bind.
     */
    public ActivityTerminiPredictionBinding(CoordinatorLayout rootView, AppBarLayout appBarLayout, Toolbar toolbar, RecyclerView recyclerView, LinearLayout emptyLayout, TextView emptyTitle, TextView emptyContent, MaterialButton actionButton, ProgressBar progressBar)
    {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
        this.emptyLayout = emptyLayout;
        this.emptyTitle = emptyTitle;
        this.emptyContent = emptyContent;
        this.actionButton = actionButton;
        this.progressBar = progressBar;
    }

    public CoordinatorLayout getRoot()
    {
        return rootView;
    }

    public static ActivityTerminiPredictionBinding inflate(LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, since addView is called on it; a given
     * parent otherwise only supplies LayoutParams during inflation.
     */
    public static ActivityTerminiPredictionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
    {
        View root = inflater.inflate(R.layout.activity_termini_prediction, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    /**
     * id is reassigned before each lookup, so the exception names the view that actually failed,
     * e.g. with emptyTitle and progressBar both absent, only textView_empty_title is reported.
     */
    public static ActivityTerminiPredictionBinding bind(View rootView)
    {
        int id = R.id.appBarLayout;
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
        if (appBarLayout != null)
        {
            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            if (toolbar != null)
            {
                id = R.id.recyclerView;
                RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
                if (recyclerView != null)
                {
                    id = R.id.layout_empty;
                    LinearLayout emptyLayout = rootView.findViewById(R.id.layout_empty);
                    if (emptyLayout != null)
                    {
                        id = R.id.textView_empty_title;
                        TextView emptyTitle = rootView.findViewById(R.id.textView_empty_title);
                        if (emptyTitle != null)
                        {
                            id = R.id.textView_empty_content;
                            TextView emptyContent = rootView.findViewById(R.id.textView_empty_content);
                            if (emptyContent != null)
                            {
                                id = R.id.button_action;
                                MaterialButton actionButton = rootView.findViewById(R.id.button_action);
                                if (actionButton != null)
                                {
                                    id = R.id.progressBar;
                                    ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
                                    if (progressBar != null)
                                    {
                                        // The root is cast only at this point, so a root that is
                                        // not a CoordinatorLayout passes every lookup and then
                                        // throws ClassCastException.
                                        return new ActivityTerminiPredictionBinding((CoordinatorLayout) rootView, appBarLayout, toolbar, recyclerView, emptyLayout, emptyTitle, emptyContent, actionButton, progressBar);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached whenever any nested check fails; the message carries the full package:id/name
        // resource name of the failing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
