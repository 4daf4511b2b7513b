package eldevik.busplus;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.ViewPagerBottomSheetBehavior;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.libs.view.RoundFrameLayout;
import eldevik.busplus.models.AddressModel;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.PredictionModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.litepal.LitePal;

/**
 * Hosts the address search and directions screen. It implements MapCallback, the keyboard action
 * listener and the text watcher for the search fields.
 */
public class AddressSearchFragment extends BaseFragment2 implements MapCallback, TextView.OnEditorActionListener, TextWatcher {
    public LruBitmapCache<String, Bitmap> bitmapCache;
    public boolean routesVisible;
    public PredictionModel originModel;
    public PredictionModel destinationModel;
    public AddressModel homeAddress;
    public PlacesClient placesClient;
    public AutocompleteSessionToken autocomplete;
    public SearchBinding binding;
    public StopSheetBinding stopSheetBinding;
    public PlaceInfoBinding placeInfoBinding;
    public BottomSheetBehavior<View> directionSheetBehavior;
    public RouteAdapter stepAdapter;
    public BottomSheetBehavior<View> placeSheetBehavior;
    public DirectionAdapter directionAdapter;
    public ViewPagerBottomSheetBehavior<View> pagerSheetBehavior;
    public LetterPagerAdapter pagerAdapter;
    public SuggestionAdapter suggestionAdapter;
    public Themes.ThemeStyle callback;
    public AdHelper.AdData2 listener;
    public boolean adsEnabled;
    public NativeAd rightSideAd;
    public NativeAd bottomSideAd;
    public LocationClient cameraController;
    public Drawable flagDrawable;
    public Typeface metroTypeface;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final List<MapMarker> markers = new ArrayList<>();
    /**
     * -1 means no route is selected, and RouteAdapter then shows no rows. Any other value must be
     * a valid index into the route list.
     */
    public int selectedIndex = -1;
    public List<PredictionModel> placePredictions = new ArrayList<>();
    public final List<MapMarker> routeMarkers = new ArrayList<>();
    /**
     * True means calendar holds a departure time, false means it holds an arrival time.
     */
    public boolean isDepartTime = true;
    public Calendar calendar = Calendar.getInstance();

    /**
     * Does nothing unless both an origin and a destination are set. The from and to fields stay
     * disabled until the callback re-enables them on success or failure, so the inputs cannot
     * change while a request is running.
     */
    public final void searchDirections() {
        hideKeyboard();
        if (originModel != null && destinationModel != null) {
            binding.fromView.setEnabled(false);
            binding.toView.setEnabled(false);
            // The place sheet is made hideable before it is asked to hide.
            placeSheetBehavior.s0(true);
            placeSheetBehavior.y0(BottomSheetBehavior.STATE_HIDDEN);
            setBottomSheetVisible(false);
            binding.actionButton.setVisibility(View.GONE);
            showSuggestions(false);
            binding.mapView.getMapAsync(controller -> resetMap(controller));
            // The sheet is pushed 196dp down while waiting. showDirections sets the offset back to
            // 0 only when at least one route comes back.
            binding.bottomSheet.setTranslationY(AppUtils.dpToPx(196.0F, context));
            for (MapMarker marker : markers) {
                if (marker.isVisible()) {
                    marker.setVisible(false);
                }
            }
            clearPolylines();
            // Both queries are built before the request, so the logged failure text matches what
            // was sent.
            String origin = toLocationQuery(originModel);
            String destination = toLocationQuery(destinationModel);
            // The departure time is passed only when not leaving now and in departure mode. The
            // arrival time is passed only in arrival mode. Otherwise 0 is sent.
            boolean departNow = isDepartNow();
            // A departure time is only sent when not leaving now, an arrival time only when not in departure mode
            DirectionsApi.getDirections(context, origin, destination,
                    !departNow && isDepartTime ? calendar.getTimeInMillis() : 0L,
                    !isDepartTime ? calendar.getTimeInMillis() : 0L, new DirectionsCallback() {
                // Runs on the UI thread. It puts the buttons and fields back the way
                // showDirections does, but keeps the old route list.
                private void finishFailedSearch() {
                    AddressSearchFragment.setSearchFinished(AddressSearchFragment.this, true);
                    AddressSearchFragment.showNoRouteError(AddressSearchFragment.this);
                    if (AddressSearchFragment.this.binding.modeToggle.isActivated()) {
                        AddressSearchFragment.this.binding.actionButton.setVisibility(View.VISIBLE);
                    }
                    AddressSearchFragment.this.binding.fromView.setEnabled(true);
                    AddressSearchFragment.this.binding.toView.setEnabled(true);
                }

                // Creates the list on first use and then scrolls it back to the first row.
                private void refreshDirectionList() {
                    if (AddressSearchFragment.getDirectionList(AddressSearchFragment.this) == null) {
                        AddressSearchFragment.setupDirectionList(AddressSearchFragment.this);
                    }
                    if (AddressSearchFragment.getDirectionAdapter(AddressSearchFragment.this) != null) {
                        AddressSearchFragment.getDirectionAdapter(AddressSearchFragment.this).notifyDataSetChanged();
                    }
                    AddressSearchFragment.this.binding.routeList.w1(0);
                }

                // Replaces the route list as a whole. The list refresh is posted so it runs after
                // the data swap. An empty result is logged and shown as "no route", and the bottom
                // sheet then stays translated down.
                private void showDirections(List<DirectionModel> list, String from, String to) {
                    AddressSearchFragment.setSearchFinished(AddressSearchFragment.this, true);
                    AddressSearchFragment.getRoutes(AddressSearchFragment.this).clear();
                    AddressSearchFragment.getRoutes(AddressSearchFragment.this).addAll(list);
                    new Handler().post(() -> refreshDirectionList());
                    // The action button and the inputs are restored on both branches.
                    if (AddressSearchFragment.getRoutes(AddressSearchFragment.this).size() == 0) {
                        Analytics2.logEvent(AddressSearchFragment.this.context, "direction", "failed",
                                "origin: " + from + ", dest: " + to);
                        AddressSearchFragment.showNoRouteError(AddressSearchFragment.this);
                    } else {
                        if (AddressSearchFragment.this.binding.modeToggle.isActivated()) {
                            AddressSearchFragment.setDirectionSheetVisible(AddressSearchFragment.this, true);
                        }
                        AddressSearchFragment.this.binding.bottomSheet.setTranslationY(0.0F);
                    }
                    if (AddressSearchFragment.this.binding.modeToggle.isActivated()) {
                        AddressSearchFragment.this.binding.actionButton.setVisibility(View.VISIBLE);
                    }
                    AddressSearchFragment.this.binding.fromView.setEnabled(true);
                    AddressSearchFragment.this.binding.toView.setEnabled(true);
                }

                @Override
                public void onFailure() {
                    super.onFailure();
                    Analytics2.logEvent(AddressSearchFragment.this.context, "direction", "failed",
                            "origin: " + origin + ", dest: " + destination);
                    AddressSearchFragment.this.runOnUiThread(() -> finishFailedSearch());
                }

                @Override
                public void onSuccess(List<DirectionModel> list) {
                    super.onSuccess(list);
                    // A result that arrives after the fragment was detached, or after the
                    // destination was cleared, is dropped. In that case the inputs stay disabled.
                    if (AddressSearchFragment.this.isAdded()
                            && AddressSearchFragment.getDestinationModel(AddressSearchFragment.this) != null) {
                        AddressSearchFragment.setDirectionResults(AddressSearchFragment.this, list);
                        AddressSearchFragment.this.runOnUiThread(() -> showDirections(list, origin, destination));
                    }
                }
            });
        }
    }

    /**
     * Flips the stored sort preference. It updates the button, shows a hint, and passes the new
     * value to every child StopRoutesFragment currently attached.
     */
    public final void toggleStopRoutesSort() {
        boolean sorted = !Prefs.getBoolean(context, "pref_stop_routes_sort", false);
        Prefs.putBoolean(context, "pref_stop_routes_sort", sorted);
        stopSheetBinding.sortButton.setActivated(sorted);
        Toast.makeText(context, sorted ? R.string.sort_on_hint : R.string.sort_off_hint, Toast.LENGTH_SHORT).show();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof StopRoutesFragment) {
                ((StopRoutesFragment) fragment).setSortEnabled(sorted);
            }
        }
    }

    /**
     * Builds a marker that shows a label box above a flag drawable. Results are cached by key, so
     * each number is drawn once per locale prefix. An empty number or "0" falls back to the normal
     * marker and is never cached.
     */
    public final Bitmap getStationBitmap(String number) {
        if (TextUtils.isEmpty(number) || number.equals("0")) {
            return getMarkerBitmap("normal");
        }

        // The prefix depends on the locale, so the same number gets separate cache entries when
        // the locale changes.
        String key = LocaleUtils.isZhCN() ? "metro" + number : "METRO" + number;
        String stationNumber = getString(R.string.direction_metro_exit_info_window, number);

        Bitmap cached = bitmapCache.get(key);
        if (cached != null) return cached;

        // The drawable is loaded once and mutated, so setBounds on this copy does not change other
        // users of the same resource.
        if (this.flagDrawable == null) {
            this.flagDrawable = ResourceCompat.getDrawable(context, R.drawable.ic_metro_traingray_24dp);
            if (this.flagDrawable != null) {
                this.flagDrawable.mutate();
            }
        }

        if (this.flagDrawable == null) {
            return getMarkerBitmap("normal");
        }

        if (this.metroTypeface == null) {
            this.metroTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }

        paint.setTypeface(this.metroTypeface);
        paint.setTextSize(AppUtils.dpToPixelSize(13.0F, context));

        final float padding = AppUtils.dpToPx(4.0F, context);

        // Worked numbers, in pixels: padding 4, so margin 12. With text 40 wide and a flag 24
        // wide, width = max(24, 52) = 52.
        float textWidth = AppUtils.measureTextWidth(paint, stationNumber);
        int flagWidth = this.flagDrawable.getIntrinsicWidth();
        float margin = padding * 3.0F;
        float labelWidth = textWidth + margin;
        int width = Math.round(Math.max((float) flagWidth, labelWidth));

        // ascent is negative, so this gives a positive glyph height from ascent to descent.
        float textHeight = -(paint.ascent() + paint.descent());
        int flagHeight = this.flagDrawable.getIntrinsicHeight();

        // Height = flag + text + 12 - 4. The label box spans 0 to text + 12 and the flag is drawn
        // at the bottom, so the two overlap by one padding.
        Bitmap image = Bitmap.createBitmap(width, Math.round(flagHeight + textHeight + margin - padding),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        // The flag is centred horizontally and aligned to the bottom edge.
        this.flagDrawable.setBounds(Math.round((canvas.getWidth() - flagWidth) / 2.0f),
                canvas.getHeight() - flagHeight,
                Math.round((canvas.getWidth() - flagWidth) / 2.0f + (float) flagWidth), canvas.getHeight());
        this.flagDrawable.draw(canvas);

        paint.setColor(this.callback.isWhiteTheme() ? ResourceCompat.getColor(context, R.color.busPlus_black_secondary) :
                ResourceCompat.getColor(context, R.color.busPlus_white_secondary));

        canvas.drawRoundRect((canvas.getWidth() - labelWidth) / 2.0f, 0.0F,
                canvas.getWidth() - (canvas.getWidth() - labelWidth) / 2.0f, textHeight + margin, padding, padding, paint);

        paint.setColor(this.callback.isWhiteTheme() ? ResourceCompat.getColor(context, R.color.white_text) :
                ResourceCompat.getColor(context, R.color.black_text));
        // The text is centred horizontally. Its baseline sits half a margin plus the text height
        // below the top.
        canvas.drawText(stationNumber, (canvas.getWidth() - textWidth) / 2.0f, margin / 2.0f + textHeight, paint);

        this.bitmapCache.put(key, image);

        return image;
    }

    /**
     * Moves the model to the front of the recent list, adding it if it is new. The whole stored
     * table is then rewritten in list order.
     */
    public final void saveRecentSearch(PredictionModel model) {
        if (!placePredictions.contains(model)) {
            placePredictions.add(0, model);
        } else {
            // add(0) shifts the old entry one place later, which is why i + 1 is removed.
            int i = placePredictions.indexOf(model);
            placePredictions.add(0, model);
            placePredictions.remove(i + 1);
        }

        LitePal.deleteAll(PredictionModel.class);
        for (PredictionModel m : placePredictions) {
            // Copies are saved rather than the list items themselves.
            PredictionModel model2 = new PredictionModel();
            model2.clone(m);
            model2.save();
        }

        new Handler().post(() -> notifyListAdapter());
    }

    /**
     * Creates the client lazily on first call and reuses it afterwards.
     */
    public final LocationClient getLocationClient() {
        if (cameraController == null) {
            cameraController = LocationClientFactory.create(context);
        }

        return cameraController;
    }

    /**
     * Without location permission the call throws SecurityException. It is ignored, and the map
     * then has no my-location layer.
     */
    public final void enableMyLocation(MapController map) {
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            // Location permission not granted
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

    /**
     * Row layout when the ad is shown: 0 = ad, 1 = origin, 2..n+1 = steps, n+2 = destination, n+3
     * = footer. Without the ad, every position moves down by one. Example with 3 steps and the ad:
     * 7 rows, and the steps are at positions 2 to 4.
     */
    public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class AdHolder extends RecyclerView.ViewHolder {
            public final ItemDirectionAdBinding binding;

            public AdHolder(View view) {
                super(view);
                binding = ItemDirectionAdBinding.bind(view);
            }
        }

        public class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ItemDirectionFooterBinding binding;

            @Override
            public void onClick(View view) {
                // A position of -1 means the holder is no longer bound, so the click is ignored.
                if (getBindingAdapterPosition() == -1) {
                    return;
                }
                AddressSearchFragment.this.onBackPressed();
            }

            public FooterHolder(View view) {
                super(view);
                binding = ItemDirectionFooterBinding.bind(view);
                binding.backButton.setOnClickListener(this);
            }
        }

        public final int itemSpacing;
        public final int iconSize;
        public final int lineWidth;

        /**
         * Does nothing once the fragment is detached or the activity is finishing. A null model
         * means the lookup found no route.
         */
        private void openTimeline(DirectionModel.Step step, BusRouteModel model) {
            if (AddressSearchFragment.this.isAdded() && !getHostActivity(AddressSearchFragment.this).isFinishing()) {
                if (model == null) {
                    Toast.makeText(AddressSearchFragment.this.context, R.string.route_not_found_content,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Context context = AddressSearchFragment.this.context;
                LatLng start = step.startLocation;
                LatLng end = step.endLocation;
                TimelineActivity.launch(context, model, 0, null, start.latitude, start.longitude, end.latitude,
                        end.longitude, false);
            }
        }

        public final void findRoute(DirectionModel.Step step, String city) {
            new RouteLookupTask(AddressSearchFragment.this.context, model -> openTimeline(step, model), step.lineName,
                    step.lineHeadsign, city).execute(new Void[0]);
        }

        @Override
        public int getItemCount() {
            int count;
            // Every AdUtils.shouldShowAd call in this adapter must agree during one layout pass,
            // or the positions go out of step with the counts.
            if (getSelectedIndex(AddressSearchFragment.this) == -1) {
                count = 0;
            } else {
                int size = ((DirectionModel) getRoutes(AddressSearchFragment.this)
                        .get(getSelectedIndex(AddressSearchFragment.this))).steps.size();
                AddressSearchFragment fragment = AddressSearchFragment.this;
                // Origin row, destination row and footer, plus the ad row when shown
                count = size + (AdUtils.shouldShowAd(fragment.context, getNativeAd(fragment), getAdData(fragment)) ? 4 : 3);
            }
            return count;
        }

        @Override
        public long getItemId(int position) {
            AddressSearchFragment fragment = AddressSearchFragment.this;
            int adOffset = AdUtils.shouldShowAd(fragment.context, getNativeAd(fragment), getAdData(fragment)) ? 1 : 0;
            // The ad row has a fixed id. Every other row gets (position without the ad + 1) * 100,
            // so ids stay stable whether or not the ad is shown.
            if (adOffset != 0 && position == 0) {
                return 87L;
            }
            return (position - adOffset + 1) * 100L;
        }

        @Override
        public int getItemViewType(int position) {
            AddressSearchFragment fragment = AddressSearchFragment.this;
            if (AdUtils.shouldShowAd(fragment.context, getNativeAd(fragment), getAdData(fragment)) && position == 0) {
                return 2;
            }
            // The last row is always the footer.
            if (position == getItemCount() - 1) {
                return 3;
            }
            return 1;
        }

        /**
         * Looks up the city at the start of the step first, then searches for the line on the UI
         * thread.
         */
        public final void loadStepRoute(DirectionModel.Step step) {
            Context context = AddressSearchFragment.this.context;
            LatLng location = step.startLocation;
            GeoUtils.reverseGeocodeCity(context, location.latitude, location.longitude, new CityCallback() {
                private void lookupRoute(DirectionModel.Step target, String city) {
                    RouteAdapter.this.findRoute(target, city);
                }

                @Override
                public void onResult(int code, String city) {
                    AddressSearchFragment.this.runOnUiThread(() -> lookupRoute(step, city));
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            int itemViewType = getItemViewType(position);
            if (itemViewType == 3) {
                ((FooterHolder) viewHolder).binding.backButton.setBackgroundTintList(
                        ColorStateList.valueOf(getThemeStyle(AddressSearchFragment.this).getAccentColor()));
            } else if (itemViewType == 1) {
                StepHolder holder = (StepHolder) viewHolder;
                AddressSearchFragment fragment = AddressSearchFragment.this;
                holder.itemView.setBackgroundResource(getThemeStyle(fragment).getItemBackground());
                holder.binding.topLine.setBackgroundColor(getThemeStyle(fragment).getSecondaryTextColor());
                holder.binding.bottomLine.setBackgroundColor(getThemeStyle(fragment).getSecondaryTextColor());
                holder.binding.title.setTextColor(getThemeStyle(fragment).getSecondaryTextColor());
                holder.binding.duration.setTextColor(getThemeStyle(fragment).getLabelTextColor());
                holder.binding.duration.setBackground(AppUtils.createRoundRectDrawable(
                        AppUtils.dpToPx(4.0F, fragment.context), getThemeStyle(fragment).getChipColor()));
                holder.binding.divider.setBackgroundColor(getThemeStyle(fragment).getChipColor());
                int adOffset = AdUtils.shouldShowAd(fragment.context, getNativeAd(fragment), getAdData(fragment)) ? 1 : 0;
                // The duration chip is shown only on step rows, not on the origin or destination
                // rows.
                holder.binding.duration.setVisibility(
                        position > adOffset && position != getItemCount() - 2 ? View.VISIBLE : View.GONE);
                if (position > (AdUtils.shouldShowAd(fragment.context, getNativeAd(fragment), getAdData(fragment)) ? 1 : 0)
                        && position != getItemCount() - 2) {
                    // Subtracting 1 skips the origin row, or 2 when the ad row is also in front.
                    int index = position
                            - (!AdUtils.shouldShowAd(fragment.context, getNativeAd(fragment), getAdData(fragment)) ? 1 : 2);
                    DirectionModel.Step step = ((DirectionModel) getRoutes(fragment).get(getSelectedIndex(fragment)))
                            .steps.get(index);
                    holder.binding.topLine.setVisibility(View.VISIBLE);
                    holder.binding.bottomLine.setVisibility(View.VISIBLE);
                    // Walking, ferry and other rail steps show no lookup button. Metro-like, bus
                    // and most train steps get one.
                    if (step.travelMode.equals("WALKING")) {
                        holder.binding.icon.setImageDrawable(AppUtils.getTintedDrawable(fragment.context,
                                R.drawable.ic_directions_walk_white_24dp, getThemeStyle(fragment).getSecondaryTextColor()));
                        holder.binding.actionButton.setVisibility(View.GONE);
                    } else if (step.vehicleType.equals("FERRY")) {
                        holder.binding.icon.setImageDrawable(AppUtils.getTintedDrawable(fragment.context,
                                R.drawable.ic_directions_boat_black_24dp, getThemeStyle(fragment).getAccentColor()));
                        holder.binding.actionButton.setVisibility(View.GONE);
                    } else if (!step.vehicleType.equals("METRO_RAIL") && !step.vehicleType.equals("SUBWAY")
                            && !step.vehicleType.equals("TRAM") && !step.vehicleType.equals("GONDOLA_LIFT")) {
                        if (!step.vehicleType.equals("BUS") && !step.vehicleType.equals("INTERCITY_BUS")
                                && !step.vehicleType.equals("TROLLEYBUS")) {
                            holder.binding.icon.setImageDrawable(AppUtils.getTintedDrawable(fragment.context,
                                    R.drawable.ic_directions_railway_white_24dp, getThemeStyle(fragment).getAccentColor()));
                            holder.binding.actionButton.setVisibility(View.GONE);
                            // Lines with either of these two names get no train button.
                            if (!step.lineName.equals("\u9ad8\u9435") && !step.lineName.equalsIgnoreCase("High-Speed Rail")) {
                                holder.binding.actionButton.setBackgroundColor(
                                        AppUtils.adjustAlpha(getThemeStyle(fragment).getAccentColor(), 25));
                                holder.binding.actionButton.setRippleColor(ColorStateList.valueOf(
                                        AppUtils.adjustAlpha(getThemeStyle(fragment).getAccentColor(), 50)));
                                holder.binding.actionButton.setTextColor(getThemeStyle(fragment).getAccentColor());
                                holder.binding.actionButton.setText(R.string.direction_train_cta);
                                holder.binding.actionButton.setVisibility(View.VISIBLE);
                            } else {
                                holder.binding.actionButton.setVisibility(View.GONE);
                            }
                        } else {
                            holder.binding.icon.setImageDrawable(AppUtils.getTintedDrawable(fragment.context,
                                    R.drawable.ic_directions_bus_white_24dp, getThemeStyle(fragment).getAccentColor()));
                            holder.binding.actionButton.setBackgroundColor(
                                    AppUtils.adjustAlpha(getThemeStyle(fragment).getAccentColor(), 25));
                            holder.binding.actionButton.setRippleColor(ColorStateList.valueOf(
                                    AppUtils.adjustAlpha(getThemeStyle(fragment).getAccentColor(), 50)));
                            holder.binding.actionButton.setTextColor(getThemeStyle(fragment).getAccentColor());
                            holder.binding.actionButton.setText(R.string.direction_cta);
                            holder.binding.actionButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A hex line colour, when present, tints the subway icon. Otherwise the
                        // accent colour is used.
                        holder.binding.icon.setImageDrawable(AppUtils.getTintedDrawable(fragment.context,
                                R.drawable.ic_directions_subway_white_24dp,
                                TextUtils.isEmpty(step.lineColor) ? getThemeStyle(fragment).getAccentColor()
                                        : Color.parseColor(step.lineColor)));
                        holder.binding.actionButton.setBackgroundColor(
                                AppUtils.adjustAlpha(getThemeStyle(fragment).getAccentColor(), 25));
                        holder.binding.actionButton.setRippleColor(ColorStateList.valueOf(
                                AppUtils.adjustAlpha(getThemeStyle(fragment).getAccentColor(), 50)));
                        holder.binding.actionButton.setTextColor(getThemeStyle(fragment).getAccentColor());
                        holder.binding.actionButton.setText(R.string.direction_subway_cta);
                        holder.binding.actionButton.setVisibility(View.VISIBLE);
                    }
                    SpannableString text;
                    // An exit number of "0" is treated the same as no exit number.
                    if (!TextUtils.isEmpty(step.exitNumber) && !step.exitNumber.equals("0")) {
                        text = new SpannableString(HtmlUtils.fromHtml(step.instructions
                                + fragment.getString(R.string.direction_metro_exit, step.exitNumber)));
                    } else {
                        text = new SpannableString(HtmlUtils.fromHtml(step.instructions));
                    }
                    if (!step.travelMode.equals("WALKING") && !TextUtils.isEmpty(step.lineName)) {
                        // Only the first occurrence of each name is coloured. 33 is
                        // SPAN_EXCLUSIVE_EXCLUSIVE.
                        int lineIndex = text.toString().indexOf(step.lineName);
                        if (lineIndex > -1) {
                            text.setSpan(new ForegroundColorSpan(TextUtils.isEmpty(step.lineColor)
                                    ? getThemeStyle(fragment).getAccentColor() : Color.parseColor(step.lineColor)),
                                    lineIndex, step.lineName.length() + lineIndex, 33);
                        }
                        int arrivalIndex = text.toString().indexOf(step.arrivalStop);
                        if (arrivalIndex > -1) {
                            text.setSpan(new ForegroundColorSpan(getThemeStyle(fragment).getPrimaryTextColor()),
                                    arrivalIndex, step.arrivalStop.length() + arrivalIndex, 33);
                        }
                        int departureIndex = text.toString().indexOf(step.departureStop);
                        if (departureIndex > -1) {
                            text.setSpan(new ForegroundColorSpan(getThemeStyle(fragment).getPrimaryTextColor()),
                                    departureIndex, step.departureStop.length() + departureIndex, 33);
                        }
                    }
                    holder.binding.title.setText(text);
                    holder.binding.duration.setText(fragment.getString(R.string.direction_duration, step.duration));
                } else {
                    // Origin and destination rows
                    holder.binding.topLine.setVisibility(position == getItemCount() - 2 ? View.VISIBLE : View.GONE);
                    holder.binding.bottomLine.setVisibility(position == getItemCount() - 2 ? View.GONE : View.VISIBLE);
                    holder.binding.actionButton.setVisibility(View.GONE);
                    holder.binding.icon.setImageDrawable(AppUtils.getTintedDrawable(fragment.context, R.drawable.dot,
                            getThemeStyle(fragment).getSecondaryTextColor()));
                    // The row directly after the optional ad is the origin. Every other non-step
                    // row bound here is the destination.
                    holder.binding.title.setText(
                            position == (AdUtils.shouldShowAd(fragment.context, getNativeAd(fragment), getAdData(fragment)) ? 1 : 0)
                                    ? ((DirectionModel) getRoutes(fragment).get(getSelectedIndex(fragment))).startAddress
                                    : ((DirectionModel) getRoutes(fragment).get(getSelectedIndex(fragment))).endAddress);
                    holder.binding.title.setAlpha(1.0F);
                }
            } else if (itemViewType == 2) {
                AdHolder holder = (AdHolder) viewHolder;
                FixedNativeAdView adView = holder.binding.adView;
                RoundFrameLayout mediaFrame = holder.binding.mediaFrame;
                TextView headline = holder.binding.headline;
                TextView callToAction = holder.binding.callToAction;
                ImageView icon = holder.binding.icon;
                AdChoicesView adChoices = holder.binding.adChoices;
                AdUtils.bindNativeAd(getNativeAd(AddressSearchFragment.this), adView, mediaFrame, headline, null,
                        callToAction, icon, adChoices);
                AddressSearchFragment fragment = AddressSearchFragment.this;
                holder.itemView.setBackgroundResource(getThemeStyle(fragment).getItemBackground());
                holder.binding.icon.setBackgroundColor(getThemeStyle(fragment).getPlaceholderColor());
                holder.binding.headline.setTextColor(getThemeStyle(fragment).getPrimaryTextColor());
                holder.binding.callToAction.setTextColor(getThemeStyle(fragment).getLabelTextColor());
                holder.binding.callToAction.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        AppUtils.getTintedDrawable(fragment.context, R.drawable.ic_keyboard_arrow_right_black_24dp,
                                getThemeStyle(fragment).getSecondaryTextColor()), null);
                holder.binding.advertiser.setTextColor(getThemeStyle(fragment).getSecondaryTextColor());
                // The badge is always hidden on this row.
                holder.binding.badge.setVisibility(View.GONE);
            }
        }
    }
}
