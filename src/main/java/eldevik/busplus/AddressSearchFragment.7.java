package eldevik.busplus;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import eldevik.busplus.activity.AddressActivity;
import eldevik.busplus.activity.SignUpActivity;
import eldevik.busplus.libs.view.RoundFrameLayout;
import eldevik.busplus.models.AddressModel;
import eldevik.busplus.models.NearestStopModel;
import eldevik.busplus.models.PredictionModel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressSearchFragment extends BaseFragment2
        implements MapCallback, TextView.OnEditorActionListener, TextWatcher {

    public SearchBinding binding;
    public ResultAdapter bottomBinding;

    public LetterPagerAdapter pagerAdapter;

    public LocationClient2 mapController;
    public MapHelper mapHelper;

    public BottomSheetBehavior<View> bottomSheetBehavior;
    public BottomSheetBehavior<View> routeSheetBehavior;

    public RouteListAdapter routeAdapter;

    public NativeAd firstNativeAd;
    public NativeAd secondNativeAd;

    public final List<MapPolyline> routes = new ArrayList<>();
    public final List<MapMarker> allRouteRows = new ArrayList<>();

    public PlacesClient placesClient;
    public AutocompleteSessionToken sessionToken;

    public class DirectionStepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final int stopViewType = 1;
        public final int adViewType = 2;

        @Override
        public int getItemCount() {
            return getStopsByRoute(AddressSearchFragment.this).keySet().size() + (AdUtils.shouldShowAd(context,
                    getTopNativeAd(AddressSearchFragment.this), getMapListener(AddressSearchFragment.this)) ? 1 : 0);
        }

        @Override
        public long getItemId(int position) {
            final int offset = AdUtils.shouldShowAd(context, getTopNativeAd(AddressSearchFragment.this),
                    getMapListener(AddressSearchFragment.this)) ? 1 : 0;
            // Fixed id for the ad row
            if (offset != 0 && position == 0) {
                return 87;
            }

            return (position - offset + 1) * 100L;
        }

        @Override
        public int getItemViewType(int position) {
            final int offset = AdUtils.shouldShowAd(context, getTopNativeAd(AddressSearchFragment.this),
                    getMapListener(AddressSearchFragment.this)) && position == 0 ? 1 : 0;
            return offset != 0 ? adViewType : stopViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == stopViewType) {
                final View view =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stop_map, parent, false);
                return new StopViewHolder(view);
            }

            final View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_direction_ad, parent, false);
            return new AdViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int viewType = getItemViewType(position);
            if (viewType == stopViewType) {
                final StopViewHolder stopViewHolder = (StopViewHolder) holder;

                stopViewHolder.itemView.setBackgroundResource(
                        getCallback(AddressSearchFragment.this).getSelectableBgWhite());

                stopViewHolder.binding.stopName.setTextColor(
                        getCallback(AddressSearchFragment.this).getWindowBackground());

                stopViewHolder.binding.stopCount.setTextColor(
                        getCallback(AddressSearchFragment.this).getElevationMax());
                stopViewHolder.binding.distance.setTextColor(
                        getCallback(AddressSearchFragment.this).getElevationMax());
                stopViewHolder.binding.distance.setCompoundDrawablesWithIntrinsicBounds(
                        Utils.getTintedDrawable(context, R.drawable.ic_place_black_24dp,
                                getCallback(AddressSearchFragment.this).getElevationMax()), null, null, null
                );

                stopViewHolder.binding.divider.setBackgroundColor(
                        getCallback(AddressSearchFragment.this).getSurfaceAlt());

                final List<String> routes = new ArrayList<>(getStopsByRoute(AddressSearchFragment.this).keySet());

                final List<NearestStopModel> stops = (List<NearestStopModel>) getStopsByRoute(
                        AddressSearchFragment.this).get(
                        routes.get(position - (AdUtils.shouldShowAd(context, getTopNativeAd(AddressSearchFragment.this),
                                getMapListener(AddressSearchFragment.this)) ? 1 : 0))
                );
                if (stops == null) {
                    return;
                }

                final NearestStopModel stop = stops.get(0);

                stopViewHolder.binding.stopName.setText(
                        LocaleUtils.isLocalLanguage() || TextUtils.isEmpty(stop.stopNameEn) ? stop.stopName
                                : stop.stopNameEn
                );

                stopViewHolder.binding.stopCount.setText(getString(R.string.stops, stops.size()));

                stopViewHolder.binding.distance.setText(
                        String.format(Locale.getDefault(), "%dm", (int) stop.distance)
                );
            } else if (viewType == adViewType) {
                final AdViewHolder adViewHolder = (AdViewHolder) holder;

                FixedNativeAdView view = adViewHolder.binding.adView;
                RoundFrameLayout mediaView = adViewHolder.binding.mediaLayout;
                TextView title = adViewHolder.binding.title;
                TextView price = adViewHolder.binding.action;
                ImageView icon = adViewHolder.binding.icon;
                AdChoicesView adChoicesView = adViewHolder.binding.adChoicesView;

                AdUtils.bindNativeAd(
                        getTopNativeAd(AddressSearchFragment.this), view, mediaView, title, null, price, icon,
                        adChoicesView
                );

                adViewHolder.itemView.setBackgroundResource(
                        getCallback(AddressSearchFragment.this).getSelectableBgWhite());

                adViewHolder.binding.icon.setBackgroundColor(
                        getCallback(AddressSearchFragment.this).getPrimaryLight());

                adViewHolder.binding.title.setTextColor(
                        getCallback(AddressSearchFragment.this).getWindowBackground());

                adViewHolder.binding.action.setTextColor(
                        getCallback(AddressSearchFragment.this).getElevationMax());
                adViewHolder.binding.action.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, Utils.getTintedDrawable(context, R.drawable.ic_keyboard_arrow_right_black_24dp,
                                getCallback(AddressSearchFragment.this).getDividerOverlay()), null
                );

                adViewHolder.binding.label.setTextColor(
                        getCallback(AddressSearchFragment.this).getDividerOverlay());
                adViewHolder.binding.divider.setBackgroundColor(
                        getCallback(AddressSearchFragment.this).getSurfaceAlt());
            }
        }

        public DirectionStepAdapter() {
            setHasStableIds(true);
        }

        public class StopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final ItemStopMapBinding binding;

            public StopViewHolder(View itemView) {
                super(itemView);
                binding = ItemStopMapBinding.bind(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                final List<String> routes = new ArrayList<>(getStopsByRoute(AddressSearchFragment.this).keySet());
                setSelectedRoute(AddressSearchFragment.this, routes.get(
                        getAdapterPosition() - (AdUtils.shouldShowAd(context,
                                getTopNativeAd(AddressSearchFragment.this),
                                getMapListener(AddressSearchFragment.this)) ? 1 : 0)
                ));
                setSelectedIndex2(AddressSearchFragment.this, 0);
                setLoadingState(AddressSearchFragment.this, false);
                setStopsVisible(AddressSearchFragment.this, false);
            }
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {

            public final ItemDirectionAdBinding binding;

            public AdViewHolder(View itemView) {
                super(itemView);
                binding = ItemDirectionAdBinding.bind(itemView);
            }
        }
    }

    public class LetterPagerAdapter extends FragmentPagerAdapterBase {

        public LetterPagerAdapter(FragmentManagerCompat fm) {
            super(fm, 1);
        }

        @Override
        public int getCount() {
            if (TextUtils.isEmpty(getSelectedRoute(AddressSearchFragment.this))) {
                return 0;
            }

            final List<NearestStopModel> stops = (List<NearestStopModel>) getStopsByRoute(AddressSearchFragment.this)
                    .get(getSelectedRoute(AddressSearchFragment.this));
            if (stops == null) {
                return 0;
            }

            return stops.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitleAt(AddressSearchFragment.this, position % 26);
        }

        @Override
        public Fragment getItem(int position) {
            final List<NearestStopModel> stops = (List<NearestStopModel>) getStopsByRoute(AddressSearchFragment.this)
                    .get(getSelectedRoute(AddressSearchFragment.this));

            return new StopMapFragment().newInstance(
                    position, stops == null ? null : stops.get(position)
            );
        }

        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    public class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.PredictionViewHolder> {

        @Override
        public int getItemCount() {
            final String query = binding.searchEditText.getText().toString();
            if (TextUtils.isEmpty(query) || isNotMatching(query)
                    || getPredictions(AddressSearchFragment.this).size() == 0) {
                return getPlacePredictions(AddressSearchFragment.this).size()
                        + (getDestinationModel(AddressSearchFragment.this) != null ? 3 : 2);
            }

            return getPredictions(AddressSearchFragment.this).size();
        }

        // 0: my location, 1: home, 2: work, 3: search result, 4: history
        @Override
        public int getItemViewType(int position) {
            final String query = binding.searchEditText.getText().toString();
            if (TextUtils.isEmpty(query) || isNotMatching(query)
                    || getPredictions(AddressSearchFragment.this).size() == 0) {
                if (getDestinationModel(AddressSearchFragment.this) != null) {
                    if (position == 0) return 0;
                    if (position == 1) return 1;
                    if (position == 2) return 2;
                    return 4;
                } else {
                    if (position == 0) return 1;
                    if (position == 1) return 2;
                    return 4;
                }
            }

            return 3;
        }

        @Override
        public PredictionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PredictionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_prediction, parent, false));
        }

        public final boolean isNotMatching(String query) {
            return !TextUtils.isEmpty(query) &&
                    (TextUtils.isEmpty(getSelectedStop(AddressSearchFragment.this)) ||
                            (
                                    !getSelectedStop(AddressSearchFragment.this).toLowerCase().startsWith(
                                            query.toLowerCase()
                                    ) &&
                                            !query.toLowerCase().startsWith(
                                                    getSelectedStop(AddressSearchFragment.this).toLowerCase()
                                            )
                            )
                    );
        }

        @Override
        public void onBindViewHolder(PredictionAdapter.PredictionViewHolder holder, int position) {
            final int viewType = getItemViewType(position);
            holder.itemView.setBackgroundResource(getCallback(AddressSearchFragment.this).getSelectableBgWhite());

            holder.binding.title.setTextColor(getCallback(AddressSearchFragment.this).getWindowBackground());

            holder.binding.description.setTextColor(getCallback(AddressSearchFragment.this).getDividerOverlay());

            holder.binding.divider.setBackgroundColor(getCallback(AddressSearchFragment.this).getSurfaceAlt());

            if (viewType == 0) {
                holder.binding.icon.setImageDrawable(
                        Utils.getTintedDrawable(context, R.drawable.ic_my_location_grey_24dp,
                                getCallback(AddressSearchFragment.this).getGradientColor0())
                );
                holder.binding.title.setText(R.string.prediction_my_location);
                holder.binding.description.setVisibility(View.GONE);
            } else if (viewType == 1 || viewType == 2) {
                final AddressModel address = viewType == 1 ? getHomeAddress(AddressSearchFragment.this)
                        : getDestinationAddress(AddressSearchFragment.this);

                holder.binding.description.setVisibility(View.VISIBLE);
                holder.binding.icon.setImageDrawable(viewType == 1 ?
                        Utils.getTintedDrawable(context, R.drawable.ic_home_black_24dp,
                                getCallback(AddressSearchFragment.this).getGradientColor0()) :
                        Utils.getTintedDrawable(context, R.drawable.ic_work_black_24dp,
                                getCallback(AddressSearchFragment.this).getGradientColor0())
                );
                holder.binding.title.setText(
                        viewType == 1 ? R.string.prediction_home : R.string.prediction_work
                );
                if (!Utils.isLoggedIn(AddressSearchFragment.this.context)) {
                    holder.binding.description.setText(R.string.login_first);
                } else {
                    holder.binding.description.setText(
                            address == null ? getString(R.string.loading) : address.address
                    );
                }
            } else {
                PredictionModel predictionModel;
                if (viewType == 3) {
                    predictionModel = (PredictionModel) getPredictions(AddressSearchFragment.this).get(position);
                } else {
                    predictionModel = (PredictionModel) getPlacePredictions(AddressSearchFragment.this)
                            .get(position - (getDestinationModel(AddressSearchFragment.this) != null ? 3 : 2));
                }

                holder.binding.description.setVisibility(View.VISIBLE);
                holder.binding.icon.setImageDrawable(viewType == 3 ?
                        Utils.getTintedDrawable(context, R.drawable.ic_place_accent_24dp,
                                getCallback(AddressSearchFragment.this).getGradientColor0()) :
                        Utils.getTintedDrawable(context, R.drawable.ic_history_grey_24dp,
                                getCallback(AddressSearchFragment.this).getDividerOverlay())
                );
                holder.binding.title.setText(predictionModel.name);
                holder.binding.description.setText(predictionModel.description);
            }

            holder.binding.divider.setVisibility(
                    position == getItemCount() - 1 ? View.GONE : View.VISIBLE
            );
        }

        public class PredictionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnLongClickListener {

            public final ItemPredictionBinding binding;

            public PredictionViewHolder(View itemView) {
                super(itemView);
                binding = ItemPredictionBinding.bind(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
                    return;
                }

                int viewType = getItemViewType();

                if (viewType == 0) {
                    if (getCurrentLocation(AddressSearchFragment.this) == null) {
                        Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    final PredictionModel predictionModel = new PredictionModel();
                    predictionModel.name = getString(R.string.my_location);
                    predictionModel.description =
                            getCurrentLocation(AddressSearchFragment.this).getLatitude() + ","
                                    + getCurrentLocation(AddressSearchFragment.this).getLongitude();
                    predictionModel.lat = getCurrentLocation(AddressSearchFragment.this).getLatitude();
                    predictionModel.lng = getCurrentLocation(AddressSearchFragment.this).getLongitude();

                    selectPrediction(AddressSearchFragment.this, predictionModel, false);

                    return;
                }

                if (viewType == 1 || viewType == 2) {
                    if (!Utils.isLoggedIn(context)) {
                        Toast.makeText(context, R.string.login_first, Toast.LENGTH_SHORT).show();
                        startActivityForResult(new Intent(context, SignUpActivity.class), 100);
                    } else {
                        final AddressModel address = viewType == 1 ? getHomeAddress(AddressSearchFragment.this)
                                : getDestinationAddress(AddressSearchFragment.this);

                        if (address != null && TextUtils.isEmpty(address.placeId) &&
                                address.lat == 0 && address.lng == 0) {
                            final Intent intent = new Intent(context, AddressActivity.class);
                            if (viewType == 1) {
                                intent.putExtra("type", "home");
                                startActivityForResult(intent, 200);
                            } else {
                                intent.putExtra("type", "work");
                                startActivityForResult(intent, 201);
                            }
                        } else if (address != null) {
                            final PredictionModel predictionModel = new PredictionModel();
                            predictionModel.name =
                                    viewType == 1 ? getString(R.string.prediction_home) : getString(R.string.prediction_work);
                            predictionModel.description = address.address;
                            predictionModel.place_id = address.placeId;
                            predictionModel.lat = address.lat;
                            predictionModel.lng = address.lng;
                            selectPrediction(AddressSearchFragment.this, predictionModel, false);
                        }
                    }

                    return;
                }

                PredictionModel predictionModel;
                if (viewType == 3) {
                    predictionModel = (PredictionModel) getPredictions(AddressSearchFragment.this).get(position);
                } else {
                    predictionModel = (PredictionModel) getPlacePredictions(AddressSearchFragment.this)
                            .get(position - (getDestinationModel(AddressSearchFragment.this) != null ? 3 : 2));
                }

                Analytics2.logEvent(AddressSearchFragment.this.context,
                        "prediction", "click",
                        "isHistory: " + (getItemViewType() == 4) + ", description: " + predictionModel.description
                );

                selectPrediction(AddressSearchFragment.this, predictionModel, true);
            }

            @Override
            public boolean onLongClick(View v) {
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
                    return false;
                }

                if (getItemViewType() != 4) {
                    return false;
                }

                if (v == itemView) {
                    final PredictionModel predictionModel =
                            (PredictionModel) getPlacePredictions(AddressSearchFragment.this)
                                    .get(position - (getDestinationModel(AddressSearchFragment.this) != null ? 3 : 2));

                    new AlertDialogBuilder.Builder(context,
                            getCallback(AddressSearchFragment.this).getAlertDialogStyle())
                            .setTitle(R.string.settings_clear_history)
                            .setMessage(R.string.clear_single_history)
                            .setPositiveButton(R.string.remove, (dialog, which) -> {
                                predictionModel.delete();
                                getPlacePredictions(AddressSearchFragment.this).remove(predictionModel);
                                notifyDataSetChanged();
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();

                    return true;
                }

                return false;
            }
        }
    }
}
