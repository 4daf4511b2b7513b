/*
 * Binds the check box, text and divider of one widget-settings card to fields, each found once
 * from the card's root. bind tries the three ids in order and throws on the first missing one.
 * getRoot returns the card.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.card.MaterialCardView;

/**
 * A stop in the widget settings (item_widget_setting): checked while the widget shows it.
 */
public final class ItemWidgetSettingBinding {
    @NonNull
    public final MaterialCardView rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final TextView content;

    @NonNull
    public final View divider;

    public ItemWidgetSettingBinding(@NonNull MaterialCardView rootView, @NonNull CheckBox checkBox, @NonNull TextView content, @NonNull View divider) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.content = content;
        this.divider = divider;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemWidgetSettingBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id naming that view, so the exception
        // reports the first missing id; later ids are never tried.
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = rootView.findViewById(id);
            if (checkBox == null) {
                break missingId;
            }
            id = R.id.content;
            TextView content = rootView.findViewById(id);
            if (content == null) {
                break missingId;
            }
            id = R.id.divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }
            // The root must itself be a MaterialCardView, or this cast fails after all three
            // children were found.
            return new ItemWidgetSettingBinding((MaterialCardView) rootView, checkBox, content, divider);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
