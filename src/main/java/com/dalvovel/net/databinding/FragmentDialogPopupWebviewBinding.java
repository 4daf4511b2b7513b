/*
 * Binds the popup web view dialog layout into typed fields: a ConstraintLayout root, a close
 * ImageView and a DalvovelWebView. Both inflate overloads end in bind, and bind can also take a
 * root that is already inflated; it looks up each child by ID and throws if one is absent.
 */
package com.dalvovel.net.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvovel.net.R;
import com.dalvovel.net.trek.ads.webview.DalvovelWebView;

public final class FragmentDialogPopupWebviewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView closePopupWebViewBtn;

    @NonNull
    public final DalvovelWebView popupWebView;

    private FragmentDialogPopupWebviewBinding(@NonNull ConstraintLayout rootView,
                                              @NonNull ImageView closePopupWebViewBtn,
                                              @NonNull DalvovelWebView popupWebView) {
        this.rootView = rootView;
        this.closePopupWebViewBtn = closePopupWebViewBtn;
        this.popupWebView = popupWebView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDialogPopupWebviewBinding inflate(@NonNull LayoutInflater inflater) {
        return FragmentDialogPopupWebviewBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDialogPopupWebviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with false and added by hand below, so when attachToParent
        // is true the parent must be non-null or addView fails.
        View view = inflater.inflate(R.layout.fragment_dialog_popup_webview, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentDialogPopupWebviewBinding bind(@NonNull View rootView) {
        // id keeps the last ID searched so the message after the block names the view that was not
        // found.
        int id;
        // A break skips the return and falls through to the exception; for example, if the button
        // is found but the web view is not, id is still R.id.popupWebView.
        missingId: {
            id = R.id.closePopupWebViewBtn;
            ImageView closePopupWebViewBtn = rootView.findViewById(id);
            if (closePopupWebViewBtn == null) {
                break missingId;
            }

            id = R.id.popupWebView;
            DalvovelWebView popupWebView = rootView.findViewById(id);
            if (popupWebView == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout would throw ClassCastException here.
            return new FragmentDialogPopupWebviewBinding((ConstraintLayout) rootView,
                    closePopupWebViewBtn, popupWebView);
        }
        // getResourceName turns the numeric ID into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
