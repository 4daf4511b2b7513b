/*
 * Fills a RecyclerView with an optional native ad row at position 0, then the stored suggestions,
 * then a trailing "show more" row whenever the query is non-empty. View type 1 is the ad; type 2
 * covers both suggestion and show-more rows. Positions map to list indices by subtracting one
 * while an ad is shown. An empty query means history mode, where rows get a history icon and a
 * long press can delete one after a confirmation dialog. Clicks go to the Callback as either a
 * chosen suggestion or a show-more request. Both setters replace state and redraw the whole list.
 */
package eldevik.busplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import cz.msebera.android.httpclient.util.TextUtils;

import eldevik.busplus.libs.view.RoundFrameLayout;
import eldevik.busplus.models.SuggestionModel;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null or empty selects history mode with no show-more row; a non-empty query adds that row
     * and uses the bus icon.
     */
    public String query = null;
    public final List<SuggestionModel> suggestions = new ArrayList<>();
    public final Context context;

    public Callback callback;

    /**
     * Takes row 0 only while hasAd() is true, which is checked again on every count, type and
     * bind.
     */
    public NativeAd nativeAd = null;

    public SuggestionAdapter(Context context) {
        this.context = context;
    }

    public final boolean hasAd() {
        return NativeAdHelper.shouldShowAd(context, nativeAd);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;

        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateSuggestions(String query, List<SuggestionModel> suggestions) {
        this.query = query;
        // Copies the elements into the adapter's own list, so later changes to the caller's list
        // do not alter the rows.
        this.suggestions.clear();
        this.suggestions.addAll(suggestions);

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the ad; every other row, including show more, is type 2.
        if (hasAd() && position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            FixedNativeAdView adView = AdViewHolder.getBinding(adViewHolder).adView;
            RoundFrameLayout roundFrameLayout = AdViewHolder.getBinding(adViewHolder).roundFrameLayout;
            TextView headlineView = AdViewHolder.getBinding(adViewHolder).headlineView;
            TextView bodyView = AdViewHolder.getBinding(adViewHolder).bodyView;
            TextView callToActionView = AdViewHolder.getBinding(adViewHolder).callToActionView;
            ImageView iconView = AdViewHolder.getBinding(adViewHolder).iconView;
            AdChoicesView adChoicesView = AdViewHolder.getBinding(adViewHolder).adChoicesView;
            NativeAdHelper.bindNativeAd(nativeAd, adView, roundFrameLayout, headlineView, bodyView, callToActionView, iconView, adChoicesView);
            // The last row hides its divider; the ad is last only when there are no suggestions
            // and no show-more row.
            if (position == getItemCount() - 1) {
                AdViewHolder.getBinding(adViewHolder).divider.setVisibility(View.GONE);
            } else {
                AdViewHolder.getBinding(adViewHolder).divider.setVisibility(View.VISIBLE);
            }
        } else {
            SuggestionViewHolder vh = (SuggestionViewHolder) holder;
            boolean isLocalMode = TextUtils.isEmpty(query);
            // With an ad and three suggestions, position 1 maps to index 0 and position 4 to index
            // 3.
            int dataPosition = position - (hasAd() ? 1 : 0);

            // An index past the data can only be the show-more row; it reuses the suggestion
            // layout with an accent title, a hidden content line and a search icon.
            if (dataPosition >= suggestions.size()) {
                ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(context);

                SuggestionViewHolder.getBinding(vh).titleView.setText(R.string.route_search_show_more);
                SuggestionViewHolder.getBinding(vh).titleView.setTextColor(themeStyle.getAccentColor());
                SuggestionViewHolder.getBinding(vh).contentView.setVisibility(View.GONE);
                SuggestionViewHolder.getBinding(vh).areaView.setText(null);
                SuggestionViewHolder.getBinding(vh).iconView.setImageResource(R.drawable.ic_search_black_24dp);
            } else {
                SuggestionModel record = suggestions.get(dataPosition);

                SuggestionViewHolder.getBinding(vh).titleView.setText(record.getTitle());
                SuggestionViewHolder.getBinding(vh).titleView.setTextColor(ContextCompat.getColor(context, R.color.black_text));
                SuggestionViewHolder.getBinding(vh).contentView.setText(record.getContent());
                SuggestionViewHolder.getBinding(vh).contentView.setVisibility(View.VISIBLE);
                SuggestionViewHolder.getBinding(vh).areaView.setText(record.getArea());
                SuggestionViewHolder.getBinding(vh).iconView.setImageResource(isLocalMode ? R.drawable.ic_query_builder_black_24dp : R.drawable.ic_directions_bus_black_24dp);
            }

            // Both suggestion and show-more rows get the same dimmed icon.
            SuggestionViewHolder.getBinding(vh).iconView.setAlpha(0.36f);

            if (position == getItemCount() - 1) {
                SuggestionViewHolder.getBinding(vh).divider.setVisibility(View.GONE);
            } else {
                SuggestionViewHolder.getBinding(vh).divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 inflates the suggestion layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_bar_ad, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_bar_result, parent, false);
            return new SuggestionViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // Ad shown, three suggestions and the query "bus" give 1 + 3 + 1 = 5 rows; with an empty
        // query and no ad it is just the suggestion count.
        return (hasAd() ? 1 : 0) + suggestions.size() + (!TextUtils.isEmpty(query) ? 1 : 0);
    }

    public interface Callback {
        void onSuggestionClicked(SuggestionModel suggestion);

        void onShowMore();
    }

    /**
     * Non-static so its handlers can read the adapter's query, suggestions, callback and ad state.
     */
    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final ItemSearchBarResultBinding binding;

        public SuggestionViewHolder(View itemView) {
            super(itemView);

            binding = ItemSearchBarResultBinding.bind(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public static ItemSearchBarResultBinding getBinding(SuggestionViewHolder holder) {
            return holder.binding;
        }

        @Override
        public void onClick(View view) {
            // Skips clicks while the holder has no adapter position.
            if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

            // Uses the same ad offset as binding, so the show-more row yields an index equal to
            // suggestions.size().
            int dataPosition = getBindingAdapterPosition() - (hasAd() ? 1 : 0);
            if (dataPosition >= suggestions.size()) {
                if (callback != null) {
                    callback.onShowMore();
                }
            } else {
                if (callback != null) {
                    SuggestionModel suggestion = suggestions.get(dataPosition);
                    callback.onSuggestionClicked(suggestion);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return false;

            int dataPosition = getBindingAdapterPosition() - (hasAd() ? 1 : 0);
            // Deletion is offered only in history mode and on real suggestion rows; other rows
            // return false and leave the long press unconsumed.
            if (TextUtils.isEmpty(query) && dataPosition < suggestions.size()) {
                ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(context);
                SuggestionModel suggestion = suggestions.get(dataPosition);

                new AlertDialog.Builder(context, themeStyle.getAlertDialogStyle())
                        .setTitle(R.string.settings_clear_history)
                        .setMessage(R.string.clear_single_history)
                        .setPositiveButton(
                                R.string.remove,
                                (d, which) -> {
                                    // Deletes the stored record, then drops it from the list and
                                    // animates the removal at the holder's current adapter
                                    // position.
                                    suggestion.delete();

                                    suggestions.remove(dataPosition);
                                    notifyItemRemoved(getBindingAdapterPosition());
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .show();

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Static because it only holds the ad layout binding and needs no adapter state.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public final ItemSearchBarAdBinding binding;

        public AdViewHolder(View itemView) {
            super(itemView);

            binding = ItemSearchBarAdBinding.bind(itemView);
        }

        public static ItemSearchBarAdBinding getBinding(AdViewHolder holder) {
            return holder.binding;
        }
    }
}
