/*
 * Looks up the four views of a suggestion row under its root and keeps them with the root, which
 * must be a LinearLayout. Both inflate forms inflate without attaching and pass the root to bind.
 * bind throws for the first missing view, checking them in a fixed order.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * View binding for R.layout.item_termini_suggestion, a saved departure and destination row of the termini screen; every referenced view is required.
 */
public final class SuggestionItemBinding
{
    public final LinearLayout rootView;
    public final ImageView imageViewHistory;
    public final TextView textViewDeparture;
    public final TextView textViewDestination;
    public final View divider;

    public SuggestionItemBinding(LinearLayout rootView, ImageView imageViewHistory, TextView textViewDeparture, TextView textViewDestination, View divider)
    {
        this.rootView = rootView;
        this.imageViewHistory = imageViewHistory;
        this.textViewDeparture = textViewDeparture;
        this.textViewDestination = textViewDestination;
        this.divider = divider;
    }

    public LinearLayout getRoot()
    {
        return rootView;
    }

    public static SuggestionItemBinding inflate(LayoutInflater inflater)
    {
        // With a null parent, the root's layout_ attributes from the XML are not turned into
        // layout params, and nothing is attached.
        return inflate(inflater, null, false);
    }

    public static SuggestionItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
    {
        // The root is inflated unattached and added below only on request; when attachToParent is
        // true, parent must not be null, or addView throws.
        View root = inflater.inflate(R.layout.item_termini_suggestion, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static SuggestionItemBinding bind(View rootView)
    {
        // id tracks the view currently sought, so at the throw it names the first one missing. For
        // example, without R.id.divider the message names divider's resource.
        int id = R.id.imageView_history;
        ImageView imageViewHistory = rootView.findViewById(R.id.imageView_history);
        if (imageViewHistory != null)
        {
            id = R.id.textView_departure;
            TextView textViewDeparture = rootView.findViewById(R.id.textView_departure);
            if (textViewDeparture != null)
            {
                id = R.id.textView_destination;
                TextView textViewDestination = rootView.findViewById(R.id.textView_destination);
                if (textViewDestination != null)
                {
                    id = R.id.divider;
                    View divider = rootView.findViewById(R.id.divider);
                    if (divider != null)
                    {
                        // The cast requires the row's root to be a LinearLayout.
                        return new SuggestionItemBinding((LinearLayout) rootView, imageViewHistory, textViewDeparture, textViewDestination, divider);
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
