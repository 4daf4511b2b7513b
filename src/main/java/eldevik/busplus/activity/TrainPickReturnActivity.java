/*
 * Lists the bookable trains between a departure and a destination station for a chosen date, time
 * and depart-or-arrive mode, and returns the train the user taps to the starting activity as JSON
 * through setResult. onCreate reads the route and time from the launching intent, and setupLayout
 * then styles the views and calls loadTrains. loadTrains queries TrainApi and refills the shared
 * trains list that TrainListAdapter reads by index. The date-time bottom sheet replaces calendar
 * and timingType and reloads the list. The options menu toggles a saved route in LitePal and a
 * simple mode kept in preferences, and a loaded native ad adds one extra row at adPosition, which
 * shifts every later train index by one.
 */
package eldevik.busplus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

import com.contrarywind.view.WheelView;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.util.TextUtils;

import eldevik.busplus.AdLoadError;
import eldevik.busplus.Analytics;
import eldevik.busplus.Analytics2;
import eldevik.busplus.AppUtils;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.DepartArrivalAdapter;
import eldevik.busplus.ItemTrainAdBinding;
import eldevik.busplus.ItemTrainBinding;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.NativeAdHelper;
import eldevik.busplus.NativeAdCallback;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.R;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.TrainApi;
import eldevik.busplus.TrainCodeUtil;
import eldevik.busplus.TrainPickBinding;
import eldevik.busplus.TrainQueryCallback;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.libs.RoundMediaView;
import eldevik.busplus.libs.view.RoundFrameLayout;
import eldevik.busplus.models.TrainModel;
import eldevik.busplus.models.TrainRouteModel;
import eldevik.busplus.widget.TrainWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

/**
 * Instance state lives in public fields so the anonymous callbacks and the inner adapter and view
 * holders can read and update it directly.
 */
public class TrainPickReturnActivity extends BaseActivity {

    /**
     * Holds only the bookable trains from the latest successful query. onSuccess clears and
     * refills it, and the adapter reads it by index after removing the ad-row offset.
     */
    public final List<TrainModel> trains = new ArrayList<>();

    public TrainPickBinding binding;

    /**
     * Theme colors read once in readIntentExtras and reused for every view styled in setup and in
     * each row bind.
     */
    public ThemeHelper.ThemeStyle palette;

    /**
     * When true, bind hides the price, note and feature icons, and the legend layout and divider
     * are hidden. The value is stored under "pref_is_train_simple_mode" so it survives restarts.
     */
    public boolean simpleMode;

    /**
     * The requested date and time. It starts from the "time" extra, so a missing extra gives 0
     * millis, and onTimePicked replaces it with a new Calendar rather than changing this one.
     */
    public Calendar calendar = Calendar.getInstance();

    /**
     * 0 is shown as departure and any other value as arrival. It doubles as the spinner position
     * in the picker and is passed unchanged to TrainApi.
     */
    public int timingType;

    /**
     * The codes pick the bookmark rows in LitePal and the stations for TrainApi. The names are
     * shown in Chinese or English by locale, and all four values per station are stored when a
     * route is saved.
     */
    public String deptCode, deptName, deptNameEn, deptKey;
    public String destCode, destName, destNameEn, destKey;

    /**
     * References to the two bookmark menu entries; either may be missing from the inflated menu,
     * so every use checks for null.
     */
    public MenuItem bookmarkItem, bookmarkItemAlt;

    /**
     * nativeAd stays null until an ad loads. adPosition is the list row the ad takes,
     * min(trains.size(), 2): with one train the ad goes after it at row 1, and with five trains it
     * sits at row 2.
     */
    public NativeAd nativeAd;
    public int adPosition;

    public TrainListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before readIntentExtras and setupLayout, and setupLayout needs
        // the palette and station names that readIntentExtras sets, so this order is required.
        binding = TrainPickBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        readIntentExtras();
        setupLayout();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // setOptionalIconsVisible is a restricted AppCompat call, hence the lint suppression. It
        // makes icons show on entries inside the overflow menu.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.menu_train, menu);
        // The simple-mode entry is labelled with the mode it switches to, not the current one.
        menu.findItem(R.id.simple).setTitle(simpleMode ? R.string.train_full_mode : R.string.train_lite_mode);
        menu.findItem(R.id.bookable).setVisible(false);
        bookmarkItem = menu.findItem(R.id.collect1);
        bookmarkItemAlt = menu.findItem(R.id.collect2);

        // A route counts as saved when at least one row matches both station codes, whatever its
        // other fields hold.
        boolean isBookmark = LitePal.where("deptCode = ? and destCode = ?", deptCode, destCode)
                .count(TrainRouteModel.class) > 0;
        if (bookmarkItem != null) {
            bookmarkItem.setTitle(isBookmark ? R.string.train_unbookmark : R.string.train_bookmark);
            // mutate gives this item its own drawable state, so changing the alpha does not fade
            // other users of the same icon. A saved route is drawn at alpha 255; an unsaved one at
            // (int)(0.3 × 255) = 76.
            bookmarkItem.getIcon().mutate();
            bookmarkItem.getIcon().setAlpha((int) ((isBookmark ? 1.0f : 0.3f) * 255));
        }
        if (bookmarkItemAlt != null) {
            bookmarkItemAlt.setTitle(isBookmark ? R.string.train_unbookmark : R.string.train_bookmark);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, @Nullable Menu menu) {
        // Logs only when the action bar's own menu opens, not for other panel features.
        if (featureId == AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR && menu != null) {
            Analytics.logEvent("TRA", "Clicked", "Button", "RouteMore", null);
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Handles up navigation, the two bookmark entries and the simple-mode toggle; anything else
     * goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.collect1 || item.getItemId() == R.id.collect2) {
            // The saved state is read again from the database instead of from the menu title, so
            // the toggle acts on what is stored.
            boolean isBookmark = LitePal.where("deptCode = ? and destCode = ?", deptCode, destCode)
                    .count(TrainRouteModel.class) > 0;

            if (isBookmark) {
                // Rows are deleted asynchronously in the listener, while the toast, widget
                // broadcast and menu update below run at once without waiting for it.
                LitePal.where("deptCode = ? and destCode = ?", deptCode, destCode)
                        .findAsync(TrainRouteModel.class).listen(routeModels -> {
                            for (TrainRouteModel model : routeModels) {
                                model.delete();
                            }
                        });
                Toast.makeText(this, R.string.train_route_remove, Toast.LENGTH_SHORT).show();
            } else {
                Analytics.logEvent("TRA", "Clicked", "Button", "SaveRoute", null);
                // Set up default saved route
                int count = LitePal.count(TrainRouteModel.class);
                TrainRouteModel model = new TrainRouteModel();
                model.setDept(deptName);
                model.setDeptEn(deptNameEn);
                model.setDeptCode(deptCode);
                model.setDeptKey(deptKey);
                model.setDest(destName);
                model.setDestEn(destNameEn);
                model.setDestCode(destCode);
                model.setDestKey(destKey);
                model.setDefault(count == 0);
                model.save();
                Toast.makeText(this, R.string.train_route_added, Toast.LENGTH_SHORT).show();
            }

            // A broadcast with this custom action is sent to TrainWidgetProvider after either
            // change, so the widget can reload the saved routes.
            Intent trainAppWidgetIntent = new Intent(this, TrainWidgetProvider.class);
            trainAppWidgetIntent.setAction("eldevik.busplus.train.APPWIDGET_UPDATE_ACTION");
            sendBroadcast(trainAppWidgetIntent);

            // Flips the local flag to match the action just taken and reapplies the same title and
            // alpha rules as onCreateOptionsMenu.
            isBookmark = !isBookmark;
            if (bookmarkItem != null) {
                bookmarkItem.setTitle(isBookmark ? R.string.train_unbookmark : R.string.train_bookmark);
                bookmarkItem.getIcon().mutate();
                bookmarkItem.getIcon().setAlpha((int) ((isBookmark ? 1.0f : 0.3f) * 255));
            }
            if (bookmarkItemAlt != null) {
                bookmarkItemAlt.setTitle(isBookmark ? R.string.train_unbookmark : R.string.train_bookmark);
            }
            return true;
        }

        if (item.getItemId() == R.id.simple) {
            // The new mode is stored at once. notifyDataSetChanged rebinds every row so
            // onBindViewHolder applies it to the price, note and icons.
            simpleMode = !simpleMode;
            PrefUtil.putBoolean(this, "pref_is_train_simple_mode", simpleMode);
            item.setTitle(simpleMode ? R.string.train_full_mode : R.string.train_lite_mode);
            binding.legendLayout.setVisibility(simpleMode ? View.GONE : View.VISIBLE);
            binding.legendDivider.setVisibility(simpleMode ? View.GONE : View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the screen view on every resume, including returns from other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(this, "Train Pick Return Screen");
    }

    public final void readIntentExtras() {
        // Missing extras fall back to 0: time 0 millis and timingType 0, shown as departure.
        // String extras stay null when absent.
        long timeMillis = getIntent().getLongExtra("time", 0);
        calendar.setTimeInMillis(timeMillis);
        timingType = getIntent().getIntExtra("timingType", 0);
        deptName = getIntent().getStringExtra("dept");
        deptNameEn = getIntent().getStringExtra("deptEn");
        deptCode = getIntent().getStringExtra("deptCode");
        deptKey = getIntent().getStringExtra("deptKey");
        destName = getIntent().getStringExtra("dest");
        destNameEn = getIntent().getStringExtra("destEn");
        destCode = getIntent().getStringExtra("destCode");
        destKey = getIntent().getStringExtra("destKey");
        palette = ThemeHelper.getThemeStyle(this);
        // Loads the saved simple mode before the menu and the list are built, so both start in the
        // stored mode.
        simpleMode = PrefUtil.getBoolean(this, "pref_is_train_simple_mode", false);
    }

    /**
     * Styles the app bar with the palette gradient, installs the toolbar as action bar with up
     * navigation, and writes the route and date-time header.
     */
    public final void setupViews() {
        binding.appBar.setBackground(palette.createGradientDrawable());

        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.train_pick_return_title);
        }

        String departure = LocaleUtils.isChinese()
                ? deptName
                : deptNameEn;
        String destination = LocaleUtils.isChinese()
                ? destName
                : destNameEn;
        // Three spaces sit between the names, and the image span covers only the middle one, at
        // [departure.length() + 1, departure.length() + 2). For a six-letter departure name the
        // arrow replaces index 7 and leaves one space on each side.
        SpannableString routeText = new SpannableString(departure + "   " + destination);
        ImageSpan arrowImageSpan = new ImageSpan(this, R.drawable.ic_baseline_arrow_right_alt_white_24dp);
        routeText.setSpan(arrowImageSpan, departure.length() + 1, departure.length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.routeText.setText(routeText);
        updateDateTimeText();
    }

    /**
     * Applies theme colors, builds the list and retry button, then starts the first query. Setup
     * work is done here and not in the query callbacks.
     */
    public final void setupLayout() {
        setupViews();
        binding.getRoot().setBackgroundColor(palette.getPrimaryDarkAlt());
        binding.legendDivider.setBackgroundColor(palette.getSurfaceAlt());
        binding.legendText1.setTextColor(palette.getDividerOverlay());
        binding.legendText2.setTextColor(palette.getDividerOverlay());
        binding.legendText3.setTextColor(palette.getDividerOverlay());
        binding.legendText4.setTextColor(palette.getDividerOverlay());
        binding.legendText5.setTextColor(palette.getDividerOverlay());
        binding.legendText6.setTextColor(palette.getDividerOverlay());
        binding.legendText7.setTextColor(palette.getDividerOverlay());
        binding.legendText8.setTextColor(palette.getDividerOverlay());
        binding.legendText9.setTextColor(palette.getDividerOverlay());
        DrawableCompat.setTint(binding.progressBar.getIndeterminateDrawable(), palette.getGradientColor0());
        binding.emptyTitleText.setTextColor(palette.getWindowBackground());
        // The empty title is formatted from a string resource with one argument.
        binding.emptyTitleText.setText(getString(R.string.empty_title, "\ud83d\ude22"));
        binding.emptyContentText.setTextColor(palette.getDividerOverlay());
        binding.retryButton.setTextColor(palette.getGradientColor0());
        // The retry button reuses the accent color for its text, its tint at alpha value 25 and
        // its ripple at 50, via AppUtils.withAlpha.
        binding.retryButton.setBackgroundTintList(
                ColorStateList.valueOf(AppUtils.withAlpha(palette.getGradientColor0(), 25)));
        binding.retryButton.setRippleColor(
                ColorStateList.valueOf(AppUtils.withAlpha(palette.getGradientColor0(), 50)));
        binding.retryButton.setOnClickListener(this::onRefreshClicked);
        // Reads the same preference readIntentExtras just loaded into simpleMode, so the legend
        // matches the mode the rows use.
        boolean simple = PrefUtil.getBoolean(this, "pref_is_train_simple_mode", false);
        binding.legendLayout.setVisibility(simple ? View.GONE : View.VISIBLE);
        binding.legendDivider.setVisibility(!simple ? View.VISIBLE : View.GONE);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerView.setLayoutManager(new NpaLinearLayoutManager(this));
        adapter = new TrainListAdapter();
        binding.recyclerView.setAdapter(adapter);
        // Change animations are turned off so notifyDataSetChanged rebinds rows without a
        // cross-fade, and added rows animate in over 500 ms. The cast holds because
        // DefaultItemAnimator, set just above, extends SimpleItemAnimator.
        if (binding.recyclerView.getItemAnimator() != null) {
            binding.recyclerView.getItemAnimator().setAddDuration(500L);
            ((SimpleItemAnimator) binding.recyclerView.getItemAnimator())
                    .setSupportsChangeAnimations(false);
        }
        // Overscroll glow follows the theme's accent color
        binding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                // Each edge of the list gets a new EdgeEffect tinted with the accent color.
                EdgeEffect edgeEffect = new EdgeEffect(TrainPickReturnActivity.this);
                edgeEffect.setColor(palette.getGradientColor0());
                return edgeEffect;
            }
        });
        AppUtils.setEdgeGlowColor(binding.legendLayout, palette.getGradientColor0());
        // Runs last, after the adapter is attached, so the query callbacks always have an adapter
        // to notify.
        loadTrains();
    }

    /**
     * Builds the header as date, weekday, a blank gap, time and a depart-or-arrive label, then
     * colors the weekday and the label with the secondary text color. The second span starts after
     * date, weekday, gap and time and runs to the end, so only the label is recolored there.
     */
    public final void updateDateTimeText() {
        // The "%tY/%tm/%td" pattern is zero-padded, so a four-digit year always gives ten
        // characters, and the span offsets below are taken from the actual lengths anyway.
        String dateText = String.format(Locale.getDefault(), "%1$tY/%1$tm/%1$td", calendar);
        String dayText = String.format(Locale.getDefault(), " %1$ta", calendar);
        String blank = "\u3000\u3000";
        String timeText = String.format(Locale.getDefault(), "%1$tH:%1$tM", calendar);
        String typeText = " " + ((timingType == 0) ? getString(R.string.train_depart) :
                getString(R.string.train_arrival));
        SpannableString pickerText = new SpannableString(dateText + dayText + blank + timeText + typeText);
        pickerText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white_text_secondary)),
                dateText.length(), dateText.length() + dayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pickerText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white_text_secondary)),
                dateText.length() + dayText.length() + blank.length() + timeText.length(),
                pickerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.dateTimeText.setText(pickerText);
        // The click listener is set again on each refresh; replacing it each time does no harm.
        binding.dateTimeText.setOnClickListener(this::onDateClicked);
    }

    /**
     * Builds a bottom sheet with a depart/arrive spinner and wheels for day, hour and minute, each
     * preset from the current calendar and timingType.
     */
    public final void showDateTimePicker() {
        View view = View.inflate(this, R.layout.bottom_sheet_pick_time, null);
        Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setAdapter(new DepartArrivalAdapter(this));
        spinner.setSelection(timingType);
        WheelView wheelViewDate = view.findViewById(R.id.wheelView_date);
        WheelView wheelViewHour = view.findViewById(R.id.wheelView_hour);
        WheelView wheelViewMin = view.findViewById(R.id.wheelView_min);

        // now is today with the calendar's time of day, so diff is a whole number of days in most
        // cases. DAYS.convert truncates toward zero, so a calendar two days ahead at the same time
        // gives 172,800,000 ms and dayGap 2, which selects the third day entry.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        now.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        now.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        now.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
        long diff = calendar.getTimeInMillis() - now.getTimeInMillis();
        int dayGap = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        List<String> dates = new ArrayList<>();
        // Index 0 is the "today" label, and index i is today plus i days formatted with
        // train_pick_date_format, so a wheel index is the day offset that onTimePicked adds. now
        // is advanced in place, one day per entry.
        for (int i = 0; i < 63; i++) {
            if (i == 0) {
                dates.add(getString(R.string.train_today));
            } else {
                now.add(Calendar.DATE, 1);
                dates.add(getString(R.string.train_pick_date_format, now));
            }
        }
        wheelViewDate.setCyclic(false);
        wheelViewDate.setTextXOffset(40);
        wheelViewDate.setTypeface(Typeface.DEFAULT);
        wheelViewDate.setTextColorCenter(0xE1000818);
        wheelViewDate.setTextColorOut(0x66000818);
        wheelViewDate.setTextSize(AppUtils.spToPx(19, this));
        wheelViewDate.setLineSpacingMultiplier(2.0f);
        wheelViewDate.setDividerColor(0x3D000818);
        wheelViewDate.setDividerWidth(AppUtils.dpToPx(0.5f, this));
        wheelViewDate.setAdapter(new ArrayWheelAdapter<>(dates));
        wheelViewDate.setCurrentItem(dayGap);

        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(String.format(Locale.getDefault(), "%02d", i));
        }
        wheelViewHour.setCyclic(false);
        wheelViewHour.setTextXOffset(0);
        wheelViewHour.setTypeface(Typeface.DEFAULT);
        wheelViewHour.setTextColorCenter(0xE1000818);
        wheelViewHour.setTextColorOut(0x66000818);
        wheelViewHour.setTextSize(AppUtils.spToPx(19, this));
        wheelViewHour.setLineSpacingMultiplier(2.0f);
        wheelViewHour.setDividerColor(0x3D000818);
        wheelViewHour.setDividerWidth(AppUtils.dpToPx(0.5f, this));
        wheelViewHour.setAdapter(new ArrayWheelAdapter<>(hours));
        // The hour list runs 00 to 23 and the minute list 00 to 59, so a wheel index equals its
        // numeric value, both here and when read back in onTimePicked.
        wheelViewHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(String.format(Locale.getDefault(), "%02d", i));
        }
        wheelViewMin.setCyclic(false);
        wheelViewMin.setTextXOffset(-40);
        wheelViewMin.setTypeface(Typeface.DEFAULT);
        wheelViewMin.setTextColorCenter(0xE1000818);
        wheelViewMin.setTextColorOut(0x66000818);
        wheelViewMin.setTextSize(AppUtils.spToPx(19, this));
        wheelViewMin.setLineSpacingMultiplier(2.0f);
        wheelViewMin.setDividerColor(0x3D000818);
        wheelViewMin.setDividerWidth(AppUtils.dpToPx(0.5f, this));
        wheelViewMin.setAdapter(new ArrayWheelAdapter<>(minutes));
        wheelViewMin.setCurrentItem(calendar.get(Calendar.MINUTE));

        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);

        MaterialButton confirm = view.findViewById(R.id.button);
        confirm.setBackgroundTintList(ColorStateList.valueOf(palette.getGradientColor0()));
        // Only the confirm button applies the choice; closing the sheet any other way leaves
        // calendar, timingType and the list unchanged.
        confirm.setOnClickListener(v -> onTimePicked(wheelViewDate, wheelViewHour, wheelViewMin,
                spinner, dialog, v));
        dialog.show();
    }

    private void onTimePicked(WheelView wheelViewDate, WheelView wheelViewHour, WheelView wheelViewMin,
                              Spinner spinner, BottomSheetDialog dialog, View v) {
        // Starts from the current moment rather than the old calendar, adds the chosen day offset
        // and sets the hour and minute, while seconds and millis keep the clock's values. Day
        // index 3 with hour 8 and minute 5 gives three days from now at 08:05.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, wheelViewDate.getCurrentItem());
        now.set(Calendar.HOUR_OF_DAY, wheelViewHour.getCurrentItem());
        now.set(Calendar.MINUTE, wheelViewMin.getCurrentItem());
        // calendar is replaced before updateDateTimeText and loadTrains, since both read it.
        calendar = now;
        timingType = spinner.getSelectedItemPosition();
        updateDateTimeText();
        loadTrains();
        AppUtils.dismissSafely(dialog);
    }

    private void onDateClicked(View v) {
        showDateTimePicker();
    }

    /**
     * Resets the screen to a loading state, queries trains for the current calendar and
     * timingType, and switches to the list or an empty or error view when the callback arrives.
     */
    public final void loadTrains() {
        binding.progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's space in the layout while loading.
        binding.recyclerView.setVisibility(View.INVISIBLE);
        binding.emptyTitleText.setVisibility(View.GONE);
        binding.emptyContentText.setVisibility(View.GONE);
        binding.retryButton.setVisibility(View.GONE);

        String date = String.format(Locale.getDefault(), "%1$tY/%1$tm/%1$td", calendar);
        // The query takes the date as "yyyy/MM/dd" and the time as four digits without a colon, so
        // 8:05 is sent as "0805".
        String time = String.format(Locale.getDefault(), "%1$tH%1$tM", calendar);
        TrainApi.queryTrains(this, date, timingType, time, deptCode, destCode, new TrainQueryCallback() {
            @Override
            public void onFailure() {
                super.onFailure();
                // View changes are posted to the UI thread because the callback thread is not
                // assumed here. On failure the title, message and retry button all show.
                runOnUiThread(() -> {
                    binding.progressBar.setVisibility(View.GONE);
                    binding.recyclerView.setVisibility(View.GONE);
                    binding.emptyTitleText.setVisibility(View.VISIBLE);
                    binding.emptyContentText.setText(R.string.empty_content);
                    binding.emptyContentText.setVisibility(View.VISIBLE);
                    binding.retryButton.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onSuccess(List<TrainModel> models) {
                super.onSuccess(models);
                // Results that arrive after the activity has started finishing are dropped without
                // touching the views.
                if (isFinishing()) {
                    return;
                }
                // Only bookable trains are kept: ten results with seven bookable give seven train
                // rows, plus an ad row if one is shown.
                trains.clear();
                for (int i = 0; i < models.size(); i++) {
                    TrainModel train = models.get(i);
                    if (train.isBookable()) {
                        trains.add(train);
                    }
                }
                runOnUiThread(() -> {
                    binding.progressBar.setVisibility(View.GONE);
                    // An empty result shows only the no-result message. The title and retry button
                    // stay hidden as loadTrains left them, and the list stays invisible.
                    if (trains.size() == 0) {
                        binding.emptyContentText.setText(R.string.train_empty_not_result);
                        binding.emptyContentText.setVisibility(View.VISIBLE);
                    } else {
                        // The first non-empty result requests an ad. Later results keep the loaded
                        // ad and only move adPosition to fit the new list size.
                        if (nativeAd == null) {
                            requestNativeAd();
                        } else {
                            adPosition = Math.min(trains.size(), 2);
                        }
                        // Posted so the scroll to the top runs after this runnable, which still
                        // calls notifyDataSetChanged below.
                        binding.recyclerView.post(() -> binding.recyclerView.scrollToPosition(0));
                        binding.recyclerView.setVisibility(View.VISIBLE);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void onRefreshClicked(View view) {
        loadTrains();
    }

    /**
     * Asks NativeAdHelper for an ad, with onRetryClicked as the helper's retry action; a
     * successful load stores the ad and rebinds the list.
     */
    public final void requestNativeAd() {
        NativeAdHelper.loadNativeAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this::onRetryClicked,
                new NativeAdCallback() {
            @Override
            public void onAdLoaded(@NonNull NativeAd ad) {
                if (isFinishing()) {
                    return;
                }
                // The ad is stored first so getItemCount and getItemViewType see it during the
                // rebind that follows.
                nativeAd = ad;
                adPosition = Math.min(trains.size(), 2);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAdFailed(AdLoadError error) {}
        });
    }

    private void onRetryClicked(View view) {
        requestNativeAd();
    }

    /**
     * Mixes train rows with at most one ad row. With the ad at row 2, rows 0 and 1 map to trains 0
     * and 1, row 2 is the ad, and row 3 maps to train 2.
     */
    public class TrainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public TrainListAdapter() {
            // Stable ids let RecyclerView match rows across notifyDataSetChanged. Train rows use
            // the model's hash code and the ad row the fixed id 9487.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            // The ad row is counted only when at least one train exists and shouldShowAd allows
            // it, the same test getItemViewType uses, so the count and the view types agree.
            return trains.size() + ((trains.size() > 0 && NativeAdHelper.shouldShowAd(TrainPickReturnActivity.this, nativeAd)) ? 1 : 0);
        }

        @Override
        public long getItemId(int position) {
            if (getItemViewType(position) == 0) {
                boolean hasNativeAd = NativeAdHelper.shouldShowAd(TrainPickReturnActivity.this, nativeAd);
                // Rows after the ad are shifted back by one to reach the train index; rows before
                // it map directly.
                position = position - (hasNativeAd && position >= adPosition ? 1 : 0);
                TrainModel model = trains.get(position);
                return model.hashCode();
            }
            return 9487;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the ad row at adPosition and type 0 every train row; with no ad to show,
            // all rows are type 0.
            return NativeAdHelper.shouldShowAd(TrainPickReturnActivity.this, nativeAd) && position == adPosition ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new TrainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_train, parent, false));
            } else {
                return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_train_ad, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                TrainViewHolder viewHolder = (TrainViewHolder) holder;
                boolean hasNativeAd = NativeAdHelper.shouldShowAd(TrainPickReturnActivity.this, nativeAd);
                // Uses the same ad-offset mapping as getItemId, so both resolve a row to the same
                // train.
                position = position - (hasNativeAd && position >= adPosition ? 1 : 0);
                TrainModel model = trains.get(position);
                // Theme colors are applied on every bind because holders are recycled between
                // rows.
                viewHolder.itemView.setBackgroundResource(palette.getSelectableBgWhite());
                viewHolder.binding.trainTitleText.setTextColor(palette.getDividerOverlay());
                viewHolder.binding.stationsText.setTextColor(palette.getElevationMax());
                viewHolder.binding.travelTimeText.setTextColor(palette.getDividerOverlay());
                viewHolder.binding.priceText.setTextColor(palette.getDividerOverlay());
                viewHolder.binding.noteText.setTextColor(palette.getDividerOverlay());
                viewHolder.binding.departureTimeText.setTextColor(palette.getWindowBackground());
                viewHolder.binding.destinationTimeText.setTextColor(palette.getWindowBackground());
                viewHolder.binding.arrowImage.setImageDrawable(AppUtils.getTintedDrawable(
                        TrainPickReturnActivity.this, R.drawable.ic_baseline_arrow_right_alt_black_24dp, palette.getWindowBackground()));
                viewHolder.binding.divider.setBackgroundColor(palette.getSurfaceAlt());

                viewHolder.binding.trainTitleText.setText(String.format(Locale.getDefault(),
                        "%s %s", model.getTrainId(), TrainCodeUtil.getTrainClassName(model.getTravelRouteType())));
                // The train date is split on "/" into year, month and day, and one is taken from
                // the month to match Calendar's zero-based months. A date without three numeric
                // parts throws here.
                int year = Integer.parseInt(model.getDate().split("/")[0]);
                int month = Integer.parseInt(model.getDate().split("/")[1]) - 1;
                int day = Integer.parseInt(model.getDate().split("/")[2]);
                // A delay of 0 shows on time in the accent color. Any other value is formatted
                // into train_delay in red.
                if (model.getDelayTime() == 0) {
                    viewHolder.binding.statusText.setTextColor(palette.getGradientColor0());
                    viewHolder.binding.statusText.setText(R.string.train_on_time);
                } else {
                    viewHolder.binding.statusText.setTextColor(ContextCompat.getColor(TrainPickReturnActivity.this, R.color.busPlus_red));
                    viewHolder.binding.statusText.setText(getString(R.string.train_delay, model.getDelayTime()));
                }
                // Hides the status when the train's date is later than the searched date, compared
                // by year, then month, then day. Searching day 5 and getting a train on day 6 of
                // the same month hides it, while a train on the same day shows it.
                if (calendar.get(Calendar.YEAR) < year ||
                        (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) < month) ||
                        (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.DAY_OF_MONTH) < day)) {
                    viewHolder.binding.statusText.setVisibility(View.GONE);
                } else {
                    viewHolder.binding.statusText.setVisibility(View.VISIBLE);
                }
                viewHolder.binding.trainTypeText.setBackground(AppUtils.createRoundedRectDrawable(
                        AppUtils.dpToPx(4, TrainPickReturnActivity.this),
                        TrainCodeUtil.getTrainColor(model.getCustomTrainTypeCode())));
                viewHolder.binding.trainTypeText.setText(TrainCodeUtil.getTrainTypeName(model.getCustomTrainTypeCode()));
                viewHolder.binding.stationsText.setText(String.format(Locale.getDefault(), "%s - %s",
                        LocaleUtils.isChinese() ? model.getDepartureStationName() : model.getDepartureStationNameEn(),
                        LocaleUtils.isChinese() ? model.getDestinationStationName() : model.getDestinationStationNameEn()));
                // Travel time is treated as seconds and split into hours and leftover minutes,
                // dropping seconds: 5,430 gives 1 h 30 min, 3,600 gives hours only, and 1,500
                // gives 25 min only.
                int hour = model.getTravelTime() / 3600;
                int minute = (model.getTravelTime() - hour * 3600) / 60;
                if (hour > 0) {
                    if (minute > 0) {
                        viewHolder.binding.travelTimeText.setText(getString(R.string.train_hr_min, hour, minute));
                    } else {
                        viewHolder.binding.travelTimeText.setText(getString(R.string.train_hr, hour));
                    }
                } else {
                    viewHolder.binding.travelTimeText.setText(getString(R.string.train_min, minute));
                }
                viewHolder.binding.priceText.setText(String.format(Locale.getDefault(), "NT$ %d", model.getPrice()));
                // The price turns INVISIBLE rather than GONE in simple mode, so the row keeps its
                // width.
                viewHolder.binding.priceText.setVisibility(simpleMode ? View.INVISIBLE : View.VISIBLE);
                // A note shows only in full mode and only when the Chinese note is non-empty. The
                // English note is then picked for non-Chinese locales without its own check.
                if (!TextUtils.isEmpty(model.getNote()) && !simpleMode) {
                    viewHolder.binding.noteText.setVisibility(View.VISIBLE);
                    viewHolder.binding.noteText.setText(LocaleUtils.isChinese() ? model.getNote() : model.getNoteEn());
                } else {
                    viewHolder.binding.noteText.setVisibility(View.GONE);
                }
                viewHolder.binding.departureTimeText.setText(model.getDepartureTime());
                viewHolder.binding.destinationTimeText.setText(model.getDestinationTime());
                // Each feature icon needs its flag set and full mode; simple mode hides them all.
                viewHolder.binding.additionalTrainIcon.setVisibility(model.isAdditionalTrain() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.dailyServiceIcon.setVisibility(model.isDailyService() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.breastFeedingIcon.setVisibility(model.isBreastFeedingAvailable() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.businessCarIcon.setVisibility(model.isBusinessCar() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.bikeIcon.setVisibility(model.isBikeAvailable() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.overnightIcon.setVisibility(model.isOvernight() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.diningIcon.setVisibility(model.isDiningAvailable() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.wheelChairIcon.setVisibility(model.isWheelChairAvailable() && !simpleMode ? View.VISIBLE : View.GONE);
                viewHolder.binding.familyCarIcon.setVisibility(model.isFamilyCar() && !simpleMode ? View.VISIBLE : View.GONE);
                // Bookable trains get an enabled accent ripple button at 14 sp. Others get a
                // disabled, flat light button at 12 sp with the cannot-book label.
                if (model.isBookable()) {
                    viewHolder.binding.bookButton.setTextColor(ContextCompat.getColor(TrainPickReturnActivity.this, R.color.white_text));
                    viewHolder.binding.bookButton.setBackground(AppUtils.createRippleDrawable(
                            AppUtils.dpToPx(4, TrainPickReturnActivity.this), palette.getGradientColor0(),
                            ContextCompat.getColor(TrainPickReturnActivity.this, R.color.ripple_light)));
                    viewHolder.binding.bookButton.setEnabled(true);
                    viewHolder.binding.bookButton.setText(R.string.train_book);
                    viewHolder.binding.bookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    viewHolder.binding.bookButton.setTextColor(palette.getElevationMax());
                    viewHolder.binding.bookButton.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4,
                            TrainPickReturnActivity.this), palette.getPrimaryLight()));
                    viewHolder.binding.bookButton.setEnabled(false);
                    viewHolder.binding.bookButton.setText(R.string.train_cant_book);
                    viewHolder.binding.bookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
            } else {
                // Ad rows pass their views to NativeAdHelper to fill in the loaded ad, then get
                // the same theme coloring as train rows.
                AdViewHolder viewHolder = (AdViewHolder) holder;
                FixedNativeAdView adView = viewHolder.binding.nativeAdView;
                RoundFrameLayout mediaContainerView = viewHolder.binding.roundFrame;
                TextView headlineView = viewHolder.binding.headlineText;
                TextView bodyView = viewHolder.binding.bodyText;
                TextView ctaView = viewHolder.binding.detailText;
                RoundMediaView mediaView = viewHolder.binding.mediaView;
                AdChoicesView adChoicesView = viewHolder.binding.adChoicesView;
                NativeAdHelper.bindNativeAd(nativeAd, adView, mediaContainerView, headlineView,
                        bodyView, ctaView, null, mediaView, adChoicesView);
                viewHolder.itemView.setBackgroundResource(palette.getSelectableBgWhite());
                viewHolder.binding.mediaView.setBackgroundColor(palette.getPrimaryLight());
                viewHolder.binding.headlineText.setTextColor(palette.getWindowBackground());
                viewHolder.binding.bodyText.setTextColor(palette.getElevationMax());
                viewHolder.binding.detailText.setTextColor(palette.getElevationMax());
                viewHolder.binding.arrowImage.setImageDrawable(AppUtils.getTintedDrawable(TrainPickReturnActivity.this,
                        R.drawable.ic_keyboard_arrow_right_black_24dp, palette.getElevationMax()));
                viewHolder.binding.divider.setBackgroundColor(palette.getSurfaceAlt());
            }
        }

        /**
         * The whole row and its book button share one handler, so either tap returns the same
         * train.
         */
        public class TrainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final ItemTrainBinding binding;

            public TrainViewHolder(View itemView) {
                super(itemView);
                binding = ItemTrainBinding.bind(itemView);
                itemView.setOnClickListener(this);
                binding.bookButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int adapterPosition = getBindingAdapterPosition();
                // A holder with no adapter position, for example while the data is changing,
                // ignores the tap rather than guessing a train.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                boolean hasNativeAd = NativeAdHelper.shouldShowAd(TrainPickReturnActivity.this, nativeAd);
                // Removes the ad offset with the same rule as onBindViewHolder, so the tap returns
                // the train that row showed.
                adapterPosition = adapterPosition - (hasNativeAd && adapterPosition >= adPosition ? 1 : 0);
                TrainModel trainModel = trains.get(adapterPosition);
                Intent intent = new Intent();
                // The chosen train is returned as Gson JSON under "trainModel" with RESULT_OK, and
                // finish closes the screen so the starting activity receives it.
                intent.putExtra("trainModel", new Gson().toJson(trainModel));
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        /**
         * Only keeps the ad row's binding; all ad content is bound in onBindViewHolder.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {

            public final ItemTrainAdBinding binding;

            public AdViewHolder(View itemView) {
                super(itemView);
                binding = ItemTrainAdBinding.bind(itemView);
            }
        }
    }
}
