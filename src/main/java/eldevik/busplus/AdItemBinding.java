/*
 * Holds the views of the termini native ad row and can inflate that row itself. inflate creates
 * R.layout.item_termini_ad, attaches it only if asked, and hands it to bind. bind looks up nine
 * children in a fixed nested order and builds the binding only when all are found; otherwise it
 * throws with the first missing id. The root is cast to FixedNativeAdView and is stored twice, as
 * rootView and as nativeAdView.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import eldevik.busplus.libs.view.RoundFrameLayout;

/**
 * View binding for R.layout.item_termini_ad, the native ad row of the termini results; every referenced view is required.
 * nativeAdView is the root itself.
 */
public final class AdItemBinding
{
    /**
     * This and nativeAdView are the same object, both set from the constructor's rootView.
     */
    public final FixedNativeAdView rootView;
    public final FixedNativeAdView nativeAdView;
    public final RoundFrameLayout layoutMedia;
    public final ImageView imageViewIcon;
    public final FrameLayout layoutAdBadge;
    public final TextView textViewAdBadge;
    public final TextView textViewHeadline;
    public final TextView textViewBody;
    public final TextView buttonCallToAction;
    public final AdChoicesView adChoicesView;
    public final View divider;

    /**
     * The constructor takes no separate native ad view; nativeAdView is always the root.
     */
    public AdItemBinding(FixedNativeAdView rootView, RoundFrameLayout layoutMedia, ImageView imageViewIcon, FrameLayout layoutAdBadge, TextView textViewAdBadge, TextView textViewHeadline, TextView textViewBody, TextView buttonCallToAction, AdChoicesView adChoicesView, View divider)
    {
        this.rootView = rootView;
        this.nativeAdView = rootView;
        this.layoutMedia = layoutMedia;
        this.imageViewIcon = imageViewIcon;
        this.layoutAdBadge = layoutAdBadge;
        this.textViewAdBadge = textViewAdBadge;
        this.textViewHeadline = textViewHeadline;
        this.textViewBody = textViewBody;
        this.buttonCallToAction = buttonCallToAction;
        this.adChoicesView = adChoicesView;
        this.divider = divider;
    }

    public FixedNativeAdView getRoot()
    {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a parent and is not
     * attached.
     */
    public static AdItemBinding inflate(LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    public static AdItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
    {
        // Inflated with attachToParent false even when attaching is asked, so that the root View
        // itself comes back and can be bound. When parent is given, it still supplies the root's
        // layout params.
        View root = inflater.inflate(R.layout.item_termini_ad, parent, false);
        // Attaching needs a non-null parent, since addView is called on it directly.
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    /**
     * Every referenced view is required: each nested check either goes one level deeper or falls
     * through to the throw at the end.
     */
    public static AdItemBinding bind(View rootView)
    {
        // id is updated before each lookup, so whichever check fails leaves id on the view that
        // was missing; for example, a row without a badge text stops with id at textView_ad_badge.
        int id = R.id.layout_media;
        RoundFrameLayout layoutMedia = rootView.findViewById(R.id.layout_media);
        if (layoutMedia != null)
        {
            id = R.id.imageView_icon;
            ImageView imageViewIcon = rootView.findViewById(R.id.imageView_icon);
            if (imageViewIcon != null)
            {
                id = R.id.layout_ad_badge;
                FrameLayout layoutAdBadge = rootView.findViewById(R.id.layout_ad_badge);
                if (layoutAdBadge != null)
                {
                    id = R.id.textView_ad_badge;
                    TextView textViewAdBadge = rootView.findViewById(R.id.textView_ad_badge);
                    if (textViewAdBadge != null)
                    {
                        id = R.id.textView_headline;
                        TextView textViewHeadline = rootView.findViewById(R.id.textView_headline);
                        if (textViewHeadline != null)
                        {
                            id = R.id.textView_body;
                            TextView textViewBody = rootView.findViewById(R.id.textView_body);
                            if (textViewBody != null)
                            {
                                id = R.id.button_call_to_action;
                                TextView buttonCallToAction = rootView.findViewById(R.id.button_call_to_action);
                                if (buttonCallToAction != null)
                                {
                                    id = R.id.adChoicesView;
                                    AdChoicesView adChoicesView = rootView.findViewById(R.id.adChoicesView);
                                    if (adChoicesView != null)
                                    {
                                        id = R.id.divider;
                                        View divider = rootView.findViewById(R.id.divider);
                                        if (divider != null)
                                        {
                                            // Reached only when all nine lookups succeeded. A root
                                            // that is not a FixedNativeAdView throws
                                            // ClassCastException here.
                                            return new AdItemBinding((FixedNativeAdView) rootView, layoutMedia, imageViewIcon, layoutAdBadge, textViewAdBadge, textViewHeadline, textViewBody, buttonCallToAction, adChoicesView, divider);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The message carries the resource's full name (package:type/entry) of the first missing
        // view in lookup order.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
