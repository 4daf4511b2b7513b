/*
 * Shows bike search results in a RecyclerView, with an optional native ad row at position 0.
 * isAdVisible decides on every call whether the ad row exists. When it does, the item count, view
 * type, binding and click handling all shift bike positions by one. setBikes and setNativeAd
 * replace the data and trigger a full refresh. Result rows pass clicks to itemClickListener with
 * the matching BikeModel.
 */
package eldevik.busplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import eldevik.busplus.libs.view.RoundFrameLayout;
import eldevik.busplus.models.BikeModel;

import java.util.ArrayList;
import java.util.List;

public class BikeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only the ad type has a constant. Result rows use view type 2, which getItemViewType returns
     * and onCreateViewHolder treats as anything other than 1.
     */
    private static final int VIEW_TYPE_AD = 1;
    public final List<BikeModel> bikes = new ArrayList<>();
    public final Context context;
    public OnBikeClickListener itemClickListener;
    /**
     * Null until setNativeAd is called. Whether the ad is shown is decided by
     * NativeAdHelper.shouldShowAd, not by this field being null or not.
     */
    public NativeAd nativeAd = null;

    public BikeSearchAdapter(Context context) {
        this.context = context;
    }

    public final boolean isAdVisible() {
        return NativeAdHelper.shouldShowAd(this.context, this.nativeAd);
    }

    public void setItemClickListener(OnBikeClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Example: 5 bikes with the ad visible gives 6 rows, with the ad at 0 and the bikes at 1
        // to 5.
        return this.bikes.size() + (this.isAdVisible() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the ad. When the ad is hidden, every position is a result row
        // (type 2).
        return this.isAdVisible() && position == 0 ? 1 : 2;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // A full refresh is used because showing or hiding the ad shifts every bike row by one.
        this.notifyDataSetChanged();
    }

    public void setBikes(List<BikeModel> bikes) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not alter the rows. A null argument throws from addAll.
        this.bikes.clear();
        this.bikes.addAll(bikes);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.getItemViewType(position) == VIEW_TYPE_AD) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            FixedNativeAdView adView = adViewHolder.getBinding().adView;
            RoundFrameLayout adMediaView = adViewHolder.getBinding().roundFrameLayout;
            TextView adTitleView = adViewHolder.getBinding().headlineView;
            TextView adBodyView = adViewHolder.getBinding().bodyView;
            TextView adButtonView = adViewHolder.getBinding().callToActionView;
            ImageView adIconView = adViewHolder.getBinding().iconView;
            AdChoicesView adChoicesView = adViewHolder.getBinding().adChoicesView;
            NativeAdHelper.bindNativeAd(this.nativeAd, adView, adMediaView, adTitleView, adBodyView, adButtonView, adIconView, adChoicesView);
            // The divider is hidden only on the last row of the whole list, so an ad row with no
            // bikes after it has no divider.
            if (position == this.getItemCount() - 1) {
                adViewHolder.getBinding().divider.setVisibility(View.GONE);
            } else {
                adViewHolder.getBinding().divider.setVisibility(View.VISIBLE);
            }
        } else {
            ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
            // Shifts by one when the ad takes position 0; for example, position 3 with the ad
            // showing maps to bikes.get(2).
            BikeModel bike = this.bikes.get(position - (this.isAdVisible() ? 1 : 0));
            resultViewHolder.getBinding().titleView.setText(bike.getTitle());
            resultViewHolder.getBinding().titleView.setTextColor(ContextCompat.getColor(this.context, R.color.black_text));
            int distance = bike.getDistance();
            // Below 1000 the meter string gets the raw value. Otherwise the kilometer string gets
            // distance / 1000 by integer division, so 1999 shows as 1.
            if (distance < 1000) {
                resultViewHolder.getBinding().contentView.setText(this.context.getString(R.string.meter, distance));
            } else {
                resultViewHolder.getBinding().contentView.setText(this.context.getString(R.string.kilometer, distance / 1000));
            }

            resultViewHolder.getBinding().areaView.setText(BikeAreaFormatter.format(bike.getArea(), bike.isV2()));
            resultViewHolder.getBinding().areaView.setTextColor(ThemeHelper.getThemeStyle(this.context).getAccentColor());
            resultViewHolder.getBinding().iconView.setImageResource(R.drawable.ic_directions_bike_black_24dp);
            resultViewHolder.getBinding().iconView.setAlpha(0.36F);
            if (position == this.getItemCount() - 1) {
                resultViewHolder.getBinding().divider.setVisibility(View.GONE);
            } else {
                resultViewHolder.getBinding().divider.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Matches VIEW_TYPE_AD. Any other view type inflates a result row.
        if (viewType == 1) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_bar_ad, parent, false));
        } else {
            return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_bar_result, parent, false));
        }
    }

    public interface OnBikeClickListener {
        void onBikeClick(BikeModel bike);
    }

    /**
     * Static, since ad rows need nothing from the adapter and only result rows handle clicks.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public final ItemSearchBarAdBinding binding;

        public AdViewHolder(View itemView) {
            super(itemView);
            this.binding = ItemSearchBarAdBinding.bind(itemView);
        }

        public ItemSearchBarAdBinding getBinding() {
            return this.binding;
        }
    }

    /**
     * Not static, so onClick can read the adapter's bikes, listener and ad state.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ItemSearchBarResultBinding binding;

        public ResultViewHolder(View itemView) {
            super(itemView);
            this.binding = ItemSearchBarResultBinding.bind(itemView);
            // The whole row is the click target, and the holder itself is the listener.
            this.itemView.setOnClickListener(this);
        }

        public ItemSearchBarResultBinding getBinding() {
            return this.binding;
        }

        @Override
        public void onClick(View v) {
            // -1 is RecyclerView.NO_POSITION, returned when the holder has no current adapter
            // position. Such clicks are ignored.
            if (this.getBindingAdapterPosition() != -1) {
                // Uses the same one-row offset as onBindViewHolder, worked out at click time so it
                // follows the current ad state.
                int position = this.getBindingAdapterPosition() - (isAdVisible() ? 1 : 0);
                if (itemClickListener != null) {
                    BikeModel bike = bikes.get(position);
                    itemClickListener.onBikeClick(bike);
                }
            }
        }
    }
}
