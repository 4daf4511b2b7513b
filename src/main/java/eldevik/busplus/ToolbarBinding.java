/*
 * Binds the toolbar layout with departure and destination texts to typed view fields. inflate
 * builds the view tree from the layout resource, and bind looks up each required child by id. bind
 * checks the children in a fixed order and records each id before its lookup. A missing view is
 * therefore reported by resource name in a NullPointerException, instead of being left as a null
 * field. The root view fills both rootLayout and contentLayout.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ToolbarBinding
{
    /**
     * When built through bind, rootLayout and contentLayout refer to the same root
     * ConstraintLayout.
     */
    public final ConstraintLayout rootLayout;
    public final ImageView buttonBack;
    public final TextView textViewDeparture;
    public final TextView textViewDestination;
    public final ImageView separatorFirst;
    public final ImageView separatorSecond;
    public final ImageView separatorThird;
    public final ImageView separatorFourth;
    public final ImageView separatorFifth;
    public final ImageView buttonSort;
    public final ConstraintLayout contentLayout;

    /**
     * Parameter names differ from the fields they fill: homeIcon goes to buttonBack and sortView
     * goes to buttonSort.
     */
    public ToolbarBinding(ConstraintLayout rootLayout, ImageView homeIcon, TextView departureText, TextView destinationText, ImageView separatorFirst, ImageView separatorSecond, ImageView separatorThird, ImageView separatorFourth, ImageView separatorFifth, ImageView sortView, ConstraintLayout contentLayout)
    {
        this.rootLayout = rootLayout;
        this.buttonBack = homeIcon;
        this.textViewDeparture = departureText;
        this.textViewDestination = destinationText;
        this.separatorFirst = separatorFirst;
        this.separatorSecond = separatorSecond;
        this.separatorThird = separatorThird;
        this.separatorFourth = separatorFourth;
        this.separatorFifth = separatorFifth;
        this.buttonSort = sortView;
        this.contentLayout = contentLayout;
    }

    public ConstraintLayout getRoot()
    {
        return rootLayout;
    }

    public static ToolbarBinding inflate(LayoutInflater inflater)
    {
        // Passes a null parent, so the inflated root gets no parent layout params and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    public static ToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
    {
        // Inflation itself never attaches; when asked to, the root is added afterwards with
        // addView, and a null parent with attachToParent true throws a NullPointerException there.
        View root = inflater.inflate(R.layout.action_bar_termini, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static ToolbarBinding bind(View rootView)
    {
        // id always holds the resource looked up last, so when a lookup returns null the message
        // below names exactly that view; with home and departure present but textView_destination
        // missing, the message names textView_destination.
        int id = R.id.imageView_home;
        ImageView homeIcon = rootView.findViewById(R.id.imageView_home);
        if (homeIcon != null)
        {
            id = R.id.textView_departure;
            TextView departureText = rootView.findViewById(R.id.textView_departure);
            if (departureText != null)
            {
                id = R.id.textView_destination;
                TextView destinationText = rootView.findViewById(R.id.textView_destination);
                if (destinationText != null)
                {
                    id = R.id.view_1;
                    ImageView separatorFirst = rootView.findViewById(R.id.view_1);
                    if (separatorFirst != null)
                    {
                        id = R.id.view_2;
                        ImageView separatorSecond = rootView.findViewById(R.id.view_2);
                        if (separatorSecond != null)
                        {
                            id = R.id.view_3;
                            ImageView separatorThird = rootView.findViewById(R.id.view_3);
                            if (separatorThird != null)
                            {
                                id = R.id.view_4;
                                ImageView separatorFourth = rootView.findViewById(R.id.view_4);
                                if (separatorFourth != null)
                                {
                                    id = R.id.view_5;
                                    ImageView separatorFifth = rootView.findViewById(R.id.view_5);
                                    if (separatorFifth != null)
                                    {
                                        id = R.id.view_sort;
                                        ImageView sortView = rootView.findViewById(R.id.view_sort);
                                        if (sortView != null)
                                        {
                                            // Both casts assume the layout root is a
                                            // ConstraintLayout; any other root type throws
                                            // ClassCastException.
                                            ConstraintLayout contentLayout = (ConstraintLayout) rootView;
                                            return new ToolbarBinding((ConstraintLayout) rootView, homeIcon, departureText, destinationText, separatorFirst, separatorSecond, separatorThird, separatorFourth, separatorFifth, sortView, contentLayout);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed; getResourceName turns the numeric id into a readable
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
