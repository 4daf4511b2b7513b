/*
 * Holds the root, the search field and the clear button of the termini search layout. inflate
 * inflates the layout detached, attaches it by hand if asked, and hands it to bind. bind looks up
 * the field and then the button, and throws for the first one absent.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;


/**
 * View binding for R.layout.toolbar_search_termini, the stop picker's search field in the action bar; every referenced view is required.
 */
public final class ToolbarSearchTerminiBinding
{
    public final LinearLayout rootView;
    public final EditText editTextSearch;
    public final ImageView clearButton;

    public ToolbarSearchTerminiBinding(LinearLayout rootView, EditText editTextSearch, ImageView clearButton)
    {
        this.rootView = rootView;
        this.editTextSearch = editTextSearch;
        this.clearButton = clearButton;
    }

    public LinearLayout getRoot()
    {
        return rootView;
    }

    public static ToolbarSearchTerminiBinding inflate(LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    public static ToolbarSearchTerminiBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
    {
        // Inflates detached so the layout's own root comes back for bind; a true attachToParent
        // then needs a non-null parent.
        View root = inflater.inflate(R.layout.toolbar_search_termini, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static ToolbarSearchTerminiBinding bind(View rootView)
    {
        // id is set before each lookup so the throw below names whichever view was not found; a
        // miss at either nested if falls through to that throw.
        int id = R.id.editText_search;
        EditText editTextSearch = rootView.findViewById(R.id.editText_search);
        if (editTextSearch != null)
        {
            id = R.id.imageView_clear;
            ImageView clearButton = rootView.findViewById(R.id.imageView_clear);
            if (clearButton != null)
            {
                // The root view must be a LinearLayout, or this cast throws ClassCastException.
                return new ToolbarSearchTerminiBinding((LinearLayout) rootView, editTextSearch, clearButton);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
