/*
 * Holds typed references to the child views of a native ad layout, found once by bind from the
 * root view. bind looks up the children in a fixed order and stops at the first missing one, and
 * the exception it throws gives that view's resource name. The root itself must be a
 * FixedNativeAdView, and it fills two fields.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;

import eldevik.busplus.libs.view.RoundFrameLayout;

public final class NativeAdBinding
{

    /**
     * Receives the views that bind found; bind passes the same root object for both nativeAdView
     * and mediaNativeAdView.
     */
    public NativeAdBinding(FixedNativeAdView fixednativeadview, AdChoicesView adchoicesview, ImageView imageview, TextView textview, TextView textview1, TextView textview2, FixedNativeAdView fixednativeadview1, View view, 
            RoundFrameLayout roundframelayout)
    {
        nativeAdView = fixednativeadview;
        choicesView = adchoicesview;
        iconView = imageview;
        ctaView = textview;
        sponsorView = textview1;
        titleView = textview2;
        mediaNativeAdView = fixednativeadview1;
        dividerView = view;
        privacyView = roundframelayout;
    }

    public static NativeAdBinding bind(View view)
    {
        // i is set to each ID just before its lookup, so after any failed check it holds the ID of
        // the missing view for the message at the end.
        int i = R.id.adChoicesView;
        AdChoicesView adchoicesview = (AdChoicesView)view.findViewById(R.id.adChoicesView);
        if (adchoicesview != null)
        {
            i = R.id.imageView_icon;
            ImageView imageview = (ImageView)view.findViewById(R.id.imageView_icon);
            if (imageview != null)
            {
                i = R.id.textView_cta;
                TextView textview = (TextView)view.findViewById(R.id.textView_cta);
                if (textview != null)
                {
                    i = R.id.textView_sponsor;
                    TextView textview1 = (TextView)view.findViewById(R.id.textView_sponsor);
                    if (textview1 != null)
                    {
                        i = R.id.textView_title;
                        TextView textview2 = (TextView)view.findViewById(R.id.textView_title);
                        if (textview2 != null)
                        {
                            // When the root is another view type, this cast throws
                            // ClassCastException, not the NullPointerException below.
                            FixedNativeAdView fixednativeadview = (FixedNativeAdView)view;
                            i = R.id.view_divider;
                            View dividerView = view.findViewById(R.id.view_divider);
                            if (dividerView != null)
                            {
                                i = R.id.view_privacy;
                                // The privacy view is the last required child; bind builds the
                                // binding only when it and every earlier child are non-null.
                                RoundFrameLayout roundframelayout = (RoundFrameLayout)view.findViewById(R.id.view_privacy);
                                if (roundframelayout != null)
                                {
                                    return new NativeAdBinding(fixednativeadview, adchoicesview, imageview, textview, textview1, textview2, fixednativeadview, dividerView, roundframelayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a lookup returned null; getResourceName turns the ID held in i into
        // its package:type/entry name.
        String s = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(s));
    }

    public final AdChoicesView choicesView;
    public final TextView ctaView;
    public final FixedNativeAdView mediaNativeAdView;
    public final FixedNativeAdView nativeAdView;
    public final TextView titleView;
    public final View dividerView;
    public final ImageView iconView;
    public final RoundFrameLayout privacyView;
    public final TextView sponsorView;
}
