/*
 * Binds the player layout's styled ExoPlayer view and volume icon to typed fields under a given
 * root. bind looks up each view by id in order. A binding is created only when both views exist;
 * otherwise bind throws NullPointerException naming the first missing id.
 */
package com.dalvovel.net.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dalvovel.net.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * Binds view_dalvovel_player, a merge layout: the root is the view it was inflated into.
 */
public final class ViewDalvovelPlayerBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final StyledPlayerView dalvovelPlayerView;

    @NonNull
    public final ImageView volumeImageView;

    private ViewDalvovelPlayerBinding(@NonNull View rootView, @NonNull StyledPlayerView dalvovelPlayerView,
                                      @NonNull ImageView volumeImageView) {
        this.rootView = rootView;
        this.dalvovelPlayerView = dalvovelPlayerView;
        this.volumeImageView = volumeImageView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewDalvovelPlayerBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up, so after a break it names the view that was not
        // found.
        int id;
        missingId: {
            id = R.id.dalvovelPlayerView;
            StyledPlayerView dalvovelPlayerView = rootView.findViewById(id);
            if (dalvovelPlayerView == null) {
                break missingId;
            }

            id = R.id.volumeImageView;
            ImageView volumeImageView = rootView.findViewById(id);
            if (volumeImageView == null) {
                break missingId;
            }

            return new ViewDalvovelPlayerBinding(rootView, dalvovelPlayerView, volumeImageView);
        }
        // Example: if volumeImageView is absent, id is R.id.volumeImageView here and the message
        // carries its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
