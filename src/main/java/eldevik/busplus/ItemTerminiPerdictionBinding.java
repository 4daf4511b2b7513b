/*
 * Holds the name text and divider of a stop picker row. The no-parent inflate passes null and
 * false to the full inflate, which builds the layout, adds it to parent only when asked and binds
 * it. bind checks the name text first, then the divider, and throws naming whichever lookup
 * failed.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * View binding for R.layout.item_termini_perdiction, a stop name row of the stop picker; every referenced view is required.
 */
public final class ItemTerminiPerdictionBinding
{
    public final LinearLayout rootView;
    public final TextView nameText;
    public final View divider;

    public ItemTerminiPerdictionBinding(LinearLayout rootView, TextView nameText, View divider)
    {
        this.rootView = rootView;
        this.nameText = nameText;
        this.divider = divider;
    }

    public LinearLayout getRoot()
    {
        return rootView;
    }

    public static ItemTerminiPerdictionBinding inflate(LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    public static ItemTerminiPerdictionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
    {
        View root = inflater.inflate(R.layout.item_termini_perdiction, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static ItemTerminiPerdictionBinding bind(View rootView)
    {
        // id starts at the name view's id and moves to the divider's only once the name is found,
        // so the exception below always names the first missing view; the lookups repeat the
        // constants rather than reading id.
        int id = R.id.textView_name;
        TextView nameText = rootView.findViewById(R.id.textView_name);
        if (nameText != null)
        {
            id = R.id.divider;
            View divider = rootView.findViewById(R.id.divider);
            if (divider != null)
            {
                return new ItemTerminiPerdictionBinding((LinearLayout) rootView, nameText, divider);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
