/*
 * Drives the railway home screen: a header where the user picks departure and destination
 * stations, a day, a time and whether that time is a departure or an arrival, above a bottom sheet
 * listing saved routes, upcoming ticket bookmarks and booking records. onCreate reads the station
 * catalogue from a bundled JSON asset into parallel area and station lists, and onResume reloads
 * routes and bookings from the LitePal database, splitting bookings into upcoming rows and an
 * expired count. RailwayAdapter flattens three collapsible sections into position-indexed arrays
 * of view types and stable ids, which RouteTouchCallback also reads so that only route rows can be
 * dragged into a new order. The nearby-station button runs a permission, location-setting and
 * location chain, tied together by request codes 400, 401 and 402, before moving the open picker
 * to the closest station.
 */
package eldevik.busplus.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;

import eldevik.busplus.AdLoadError;
import eldevik.busplus.Analytics;
import eldevik.busplus.Analytics2;
import eldevik.busplus.AppUtils;
import eldevik.busplus.AreaModel;
import eldevik.busplus.AssetUtils;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.BookCallback;
import eldevik.busplus.BookItemBinding;
import eldevik.busplus.BookResultItemBinding;
import eldevik.busplus.CardItemBinding;
import eldevik.busplus.ClickableLink;
import eldevik.busplus.DepartArrivalAdapter;
import eldevik.busplus.EmptyItemBinding;
import eldevik.busplus.ExpiredItemBinding;
import eldevik.busplus.FestivalItemBinding;
import eldevik.busplus.GeoUtils;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.LocationCallback;
import eldevik.busplus.LocationHelper;
import eldevik.busplus.NativeAdCallback;
import eldevik.busplus.NativeAdHelper;
import eldevik.busplus.PermissionCallback;
import eldevik.busplus.PermissionHelper;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.R;
import eldevik.busplus.RailwayAdItemBinding;
import eldevik.busplus.RailwayBinding;
import eldevik.busplus.RailwayStation;
import eldevik.busplus.RequestCallback;
import eldevik.busplus.SectionItemBinding;
import eldevik.busplus.SheetBinding;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.TrainApi;
import eldevik.busplus.TrainCodeUtil;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.models.TrainBookModel;
import eldevik.busplus.models.TrainBookResultModel;
import eldevik.busplus.models.TrainModel;
import eldevik.busplus.models.TrainRouteModel;
import eldevik.busplus.widget.TrainWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Acts as the click listener for the two station buttons only; the time, swap and schedule buttons
 * use method references, so onClick can treat any view it receives as either fromButton or
 * toButton.
 */
public class RailwayActivity extends BaseActivity implements View.OnClickListener {

    public RailwayBinding binding;
    /**
     * Shortcut to the bottom sheet's included layout, taken from binding in onCreate; every sheet
     * view, including the list, is reached through it.
     */
    public SheetBinding sheetBinding;
    /**
     * Obtained in setupBottomSheet; its peek height is only known after the first layout pass.
     */
    public BottomSheetBehavior<View> bottomSheet;
    public RailwayAdapter adapter;
    /**
     * View type for each adapter position, reallocated and refilled on every
     * RailwayAdapter.getItemCount call. RouteTouchCallback reads it to tell route rows (type 3)
     * from all other rows, so it only describes the layout that was counted last.
     */
    public int[] itemTypes;
    /**
     * Current departure and destination. Each station carries its area name in its key, which
     * showStationPicker compares with AreaModel names to preselect the area wheel.
     */
    public RailwayStation fromStation, toStation;
    /**
     * Kept so selectNearestStation can find the wheels of the most recently opened station picker;
     * it stays null until the first picker is shown.
     */
    public BottomSheetDialog stationDialog;
    public SettingsClient settingsClient;
    public FusedLocationProviderClient locationClient;
    public NativeAd nativeAd;
    public ThemeHelper.ThemeStyle theme;
    /**
     * Saved routes in the reverse of the order LitePal returns them. RouteTouchCallback depends on
     * this reversal when it writes a dragged order back to the database.
     */
    public List<TrainRouteModel> routes = new ArrayList<>();
    /**
     * Only bookmarks whose departure (the return departure for round trips) was still ahead when
     * onResume ran; the others are counted in expiredBookingCount and not listed.
     */
    public final List<TrainBookModel> bookings = new ArrayList<>();
    public final List<TrainBookResultModel> bookingResults = new ArrayList<>();
    /**
     * These two counts feed the single expired row that can end the bookmark and record sections;
     * a count of zero means no expired row.
     */
    public int expiredBookingCount = 0;
    public int expiredResultCount = 0;
    public final List<AreaModel> areas = new ArrayList<>();
    /**
     * Maps each stationId to its stationIdV4. When the same stationId occurs in more than one
     * area, the first area's value is kept. BookHolder uses the map to build booking codes.
     */
    public final HashMap<String, String> stationNames = new HashMap<>();
    /**
     * Parallel to areas: index i holds the stations of areas.get(i). Both pickers index the two
     * lists with the same wheel position, so they must stay the same length.
     */
    public final List<List<RailwayStation>> stationsByArea = new ArrayList<>();
    /**
     * Starts as the moment the activity object is created and is replaced as a whole by
     * applyPickedTime.
     */
    public Calendar selectedTime = Calendar.getInstance();
    /**
     * 0 means the chosen time is a departure time, any other value an arrival time. It mirrors the
     * spinner position in the time picker and is passed to TrainActivity unchanged.
     */
    public int timingType = 0;
    /**
     * Set when the first native ad request starts, so onResume does not request again each time
     * the screen returns. Nothing clears it, so a failed load is not retried on resume.
     */
    public boolean adRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = RailwayBinding.inflate(getLayoutInflater());
        sheetBinding = binding.sheet;
        setContentView(binding.getRoot());

        // loadStationData must run before initViews, because initViews reads theme, fromStation
        // and toStation and only loadStationData assigns them.
        loadStationData();
        initViews();
    }

    /**
     * Rebuilds the area and station lists from the railway.json asset, then chooses the initial
     * departure and destination. The theme is read here as well because initViews needs it
     * straight afterwards.
     */
    public final void loadStationData() {
        theme = ThemeHelper.getThemeStyle(this);
        // Both lists are cleared so a repeated call does not append duplicate areas. stationNames
        // is not cleared, but its containsKey guard leaves existing keys unchanged on a repeat
        // load.
        areas.clear();
        stationsByArea.clear();

        // A malformed entry stops the rest of the parse without any message. An area and its
        // station list are appended together only after the inner loop ends, so a failure part way
        // through leaves areas and stationsByArea aligned, just shorter.
        try {
            JSONArray areaArray = new JSONArray(AssetUtils.readAsset(RailwayActivity.this, "railway.json"));
            for (int i = 0; i < areaArray.length(); i++) {
                JSONObject areaObject = areaArray.getJSONObject(i);
                AreaModel area = new AreaModel();
                area.setAreaName(areaObject.getString("areaName"));
                area.setAreaNameEn(areaObject.getString("areaNameEn"));
                area.setDefaultStationId(areaObject.getString("defaultStationId"));
                List<RailwayStation> stations = new ArrayList<>();
                JSONArray stationArray = areaObject.getJSONArray("stations");
                for (int j = 0; j < stationArray.length(); j++) {
                    JSONObject stationObject = stationArray.getJSONObject(j);
                    RailwayStation station = new RailwayStation();
                    station.setStationId(stationObject.getString("stationId"));
                    station.setStationIdV4(stationObject.getString("stationIdV4"));
                    station.setStationName(stationObject.getString("stationName"));
                    station.setStationNameEn(stationObject.getString("stationNameEn"));
                    // Coordinates come from the nested position object. selectNearestStation later
                    // measures distances from them.
                    station.setLatitude(stationObject.getJSONObject("position").getDouble("latitude"));
                    station.setLongitude(stationObject.getJSONObject("position").getDouble("longitude"));
                    // Tagging each station with its Chinese area name lets a chosen station find
                    // its area again when the picker reopens.
                    station.setKey(area.getAreaName());
                    // First occurrence wins. A stationId repeated in a later area keeps the
                    // stationIdV4 from the earlier one.
                    if (!stationNames.containsKey(station.getStationId())) {
                        stationNames.put(station.getStationId(), station.getStationIdV4());
                    }
                    stations.add(station);
                }
                areas.add(area);
                stationsByArea.add(stations);
            }
        } catch (JSONException e) {
            // Ignored
        }

        // A route flagged as default in the database takes priority over the built-in pair.
        // findFirst returns null when no route carries the flag, which selects the fallback
        // branch.
        TrainRouteModel saved = LitePal.where("isDefault = 1").findFirst(TrainRouteModel.class);
        fromStation = new RailwayStation();
        if (saved != null) {
            fromStation.setStationId(saved.getDeptCode());
            fromStation.setStationName(saved.getDept());
            fromStation.setStationNameEn(saved.getDeptEn());
            fromStation.setKey(saved.getDeptKey());
            toStation = new RailwayStation();
            toStation.setStationId(saved.getDestCode());
            toStation.setStationName(saved.getDest());
            toStation.setStationNameEn(saved.getDestEn());
            toStation.setKey(saved.getDestKey());
        } else {
            // Fallback pair used when no default route exists. Their keys must equal area names
            // from the asset for showStationPicker to preselect the right area; otherwise area 0
            // is selected.
            fromStation.setStationId("1008");
            fromStation.setStationName("臺北");
            fromStation.setStationNameEn("Taipei");
            fromStation.setKey("臺北/基隆地區");
            toStation = new RailwayStation();
            toStation.setStationId("1238");
            toStation.setStationName("高雄");
            toStation.setStationNameEn("Kaohsiung");
            toStation.setKey("高雄地區");
        }
    }

    /**
     * Wires the header, disclaimer, bottom-sheet list and buttons. It assumes loadStationData has
     * already set theme and both stations.
     */
    public final void initViews() {
        // Launches from an app shortcut carry the action "shortcut", which is logged once. A
        // missing or empty action skips the log.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals("shortcut")) {
            Analytics2.logAction(RailwayActivity.this, "shortcut", "railway");
        }

        // TrainApi is initialised with this activity before refreshData is asked to run, and this
        // happens on every creation of the screen.
        TrainApi.init(this);
        TrainApi.refreshData(RailwayActivity.this);

        // Consuming the system window insets stops them from being applied again further down the
        // view tree. The header instead gets the status bar height as top padding on the next
        // line.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (view, insets) -> insets.consumeSystemWindowInsets());
        binding.headerLayout.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);

        setupToolbar();
        setupBottomSheet();
        binding.headerLayout.setBackground(theme.createGradientDrawable());
        binding.fromButton.setOnClickListener(this);
        binding.toButton.setOnClickListener(this);
        binding.scheduleButton.setTextColor(theme.getGradientColor0());
        binding.scheduleButton.setIconTint(ColorStateList.valueOf(theme.getGradientColor0()));

        // Only the train_disclaimer_cta substring of the disclaimer becomes a link. Tapping it
        // opens a dialog whose body links the train_disclaimer_content_cta substring to the
        // railway's web page in the same way.
        Spannable disclaimerSpannable = new SpannableString(getString(R.string.train_disclaimer));
        ClickableLink clickableLink = new ClickableLink(ContextCompat.getColor(this, R.color.white_text_secondary)) {
            @Override
            public void onClick(View view) {
                Spannable spannable = new SpannableString(getString(R.string.train_disclaimer_content));
                int startIndex = spannable.toString().indexOf(getString(R.string.train_disclaimer_content_cta));
                spannable.setSpan(new ClickableLink(theme.getGradientColor0()) {
                    @Override
                    public void onClick(View view) {
                        AppUtils.openUrl(RailwayActivity.this, "https://www.railway.gov.tw/tra-tip-web/tip/tip00C/tipC12/view10");
                    }
                }, startIndex, startIndex + getString(R.string.train_disclaimer_content_cta).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                AlertDialog alertDialog = new AlertDialog.Builder(RailwayActivity.this, theme.getAlertDialogStyle()).setTitle(R.string.train_disclaimer_cta)
                        .setMessage(spannable)
                        .setPositiveButton(R.string.got_it, null)
                        .show();
                // The dialog's message view exists only after show(), so the link movement method
                // is attached afterwards; without it the span inside the dialog would be drawn but
                // would not respond to taps.
                TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                if (messageText != null) {
                    messageText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        };
        // The span covers exactly the characters of the CTA string where it first occurs, from
        // startIndex up to startIndex plus its length.
        int startIndex = disclaimerSpannable.toString().indexOf(getString(R.string.train_disclaimer_cta));
        disclaimerSpannable.setSpan(clickableLink,
                startIndex,
                startIndex + getString(R.string.train_disclaimer_cta).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.disclaimerText.setText(disclaimerSpannable);
        // LinkMovementMethod passes taps on to ClickableLink spans; without it the disclaimer
        // would be plain coloured text.
        binding.disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
        // Station labels follow the device language: the Chinese name when LocaleUtils reports
        // Chinese, the English name otherwise. The same choice is repeated wherever a station name
        // is shown.
        binding.deptText.setText(LocaleUtils.isChinese() ? fromStation.getStationName() : fromStation.getStationNameEn());
        binding.destText.setText(LocaleUtils.isChinese() ? toStation.getStationName() : toStation.getStationNameEn());

        // The list's own size does not depend on its contents, so adapter changes do not trigger a
        // relayout of the RecyclerView itself.
        sheetBinding.recyclerView.setHasFixedSize(true);
        sheetBinding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        sheetBinding.recyclerView.setLayoutManager(new NpaLinearLayoutManager(this));
        adapter = new RailwayAdapter();
        sheetBinding.recyclerView.setAdapter(adapter);
        // Rows added by notifyDataSetChanged fade in over 500 ms. Change animations are turned off
        // so notifyItemChanged rebinds a row in place instead of cross-fading two copies of it.
        if (sheetBinding.recyclerView.getItemAnimator() != null) {
            sheetBinding.recyclerView.getItemAnimator().setAddDuration(500);
            ((SimpleItemAnimator) sheetBinding.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // Overscroll glow at both ends of the list takes the theme's first gradient colour.
        sheetBinding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            public EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(RailwayActivity.this);
                edgeEffect.setColor(theme.getGradientColor0());
                return edgeEffect;
            }
        });
        // The touch helper only allows route rows to be dragged; RouteTouchCallback decides which
        // rows may move.
        ItemTouchHelper.Callback itemTouchCallback = new RouteTouchCallback();
        new ItemTouchHelper(itemTouchCallback).attachToRecyclerView(sheetBinding.recyclerView);

        // Fills dateText and timeText before any user choice, showing selectedTime labelled as a
        // departure.
        updateDateTimeText();

        binding.timeButton.setOnClickListener(this::onPickTimeClick);
        binding.swapButton.setOnClickListener(this::onSwapClick);
        binding.scheduleButton.setOnClickListener(this::onScheduleClick);
    }

    private void onPickTimeClick(View view) {
        showTimePicker();
    }

    private void onSwapClick(View view) {
        swapStations();
    }

    private void onScheduleClick(View view) {
        openSchedule();
    }

    /**
     * Hands the current query to TrainActivity: selectedTime as epoch milliseconds, timingType,
     * and for each end the Chinese name, English name, station id and area key under the dept and
     * dest extras. RouteHolder sends the same set of extras for a saved route, using the current
     * time and timing type 0.
     */
    public final void openSchedule() {
        Analytics.logEvent("TRA", "Clicked", "Button", "CheckSchedule", null);
        Intent intent = new Intent(this, TrainActivity.class);
        intent.putExtra("time", selectedTime.getTimeInMillis());
        intent.putExtra("timingType", timingType);
        intent.putExtra("dept", fromStation.getStationName());
        intent.putExtra("deptEn", fromStation.getStationNameEn());
        intent.putExtra("deptCode", fromStation.getStationId());
        intent.putExtra("deptKey", fromStation.getKey());
        intent.putExtra("dest", toStation.getStationName());
        intent.putExtra("destEn", toStation.getStationNameEn());
        intent.putExtra("destCode", toStation.getStationId());
        intent.putExtra("destKey", toStation.getKey());
        startActivity(intent);
    }

    /**
     * The title and up arrow are set only when setSupportActionBar produced an action bar. The up
     * arrow is handled in onOptionsItemSelected.
     */
    public final void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.train_title));
        }
    }

    /**
     * The sheet starts collapsed. Its peek height and full height depend on measured view sizes,
     * so they are computed once, after the first layout pass.
     */
    public final void setupBottomSheet() {
        sheetBinding.getRoot().setBackgroundColor(theme.getWindowBackground());
        sheetBinding.handle.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, this), theme.getRippleOverlayAlt()));
        bottomSheet = BottomSheetBehavior.from(sheetBinding.getRoot());
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this block run once. Leaving it attached would
                // rerun it on every later layout, including the one triggered by
                // requestLocationPermission below... by the requestLayout call below.
                binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The collapsed sheet covers everything below the header and overlaps the header
                // by 8 dp. Example: a 2200 px root, an 800 px header and 8 dp = 24 px give a peek
                // height of 1424 px.
                bottomSheet.setPeekHeight(binding.getRoot().getHeight() - binding.headerLayout.getHeight() + AppUtils.dpToPixelSize(8, RailwayActivity.this));
                // The expanded sheet stops 8 dp below the status bar. With the same 2200 px root,
                // a 72 px status bar and 24 px, its height is 2104 px.
                sheetBinding.getRoot().getLayoutParams().height = binding.getRoot().getHeight() - AppUtils.getStatusBarHeight(RailwayActivity.this) - AppUtils.dpToPixelSize(8, RailwayActivity.this);
                sheetBinding.getRoot().requestLayout();
            }
        });
    }

    /**
     * Builds a bottom-sheet picker with a depart/arrival spinner and three wheels for day, hour
     * and minute, preset from selectedTime and timingType. Only its button writes anything back,
     * through applyPickedTime.
     */
    public final void showTimePicker() {
        View sheetView = View.inflate(this, R.layout.bottom_sheet_pick_time, null);
        Spinner spinner = sheetView.findViewById(R.id.spinner);
        spinner.setAdapter(new DepartArrivalAdapter(this));
        spinner.setSelection(timingType);
        WheelView wheelDate = sheetView.findViewById(R.id.wheelView_date);
        WheelView wheelHour = sheetView.findViewById(R.id.wheelView_hour);
        WheelView wheelMinute = sheetView.findViewById(R.id.wheelView_min);
        // calendar becomes today at selectedTime's clock time, so subtracting it from selectedTime
        // leaves whole days. Example: selectedTime two days ahead at 14:30 gives calendar today at
        // 14:30, a difference of exactly 2 days and date index 2.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, selectedTime.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, selectedTime.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, selectedTime.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, selectedTime.get(Calendar.MILLISECOND));
        long diff = selectedTime.getTimeInMillis() - calendar.getTimeInMillis();
        long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        List<String> dateList = new ArrayList<>();
        // 21 * 3 gives 63 entries. Index 0 is labelled today and index n is the day n days later,
        // formatted by train_pick_date_format with the advancing calendar as its argument.
        // applyPickedTime adds the chosen index back as a number of days.
        for (int i = 0; i < 21 * 3; i++) {
            if (i == 0) {
                dateList.add(getString(R.string.train_today));
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                dateList.add(getString(R.string.train_pick_date_format, calendar));
            }
        }
        // All three wheels get the same styling except the horizontal text offset: +40 for the
        // date, 0 for hours and -40 for minutes, which moves the two outer columns' text in
        // opposite directions.
        wheelDate.setCyclic(false);
        wheelDate.setTextXOffset(40);
        wheelDate.setTypeface(Typeface.DEFAULT);
        wheelDate.setTextColorCenter(0xE1000818);
        wheelDate.setTextColorOut(0x66000818);
        wheelDate.setTextSize(AppUtils.spToPx(19, this));
        wheelDate.setLineSpacingMultiplier(2);
        wheelDate.setDividerColor(0x3D000818);
        wheelDate.setDividerWidth(AppUtils.dpToPx(0.5f, this));
        wheelDate.setAdapter(new ArrayWheelAdapter<>(dateList));
        // The long day count is narrowed to int for the wheel; nothing is lost for indexes 0 to
        // 62.
        wheelDate.setCurrentItem((int) diffDays);
        List<String> hourList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Hours, and minutes below, are zero-padded, and a wheel's index equals the value it
            // shows. That is why applyPickedTime can use getCurrentItem directly as HOUR_OF_DAY
            // and MINUTE.
            hourList.add(String.format(Locale.getDefault(), "%02d", i));
        }
        wheelHour.setCyclic(false);
        wheelHour.setTextXOffset(0);
        wheelHour.setTypeface(Typeface.DEFAULT);
        wheelHour.setTextColorCenter(0xE1000818);
        wheelHour.setTextColorOut(0x66000818);
        wheelHour.setTextSize(AppUtils.spToPx(19, this));
        wheelHour.setLineSpacingMultiplier(2);
        wheelHour.setDividerColor(0x3D000818);
        wheelHour.setDividerWidth(AppUtils.dpToPx(0.5f, this));
        wheelHour.setAdapter(new ArrayWheelAdapter<>(hourList));
        wheelHour.setCurrentItem(selectedTime.get(Calendar.HOUR_OF_DAY));
        List<String> minuteList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteList.add(String.format(Locale.getDefault(), "%02d", i));
        }
        wheelMinute.setCyclic(false);
        wheelMinute.setTextXOffset(-40);
        wheelMinute.setTypeface(Typeface.DEFAULT);
        wheelMinute.setTextColorCenter(0xE1000818);
        wheelMinute.setTextColorOut(0x66000818);
        wheelMinute.setTextSize(AppUtils.spToPx(19, this));
        wheelMinute.setLineSpacingMultiplier(2);
        wheelMinute.setDividerColor(0x3D000818);
        wheelMinute.setDividerWidth(AppUtils.dpToPx(0.5f, this));
        wheelMinute.setAdapter(new ArrayWheelAdapter<>(minuteList));
        wheelMinute.setCurrentItem(selectedTime.get(Calendar.MINUTE));

        // Closing this sheet any way other than its button leaves selectedTime and timingType
        // unchanged.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        MaterialButton button = sheetView.findViewById(R.id.button);
        button.setBackgroundTintList(ColorStateList.valueOf(theme.getGradientColor0()));
        // The lambda captures the three wheels and the spinner so applyPickedTime reads their
        // positions at the moment of the tap.
        button.setOnClickListener(view -> applyPickedTime(wheelDate, wheelHour, wheelMinute, spinner, bottomSheetDialog, view));
        bottomSheetDialog.show();
    }

    /**
     * Shows selectedTime in two spans. dateText gets year/month/day followed by the locale's short
     * weekday name, and timeText gets 24-hour HH:MM followed by the depart or arrival label. In
     * each, the trailing part is drawn at 14 sp in the secondary text colour.
     */
    public final void updateDateTimeText() {
        String date = String.format(Locale.getDefault(), "%1$tY/%1$tm/%1$td", selectedTime);
        String time = String.format(Locale.getDefault(), " %1$ta", selectedTime);
        String hour = String.format(Locale.getDefault(), "%1$tH:%1$tM", selectedTime);
        String type = " " + (timingType == 0 ? getString(R.string.train_depart) : getString(R.string.train_arrival));
        // Each span starts right after the main part. For timeText, "08:05" is 5 characters long,
        // so the smaller, dimmer style starts at index 5 and covers the space and the label.
        SpannableString dateSpannable = new SpannableString(date + time);
        dateSpannable.setSpan(new AbsoluteSizeSpan(AppUtils.spToPx(14, this)), date.length(), dateSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white_text_secondary)), date.length(), dateSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.dateText.setText(dateSpannable);
        SpannableString hourSpannable = new SpannableString(hour + type);
        hourSpannable.setSpan(new AbsoluteSizeSpan(AppUtils.spToPx(14, this)), hour.length(), hourSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hourSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white_text_secondary)), hour.length(), hourSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.timeText.setText(hourSpannable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics2.logScreen(this, "Railway Screen");

        // findAll returns a fresh list, which is then reversed in place. RouteTouchCallback's
        // write-back walks the list from its end to undo this reversal.
        routes = LitePal.findAll(TrainRouteModel.class);
        Collections.reverse(routes);

        // One "now" is taken for both loops, so bookmarks and records are judged against the same
        // instant.
        Calendar calendar = Calendar.getInstance();
        List<TrainBookModel> bookingAll = LitePal.findAll(TrainBookModel.class);
        expiredBookingCount = 0;
        bookings.clear();
        for (TrainBookModel model : bookingAll) {
            Calendar departure = Calendar.getInstance();
            // A one-way bookmark expires with its outbound departure, a round trip only once its
            // return train has left. Dates are stored as Y/M/D and times as H:M, and the month is
            // reduced by one because Calendar months start at 0, so a stored month of 3 becomes
            // Calendar month 2. These parses are unguarded, so a stored value of any other shape
            // throws from onResume.
            if (TextUtils.isEmpty(model.getReturnTrainId())) {
                departure.set(Integer.parseInt(model.getDate().split("/")[0]),
                        Integer.parseInt(model.getDate().split("/")[1]) - 1,
                        Integer.parseInt(model.getDate().split("/")[2]),
                        Integer.parseInt(model.getDepartureTime().split(":")[0]),
                        Integer.parseInt(model.getDepartureTime().split(":")[1]),
                        0);
            } else {
                departure.set(Integer.parseInt(model.getReturnDate().split("/")[0]),
                        Integer.parseInt(model.getReturnDate().split("/")[1]) - 1,
                        Integer.parseInt(model.getReturnDate().split("/")[2]),
                        Integer.parseInt(model.getReturnDepartureTime().split(":")[0]),
                        Integer.parseInt(model.getReturnDepartureTime().split(":")[1]),
                        0);
            }
            // A departure already in the past only raises the counter; the model is not listed but
            // stays in the database.
            if (departure.before(calendar)) {
                expiredBookingCount++;
            } else {
                bookings.add(model);
            }
        }
        // Reversed so the rows LitePal returns last appear at the top of the section, matching the
        // order used for routes.
        Collections.reverse(bookings);
        List<TrainBookResultModel> bookingResultAll = LitePal.findAll(TrainBookResultModel.class);
        expiredResultCount = 0;
        bookingResults.clear();
        // Booking records have a single departure date and time, and use them for the same
        // upcoming or expired split.
        for (TrainBookResultModel model : bookingResultAll) {
            Calendar departure = Calendar.getInstance();
            departure.set(Integer.parseInt(model.getDate().split("/")[0]),
                    Integer.parseInt(model.getDate().split("/")[1]) - 1,
                    Integer.parseInt(model.getDate().split("/")[2]),
                    Integer.parseInt(model.getDepartureTime().split(":")[0]),
                    Integer.parseInt(model.getDepartureTime().split(":")[1]),
                    0);
            if (departure.before(calendar)) {
                expiredResultCount++;
            } else {
                bookingResults.add(model);
            }
        }
        Collections.reverse(bookingResults);

        // notifyDataSetChanged makes the adapter count its rows again, which rebuilds itemTypes
        // and itemIds from the reloaded lists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // An ad is requested only when at least one route exists, because the ad row sits inside
        // the routes section and is counted only alongside routes. Checking nativeAd and
        // adRequested prevents a second request.
        if (routes.size() > 0 && nativeAd == null && !adRequested && NativeAdHelper.isAdEnabled(RailwayActivity.this)) {
            loadNativeAd();
        }
    }

    /**
     * Marks the request as made before starting it, then asks NativeAdHelper for an ad. A listener
     * that simply calls loadNativeAd again is handed over together with the result callback.
     */
    public final void loadNativeAd() {
        adRequested = true;
        NativeAdHelper.loadNativeAd(RailwayActivity.this,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                this::onLoadAdClick,
                new NativeAdCallback() {
                    @Override
                    public void onAdLoaded(NativeAd nativeAd) {
                        // An ad that arrives after the activity has begun finishing is dropped
                        // instead of being stored on a closing screen.
                        if (isFinishing()) {
                            return;
                        }
                        RailwayActivity.this.nativeAd = nativeAd;
                        // Refreshing makes the adapter count rows again, so the ad row appears
                        // once shouldShowAd accepts the new ad.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // A failed load leaves nativeAd null and adRequested true, so no ad row is
                    // shown and onResume does not request again.
                    @Override
                    public void onAdFailed(AdLoadError houseAd) {
                    }
                });
    }

    private void onLoadAdClick(View view) {
        loadNativeAd();
    }

    /**
     * Turns the wheel positions into a new selectedTime: today plus the date index in days, then
     * the hour and minute indexes set directly. Example: date index 3, hour 17 and minute 5 give
     * three days from now at 17:05. Seconds and milliseconds keep the current time's values
     * because they are not reset.
     */
    private void applyPickedTime(WheelView wheelDate,
                                 WheelView wheelHour,
                                 WheelView wheelMinute,
                                 Spinner spinner,
                                 BottomSheetDialog bottomSheetDialog,
                                 View view) {
        Calendar newTime = Calendar.getInstance();
        newTime.add(Calendar.DAY_OF_MONTH, wheelDate.getCurrentItem());
        newTime.set(Calendar.HOUR_OF_DAY, wheelHour.getCurrentItem());
        newTime.set(Calendar.MINUTE, wheelMinute.getCurrentItem());
        selectedTime = newTime;
        // The spinner position is stored unchanged as timingType, which updateDateTimeText then
        // reads as 0 for depart and anything else for arrival.
        timingType = spinner.getSelectedItemPosition();
        updateDateTimeText();
        AppUtils.dismissSafely(bottomSheetDialog);
    }

    @Override
    public void onClick(View view) {
        showStationPicker(view == binding.fromButton);
    }

    /**
     * Opens a two-wheel picker, area and then station within that area, preset to the current
     * departure or destination depending on isFrom.
     */
    public final void showStationPicker(boolean isFrom) {
        View sheetView = View.inflate(this, R.layout.bottom_sheet_pick_station, null);
        RailwayStation station = isFrom ? fromStation : toStation;
        TextView titleText = sheetView.findViewById(R.id.textView_title);
        titleText.setText(getString(isFrom ? R.string.train_dept : R.string.train_dest));
        WheelView areaWheel = sheetView.findViewById(R.id.wheelView_area);
        WheelView stationWheel = sheetView.findViewById(R.id.wheelView_station);
        List<String> areaList = new ArrayList<>();
        int areaIndex = 0;
        // The area whose Chinese name equals the station's key is preselected. If none matches,
        // area 0 stays selected.
        for (int i = 0; i < areas.size(); i++) {
            AreaModel area = areas.get(i);
            areaList.add(LocaleUtils.isChinese() ? area.getAreaName() : area.getAreaNameEn());
            if (area.getAreaName().equals(station.getKey())) {
                areaIndex = i;
            }
        }
        areaWheel.setCyclic(false);
        areaWheel.setTextXOffset(40);
        areaWheel.setTypeface(Typeface.DEFAULT);
        areaWheel.setTextColorCenter(0xE1000818);
        areaWheel.setTextColorOut(0x66000818);
        areaWheel.setTextSize(AppUtils.spToPx(19, this));
        areaWheel.setLineSpacingMultiplier(2);
        areaWheel.setDividerColor(0x3D000818);
        areaWheel.setDividerWidth(AppUtils.dpToPx(0.5f, this));
        areaWheel.setAdapter(new ArrayWheelAdapter<>(areaList));
        areaWheel.setCurrentItem(areaIndex);
        List<String> stationList = new ArrayList<>();
        int stationIndex = 0;
        // The station wheel is filled from the preselected area and placed on the current station
        // by comparing ids; no match leaves index 0.
        for (int i = 0; i < stationsByArea.get(areaIndex).size(); i++) {
            RailwayStation st = stationsByArea.get(areaIndex).get(i);
            stationList.add(LocaleUtils.isChinese() ? st.getStationName() : st.getStationNameEn());
            if (st.getStationId().equals(station.getStationId())) {
                stationIndex = i;
            }
        }
        stationWheel.setCyclic(false);
        stationWheel.setTextXOffset(-40);
        stationWheel.setTypeface(Typeface.DEFAULT);
        stationWheel.setTextColorCenter(0xE1000818);
        stationWheel.setTextColorOut(0x66000818);
        stationWheel.setTextSize(AppUtils.spToPx(19, this));
        stationWheel.setLineSpacingMultiplier(2);
        stationWheel.setDividerColor(0x3D000818);
        stationWheel.setDividerWidth(AppUtils.dpToPx(0.5f, this));
        stationWheel.setAdapter(new ArrayWheelAdapter<>(stationList));
        stationWheel.setCurrentItem(stationIndex);
        // Scrolling the area wheel rebuilds the station wheel and moves it to that area's default
        // station, not to the station chosen earlier.
        areaWheel.setOnItemSelectedListener(index -> onAreaSelected(stationWheel, index));

        // Stored in a field so that a location fix arriving later can move this dialog's wheels.
        stationDialog = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        stationDialog.setContentView(sheetView);
        stationDialog.setCancelable(false);
        stationDialog.setCanceledOnTouchOutside(true);
        Button button = sheetView.findViewById(R.id.button);
        button.setBackgroundTintList(ColorStateList.valueOf(theme.getGradientColor0()));
        // Only the confirm button writes the choice; dismissing the sheet otherwise leaves both
        // stations unchanged.
        button.setOnClickListener(view -> applyStationPick(areaWheel, stationWheel, isFrom, view));
        MaterialButton nearbyButton = sheetView.findViewById(R.id.button_nearby);
        nearbyButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
        nearbyButton.setTextColor(theme.getGradientColor0());
        nearbyButton.setIconTint(ColorStateList.valueOf(theme.getGradientColor0()));
        // The nearby button starts with the permission request; checkLocationAndLocate runs once
        // permission is reported as granted.
        nearbyButton.setOnClickListener(this::onNearbyClick);
        stationDialog.show();
    }

    private void onAreaSelected(WheelView stationWheel, int index) {
        refreshStationWheel(stationWheel, index);
    }

    /**
     * Copies the station under the two wheels into fromStation or toStation and updates the
     * matching header label.
     */
    private void applyStationPick(WheelView areaWheel, WheelView stationWheel, boolean isFrom, View view) {
        // The station index is read against the list of the area currently under the area wheel,
        // so both wheels must describe the same area, which onAreaSelected keeps true while the
        // user scrolls.
        List<RailwayStation> clonedStations = stationsByArea.get(areaWheel.getCurrentItem());
        if (stationWheel.getCurrentItem() > clonedStations.size()) {
            return;
        }
        if (isFrom) {
            // A missing station object is created first so copyFrom always has a target.
            if (fromStation == null) {
                fromStation = new RailwayStation();
            }
            fromStation.copyFrom(clonedStations.get(stationWheel.getCurrentItem()));
            binding.deptText.setText(LocaleUtils.isChinese() ? fromStation.getStationName() : fromStation.getStationNameEn());
        } else {
            if (toStation == null) {
                toStation = new RailwayStation();
            }
            toStation.copyFrom(clonedStations.get(stationWheel.getCurrentItem()));
            binding.destText.setText(LocaleUtils.isChinese() ? toStation.getStationName() : toStation.getStationNameEn());
        }
        AppUtils.dismissSafely(stationDialog);
    }

    private void onNearbyClick(View view) {
        requestLocationPermission();
    }

    /**
     * Each check either goes on to the next step or hands off to a flow that calls back here.
     * Missing permission goes to requestLocationPermission, a disabled location setting to
     * requestEnableLocation with code 402, and only with both in place is a location requested.
     */
    public final void checkLocationAndLocate() {
        if (!LocationHelper.hasLocationPermission(this)) {
            requestLocationPermission();
            return;
        }
        if (!LocationHelper.isGpsEnabled(this)) {
            // The RequestCallback overrides nothing; code 402 is what onActivityResult checks to
            // try again once the user returns.
            LocationHelper.requestEnableLocation(this, getSettingsClient(), 402, new RequestCallback() {});
            return;
        }
        LocationHelper.requestLocation(getLocationClient(), false, new LocationCallback() {
            @Override
            public void onFailure() {
                super.onFailure();
                // A failed fix only shows a toast and leaves the picker as it was.
                Toast.makeText(RailwayActivity.this, R.string.gps_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLocationResult(Location location) {
                super.onLocationResult(location);
                selectNearestStation(location);
            }
        });
    }

    /**
     * Searches every station of every area for the smallest distance from the fix. The strict
     * comparison keeps the first station found when two are equally close. Nothing happens if no
     * station picker has been created yet.
     */
    public final void selectNearestStation(Location location) {
        if (stationDialog == null) {
            return;
        }
        double minDistance = Double.MAX_VALUE;
        int areaIndex = 0;
        int stationIndex = 0;
        for (int i = 0; i < stationsByArea.size(); i++) {
            for (int j = 0; j < stationsByArea.get(i).size(); j++) {
                RailwayStation station = stationsByArea.get(i).get(j);
                double distance = GeoUtils.distanceBetween(new LatLng(location.getLatitude(), location.getLongitude()),
                        new LatLng(station.getLatitude(), station.getLongitude()));
                if (distance < minDistance) {
                    minDistance = distance;
                    areaIndex = i;
                    stationIndex = j;
                }
            }
        }
        // The wheels are looked up in the dialog because showStationPicker does not store them.
        // refreshStationWheel runs before setCurrentItem so the station index refers to the
        // nearest station's area list and not to the list shown before.
        WheelView areaWheel = stationDialog.findViewById(R.id.wheelView_area);
        WheelView stationWheel = stationDialog.findViewById(R.id.wheelView_station);
        if (areaWheel != null && stationWheel != null) {
            refreshStationWheel(stationWheel, areaIndex);
            areaWheel.setCurrentItem(areaIndex);
            stationWheel.setCurrentItem(stationIndex);
        }
    }

    /**
     * Replaces the station wheel's items with the given area's stations and moves it to the area's
     * defaultStationId; if that id is not among them, index 0 is used.
     */
    public final void refreshStationWheel(WheelView stationWheel, int areaIndex) {
        List<String> stationList = new ArrayList<>();
        int stationIndex = 0;
        String defaultStationId = areas.get(areaIndex).getDefaultStationId();
        for (int i = 0; i < stationsByArea.get(areaIndex).size(); i++) {
            RailwayStation st = stationsByArea.get(areaIndex).get(i);
            stationList.add(LocaleUtils.isChinese() ? st.getStationName() : st.getStationNameEn());
            if (st.getStationId().equals(defaultStationId)) {
                stationIndex = i;
            }
            stationWheel.setAdapter(new ArrayWheelAdapter<>(stationList));
            stationWheel.setCurrentItem(stationIndex);
        }
    }

    /**
     * The three copyFrom calls rotate the values through a temporary object, so the departure's
     * values are held before fromStation takes the destination's. The header labels are then
     * refreshed from the swapped objects.
     */
    public final void swapStations() {
        RailwayStation clonedStation = new RailwayStation();
        clonedStation.copyFrom(fromStation);
        fromStation.copyFrom(toStation);
        toStation.copyFrom(clonedStation);
        binding.deptText.setText(LocaleUtils.isChinese() ? fromStation.getStationName() : fromStation.getStationNameEn());
        binding.destText.setText(LocaleUtils.isChinese() ? toStation.getStationName() : toStation.getStationNameEn());
    }

    /**
     * Created on first use and reused after that. onPause also calls this, so the client exists
     * after the first pause even if no location was ever requested.
     */
    public final FusedLocationProviderClient getLocationClient() {
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
        }
        return locationClient;
    }

    /**
     * Created on first use and reused; it is only needed when location services are off and must
     * be switched on.
     */
    public final SettingsClient getSettingsClient() {
        if (settingsClient == null) {
            settingsClient = LocationServices.getSettingsClient(this);
        }
        return settingsClient;
    }

    /**
     * Request code 400 is matched in onRequestPermissionsResult. onGranted continues the
     * nearby-station flow through checkLocationAndLocate.
     */
    public final void requestLocationPermission() {
        PermissionHelper.requestPermission(this, null, Manifest.permission.ACCESS_FINE_LOCATION, 400, new PermissionCallback() {
            @Override
            public void onGranted() {
                checkLocationAndLocate();
            }
        });
    }

    /**
     * Code 401 is the return from the permission settings dialog opened in onShowRationale, so the
     * permission is checked again. Code 402 is the return from the request to switch location on,
     * so the setting is checked again. Each either goes back into checkLocationAndLocate or ends
     * with a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 401) {
            if (PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                checkLocationAndLocate();
            } else {
                Toast.makeText(this, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 402) {
            if (LocationHelper.isGpsEnabled(this)) {
                checkLocationAndLocate();
            } else {
                Toast.makeText(this, R.string.gps_not_open_nearby_title, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only code 400 is handled. PermissionHelper sorts the result into granted, rationale or
     * denied. The rationale path offers a settings dialog under code 401, whose dialog listener
     * shows the failure toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 400) {
            PermissionHelper.handleResult(permissions, grantResults, RailwayActivity.this, new PermissionCallback() {
                @Override
                public void onGranted() {
                    checkLocationAndLocate();
                }

                @Override
                public void onShowRationale() {
                    super.onShowRationale();
                    PermissionHelper.showPermissionSettingsDialog(RailwayActivity.this, null, Manifest.permission.ACCESS_FINE_LOCATION, 401, (dialog, which) -> showPermissionFailed(dialog, which));
                }

                @Override
                public void onDenied() {
                    super.onDenied();
                    Toast.makeText(RailwayActivity.this, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                }

                private void showPermissionFailed(DialogInterface dialog, int which) {
                    Toast.makeText(RailwayActivity.this, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Location updates are stopped before the activity pauses so no fix reaches a paused screen.
     * getLocationClient creates the client if needed, so the call always has one.
     */
    @Override
    public void onPause() {
        LocationHelper.stopLocationUpdates(getLocationClient());
        super.onPause();
    }

    /**
     * Shows the sheet as one flat list: a festival banner, then three sections (routes, ticket
     * bookmarks, booking records), each a header followed, when expanded, by its entries, an empty
     * row or an expired row. Positions are resolved through itemTypes, itemIds and sectionStarts,
     * which are rebuilt on every getItemCount call.
     */
    public class RailwayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Expanded state per section: index 0 is routes, 1 bookmarks and 2 booking records. All
         * start open and last only as long as the adapter.
         */
        public final boolean[] sectionExpanded = {true, true, true};
        /**
         * Position of the first row after each section header, so header i is at sectionStarts[i]
         * - 1. Binding and click handlers subtract it to turn a position into a list index.
         */
        public final int[] sectionStarts = new int[3];
        /**
         * Stable id per position, filled together with itemTypes by buildItems.
         */
        public long[] itemIds;

        public RailwayAdapter() {
            // Stable ids let RecyclerView match rows across notifyDataSetChanged, so moves and
            // inserts animate row by row instead of redrawing the whole list.
            setHasStableIds(true);
        }

        /**
         * Counts rows section by section, then sizes both arrays to exactly that count and fills
         * them, so getItemViewType and getItemId always refer to the count just returned. Example:
         * two routes with an ad, no upcoming bookmarks but one expired, one record and none
         * expired, all sections open: 1 + 1 + 3 + 1 + 1 + 1 + 1 = 9 rows.
         */
        @Override
        public int getItemCount() {
            int itemCount = 0;
            itemCount += 1; // Festival
            itemCount += 1; // Common routes
            if (sectionExpanded[0]) {
                if (routes.size() == 0) {
                    itemCount += 1;
                } else {
                    itemCount += routes.size() + (NativeAdHelper.shouldShowAd(RailwayActivity.this, nativeAd) ? 1 : 0);
                }
            }
            itemCount += 1; // Snap up tickets
            if (sectionExpanded[1]) {
                // An empty bookmark list still takes exactly one row. buildItems fills it with the
                // expired row if any bookmarks expired and with the empty row otherwise.
                if (bookings.size() == 0) {
                    itemCount += 1;
                } else {
                    itemCount += bookings.size() + (expiredBookingCount > 0 ? 1 : 0); // Expired
                }
            }
            itemCount += 1; // Booking record
            if (sectionExpanded[2]) {
                if (bookingResults.size() == 0) {
                    itemCount += 1;
                } else {
                    itemCount += bookingResults.size() + (expiredResultCount > 0 ? 1 : 0); // Expired
                }
            }
            // Fresh arrays on each call mean an earlier layout never leaks stale types or ids into
            // a shorter or longer list.
            itemTypes = new int[itemCount];
            itemIds = new long[itemCount];
            buildItems();
            return itemCount;
        }

        @Override
        public long getItemId(int position) {
            return itemIds[position];
        }

        // View types: 0 festival, 1 section, 2 empty, 3 route, 4 book, 5 book result, 6 expired, 7 ad
        public final void buildItems() {
            // Festival
            int i = 0;
            // Must run after the arrays are sized, and writes rows in exactly the order
            // getItemCount counted them; a change to one method must be mirrored in the other or
            // the arrays overflow or keep unset zeros. Same example: festival 0, routes header 1,
            // ad 2, routes 3 and 4, bookmarks header 5, expired row 6, records header 7, record 8.
            itemTypes[i] = 0;
            // Fixed rows use small constant ids that differ from one another: festival 0, headers
            // 1, 3 and 4, empty rows 2, 5 and 8, expired rows 6, 7 and 9, and the ad 87.
            itemIds[i++] = 0L;
            // Common routes
            itemTypes[i] = 1;
            itemIds[i++] = 1L;
            // Recorded even when the section is collapsed, so a collapsed header can still find
            // itself at sectionStarts[i] - 1. In the example, sectionStarts becomes 2, 6 and 8.
            sectionStarts[0] = i;
            if (sectionExpanded[0]) {
                if (routes.size() == 0) {
                    itemTypes[i] = 2;
                    itemIds[i++] = 2L;
                } else {
                    // The ad row comes before the first route, and its presence shifts every
                    // route's position by one.
                    if (NativeAdHelper.shouldShowAd(RailwayActivity.this, nativeAd)) {
                        itemTypes[i] = 7;
                        itemIds[i++] = 87L;
                    }
                    int firstRouteIndex = i;
                    for (int j = firstRouteIndex; j < firstRouteIndex + routes.size(); j++) {
                        itemTypes[j] = 3;
                        TrainRouteModel route = routes.get(j - firstRouteIndex);
                        // j and i advance together, so each route's type and id land at the same
                        // position. The id packs both station codes: dept 1008 and dest 1238 give
                        // 1008 + 1238 × 10000 = 12381008, so different pairs of codes below 10000
                        // get different ids and a route keeps its id when it is dragged.
                        itemIds[i++] = Integer.parseInt(route.getDeptCode()) + (long) Integer.parseInt(route.getDestCode()) * 10000;
                    }
                }
            }
            // Snap up tickets
            itemTypes[i] = 1;
            itemIds[i++] = 3L;
            sectionStarts[1] = i;
            if (sectionExpanded[1]) {
                if (bookings.size() == 0) {
                    // With no upcoming bookmarks, the single slot counted above shows the expired
                    // row if any bookmark expired and the empty row otherwise.
                    if (expiredBookingCount > 0) {
                        itemTypes[i] = 6;
                        itemIds[i++] = 6L;
                    } else {
                        itemTypes[i] = 2;
                        itemIds[i++] = 5L;
                    }
                } else {
                    int firstTicketIndex = i;
                    for (int j = firstTicketIndex; j < firstTicketIndex + bookings.size(); j++) {
                        itemTypes[j] = 4;
                        TrainBookModel book = bookings.get(j - firstTicketIndex);
                        // Bookmark ids are 300000000 plus the outbound train number, and a round
                        // trip adds the return train number × 10000. Train 123 alone gives
                        // 300000123; with return train 456 it gives 304560123.
                        itemIds[i++] = Integer.parseInt(book.getTrainId()) + 300000000L + (TextUtils.isEmpty(book.getReturnTrainId()) ?
                                0L :
                                (long) Integer.parseInt(book.getReturnTrainId()) * 10000L);
                    }
                    if (expiredBookingCount > 0) {
                        itemTypes[i] = 6;
                        itemIds[i++] = 6L;
                    }
                }
            }
            // Booking record
            itemTypes[i] = 1;
            itemIds[i++] = 4L;
            sectionStarts[2] = i;
            if (sectionExpanded[2]) {
                if (bookingResults.size() == 0) {
                    if (expiredResultCount > 0) {
                        itemTypes[i] = 6;
                        itemIds[i++] = 7L;
                    } else {
                        itemTypes[i] = 2;
                        itemIds[i++] = 8L;
                    }
                } else {
                    int firstResultIndex = i;
                    for (int j = firstResultIndex; j < firstResultIndex + bookingResults.size(); j++) {
                        itemTypes[j] = 5;
                        // Booking records use their numeric order code as id, parsed from the
                        // stored string.
                        itemIds[i++] = Integer.parseInt(bookingResults.get(j - firstResultIndex).getOrderCode());
                    }
                    if (expiredResultCount > 0) {
                        itemTypes[i] = 6;
                        itemIds[i++] = 9L;
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return itemTypes[position];
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any type not listed, which in buildItems means type 2, gets the empty-row layout.
            if (viewType == 0) {
                return new FestivalHolder(LayoutInflater.from(RailwayActivity.this).inflate(R.layout.item_railway_festival, parent, false));
            } else {
                if (viewType == 1) {
                    return new SectionHolder(LayoutInflater.from(RailwayActivity.this).inflate(R.layout.item_railway_section, parent, false));
                } else if (viewType == 3) {
                    return new RouteHolder(LayoutInflater.from(RailwayActivity.this).inflate(R.layout.item_railway_route, parent, false));
                } else if (viewType == 4) {
                    return new BookHolder(LayoutInflater.from(RailwayActivity.this).inflate(R.layout.item_railway_book, parent, false));
                } else if (viewType == 5) {
                    return new BookResultHolder(LayoutInflater.from(RailwayActivity.this).inflate(R.layout.item_railway_book_result, parent, false));
                } else if (viewType == 6) {
                    return new ExpiredHolder(LayoutInflater.from(RailwayActivity.this).inflate(R.layout.item_railway_expired, parent, false));
                } else if (viewType == 7) {
                    return new AdHolder(LayoutInflater.from(RailwayActivity.this).inflate(R.layout.item_railway_ad, parent, false));
                } else {
                    return new EmptyHolder(LayoutInflater.from(RailwayActivity.this).inflate(R.layout.item_railway_empty, parent, false));
                }
            }
        }

        /**
         * Every branch recolours its views from theme on each bind, because holders are reused
         * between positions, and then fills content found through sectionStarts.
         */
        @SuppressLint("PrivateResource")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 0) {
                FestivalHolder holder0 = (FestivalHolder) holder;
                holder0.itemView.setBackgroundColor(theme.getWindowBackground());
                holder0.binding.banner.setBackgroundColor(AppUtils.withAlpha(theme.getGradientColor0(), 25));
                holder0.binding.banner.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
                holder0.binding.banner.setTextColor(theme.getGradientColor0());
            } else {
                if (type == 1) {
                    SectionHolder holder0 = (SectionHolder) holder;
                    holder0.binding.titleText.setTextColor(theme.getIconDisabled());
                    holder0.binding.expandIcon.setColor(theme.getIconDisabled());
                    holder0.binding.headerLayout.setBackgroundResource(theme.getSelectableBgSecondary());
                    // The header's section is found by matching position against sectionStarts[i]
                    // - 1. In the example layout, positions 1, 5 and 7 map to sections 0, 1 and 2,
                    // and the expand icon is set to 1 when the section is open and 0 when it is
                    // collapsed.
                    for (int sectionIndex = 0; sectionIndex < sectionStarts.length; sectionIndex++) {
                        if (position == sectionStarts[sectionIndex] - 1) {
                            if (sectionIndex == 0) {
                                holder0.binding.titleText.setText(R.string.train_common_routes);
                                holder0.binding.titleText.setCompoundDrawablesWithIntrinsicBounds(
                                        AppUtils.getTintedDrawable(RailwayActivity.this,
                                                R.drawable.ic_star_white_24dp,
                                                theme.getIconDisabled()),
                                        null,
                                        null,
                                        null);
                                holder0.binding.expandIcon.setState(sectionExpanded[sectionIndex] ? 1 : 0, true);
                            } else if (sectionIndex == 1) {
                                holder0.binding.titleText.setText(R.string.train_snap_up_tickets);
                                holder0.binding.titleText.setCompoundDrawablesWithIntrinsicBounds(
                                        AppUtils.getTintedDrawable(RailwayActivity.this,
                                                R.drawable.ic_bookmark_white_24dp,
                                                theme.getIconDisabled()),
                                        null,
                                        null,
                                        null);
                                holder0.binding.expandIcon.setState(sectionExpanded[sectionIndex] ? 1 : 0, true);
                            } else {
                                holder0.binding.titleText.setText(R.string.train_booking_record);
                                holder0.binding.titleText.setCompoundDrawablesWithIntrinsicBounds(
                                        AppUtils.getTintedDrawable(RailwayActivity.this,
                                                R.drawable.ic_receipt_black_24dp,
                                                theme.getIconDisabled()),
                                        null,
                                        null,
                                        null);
                                holder0.binding.expandIcon.setState(sectionExpanded[sectionIndex] ? 1 : 0, true);
                            }
                            break;
                        }
                    }
                } else if (type == 3) {
                    RouteHolder holder0 = (RouteHolder) holder;
                    // List index of the route: position minus the section start, minus one more
                    // when the ad row comes first. With sectionStarts[0] = 2 and an ad, position 3
                    // maps to route 0 and position 4 to route 1.
                    boolean hasAd = routes.size() > 0 && NativeAdHelper.shouldShowAd(RailwayActivity.this, nativeAd);
                    int routeIndex = position - sectionStarts[0] - (hasAd && position >= 1 ? 1 : 0);
                    // The card's background list below gives the dragged state, which
                    // RouteTouchCallback turns on through setDragged, the window background
                    // overlaid with the ripple colour at half its alpha; every other state shows
                    // the plain window background.
                    TrainRouteModel route = routes.get(routeIndex);
                    ((MaterialCardView) holder0.itemView).setRippleColor(ColorStateList.valueOf(theme.getRippleBgColor()));
                    ((MaterialCardView) holder0.itemView).setCardBackgroundColor(new ColorStateList(new int[][]{
                            new int[]{R.attr.state_dragged},
                            new int[]{}
                    }, new int[]{
                            ColorUtils.compositeColors(
                                    AppUtils.withAlpha(theme.getRippleBgColor(), Math.round(Color.alpha(theme.getRippleBgColor()) / 2f)),
                                    theme.getWindowBackground()),
                            theme.getWindowBackground()
                    }));
                    holder0.binding.deptText.setTextColor(theme.getIconDisabled());
                    holder0.binding.destText.setTextColor(theme.getIconDisabled());
                    holder0.binding.imageView.setImageDrawable(AppUtils.getTintedDrawable(RailwayActivity.this,
                            R.drawable.ic_baseline_arrow_right_alt_black_24dp,
                            theme.getIconDisabled()));
                    holder0.binding.title.setTextColor(theme.getDividerOverlay());
                    holder0.binding.imageViewMore.setImageDrawable(AppUtils.getTintedDrawable(RailwayActivity.this,
                            R.drawable.ic_more_vert_black_24dp,
                            theme.getIconDisabled()));
                    holder0.binding.imageViewMore.setBackgroundResource(theme.getSelectableBgBorderless());
                    holder0.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                    // The default badge is shown only on the route flagged as default; its rounded
                    // background uses the theme's first gradient colour.
                    if (route.isDefault()) {
                        holder0.binding.defaultText.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, RailwayActivity.this), theme.getGradientColor0()));
                        holder0.binding.defaultText.setVisibility(View.VISIBLE);
                    } else {
                        holder0.binding.defaultText.setVisibility(View.GONE);
                    }
                    String deptString = LocaleUtils.isChinese() ? route.getDept() : route.getDeptEn();
                    String destString = LocaleUtils.isChinese() ? route.getDest() : route.getDestEn();
                    holder0.binding.deptText.setText(deptString);
                    holder0.binding.destText.setText(destString);
                    // The row's free width is shared between the two station names. width is half
                    // of the screen minus 104 dp and, for a default route, minus the badge text
                    // width plus 32 dp. Example without a badge: a 1080 px screen and 104 dp = 312
                    // px give 384 px.
                    Rect bounds = new Rect();
                    if (route.isDefault()) {
                        holder0.binding.defaultText.getPaint().getTextBounds(holder0.binding.defaultText.getText().toString(),
                                0,
                                holder0.binding.defaultText.getText().length(),
                                bounds);
                    }
                    float width = (AppUtils.getScreenWidth(RailwayActivity.this) -
                            AppUtils.dpToPixelSize(104, RailwayActivity.this) -
                            (route.isDefault() ? bounds.width() + AppUtils.dpToPixelSize(32, RailwayActivity.this) : 0)) / 2f;
                    // If the departure name fits in half, it is capped at half and the destination
                    // may use the rest: a 200 px name leaves 568 px for the destination. Otherwise
                    // the destination is measured; when it fits, the departure gets whatever the
                    // destination leaves, and when neither fits both are capped at half. bounds is
                    // reused here after the badge measurement has been applied.
                    holder0.binding.deptText.getPaint().getTextBounds(deptString, 0, deptString.length(), bounds);
                    if (bounds.width() < width) {
                        holder0.binding.deptText.setMaxWidth((int) width);
                        holder0.binding.destText.setMaxWidth((int) (width * 2 - bounds.width()));
                    } else {
                        holder0.binding.destText.getPaint().getTextBounds(destString, 0, destString.length(), bounds);
                        if (bounds.width() < width) {
                            holder0.binding.deptText.setMaxWidth((int) (width * 2 - bounds.width()));
                        } else {
                            holder0.binding.deptText.setMaxWidth((int) width);
                        }
                        holder0.binding.destText.setMaxWidth((int) width);
                    }
                } else if (type == 2) {
                    // The empty row sits at a section's start, so position == sectionStarts[i]
                    // picks the message for that section.
                    EmptyHolder holder0 = (EmptyHolder) holder;
                    holder0.binding.emptyText.setTextColor(theme.getDividerOverlay());
                    for (int sectionIndex = 0; sectionIndex < sectionStarts.length; sectionIndex++) {
                        if (position == sectionStarts[sectionIndex]) {
                            if (sectionIndex == 0) {
                                holder0.binding.emptyText.setText(R.string.train_common_routes_empty);
                            } else if (sectionIndex == 1) {
                                holder0.binding.emptyText.setText(R.string.train_snap_up_tickets_empty);
                            } else {
                                holder0.binding.emptyText.setText(R.string.train_booking_record_empty);
                            }
                            break;
                        }
                    }
                } else if (type == 4) {
                    BookHolder holder0 = (BookHolder) holder;
                    // Bookmark rows start at sectionStarts[1], so subtracting it gives the index
                    // in bookings.
                    TrainBookModel book = bookings.get(position - sectionStarts[1]);
                    holder0.itemView.setBackgroundResource(theme.getSelectableBgSecondary());
                    holder0.binding.deptText.setTextColor(theme.getIconDisabled());
                    holder0.binding.destText.setTextColor(theme.getIconDisabled());
                    holder0.binding.detailText.setTextColor(theme.getDividerOverlay());
                    holder0.binding.returnDetailText.setTextColor(theme.getDividerOverlay());
                    holder0.binding.moreButton.setImageDrawable(AppUtils.getTintedDrawable(RailwayActivity.this,
                            R.drawable.ic_more_vert_black_24dp,
                            theme.getIconDisabled()));
                    holder0.binding.moreButton.setBackgroundResource(theme.getSelectableBgBorderless());
                    holder0.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                    holder0.binding.availableBadge.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, RailwayActivity.this), AppUtils.withAlpha(theme.getGradientColor0(), 30)));
                    holder0.binding.availableBadge.setTextColor(theme.getGradientColor0());
                    String deptString = LocaleUtils.isChinese() ? book.getDept() : book.getDeptEn();
                    String destString = LocaleUtils.isChinese() ? book.getDest() : book.getDestEn();
                    holder0.binding.deptText.setText(deptString);
                    holder0.binding.destText.setText(destString);
                    // An empty return train id marks a one-way bookmark: one detail line with a
                    // single arrow. Otherwise both legs are shown, each with its own date, time,
                    // train and train type.
                    if (TextUtils.isEmpty(book.getReturnTrainId())) {
                        holder0.binding.typeIcon.setImageDrawable(AppUtils.getTintedDrawable(RailwayActivity.this,
                                R.drawable.ic_baseline_arrow_right_alt_black_24dp,
                                theme.getIconDisabled()));
                        holder0.binding.detailText.setText(getString(R.string.train_snap_up_one_way,
                                book.getDate(),
                                book.getDepartureTime(),
                                book.getTrainId(),
                                TrainCodeUtil.getTrainTypeName(book.getCustomTrainTypeCode())));
                        holder0.binding.returnDetailText.setVisibility(View.GONE);
                    } else {
                        holder0.binding.typeIcon.setImageDrawable(AppUtils.getTintedDrawable(RailwayActivity.this,
                                R.drawable.ic_back_and_forth_black_24dp,
                                theme.getIconDisabled()));
                        holder0.binding.detailText.setText(getString(R.string.train_snap_up_dept,
                                book.getDate(),
                                book.getDepartureTime(),
                                book.getTrainId(),
                                TrainCodeUtil.getTrainTypeName(book.getCustomTrainTypeCode())));
                        holder0.binding.returnDetailText.setText(getString(R.string.train_snap_up_dest,
                                book.getReturnDate(),
                                book.getReturnDepartureTime(),
                                book.getReturnTrainId(),
                                TrainCodeUtil.getTrainTypeName(book.getReturnCustomTrainTypeCode())));
                        holder0.binding.returnDetailText.setVisibility(View.VISIBLE);
                    }
                    // Days until booking opens. Only the part of availableForBookDate before the
                    // first space is used, as a Y/M/D date at local midnight. An empty value or
                    // any parse problem leaves 0, which shows the available badge.
                    long timeToAvailable = 0;
                    if (!TextUtils.isEmpty(book.getAvailableForBookDate())) {
                        try {
                            Calendar availableForBook = Calendar.getInstance();
                            String safeDateString = book.getAvailableForBookDate().split(" ")[0];
                            availableForBook.set(Integer.parseInt(safeDateString.split("/")[0]),
                                    Integer.parseInt(safeDateString.split("/")[1]) - 1,
                                    Integer.parseInt(safeDateString.split("/")[2]),
                                    0, 0, 0);
                            timeToAvailable = availableForBook.getTimeInMillis() - System.currentTimeMillis();
                        } catch (Exception e) {
                            // Ignored
                            timeToAvailable = 0;
                        }
                    }
                    // Whole days are counted by truncation: 1.5 days ahead shows a countdown of 1,
                    // and less than one day, but still in the future, shows the "soon" text.
                    if (timeToAvailable > 0) {
                        long availableDays = timeToAvailable / 86400000L;
                        holder0.binding.availableBadge.setVisibility(View.GONE);
                        holder0.binding.countdownText.setTextColor(theme.getGradientColor0());
                        holder0.binding.countdownText.setText(availableDays == 0 ?
                                getString(R.string.train_book_available_soon) :
                                getString(R.string.train_book_available_countdown_date, availableDays));
                        holder0.binding.countdownText.setVisibility(View.VISIBLE);
                    } else {
                        holder0.binding.availableBadge.setVisibility(View.VISIBLE);
                        holder0.binding.countdownText.setVisibility(View.GONE);
                    }
                    // The badge text is measured even when the countdown replaces the badge, so
                    // the name widths keep room for it in both cases; the split then follows the
                    // same rules as for routes.
                    Rect bounds = new Rect();
                    holder0.binding.availableBadge.getPaint().getTextBounds(holder0.binding.availableBadge.getText().toString(),
                            0,
                            holder0.binding.availableBadge.getText().length(),
                            bounds);
                    float width = (AppUtils.getScreenWidth(RailwayActivity.this) -
                            AppUtils.dpToPixelSize(104, RailwayActivity.this) -
                            (bounds.width() + AppUtils.dpToPixelSize(32, RailwayActivity.this))) / 2f;
                    holder0.binding.deptText.getPaint().getTextBounds(deptString, 0, deptString.length(), bounds);
                    if (bounds.width() < width) {
                        holder0.binding.deptText.setMaxWidth((int) width);
                        holder0.binding.destText.setMaxWidth((int) (width * 2 - bounds.width()));
                    } else {
                        holder0.binding.destText.getPaint().getTextBounds(destString, 0, destString.length(), bounds);
                        if (bounds.width() < width) {
                            holder0.binding.deptText.setMaxWidth((int) (width * 2 - bounds.width()));
                        } else {
                            holder0.binding.deptText.setMaxWidth((int) width);
                        }
                        holder0.binding.destText.setMaxWidth((int) width);
                    }
                } else if (type == 5) {
                    BookResultHolder holder0 = (BookResultHolder) holder;
                    // Record rows start at sectionStarts[2], so subtracting it gives the index in
                    // bookingResults.
                    TrainBookResultModel book = bookingResults.get(position - sectionStarts[2]);
                    holder0.itemView.setBackgroundResource(theme.getSelectableBgSecondary());
                    holder0.binding.deptText.setTextColor(theme.getIconDisabled());
                    holder0.binding.destText.setTextColor(theme.getIconDisabled());
                    holder0.binding.typeIcon.setImageDrawable(AppUtils.getTintedDrawable(RailwayActivity.this,
                            R.drawable.ic_baseline_arrow_right_alt_black_24dp,
                            theme.getIconDisabled()));
                    holder0.binding.detailText.setTextColor(theme.getDividerOverlay());
                    holder0.binding.moreButton.setImageDrawable(AppUtils.getTintedDrawable(RailwayActivity.this,
                            R.drawable.ic_more_vert_black_24dp,
                            theme.getIconDisabled()));
                    holder0.binding.moreButton.setBackgroundResource(theme.getSelectableBgBorderless());
                    holder0.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                    String deptString = LocaleUtils.isChinese() ? book.getDept() : book.getDeptEn();
                    String destString = LocaleUtils.isChinese() ? book.getDest() : book.getDestEn();
                    holder0.binding.deptText.setText(deptString);
                    holder0.binding.destText.setText(destString);
                    holder0.binding.detailText.setText(getString(R.string.train_book_record_train,
                            book.getDate(),
                            book.getDepartureTime(),
                            book.getTrainId(),
                            TrainCodeUtil.getTrainTypeName(book.getCustomTrainTypeCode())));
                    holder0.binding.orderCodeText.setText(getString(R.string.train_book_record_order_code, book.getOrderCode()));
                    // Only one badge is shown, in the priority order canceled, refunded, expired,
                    // paid. The first three share one fixed colour, paid uses the theme colour,
                    // and a record with none of the flags has no badge.
                    if (book.isCanceled()) {
                        holder0.binding.statusBadge.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, RailwayActivity.this), 0xFFFF4242));
                        holder0.binding.statusBadge.setText(R.string.train_canceled);
                        holder0.binding.statusBadge.setVisibility(View.VISIBLE);
                    } else if (book.isRefunded()) {
                        holder0.binding.statusBadge.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, RailwayActivity.this), 0xFFFF4242));
                        holder0.binding.statusBadge.setText(R.string.train_refunded);
                        holder0.binding.statusBadge.setVisibility(View.VISIBLE);
                    } else if (book.isExpired()) {
                        holder0.binding.statusBadge.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, RailwayActivity.this), 0xFFFF4242));
                        holder0.binding.statusBadge.setText(R.string.train_expired);
                        holder0.binding.statusBadge.setVisibility(View.VISIBLE);
                    } else if (book.isPaid()) {
                        holder0.binding.statusBadge.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, RailwayActivity.this), theme.getGradientColor0()));
                        holder0.binding.statusBadge.setText(R.string.train_paid);
                        holder0.binding.statusBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder0.binding.statusBadge.setVisibility(View.GONE);
                    }
                    Rect bounds = new Rect();
                    // Room for the badge is taken from the names only while the badge is visible.
                    if (holder0.binding.statusBadge.getVisibility() == View.VISIBLE) {
                        holder0.binding.statusBadge.getPaint().getTextBounds(holder0.binding.statusBadge.getText().toString(),
                                0,
                                holder0.binding.statusBadge.getText().length(),
                                bounds);
                    }
                    float width = (AppUtils.getScreenWidth(RailwayActivity.this) -
                            AppUtils.dpToPixelSize(104, RailwayActivity.this) -
                            (holder0.binding.statusBadge.getVisibility() == View.VISIBLE ? bounds.width() + AppUtils.dpToPixelSize(32, RailwayActivity.this) : 0)) / 2f;
                    holder0.binding.deptText.getPaint().getTextBounds(deptString, 0, deptString.length(), bounds);
                    if (bounds.width() < width) {
                        holder0.binding.deptText.setMaxWidth((int) width);
                        holder0.binding.destText.setMaxWidth((int) (width * 2 - bounds.width()));
                    } else {
                        holder0.binding.destText.getPaint().getTextBounds(destString, 0, destString.length(), bounds);
                        if (bounds.width() < width) {
                            holder0.binding.deptText.setMaxWidth((int) (width * 2 - bounds.width()));
                        } else {
                            holder0.binding.deptText.setMaxWidth((int) width);
                        }
                        holder0.binding.destText.setMaxWidth((int) width);
                    }
                } else if (type == 6) {
                    ExpiredHolder holder0 = (ExpiredHolder) holder;
                    holder0.itemView.setBackgroundColor(theme.getWindowBackground());
                    holder0.binding.recordButton.setBackgroundColor(theme.getSelectableBgWithBg());
                    holder0.binding.recordButton.setRippleColor(ColorStateList.valueOf(theme.getRippleBgColor()));
                    holder0.binding.recordButton.setTextColor(theme.getDividerOverlay());
                    // An expired row at or after the records section start counts expired records;
                    // otherwise it counts expired bookmarks.
                    if (position >= sectionStarts[2]) {
                        holder0.binding.recordButton.setText(getString(R.string.train_expired_record, expiredResultCount));
                    } else {
                        holder0.binding.recordButton.setText(getString(R.string.train_expired_record, expiredBookingCount));
                    }
                } else if (type == 7) {
                    AdHolder holder0 = (AdHolder) holder;
                    // The ad's content is bound first, then the row is restyled with theme
                    // colours.
                    NativeAdHelper.bindNativeAd(nativeAd,
                            holder0.binding.nativeAdView,
                            holder0.binding.mediaContainer,
                            holder0.binding.headlineText,
                            null,
                            holder0.binding.ctaText,
                            holder0.binding.iconView,
                            holder0.binding.adChoicesView);
                    holder0.itemView.setBackgroundResource(theme.getSelectableBgSecondary());
                    holder0.binding.headlineText.setTextColor(theme.getIconDisabled());
                    holder0.binding.ctaText.setTextColor(theme.getDividerOverlay());
                    holder0.binding.ctaText.setCompoundDrawablesWithIntrinsicBounds(null,
                            null,
                            AppUtils.getTintedDrawable(RailwayActivity.this,
                                    R.drawable.ic_keyboard_arrow_right_black_24dp,
                                    theme.getDividerOverlay()),
                            null);
                    holder0.binding.iconView.setBackgroundColor(theme.getSelectableBgWithBg());
                    holder0.binding.adLabel.setTextColor(theme.getDividerOverlay());
                    holder0.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
                }
            }
        }

        /**
         * Deletion happens only through the dialog's positive button; the negative button just
         * closes it.
         */
        public final void confirmDeleteBooking(TrainBookResultModel bookResult) {
            new AlertDialog.Builder(RailwayActivity.this, theme.getAlertDialogStyle())
                    .setTitle(R.string.train_delete_record)
                    .setMessage(R.string.train_delete_record_content)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> deleteBooking(bookResult, dialog, which))
                    .setNegativeButton(R.string.do_not, null)
                    .show();
        }

        /**
         * position is captured when the cancel starts and used for notifyItemChanged on success.
         * Both outcomes return early if the activity is finishing and move to the UI thread before
         * showing a dialog.
         */
        public final void cancelBooking(int position, TrainBookResultModel booking) {
            TrainApi.cancelBooking(RailwayActivity.this, booking.getIdNumber(), booking.getOrderCode(), new RequestCallback() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    if (isFinishing()) {
                        return;
                    }
                    // On failure the dialog can open the booking result web screen for the same id
                    // number and order code.
                    runOnUiThread(() -> showCancelFailedDialog(booking));
                }

                private void showCancelFailedDialog(TrainBookResultModel booking) {
                    new AlertDialog.Builder(RailwayActivity.this, theme.getAlertDialogStyle())
                            .setTitle(R.string.train_cancel_booking_failed)
                            .setMessage(R.string.train_cancel_booking_failed_content)
                            .setPositiveButton(R.string.train_go_to_tra, (dialog, which) -> openResultWeb(booking, dialog, which))
                            .setNegativeButton(R.string.train_book_failed_cta, null)
                            .show();
                }

                private void openResultWeb(TrainBookResultModel booking, DialogInterface dialog, int which) {
                    Intent intent = new Intent(RailwayActivity.this, TrainBookResultWebActivity.class);
                    intent.putExtra("personId", booking.getIdNumber());
                    intent.putExtra("orderCode", booking.getOrderCode());
                    startActivity(intent);
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(() -> showCancelSuccessDialog(booking, position));
                }

                private void showCancelSuccessDialog(TrainBookResultModel booking, int position) {
                    // The canceled flag is saved before refreshing, so the rebind and any later
                    // onResume show the canceled badge.
                    booking.setCanceled(true);
                    booking.save();
                    notifyItemChanged(position);
                    new AlertDialog.Builder(RailwayActivity.this, theme.getAlertDialogStyle())
                            .setTitle(R.string.train_cancel_booking_success)
                            .setMessage(R.string.train_cancel_booking_success_content)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            });
        }


        /**
         * Removes the record from the database and from bookingResults, then counts every row
         * again, because positions and the empty or expired slot may change.
         */
        private void deleteBooking(TrainBookResultModel booking, DialogInterface dialog, int which) {
            booking.delete();
            bookingResults.remove(booking);
            notifyDataSetChanged();
        }

        /**
         * Builds a calendar insert intent from the record's date and its departure and arrival
         * times. The arrival uses the departure's date.
         */
        public final void addToCalendar(TrainBookResultModel book) {
            Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
            Calendar beginTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            int beginHour = Integer.parseInt(book.getDepartureTime().split(":")[0]);
            int endHour = Integer.parseInt(book.getDestinationTime().split(":")[0]);
            beginTime.set(Integer.parseInt(book.getDate().split("/")[0]),
                    Integer.parseInt(book.getDate().split("/")[1]) - 1,
                    Integer.parseInt(book.getDate().split("/")[2]),
                    beginHour,
                    Integer.parseInt(book.getDepartureTime().split(":")[1]),
                    0);
            endTime.set(beginTime.get(Calendar.YEAR),
                    beginTime.get(Calendar.MONTH),
                    beginTime.get(Calendar.DAY_OF_MONTH),
                    endHour,
                    Integer.parseInt(book.getDestinationTime().split(":")[1]),
                    0);
            // An arrival hour smaller than the departure hour means the train arrives the next
            // day: 23:10 to 01:05 compares 23 > 1, so the end moves one day ahead.
            if (beginHour > endHour) {
                endTime.add(Calendar.DATE, 1);
            }
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
            String deptString = LocaleUtils.isChinese() ? book.getDept() : book.getDeptEn();
            String destString = LocaleUtils.isChinese() ? book.getDest() : book.getDestEn();
            intent.putExtra(CalendarContract.Events.TITLE, getString(R.string.train_book_result_calendar_title,
                    deptString,
                    destString,
                    book.getTrainId(),
                    TrainCodeUtil.getTrainTypeName(book.getCustomTrainTypeCode())));
            // The three check-in times go into the description only when the convenience-store
            // value contains a '/'; otherwise a fixed thirty-minute note replaces them.
            if (book.getConvenienceStoreCheckInTime().contains("/")) {
                intent.putExtra(CalendarContract.Events.DESCRIPTION,
                        getString(R.string.train_book_result_calendar_content,
                                book.getOnSiteCheckInTime(),
                                book.getConvenienceStoreCheckInTime(),
                                book.getOnlineCheckInTime()));
            } else {
                intent.putExtra(CalendarContract.Events.DESCRIPTION,
                        getString(R.string.train_book_result_calendar_content_thirty_mins));
            }
            startActivity(intent);
        }

        /**
         * A row tap opens the record detail screen with the model serialised by Gson; the more
         * button opens a menu of detail, calendar, cancel and remove actions.
         */
        public class BookResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final BookResultItemBinding binding;

            public BookResultHolder(@NonNull View itemView) {
                super(itemView);
                binding = BookResultItemBinding.bind(itemView);
                itemView.setOnClickListener(this);
                binding.moreButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // A row being removed or not yet laid out has no position, and the tap is ignored
                // instead of indexing the lists with -1.
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Both click targets need the same record, so it is looked up once before the view
                // is checked.
                TrainBookResultModel book = bookingResults.get(getBindingAdapterPosition() - sectionStarts[2]);
                if (view == itemView) {
                    Intent intent = new Intent(RailwayActivity.this, TrainBookRecordActivity.class);
                    intent.putExtra("model", new Gson().toJson(book));
                    startActivity(intent);
                } else if (view == binding.moreButton) {
                    PopupMenu popup = new PopupMenu(RailwayActivity.this, binding.moreButton);
                    popup.inflate(R.menu.menu_railway_book_result);
                    // Cancel is offered only while the record is neither canceled, paid nor
                    // expired.
                    popup.getMenu().findItem(R.id.railway_book_result_cancel).setVisible(!book.isCanceled() && !book.isPaid() && !book.isExpired());
                    popup.setOnMenuItemClickListener(menuItem -> handleResultMenu(book, menuItem));
                    (new MenuPopupHelper(RailwayActivity.this, (MenuBuilder) popup.getMenu(), binding.moreButton))
                            .show(-AppUtils.dpToPixelSize(8, RailwayActivity.this), -binding.moreButton.getHeight() + AppUtils.dpToPixelSize(8, RailwayActivity.this));
                }
            }

            /**
             * Remove deletes straight away once any status flag is set. Otherwise the booking's
             * state is queried first; every outcome except failure and unpaid saves the discovered
             * flag and then asks to confirm the deletion, while an unpaid booking cannot be
             * removed and offers cancellation instead.
             */
            private boolean handleResultMenu(TrainBookResultModel book, MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.railway_book_result_remove) {
                    if (book.isCanceled() || book.isRefunded() || book.isExpired() || book.isPaid()) {
                        confirmDeleteBooking(book);
                    } else {
                        TrainApi.queryBooking(RailwayActivity.this, book.getIdNumber(), book.getOrderCode(), new BookCallback() {
                            @Override
                            public void onFailure() {
                                super.onFailure();
                                if (isFinishing()) {
                                    return;
                                }
                                runOnUiThread(() -> showErrorToast());
                            }

                            private void showErrorToast() {
                                Toast.makeText(RailwayActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCanceled() {
                                super.onCanceled();
                                // The flag is saved before the isFinishing check, so the database
                                // records the state even when the screen is closing and no dialog
                                // follows.
                                book.setCanceled(true);
                                book.save();
                                if (isFinishing()) {
                                    return;
                                }
                                runOnUiThread(() -> afterCanceled(book));
                            }

                            private void afterCanceled(TrainBookResultModel book) {
                                // getBindingAdapterPosition is read when this runs on the UI
                                // thread, so it reflects where the row is at that moment.
                                notifyItemChanged(getBindingAdapterPosition());
                                confirmDeleteBooking(book);
                            }

                            @Override
                            public void onExpired() {
                                super.onExpired();
                                book.setExpired(true);
                                book.save();
                                if (isFinishing()) {
                                    return;
                                }
                                runOnUiThread(() -> afterExpired(book));
                            }

                            private void afterExpired(TrainBookResultModel book) {
                                notifyItemChanged(getBindingAdapterPosition());
                                confirmDeleteBooking(book);
                            }

                            @Override
                            public void onUnpaid() {
                                super.onUnpaid();
                                if (isFinishing()) {
                                    return;
                                }
                                runOnUiThread(() -> showCantDeleteDialog(book));
                            }

                            private void showCantDeleteDialog(TrainBookResultModel book) {
                                new AlertDialog.Builder(RailwayActivity.this, theme.getAlertDialogStyle())
                                        .setTitle(R.string.train_cant_delete_book)
                                        .setMessage(R.string.train_cant_delete_book_content)
                                        .setPositiveButton(R.string.ok, null)
                                        .setNegativeButton(R.string.train_cancel_booking, (dialog, which) -> cancelFromDialog(book, dialog, which))
                                        .show();
                            }

                            private void cancelFromDialog(TrainBookResultModel book, DialogInterface dialog, int which) {
                                cancelBooking(getBindingAdapterPosition(), book);
                            }

                            @Override
                            public void onRefunded() {
                                super.onRefunded();
                                book.setRefunded(true);
                                book.save();
                                if (isFinishing()) {
                                    return;
                                }
                                runOnUiThread(() -> afterRefunded(book));
                            }

                            private void afterRefunded(TrainBookResultModel book) {
                                notifyItemChanged(getBindingAdapterPosition());
                                confirmDeleteBooking(book);
                            }

                            @Override
                            public void onPaid() {
                                super.onPaid();
                                book.setPaid(true);
                                book.save();
                                if (isFinishing()) {
                                    return;
                                }
                                runOnUiThread(() -> afterPaid(book));
                            }

                            private void afterPaid(TrainBookResultModel book) {
                                notifyItemChanged(getBindingAdapterPosition());
                                confirmDeleteBooking(book);
                            }
                        });
                    }
                } else if (menuItem.getItemId() == R.id.railway_book_result_cancel) {
                    // The state is queried before any cancel attempt. Only an unpaid booking
                    // leads, after confirmation, to cancelBooking; every other outcome saves the
                    // discovered flag and explains why cancelling did not happen.
                    TrainApi.queryBooking(RailwayActivity.this, book.getIdNumber(), book.getOrderCode(), new BookCallback() {
                        @Override
                        public void onFailure() {
                            super.onFailure();
                            if (isFinishing()) {
                                return;
                            }
                            runOnUiThread(() -> showErrorToast());
                        }

                        private void showErrorToast() {
                            Toast.makeText(RailwayActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCanceled() {
                            super.onCanceled();
                            book.setCanceled(true);
                            book.save();
                            if (isFinishing()) {
                                return;
                            }
                            runOnUiThread(() -> afterCanceledNotice());
                        }

                        private void afterCanceledNotice() {
                            notifyItemChanged(getBindingAdapterPosition());
                            new AlertDialog.Builder(RailwayActivity.this, theme.getAlertDialogStyle())
                                    .setTitle(R.string.train_cancel_booking_failed)
                                    .setMessage(R.string.train_has_canceled)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }

                        @Override
                        public void onExpired() {
                            super.onExpired();
                            book.setExpired(true);
                            book.save();
                            if (isFinishing()) {
                                return;
                            }
                            runOnUiThread(() -> afterExpiredNotice(book));
                        }

                        private void afterExpiredNotice(TrainBookResultModel book) {
                            notifyItemChanged(getBindingAdapterPosition());
                            new AlertDialog.Builder(RailwayActivity.this, theme.getAlertDialogStyle())
                                    .setTitle(R.string.train_cancel_booking_failed)
                                    .setMessage(R.string.train_has_expired)
                                    .setPositiveButton(R.string.got_it, null)
                                    .setNegativeButton(R.string.train_go_to_tra, (dialog, which) -> openResultWebForExpired(book, dialog, which))
                                    .show();
                        }

                        private void openResultWebForExpired(TrainBookResultModel book, DialogInterface dialog, int which) {
                            Intent intent = new Intent(RailwayActivity.this, TrainBookResultWebActivity.class);
                            intent.putExtra("personId", book.getIdNumber());
                            intent.putExtra("orderCode", book.getOrderCode());
                            startActivity(intent);
                        }

                        @Override
                        public void onUnpaid() {
                            super.onUnpaid();
                            if (isFinishing()) {
                                return;
                            }
                            runOnUiThread(() -> showCancelConfirm(book));
                        }

                        private void showCancelConfirm(TrainBookResultModel book) {
                            new AlertDialog.Builder(RailwayActivity.this, theme.getAlertDialogStyle())
                                    .setTitle(R.string.train_cancel_booking)
                                    .setMessage(R.string.train_cancel_booking_content)
                                    .setPositiveButton(R.string.confirm, (dialog, which) -> cancelFromDialog(book, dialog, which))
                                    .setNegativeButton(R.string.do_not, null)
                                    .show();
                        }

                        private void cancelFromDialog(TrainBookResultModel book, DialogInterface dialog, int which) {
                            cancelBooking(getBindingAdapterPosition(), book);
                        }

                        @Override
                        public void onRefunded() {
                            super.onRefunded();
                            book.setRefunded(true);
                            book.save();
                            if (isFinishing()) {
                                return;
                            }
                            runOnUiThread(() -> afterRefundedNotice());
                        }

                        private void afterRefundedNotice() {
                            notifyItemChanged(getBindingAdapterPosition());
                            new AlertDialog.Builder(RailwayActivity.this, theme.getAlertDialogStyle())
                                    .setTitle(R.string.train_cancel_booking_failed)
                                    .setMessage(R.string.train_has_canceled)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }

                        @Override
                        public void onPaid() {
                            super.onPaid();
                            book.setPaid(true);
                            book.save();
                            if (isFinishing()) {
                                return;
                            }
                            runOnUiThread(() -> afterPaidNotice(book));
                        }

                        private void afterPaidNotice(TrainBookResultModel book) {
                            notifyItemChanged(getBindingAdapterPosition());
                            new AlertDialog.Builder(RailwayActivity.this, theme.getAlertDialogStyle())
                                    .setTitle(R.string.train_cancel_booking_failed)
                                    .setMessage(R.string.train_has_paid)
                                    .setPositiveButton(R.string.got_it, null)
                                    .setNegativeButton(R.string.train_go_to_tra, (dialog, which) -> openResultWebForPaid(book, dialog, which))
                                    .show();
                        }

                        private void openResultWebForPaid(TrainBookResultModel book, DialogInterface dialog, int which) {
                            Intent intent = new Intent(RailwayActivity.this, TrainBookResultWebActivity.class);
                            intent.putExtra("personId", book.getIdNumber());
                            intent.putExtra("orderCode", book.getOrderCode());
                            startActivity(intent);
                        }
                    });
                } else if (menuItem.getItemId() == R.id.railway_book_result_calendar) {
                    // Calendar and detail report the tap as handled by returning true.
                    addToCalendar(book);
                    return true;
                } else if (menuItem.getItemId() == R.id.railway_book_result_detail) {
                    Intent intent = new Intent(RailwayActivity.this, TrainBookRecordActivity.class);
                    intent.putExtra("model", new Gson().toJson(book));
                    startActivity(intent);
                    return true;
                }
                // Remove and cancel reach this line after starting their work, so they return
                // false; so does any unknown item.
                return false;
            }
        }

        public class ExpiredHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final ExpiredItemBinding binding;

            public ExpiredHolder(@NonNull View itemView) {
                super(itemView);
                binding = ExpiredItemBinding.bind(itemView);
                binding.recordButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent intent = new Intent(RailwayActivity.this, RailwayExpiredActivity.class);
                // mode 1 opens the expired list for booking records and mode 0 for bookmarks,
                // depending on whether the row lies at or after the records section start.
                if (getBindingAdapterPosition() >= sectionStarts[2]) {
                    intent.putExtra("mode", 1);
                } else {
                    intent.putExtra("mode", 0);
                }
                startActivity(intent);
            }
        }

        public class BookHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final BookItemBinding binding;

            public BookHolder(@NonNull View itemView) {
                super(itemView);
                binding = BookItemBinding.bind(itemView);
                itemView.setOnClickListener(this);
                binding.moreButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Both click targets act on the same bookmark, found once from the row's position.
                TrainBookModel book = bookings.get(getBindingAdapterPosition() - sectionStarts[1]);
                if (view == itemView) {
                    // With the performance-mode preference on, in-app booking is refused and the
                    // dialog offers the railway's query page instead.
                    if (PrefUtil.getBoolean(RailwayActivity.this, "pref_train_performance_mode", false)) {
                        new AlertDialog.Builder(RailwayActivity.this, theme.getAlertDialogStyle())
                                .setTitle(R.string.train_book_title)
                                .setMessage(R.string.train_book_failed_performance)
                                .setPositiveButton(R.string.train_book_failed_unknown_cta, this::openTrainQuery)
                                .setNegativeButton(R.string.skip, null)
                                .setCancelable(false)
                                .show();
                    } else {
                        Intent intent = new Intent(RailwayActivity.this, TrainBookActivity.class);
                        intent.putExtra("dept", book.getDept());
                        intent.putExtra("deptEn", book.getDeptEn());
                        intent.putExtra("deptCode", book.getDeptCode());
                        intent.putExtra("deptKey", book.getDeptKey());
                        intent.putExtra("dest", book.getDest());
                        intent.putExtra("destEn", book.getDestEn());
                        intent.putExtra("destCode", book.getDestCode());
                        intent.putExtra("destKey", book.getDestKey());
                        // The bookmark's outbound train is rebuilt as a TrainModel and sent as
                        // JSON. Booking codes come from TrainCodeUtil, given the station's
                        // stationIdV4 from stationNames and its Chinese name.
                        TrainModel trainModel = new TrainModel();
                        trainModel.setDate(book.getDate());
                        trainModel.setDepartureTime(book.getDepartureTime());
                        trainModel.setDestinationTime(book.getDestinationTime());
                        trainModel.setTrainId(book.getTrainId());
                        trainModel.setCustomTrainTypeCode(book.getCustomTrainTypeCode());
                        trainModel.setTravelRouteType(book.getTravelRouteType());
                        trainModel.setPrice(book.getPrice());
                        trainModel.setDepartureStationBookingCode(TrainCodeUtil.getBookingCode(stationNames.get(book.getDeptCode()), book.getDept()));
                        trainModel.setDestinationStationBookingCode(TrainCodeUtil.getBookingCode(stationNames.get(book.getDestCode()), book.getDest()));
                        trainModel.setAvailableForBookDate(book.getAvailableForBookDate());
                        intent.putExtra("trainModel", new Gson().toJson(trainModel));
                        if (!TextUtils.isEmpty(book.getReturnTrainId())) {
                            TrainModel returnTrainModel = new TrainModel();
                            returnTrainModel.setDate(book.getReturnDate());
                            returnTrainModel.setDepartureTime(book.getReturnDepartureTime());
                            returnTrainModel.setDestinationTime(book.getReturnDestinationTime());
                            returnTrainModel.setTrainId(book.getReturnTrainId());
                            returnTrainModel.setCustomTrainTypeCode(book.getReturnCustomTrainTypeCode());
                            returnTrainModel.setTravelRouteType(book.getReturnTravelRouteType());
                            returnTrainModel.setPrice(book.getReturnPrice());
                            // For the return leg the two ends swap: it departs from the bookmark's
                            // destination and arrives at its departure.
                            returnTrainModel.setDepartureStationBookingCode(TrainCodeUtil.getBookingCode(stationNames.get(book.getDestCode()), book.getDest()));
                            returnTrainModel.setDestinationStationBookingCode(TrainCodeUtil.getBookingCode(stationNames.get(book.getDeptCode()), book.getDept()));
                            intent.putExtra("returnTrainModel", new Gson().toJson(returnTrainModel));
                        }
                        startActivity(intent);
                    }
                } else if (view == binding.moreButton) {
                    PopupMenu popup = new PopupMenu(RailwayActivity.this, binding.moreButton);
                    popup.inflate(R.menu.menu_railway_book);
                    popup.setOnMenuItemClickListener(menuItem -> handleBookMenu(book, menuItem));
                    (new MenuPopupHelper(RailwayActivity.this, (MenuBuilder) popup.getMenu(), binding.moreButton))
                            .show(-AppUtils.dpToPixelSize(8, RailwayActivity.this), -binding.moreButton.getHeight() + AppUtils.dpToPixelSize(4, RailwayActivity.this));
                }
            }

            private void openTrainQuery(DialogInterface dialog, int which) {
                AppUtils.openUrl(RailwayActivity.this, "https://www.railway.gov.tw/tra-tip-web/tip/tip001/tip123/query");
            }

            /**
             * Removing deletes the bookmark from the database and the list, then counts every row
             * again. The method returns false for every item, including remove.
             */
            private boolean handleBookMenu(TrainBookModel book, MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.railway_book_remove) {
                    book.delete();
                    bookings.remove(book);
                    RailwayAdapter.this.notifyDataSetChanged();
                    Toast.makeText(RailwayActivity.this, R.string.train_book_bookmark_remove, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        public class RouteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final CardItemBinding binding;

            public RouteHolder(@NonNull View itemView) {
                super(itemView);
                binding = CardItemBinding.bind(itemView);
                itemView.setOnClickListener(this);
                binding.imageViewMore.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Same route-index arithmetic as in onBindViewHolder, so a click on position 3
                // with an ad present acts on route 0.
                boolean hasAd = routes.size() > 0 && NativeAdHelper.shouldShowAd(RailwayActivity.this, nativeAd);
                int routeIndex = getBindingAdapterPosition() - sectionStarts[0] - (hasAd && getBindingAdapterPosition() >= 1 ? 1 : 0);
                TrainRouteModel route = routes.get(routeIndex);
                if (view == itemView) {
                    Intent intent = new Intent(RailwayActivity.this, TrainActivity.class);
                    // A saved route opens the timetable from the current time as a departure,
                    // ignoring the time chosen in the header.
                    intent.putExtra("time", System.currentTimeMillis());
                    intent.putExtra("timingType", 0);
                    intent.putExtra("dept", route.getDept());
                    intent.putExtra("deptEn", route.getDeptEn());
                    intent.putExtra("deptCode", route.getDeptCode());
                    intent.putExtra("deptKey", route.getDeptKey());
                    intent.putExtra("dest", route.getDest());
                    intent.putExtra("destEn", route.getDestEn());
                    intent.putExtra("destCode", route.getDestCode());
                    intent.putExtra("destKey", route.getDestKey());
                    startActivity(intent);
                } else if (view == binding.imageViewMore) {
                    PopupMenu popup = new PopupMenu(RailwayActivity.this, binding.imageViewMore);
                    popup.inflate(R.menu.menu_railway_route);
                    popup.getMenu().findItem(R.id.railway_default).setTitle(route.isDefault() ?
                            R.string.train_route_remove_default :
                            R.string.train_route_set_default);
                    popup.setOnMenuItemClickListener(menuItem -> handleRouteMenu(route, routeIndex, menuItem));
                    (new MenuPopupHelper(RailwayActivity.this, (MenuBuilder) popup.getMenu(), binding.imageViewMore))
                            .show(-AppUtils.dpToPixelSize(8, RailwayActivity.this), -binding.imageViewMore.getHeight() + AppUtils.dpToPixelSize(4, RailwayActivity.this));
                }
            }

            private boolean handleRouteMenu(TrainRouteModel route, int routeIndex, MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.railway_default) {
                    // Toggling saves the route. When it becomes default, the header switches to
                    // that route and every other listed route is cleared and saved, leaving at
                    // most one default among them. Turning the flag off changes only this route.
                    route.setDefault(!route.isDefault());
                    route.save();
                    if (route.isDefault()) {
                        fromStation = new RailwayStation();
                        fromStation.setStationId(route.getDeptCode());
                        fromStation.setStationName(route.getDept());
                        fromStation.setStationNameEn(route.getDeptEn());
                        fromStation.setKey(route.getDeptKey());
                        toStation = new RailwayStation();
                        toStation.setStationId(route.getDestCode());
                        toStation.setStationName(route.getDest());
                        toStation.setStationNameEn(route.getDestEn());
                        toStation.setKey(route.getDestKey());
                        RailwayActivity.this.binding.deptText.setText(LocaleUtils.isChinese() ? route.getDept() : route.getDeptEn());
                        RailwayActivity.this.binding.destText.setText(LocaleUtils.isChinese() ? route.getDest() : route.getDestEn());
                        for (int i = 0; i < routes.size(); i++) {
                            if (i != routeIndex) {
                                routes.get(i).setDefault(false);
                                routes.get(i).save();
                            }
                        }
                    }
                    RailwayAdapter.this.notifyDataSetChanged();
                    return true;
                } else if (menuItem.getItemId() == R.id.railway_route_remove) {
                    route.delete();
                    routes.remove(route);
                    RailwayAdapter.this.notifyDataSetChanged();
                    // After the row is removed, a broadcast with the widget update action is sent
                    // to TrainWidgetProvider.
                    Intent intent = new Intent(RailwayActivity.this, TrainWidgetProvider.class);
                    intent.setAction("eldevik.busplus.train.APPWIDGET_UPDATE_ACTION");
                    sendBroadcast(intent);
                    Toast.makeText(RailwayActivity.this, R.string.train_route_remove, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        public class EmptyHolder extends RecyclerView.ViewHolder {

            public final EmptyItemBinding binding;

            public EmptyHolder(@NonNull View itemView) {
                super(itemView);
                binding = EmptyItemBinding.bind(itemView);
            }
        }

        public class SectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final SectionItemBinding binding;

            public SectionHolder(@NonNull View itemView) {
                super(itemView);
                binding = SectionItemBinding.bind(itemView);
                binding.headerLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // All three branches perform the same toggle; the loop only finds which section
                // this header belongs to. A full recount follows because the number of rows
                // changes.
                for (int i = 0; i < sectionStarts.length; i++) {
                    if (getBindingAdapterPosition() == sectionStarts[i] - 1) {
                        if (i == 0) {
                            sectionExpanded[i] = !sectionExpanded[i];
                        } else if (i == 1) {
                            sectionExpanded[i] = !sectionExpanded[i];
                        } else {
                            sectionExpanded[i] = !sectionExpanded[i];
                        }
                        break;
                    }
                }
                RailwayAdapter.this.notifyDataSetChanged();
            }
        }

        public class AdHolder extends RecyclerView.ViewHolder {

            public final RailwayAdItemBinding binding;

            public AdHolder(@NonNull View itemView) {
                super(itemView);
                binding = RailwayAdItemBinding.bind(itemView);
            }
        }

        public class FestivalHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final FestivalItemBinding binding;

            public FestivalHolder(@NonNull View itemView) {
                super(itemView);
                binding = FestivalItemBinding.bind(itemView);
                binding.banner.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                AppUtils.openUri(RailwayActivity.this, "https://www.railway.gov.tw/tra-tip-web/tip/file/6c84a98e-4bcc-414f-b9e8-4447d3bab6d2?version=8.7.25");
            }
        }
    }

    /**
     * Drag-only helper for route rows. onMove swaps entries in routes as a row passes others, and
     * when the drag ends the whole route table is rewritten in the new order.
     */
    public class RouteTouchCallback extends ItemTouchHelper.Callback {

        /**
         * The card being dragged, held so its dragged state can be turned off when the drag ends.
         */
        public MaterialCardView draggedCard;
        /**
         * Set by any successful move, so a pick-up and drop without a move does not rewrite the
         * table.
         */
        public boolean orderChanged = false;

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // 2: drag started, 0: idle
            if (actionState == 2 && viewHolder != null) {
                // Each new drag starts with no recorded move.
                orderChanged = false;
                draggedCard = (MaterialCardView) viewHolder.itemView;
                // setDragged switches the card to the dragged colour from the state list set in
                // onBindViewHolder.
                draggedCard.setDragged(true);
            } else if (actionState == 0 && draggedCard != null) {
                draggedCard.setDragged(false);
                draggedCard = null;
                // The table is rewritten only after a move: all rows are deleted and clones are
                // saved from the last list entry to the first, undoing the reversal that onResume
                // applies. Displayed [A, B, C] is saved as C, B, A, so if rows come back in save
                // order, the next reload and reversal show A, B, C.
                if (orderChanged) {
                    LitePal.deleteAll(TrainRouteModel.class);
                    for (int i = routes.size() - 1; i >= 0; i--) {
                        TrainRouteModel route = new TrainRouteModel();
                        route.clone(routes.get(i));
                        route.save();
                    }
                    Intent intent = new Intent(RailwayActivity.this, TrainWidgetProvider.class);
                    intent.setAction("eldevik.busplus.train.APPWIDGET_UPDATE_ACTION");
                    sendBroadcast(intent);
                }
            }
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Only type 3 rows can be picked up, judged by the array built in the last
            // getItemCount. Flags of 3 mean ItemTouchHelper.UP | DOWN, and 0 swipe flags mean no
            // row can be swiped away, which is why onSwiped does nothing.
            if (itemTypes[viewHolder.getBindingAdapterPosition()] != 3) {
                return makeMovementFlags(0, 0);
            }
            // Routes can be dragged up and down
            return makeMovementFlags(3, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            int from = source.getBindingAdapterPosition();
            int to = target.getBindingAdapterPosition();
            // A row dragged over a non-route row, such as the ad or a header, is refused and stays
            // where it was.
            if (itemTypes[to] != 3 || itemTypes[from] != 3) {
                return false;
            }
            orderChanged = true;
            // offset is the position of the first route row, so position minus offset gives the
            // index in routes. With the ad at 2 and routes at 3 and 4, offset is 3, and a move
            // from 4 to 3 swaps routes 1 and 0.
            int offset = 0;
            for (int i = 0; i < itemTypes.length; i++) {
                if (itemTypes[i] == 3) {
                    offset = i;
                    break;
                }
            }
            Collections.swap(routes, from - offset, to - offset);
            // Reporting the move lets RecyclerView slide the rows without a rebind, and each row
            // keeps its id because the id is built from the route's station codes.
            adapter.notifyItemMoved(from, to);
            return true;
        }

        /**
         * With swiping disabled by getMovementFlags, this callback has nothing to handle.
         */
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }
}
