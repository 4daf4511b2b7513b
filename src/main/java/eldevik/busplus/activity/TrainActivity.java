/*
 * Shows train timetables between a departure and a destination station for a chosen date, time and
 * depart/arrive mode. onCreate runs loadData, which reads the route and time from the launching
 * intent and parses the bundled railway.json asset into parallel area and station lists. It then
 * runs setupContent, which builds the toolbar, header and four-tab pager of TrainListFragment
 * pages and calls refreshTrains. refreshTrains queries TrainApi and refills mTrains, which the
 * fragments read through getTrains. The bottom-sheet pickers, the menu actions and the
 * nearby-station flow (permission, then location settings, then one location fix) each change the
 * shared route, time or filter fields and then refetch trains or push the change to every
 * TrainListFragment.
 */
package eldevik.busplus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import eldevik.busplus.R;
import eldevik.busplus.ActivityTrainBinding;
import eldevik.busplus.AppUtils;
import eldevik.busplus.AssetUtils;
import eldevik.busplus.Analytics;
import eldevik.busplus.Analytics2;
import eldevik.busplus.AreaModel;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.DepartArrivalAdapter;
import eldevik.busplus.GeoUtils;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.LocationCallback;
import eldevik.busplus.LocationHelper;
import eldevik.busplus.PermissionCallback;
import eldevik.busplus.PermissionHelper;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.RailwayStation;
import eldevik.busplus.RequestCallback;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.TrainApi;
import eldevik.busplus.TrainCodeUtil;
import eldevik.busplus.TrainListFragment;
import eldevik.busplus.TrainQueryCallback;
import eldevik.busplus.models.TrainModel;
import eldevik.busplus.models.TrainRouteModel;
import eldevik.busplus.widget.TrainWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * All state lives in public mutable fields shared by the menu, the pickers, the query and the
 * fragments, so a change made in one place is seen by the others without copying.
 */
public class TrainActivity extends BaseActivity {
    /**
     * Request codes for the location flow: 400 for the runtime permission, 401 for the permission
     * settings screen and 402 for the location-enable resolution; onActivityResult and
     * onRequestPermissionsResult branch on them.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 400;
    private static final int REQUEST_PERMISSION_LOCATION_RESOLUTION = 401;
    private static final int REQUEST_LOCATION_RESOLUTION = 402;
    /**
     * A result under this code either finishes this activity (RESULT_OK) or clears one train's
     * bookmark (RESULT_CANCELED carrying a trainId and a false hasBookmark extra).
     */
    private static final int REQUEST_TRAIN_DETAIL = 66;

    public ActivityTrainBinding mBinding;

    /**
     * Departure route fields: the plain name, the English name, Code holding a stationId from
     * railway.json (used in LitePal queries and the TrainApi query), and Key holding the area name
     * that onStationConfirmed stores and showStationPicker matches against.
     */
    public String mDept;
    public String mDeptEn;
    public String mDeptCode;
    public String mDeptKey;
    /**
     * Destination fields follow the same rules as the departure ones above.
     */
    public String mDest;
    public String mDestEn;
    public String mDestCode;
    public String mDestKey;

    /**
     * Final list that is cleared and refilled on each successful query; getTrains hands out this
     * same instance, so fragments see each new result once it is refilled.
     */
    public final List<TrainModel> mTrains = new ArrayList<>();
    /**
     * Query date and time; loadData sets it from the intent, and onTimeConfirmed replaces it with
     * a new Calendar.
     */
    public Calendar mCalendar = Calendar.getInstance();
    public MenuItem mBookmarkItem1;
    public MenuItem mBookmarkItem2;
    public BottomSheetDialog mStationDialog;
    public SettingsClient mLocationClient;
    public FusedLocationProviderClient mLocationProvider;
    /**
     * Zero means departure (the header shows train_depart); any other value means arrival. It
     * doubles as the spinner position in the time picker.
     */
    public int mTimingType = 0;
    /**
     * Not persisted; it is toggled by the bookable menu item and pushed to the fragments.
     */
    public boolean mBookableOnly = false;

    public ThemeHelper.ThemeStyle mThemeColors;

    /**
     * mAreas and mAreaStations are parallel: index i of each describes the same area, and picker
     * wheel positions index straight into them.
     */
    public final List<AreaModel> mAreas = new ArrayList<>();
    /**
     * Maps a stationId to its stationIdV4; when the same stationId appears in more than one area,
     * the first one parsed wins.
     */
    public final HashMap<String, String> mStationIdsV4 = new HashMap<>();
    public final List<List<RailwayStation>> mAreaStations = new ArrayList<>();

    // ====================
    // Lifecycle
    // ====================

    /**
     * Called when the activity is first created.
     * Initializes UI components and loads train schedules.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadData must run before setupContent, because setupContent reads mThemeColors and the
        // route fields that loadData fills.
        super.onCreate(savedInstanceState);

        // Initialize view bindings
        mBinding = ActivityTrainBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        loadData();

        setupContent();
    }

    /**
     * Reads the route from the intent and loads the railway stations.
     */
    public final void loadData() {
        // Read intent extras
        long time = getIntent().getLongExtra("time", 0);
        // If the intent has no "time" extra, the default of 0 sets the calendar to epoch
        // millisecond 0.
        mCalendar.setTimeInMillis(time);
        mTimingType = getIntent().getIntExtra("timingType", 0);
        mDept = getIntent().getStringExtra("dept");
        mDeptEn = getIntent().getStringExtra("deptEn");
        mDeptCode = getIntent().getStringExtra("deptCode");
        mDeptKey = getIntent().getStringExtra("deptKey");
        mDest = getIntent().getStringExtra("dest");
        mDestEn = getIntent().getStringExtra("destEn");
        mDestCode = getIntent().getStringExtra("destCode");
        mDestKey = getIntent().getStringExtra("destKey");

        // Load data
        mAreas.clear();
        mAreaStations.clear();

        try {
            // Any missing key or wrong type throws JSONException, which the empty catch swallows.
            // Areas are appended only after all their stations parse, so the failing area and
            // every later one are dropped, while earlier areas stay.
            JSONArray areas = new JSONArray(AssetUtils.readAsset(this, "railway.json"));

            for (int i = 0; i < areas.length(); i++) {
                JSONObject item = areas.getJSONObject(i);
                AreaModel areaModel = new AreaModel();

                areaModel.setAreaName(item.getString("areaName"));
                areaModel.setAreaNameEn(item.getString("areaNameEn"));
                areaModel.setDefaultStationId(item.getString("defaultStationId"));

                List<RailwayStation> railways = new ArrayList<>();

                JSONArray stations = item.getJSONArray("stations");

                for (int j = 0; j < stations.length(); j++) {
                    JSONObject station = stations.getJSONObject(j);
                    RailwayStation railwayStation = new RailwayStation();

                    railwayStation.setStationId(station.getString("stationId"));
                    railwayStation.setStationIdV4(station.getString("stationIdV4"));
                    railwayStation.setStationName(station.getString("stationName"));
                    railwayStation.setStationNameEn(station.getString("stationNameEn"));
                    railwayStation.setLatitude(station.getJSONObject("position").getDouble("latitude"));
                    railwayStation.setLongitude(station.getJSONObject("position").getDouble("longitude"));
                    // The area name is copied onto each station so that onStationConfirmed can
                    // store it as mDeptKey or mDestKey.
                    railwayStation.setAreaName(areaModel.getAreaName());

                    if (!mStationIdsV4.containsKey(railwayStation.getStationId())) {
                        mStationIdsV4.put(railwayStation.getStationId(), railwayStation.getStationIdV4());
                    }

                    railways.add(railwayStation);
                }

                mAreas.add(areaModel);
                mAreaStations.add(railways);
            }
        } catch (JSONException ex) {
        }

        // Theme colours are loaded last; setupToolbar and setupContent dereference mThemeColors
        // and would fail if this step were skipped.
        mThemeColors = ThemeHelper.getThemeStyle(this);
    }

    /**
     * Creates the options menu for the activity.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The restricted MenuBuilder call makes item icons appear inside the overflow menu, which
        // is why the lint suppression is needed.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        getMenuInflater().inflate(R.menu.menu_train, menu);

        // The toggle's title names the mode the user would switch to, not the current one.
        boolean isSimpleMode = PrefUtil.getBoolean(this, "pref_is_train_simple_mode", false);

        menu.findItem(R.id.simple).setTitle(isSimpleMode ? R.string.train_full_mode : R.string.train_lite_mode);

        mBookmarkItem1 = menu.findItem(R.id.collect1);
        mBookmarkItem2 = menu.findItem(R.id.collect2);

        // Counts saved routes with the same station codes. A count above zero marks the route as
        // bookmarked: the title becomes train_unbookmark and the icon alpha becomes 255, versus
        // 0.3 * 255 = 76.5 cast to 76 when not bookmarked.
        int count = LitePal.where("deptCode = ? and destCode = ?", mDeptCode, mDestCode).count(TrainRouteModel.class);
        boolean exist = count > 0;

        if (mBookmarkItem1 != null) {
            mBookmarkItem1.setTitle(exist ? R.string.train_unbookmark : R.string.train_bookmark);
            // mutate() gives this item its own drawable state, so the alpha change doesn't spread
            // to other users of the same icon drawable.
            mBookmarkItem1.getIcon().mutate();
            mBookmarkItem1.getIcon().setAlpha((int) ((exist ? 1f : 0.3f) * 255));
        }
        if (mBookmarkItem2 != null) {
            mBookmarkItem2.setTitle(exist ? R.string.train_unbookmark : R.string.train_bookmark);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles menu item clicks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home button pressed
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Bookmark button pressed
        if (item.getItemId() == R.id.collect1 || item.getItemId() == R.id.collect2) {
            // The bookmark state is counted again at click time rather than cached from
            // onCreateOptionsMenu.
            int count = LitePal.where("deptCode = ? and destCode = ?", mDeptCode, mDestCode).count(TrainRouteModel.class);
            boolean exist = count > 0;

            if (exist) {
                // Deletion runs asynchronously, so the toast below shows before the rows are
                // actually gone.
                LitePal.where("deptCode = ? and destCode = ?", mDeptCode, mDestCode)
                        .findAsync(TrainRouteModel.class).listen(TrainRouteModelList -> {
                            for (TrainRouteModel route : TrainRouteModelList) {
                                route.delete();
                            }
                        });

                Toast.makeText(this, R.string.train_route_remove, Toast.LENGTH_SHORT).show();
            } else {
                Analytics.logEvent("TRA",
                        "Clicked",
                        "Button",
                        "SaveRoute",
                        null);

                // The route becomes the default only when no saved routes exist yet, so the first
                // saved route is marked default and later ones are not.
                int routeCount = LitePal.count(TrainRouteModel.class);

                TrainRouteModel trainRouteModel = new TrainRouteModel();
                trainRouteModel.setDept(mDept);
                trainRouteModel.setDeptEn(mDeptEn);
                trainRouteModel.setDeptCode(mDeptCode);
                trainRouteModel.setDeptKey(mDeptKey);
                trainRouteModel.setDest(mDest);
                trainRouteModel.setDestEn(mDestEn);
                trainRouteModel.setDestCode(mDestCode);
                trainRouteModel.setDestKey(mDestKey);
                trainRouteModel.setDefault(routeCount == 0);
                trainRouteModel.save();

                Toast.makeText(this, R.string.train_route_added, Toast.LENGTH_SHORT).show();
            }

            // Refresh widget
            Intent intent = new Intent(this, TrainWidgetProvider.class);
            intent.setAction("eldevik.busplus.train.APPWIDGET_UPDATE_ACTION");
            sendBroadcast(intent);

            // Refresh bookmark icon
            exist = !exist;

            if (mBookmarkItem1 != null) {
                mBookmarkItem1.setTitle(exist ? R.string.train_unbookmark : R.string.train_bookmark);
                mBookmarkItem1.getIcon().mutate();
                mBookmarkItem1.getIcon().setAlpha((int) ((exist ? 1f : 0.3f) * 255));
            }
            if (mBookmarkItem2 != null) {
                mBookmarkItem2.setTitle(exist ? R.string.train_unbookmark : R.string.train_bookmark);
            }
            return true;
        }

        // Simple mode button pressed
        if (item.getItemId() == R.id.simple) {
            // Flips the stored preference, then hides both header views in simple mode and tells
            // each TrainListFragment the fragment manager currently holds.
            boolean newMode = !PrefUtil.getBoolean(this, "pref_is_train_simple_mode", false);

            PrefUtil.putBoolean(this, "pref_is_train_simple_mode", newMode);
            item.setTitle(newMode ? R.string.train_full_mode : R.string.train_lite_mode);

            mBinding.scrollViewHeader.setVisibility(newMode ? View.GONE : View.VISIBLE);
            mBinding.layoutHeader.setVisibility(newMode ? View.GONE : View.VISIBLE);

            final List<Fragment> fragments = getSupportFragmentManager().getFragments();

            for (Fragment fragment : fragments) {
                if (fragment instanceof TrainListFragment) {
                    ((TrainListFragment) fragment).setSimpleMode(newMode);
                }
            }

            return true;
        }

        // Regular tickets button pressed
        if (item.getItemId() == R.id.bookable) {
            // The title again names the mode to switch to; only fragments currently attached are
            // told of the change.
            mBookableOnly = !mBookableOnly;
            item.setTitle(mBookableOnly ? R.string.train_all_tickets : R.string.train_bookable_tickets);

            final List<Fragment> fragments = getSupportFragmentManager().getFragments();

            for (Fragment fragment : fragments) {
                if (fragment instanceof TrainListFragment) {
                    ((TrainListFragment) fragment).setBookableOnly(mBookableOnly);
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // 108: the support action bar's overflow menu
        if (featureId == 108 && menu != null) {
            // Logs only when the overflow menu is opened, as identified by the feature id checked
            // above.
            Analytics.logEvent("TRA",
                    "Clicked",
                    "Button",
                    "RouteMore",
                    null);
        }

        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Stops location updates while the screen is not visible.
     */
    @Override
    public void onPause() {
        // getLocationProvider creates the client on first use, so pausing before any location
        // request still gets a client to stop.
        LocationHelper.stopLocationUpdates(getLocationProvider());

        super.onPause();
    }

    /**
     * Lazily creates and caches the fused location client; requestNearbyLocation and onPause share
     * this one instance.
     */
    public final FusedLocationProviderClient getLocationProvider() {
        if (mLocationProvider == null) {
            mLocationProvider = LocationServices.getFusedLocationProviderClient(this);
        }
        return mLocationProvider;
    }

    /**
     * Returns the live list itself, which refreshTrains clears and refills.
     */
    public List<TrainModel> getTrains() {
        return mTrains;
    }

    /**
     * Lazily creates the settings client used only when asking the user to turn location on.
     */
    public final SettingsClient getLocationClient() {
        if (mLocationClient == null) {
            mLocationClient = LocationServices.getSettingsClient(this);
        }
        return mLocationClient;
    }

    /**
     * Starts the nearby flow. If PermissionHelper reports the permission granted, onGranted goes
     * straight on to requestNearbyLocation.
     */
    public final void requestLocationPermission() {
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted() {
                requestNearbyLocation();
            }
        };

        PermissionHelper.requestPermission(this, null, "android.permission.ACCESS_FINE_LOCATION", REQUEST_PERMISSION_LOCATION, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for code 400 are handled. A rationale case opens the settings dialog under
        // code 401, and its result comes back through onActivityResult; the dialog's button
        // listener shows the failure toast.
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            PermissionCallback callback = new PermissionCallback() {
                @Override
                public void onShowRationale() {
                    super.onShowRationale();
                    PermissionHelper
                            .showPermissionSettingsDialog(TrainActivity.this, null, "android.permission.ACCESS_FINE_LOCATION", REQUEST_PERMISSION_LOCATION_RESOLUTION, (dialog, which) -> {
                                Toast.makeText(TrainActivity.this, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                            });
                }

                @Override
                public void onDenied() {
                    super.onDenied();
                    Toast.makeText(TrainActivity.this, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onGranted() {
                    requestNearbyLocation();
                }
            };

            PermissionHelper.handleResult(permissions, grantResults, TrainActivity.this, callback);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the permission settings screen, the permission is checked again rather
        // than trusting resultCode.
        if (requestCode == REQUEST_PERMISSION_LOCATION_RESOLUTION) {
            if (PermissionHelper.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
                requestNearbyLocation();
            } else {
                Toast.makeText(this, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_LOCATION_RESOLUTION) {
            if (LocationHelper.isLocationEnabled(this)) {
                requestNearbyLocation();
            } else {
                Toast.makeText(this, R.string.gps_not_open_nearby_title, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_TRAIN_DETAIL) {
            // RESULT_OK closes this screen as well. A cancel only clears a bookmark when the
            // extras name a train and report hasBookmark as false.
            if (resultCode == Activity.RESULT_OK) {
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                String trainId = data.getStringExtra("trainId");
                boolean hasBookmark = data.getBooleanExtra("hasBookmark", false);

                if (!TextUtils.isEmpty(trainId) && !hasBookmark) {
                    updateBookmarkState(trainId, false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics2.logScreen(this, "Train Screen");

        // TrainApi is told about every resume; the Analytics screen log comes first.
        TrainApi.onActivityResumed(this);
    }

    // ====================
    // Public Methods
    // ====================

    /**
     * Called when a train's bookmark state changes.
     */
    public void updateBookmarkState(final String trainId, final boolean hasBookmark) {
        // Stops at the first train with a matching id, even if it has no availableForBookDate and
        // nothing changes. The model flag is set to false regardless of the argument, while
        // fragments receive the hasBookmark argument as passed.
        for (TrainModel model : mTrains) {
            if (model.getTrainId().equals(trainId)) {
                if (!TextUtils.isEmpty(model.getAvailableForBookDate())) {
                    model.setBookmarkAdded(false);

                    final List<Fragment> fragments = getSupportFragmentManager().getFragments();

                    for (Fragment fragment : fragments) {
                        if (fragment instanceof TrainListFragment) {
                            ((TrainListFragment) fragment).updateBookmark(trainId, hasBookmark);
                        }
                    }
                }
                return;
            }
        }
    }

    public String getDate() {
        // Formats the query date as a four-digit year, two-digit month and two-digit day separated
        // by slashes, in the default locale.
        return String.format(Locale.getDefault(), "%1$tY/%1$tm/%1$td", mCalendar);
    }

    public String getDept() {
        return mDept;
    }

    public String getDeptLabel() {
        // Looks up the V4 id for the current departure code; a code missing from the map passes
        // null into TrainCodeUtil.getBookingCode along with the name.
        return TrainCodeUtil.getBookingCode(mStationIdsV4.get(mDeptCode), mDept);
    }

    public String getDeptCode() {
        return mDeptCode;
    }

    public String getDeptEn() {
        return mDeptEn;
    }

    public String getDeptKey() {
        return mDeptKey;
    }

    public String getDest() {
        return mDest;
    }

    public String getDestLabel() {
        // Same lookup as getDeptLabel, using the destination code and name.
        return TrainCodeUtil.getBookingCode(mStationIdsV4.get(mDestCode), mDest);
    }

    public String getDestCode() {
        return mDestCode;
    }

    public String getDestEn() {
        return mDestEn;
    }

    public String getDestKey() {
        return mDestKey;
    }

    public int getCurrentTabPosition() {
        return mBinding.tabLayout.getSelectedTabPosition();
    }

    // ====================
    // UI Setup
    // ====================

    public final void updateHeader() {
        // Builds date, " weekday", two ideographic spaces plus HH:MM, and " depart/arrive", then
        // colours the weekday and the type label secondary. For example, a 10-character date and "
        // Mon" (4 characters) put the first span at 10 to 14; the 7-character time part then
        // starts the second span at 21 and runs to the end.
        String dateString =
                String.format(Locale.getDefault(), "%1$tY/%1$tm/%1$td", mCalendar);
        String dayOfWeekString =
                " " + String.format(Locale.getDefault(), "%1$ta", mCalendar);
        String timeString =
                "\u3000\u3000" + String.format(Locale.getDefault(), "%1$tH:%1$tM", mCalendar);
        String typeString =
                " " + (mTimingType == 0 ? getString(R.string.train_depart) : getString(R.string.train_arrival));

        SpannableString spannable = new SpannableString(dateString + dayOfWeekString + timeString + typeString);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white_text_secondary)),
                dateString.length(), dateString.length() + dayOfWeekString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white_text_secondary)),
                dateString.length() + dayOfWeekString.length() + timeString.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mBinding.textViewTime.setText(spannable);
        // The click listener is set again each time; setting it again just replaces the old one.
        mBinding.textViewTime.setOnClickListener(this::onTimeClick);
    }

    /**
     * Sets up the toolbar and the station labels.
     */
    public final void setupToolbar() {
        // The app bar uses the theme gradient; the title is cleared so only the station labels
        // show.
        mBinding.appBarLayout.setBackground(mThemeColors.createGradientDrawable());

        setSupportActionBar(mBinding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(null);
        }

        final String dept;
        final String dest;

        // Chinese locales show native station names; all others show the English names.
        dept = LocaleUtils.isChinese() ? mDept : mDeptEn;
        dest = LocaleUtils.isChinese() ? mDest : mDestEn;

        mBinding.textViewDept.setText(dept);
        mBinding.textViewDest.setText(dest);

        // Each label gets half of the screen width minus 176dp, and a short label gives its unused
        // width to the other. Example: a 1080px screen at density 3 gives (1080 - 528) / 2 = 276.
        // A 100px departure name plus 16dp (48px) is 148, which is less than 276, so the departure
        // label is capped at 276 and the destination label at 552 - 148 = 404.
        float max = (AppUtils.getScreenWidth(this) - AppUtils.dpToPixelSize(176f, this)) / 2f;
        Rect deptRect = new Rect();
        mBinding.textViewDept.getPaint().getTextBounds(dept, 0, dept.length(), deptRect);
        int dpDiff = AppUtils.dpToPixelSize(16f, this);

        if (deptRect.width() + dpDiff < max) {
            mBinding.textViewDept.setMaxWidth((int) max);
            mBinding.textViewDest.setMaxWidth((int) (2 * max - (deptRect.width() + dpDiff)));
        } else {
            // The departure name is long. If the destination name is short, the departure label
            // takes the remainder and the destination label is capped at half; if both are long,
            // each gets half.
            Rect destRect = new Rect();
            mBinding.textViewDest.getPaint().getTextBounds(dest, 0, dest.length(), destRect);

            if (destRect.width() + dpDiff < max) {
                mBinding.textViewDept.setMaxWidth((int) (2 * max - (destRect.width() + dpDiff)));
            } else {
                mBinding.textViewDept.setMaxWidth((int) max);
            }
            mBinding.textViewDest.setMaxWidth((int) max);
        }

        // One listener serves both labels; onStationClick tells them apart by view identity.
        View.OnClickListener listener = this::onStationClick;

        mBinding.textViewDept.setOnClickListener(listener);
        mBinding.textViewDest.setOnClickListener(listener);

        updateHeader();
    }

    /**
     * Sets up the main content area.
     */
    public final void setupContent() {
        // The toolbar and header must exist before the pager is created and refreshTrains runs.
        setupToolbar();

        // 1: only the current fragment is resumed
        mBinding.viewPager.setAdapter(new TrainPagerAdapter(getSupportFragmentManager(), 1));
        // A limit of 4 with only 4 pages keeps every page alive, so the loops over getFragments
        // reach all tabs on refresh and on mode or filter changes.
        mBinding.viewPager.setOffscreenPageLimit(4);
        mBinding.tabLayout.setupWithViewPager(mBinding.viewPager);
        // Every attached TrainListFragment gets maybeLoadAd, not just the selected one.
        mBinding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final List<Fragment> fragments = getSupportFragmentManager().getFragments();

                for (Fragment fragment : fragments) {
                    if (fragment instanceof TrainListFragment) {
                        ((TrainListFragment) fragment).maybeLoadAd();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        AppUtils.setEdgeGlowColor(mBinding.scrollViewHeader, mThemeColors.getGradientColor0());
        AppUtils.setEdgeGlowColor(mBinding.viewPager, mThemeColors.getGradientColor0());
        AppUtils.setEdgeGlowColor(mBinding.tabLayout, mThemeColors.getGradientColor0());

        mBinding.getRoot().setBackgroundColor(mThemeColors.getPrimaryDarkAlt());

        mBinding.layoutHeader.setBackgroundColor(mThemeColors.getSurfaceAlt());
        mBinding.textViewHeader1.setTextColor(mThemeColors.getDividerOverlay());
        mBinding.textViewHeader2.setTextColor(mThemeColors.getDividerOverlay());
        mBinding.textViewHeader3.setTextColor(mThemeColors.getDividerOverlay());
        mBinding.textViewHeader4.setTextColor(mThemeColors.getDividerOverlay());
        mBinding.textViewHeader5.setTextColor(mThemeColors.getDividerOverlay());
        mBinding.textViewHeader6.setTextColor(mThemeColors.getDividerOverlay());
        mBinding.textViewHeader7.setTextColor(mThemeColors.getDividerOverlay());
        mBinding.textViewHeader8.setTextColor(mThemeColors.getDividerOverlay());
        mBinding.textViewHeader9.setTextColor(mThemeColors.getDividerOverlay());
        DrawableCompat.setTint(mBinding.progressBar.getIndeterminateDrawable(), mThemeColors.getGradientColor0());
        mBinding.textViewEmptyTitle.setTextColor(mThemeColors.getWindowBackground());
        mBinding.textViewEmptyTitle.setText(getString(R.string.empty_title, "\uD83D\uDE22"));
        mBinding.textViewEmptyContent.setTextColor(mThemeColors.getDividerOverlay());
        mBinding.buttonRetry.setTextColor(mThemeColors.getGradientColor0());
        mBinding.buttonRetry.setBackgroundTintList(ColorStateList.valueOf(
                AppUtils.withAlpha(mThemeColors.getGradientColor0(), 25)));
        mBinding.buttonRetry.setRippleColor(ColorStateList.valueOf(
                AppUtils.withAlpha(mThemeColors.getGradientColor0(), 50)));
        mBinding.buttonRetry.setOnClickListener(this::onRefreshClick);

        // Applies the saved simple-mode preference at startup, the same way the menu toggle
        // applies it.
        boolean isSimpleMode = PrefUtil.getBoolean(this, "pref_is_train_simple_mode", false);

        mBinding.scrollViewHeader.setVisibility(isSimpleMode ? View.GONE : View.VISIBLE);
        mBinding.layoutHeader.setVisibility(isSimpleMode ? View.GONE : View.VISIBLE);

        // Runs the first query; the pager stays invisible until it succeeds.
        refreshTrains();
    }

    /**
     * Shows the time picker dialog for selecting a new date and time.
     */
    public final void showTimePicker() {
        final View contentView = View.inflate(this, R.layout.bottom_sheet_pick_time, null);
        final Spinner spinner = contentView.findViewById(R.id.spinner);

        spinner.setAdapter(new DepartArrivalAdapter(this));
        // Spinner positions match mTimingType values, so the current mode preselects directly.
        spinner.setSelection(mTimingType);

        final WheelView date = contentView.findViewById(R.id.wheelView_date);
        final WheelView hour = contentView.findViewById(R.id.wheelView_hour);
        final WheelView min = contentView.findViewById(R.id.wheelView_min);

        // Today's date at mCalendar's exact time of day, so the millisecond difference below is a
        // whole number of days. Example: mCalendar two days ahead gives diffInDay = 2, which
        // selects the third entry of the date wheel.
        final Calendar now = Calendar.getInstance();

        now.set(Calendar.HOUR_OF_DAY, mCalendar.get(Calendar.HOUR_OF_DAY));
        now.set(Calendar.MINUTE, mCalendar.get(Calendar.MINUTE));
        now.set(Calendar.SECOND, mCalendar.get(Calendar.SECOND));
        now.set(Calendar.MILLISECOND, mCalendar.get(Calendar.MILLISECOND));

        // TimeUnit.convert truncates toward zero, and the result is used directly as the date
        // wheel index.
        int diffInDay = (int) TimeUnit.DAYS.convert(mCalendar.getTimeInMillis() - now.getTimeInMillis(), TimeUnit.MILLISECONDS);

        List<String> list1 = new ArrayList<>();

        // Builds 63 entries: index 0 is "today", and each later index advances now by one day and
        // formats it with train_pick_date_format. This covers today plus the next 62 days and
        // matches the day offset onTimeConfirmed adds.
        for (int i = 0; i < 63; i++) {
            if (i == 0) {
                list1.add(getString(R.string.train_today));
            } else {
                now.add(Calendar.DATE, 1);
                list1.add(getString(R.string.train_pick_date_format, now));
            }
        }

        date.setCyclic(false);
        date.setTextXOffset(40);
        date.setTypeface(Typeface.DEFAULT);
        date.setTextColorCenter(0xE1000818);
        date.setTextColorOut(0x66000818);
        date.setTextSize(AppUtils.spToPx(19f, this));
        date.setLineSpacingMultiplier(2f);
        date.setDividerColor(0x3D000818);
        date.setDividerWidth(AppUtils.dpToPx(0.5f, this));
        date.setAdapter(new ArrayWheelAdapter<>(list1));
        date.setCurrentItem(diffInDay);

        List<String> list2 = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list2.add(String.format(Locale.getDefault(), "%02d", i));
        }

        hour.setCyclic(false);
        hour.setTextXOffset(0);
        hour.setTypeface(Typeface.DEFAULT);
        hour.setTextColorCenter(0xE1000818);
        hour.setTextColorOut(0x66000818);
        hour.setTextSize(AppUtils.spToPx(19f, this));
        hour.setLineSpacingMultiplier(2f);
        hour.setDividerColor(0x3D000818);
        hour.setDividerWidth(AppUtils.dpToPx(0.5f, this));
        hour.setAdapter(new ArrayWheelAdapter<>(list2));
        // The hour list is 00 to 23 in order, so the hour itself is the wheel index; the minute
        // wheel works the same way with 00 to 59.
        hour.setCurrentItem(mCalendar.get(Calendar.HOUR_OF_DAY));

        List<String> list3 = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            list3.add(String.format(Locale.getDefault(), "%02d", i));
        }

        min.setCyclic(false);
        min.setTextXOffset(-40);
        min.setTypeface(Typeface.DEFAULT);
        min.setTextColorCenter(0xE1000818);
        min.setTextColorOut(0x66000818);
        min.setTextSize(AppUtils.spToPx(19f, this));
        min.setLineSpacingMultiplier(2f);
        min.setDividerColor(0x3D000818);
        min.setDividerWidth(AppUtils.dpToPx(0.5f, this));
        min.setAdapter(new ArrayWheelAdapter<>(list3));
        min.setCurrentItem(mCalendar.get(Calendar.MINUTE));

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(contentView);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        MaterialButton positiveButton = contentView.findViewById(R.id.button);

        positiveButton.setBackgroundTintList(ColorStateList.valueOf(mThemeColors.getGradientColor0()));
        // The wheels and the dialog are captured in the lambda; onTimeConfirmed reads their
        // current items.
        positiveButton.setOnClickListener(v -> onTimeConfirmed(date, hour, min, spinner, bottomSheetDialog, v));

        bottomSheetDialog.show();
    }

    /**
     * Updates the station wheel when an area is selected.
     */
    public final void updateStationWheel(final WheelView station, int area) {
        // Lists the area's station names in locale order and selects the area's defaultStationId,
        // or index 0 if none matches. The adapter and selection are reset on every loop pass, so
        // the last pass leaves the full list; an area with no stations leaves the wheel unchanged.
        List<String> list = new ArrayList<>();
        String deptKey = mAreas.get(area).getDefaultStationId();

        int index = 0;

        for (int j = 0; j < mAreaStations.get(area).size(); j++) {
            RailwayStation railwayStation = mAreaStations.get(area).get(j);

            list.add(LocaleUtils.isChinese() ? railwayStation.getStationName() : railwayStation.getStationNameEn());

            if (railwayStation.getStationId().equals(deptKey)) {
                index = j;
            }

            station.setAdapter(new ArrayWheelAdapter<>(list));

            station.setCurrentItem(index);
        }
    }

    /**
     * Shows the station picker dialog.
     */
    public final void showStationPicker(final boolean dept) {
        final View contentView = View.inflate(this, R.layout.bottom_sheet_pick_station, null);

        ((TextView) contentView.findViewById(R.id.textView_title)).setText(getString(dept ? R.string.train_dept : R.string.train_dest));

        final WheelView area = contentView.findViewById(R.id.wheelView_area);
        final WheelView station = contentView.findViewById(R.id.wheelView_station);

        List<String> list1 = new ArrayList<>();
        int index = 0;

        for (int i = 0; i < mAreas.size(); i++) {
            list1.add(LocaleUtils.isChinese() ? mAreas.get(i).getAreaName() : mAreas.get(i).getAreaNameEn());

            // The area is matched by its native name against the stored Key, whatever the display
            // language; no match leaves the first area selected.
            if (mAreas.get(i).getAreaName().equals(dept ? mDeptKey : mDestKey)) {
                index = i;
            }
        }

        area.setCyclic(false);
        area.setTextXOffset(40);
        area.setTypeface(Typeface.DEFAULT);
        area.setTextColorCenter(0xE1000818);
        area.setTextColorOut(0x66000818);
        area.setTextSize(AppUtils.spToPx(19f, this));
        area.setLineSpacingMultiplier(2f);
        area.setDividerColor(0x3D000818);
        area.setDividerWidth(AppUtils.dpToPx(0.5f, this));
        area.setAdapter(new ArrayWheelAdapter<>(list1));
        area.setCurrentItem(index);

        List<String> list2 = new ArrayList<>();
        int secondaryIndex = 0;

        for (int i = 0; i < mAreaStations.get(index).size(); i++) {
            RailwayStation railwayStation = mAreaStations.get(index).get(i);

            list2.add(LocaleUtils.isChinese() ? railwayStation.getStationName() : railwayStation.getStationNameEn());

            // The station is matched by stationId against the current code; no match selects the
            // first station.
            if (railwayStation.getStationId().equals(dept ? mDeptCode : mDestCode)) {
                secondaryIndex = i;
            }
        }

        station.setCyclic(false);
        station.setTextXOffset(-40);
        station.setTypeface(Typeface.DEFAULT);
        station.setTextColorCenter(0xE1000818);
        station.setTextColorOut(0x66000818);
        station.setTextSize(AppUtils.spToPx(19f, this));
        station.setLineSpacingMultiplier(2f);
        station.setDividerColor(0x3D000818);
        station.setDividerWidth(AppUtils.dpToPx(0.5f, this));
        station.setAdapter(new ArrayWheelAdapter<>(list2));
        station.setCurrentItem(secondaryIndex);

        // Changing the area rebuilds the station wheel and jumps to that area's default station,
        // not to the current route station.
        area.setOnItemSelectedListener(index1 -> onAreaSelected(station, index1));

        // Kept in a field so that selectNearestStation, which runs after an asynchronous location
        // fix, can find this dialog's wheels.
        mStationDialog = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        mStationDialog.setContentView(contentView);
        mStationDialog.setCancelable(false);
        mStationDialog.setCanceledOnTouchOutside(true);

        Button positiveButton = contentView.findViewById(R.id.button);

        positiveButton.setBackgroundTintList(ColorStateList.valueOf(mThemeColors.getGradientColor0()));
        positiveButton.setOnClickListener(v -> onStationConfirmed(area, station, dept, v));

        MaterialButton nearbyButton = contentView.findViewById(R.id.button_nearby);

        nearbyButton.setRippleColor(ColorStateList.valueOf(
                AppUtils.withAlpha(mThemeColors.getGradientColor0(), 50)));
        nearbyButton.setTextColor(mThemeColors.getGradientColor0());
        nearbyButton.setIconTint(ColorStateList.valueOf(mThemeColors.getGradientColor0()));
        // The nearby button starts the permission flow, which ends in requestNearbyLocation and
        // selectNearestStation.
        nearbyButton.setOnClickListener(this::onNearbyClick);

        mStationDialog.show();
    }

    /**
     * Does nothing if no station dialog has ever been shown.
     */
    public final void selectNearestStation(final Location location) {
        if (mStationDialog == null) {
            return;
        }

        double minDistance = Double.MAX_VALUE;

        int area = 0;
        int station = 0;

        for (int i = 0; i < mAreaStations.size(); i++) {
            for (int j = 0; j < mAreaStations.get(i).size(); j++) {
                RailwayStation railwayStation = mAreaStations.get(i).get(j);

                double distance = GeoUtils.distanceBetween(
                        new LatLng(location.getLatitude(), location.getLongitude()),
                        new LatLng(railwayStation.getLatitude(), railwayStation.getLongitude()));

                // A strict less-than comparison keeps the first station found when two distances
                // tie; the scan goes area by area in asset order.
                if (distance < minDistance) {
                    minDistance = distance;
                    area = i;
                    station = j;
                }
            }
        }

        WheelView wheelViewArea = mStationDialog.findViewById(R.id.wheelView_area);
        WheelView wheelViewStation = mStationDialog.findViewById(R.id.wheelView_station);

        if (wheelViewArea == null || wheelViewStation == null) {
            return;
        }

        // The station wheel must get the nearest station's area list first; otherwise the station
        // index would point into the previously shown area's list.
        updateStationWheel(wheelViewStation, area);

        wheelViewArea.setCurrentItem(area);
        wheelViewStation.setCurrentItem(station);
    }

    public final void requestNearbyLocation() {
        // Each failing precondition starts its own asynchronous request, and that request's result
        // comes back here through the permission callbacks or onActivityResult.
        if (!LocationHelper.hasLocationPermission(this)) {
            requestLocationPermission();
        } else if (!LocationHelper.isLocationEnabled(this)) {
            // The callback is empty; the outcome arrives through onActivityResult under
            // REQUEST_LOCATION_RESOLUTION.
            LocationHelper.requestEnableLocation(this, getLocationClient(), REQUEST_LOCATION_RESOLUTION, new RequestCallback() {});
        } else {
            // One location request; a failure shows gps_error, and a fix moves the open picker to
            // the nearest station.
            LocationHelper.requestLocation(getLocationProvider(), false, new LocationCallback() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    Toast.makeText(TrainActivity.this, R.string.gps_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLocationResult(Location location) {
                    super.onLocationResult(location);
                    selectNearestStation(location);
                }
            });
        }
    }

    /**
     * Refreshes the train schedule list based on currently selected station and time filters.
     */
    public final void refreshTrains() {
        // Shows the spinner and hides the pager and every error view until the query callback
        // decides what to show.
        mBinding.progressBar.setVisibility(View.VISIBLE);
        mBinding.viewPager.setVisibility(View.INVISIBLE);
        mBinding.textViewEmptyTitle.setVisibility(View.GONE);
        mBinding.textViewEmptyContent.setVisibility(View.GONE);
        mBinding.buttonRetry.setVisibility(View.GONE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCalendar.getTimeInMillis());

        // Departure queries start 30 minutes early. If that crosses midnight, they start at the
        // top of the chosen hour instead. Example: 08:45 gives 08:15, while 00:20 would give 23:50
        // on the previous day, so the query uses 00:00 instead. Arrival queries use the exact
        // time.
        if (mTimingType == 0) {
            calendar.add(Calendar.MINUTE, -30);

            if (calendar.get(Calendar.DATE) != mCalendar.get(Calendar.DATE)) {
                calendar.setTimeInMillis(mCalendar.getTimeInMillis());
                calendar.set(Calendar.MINUTE, 0);
            }
        }

        String dateTime =
                String.format(Locale.getDefault(), "%1$tY/%1$tm/%1$td", calendar);
        // Hours and minutes with no separator, so 08:15 becomes 0815.
        String searchTime =
                String.format(Locale.getDefault(), "%1$tH%1$tM", calendar);

        TrainApi.queryTrains(this, dateTime, mTimingType, searchTime, mDeptCode, mDestCode, new TrainQueryCallback() {
            @Override
            public void onFailure() {
                super.onFailure();

                // UI changes go through runOnUiThread, so this callback does not need to run on
                // the main thread.
                runOnUiThread(() -> {
                    mBinding.progressBar.setVisibility(View.GONE);
                    mBinding.viewPager.setVisibility(View.GONE);
                    mBinding.textViewEmptyTitle.setVisibility(View.VISIBLE);
                    mBinding.textViewEmptyContent.setVisibility(View.VISIBLE);
                    mBinding.buttonRetry.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onSuccess(List<TrainModel> list) {
                super.onSuccess(list);

                // A result that arrives after the activity starts finishing is dropped, leaving
                // mTrains unchanged.
                if (isFinishing()) {
                    return;
                }

                for (TrainModel train : list) {
                    // Only trains that are not bookable yet but have an availableForBookDate get
                    // their bookmark flag, computed from the current station codes.
                    if (!train.isBookable() && !TextUtils.isEmpty(train.getAvailableForBookDate())) {
                        train.setBookmarkAdded(TrainCodeUtil.isBooked(train, mDeptCode, mDestCode));
                    }
                }

                // The shared list is replaced before the fragments are told to refresh, so each
                // refresh sees the new trains.
                mTrains.clear();
                mTrains.addAll(list);

                runOnUiThread(() -> {
                    mBinding.progressBar.setVisibility(View.GONE);
                    mBinding.viewPager.setVisibility(View.VISIBLE);

                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof TrainListFragment) {
                            ((TrainListFragment) fragment).refresh();
                        }
                    }
                });
            }
        });
    }

    private void onTimeClick(View v) {
        showTimePicker();
    }

    private void onStationClick(View v) {
        // One handler serves both labels; the view tapped decides whether the departure or the
        // destination is edited.
        showStationPicker(v == mBinding.textViewDept);
    }

    private void onRefreshClick(View v) {
        refreshTrains();
    }

    private void onAreaSelected(WheelView station, int position) {
        updateStationWheel(station, position);
    }

    private void onStationConfirmed(WheelView area, WheelView station, boolean dept, View v) {
        // Indexes by the wheels' current items, relying on mAreaStations being parallel to the
        // area wheel's list.
        List<RailwayStation> stations = mAreaStations.get(area.getCurrentItem());

        // Skips when the station index is past the end of the selected area's list, which is
        // possible when the station wheel was left unchanged for an area with fewer or no
        // stations.
        if (station.getCurrentItem() >= stations.size()) {
            return;
        }

        RailwayStation railwayStation = stations.get(station.getCurrentItem());

        if (dept) {
            // Updates all four route fields together; Key takes the area name so the next picker
            // opens on this area.
            mDept = railwayStation.getStationName();
            mDeptEn = railwayStation.getStationNameEn();
            mDeptCode = railwayStation.getStationId();
            mDeptKey = railwayStation.getAreaName();

            mBinding.textViewDept.setText(LocaleUtils.isChinese() ? mDept : mDeptEn);
        } else {
            mDest = railwayStation.getStationName();
            mDestEn = railwayStation.getStationNameEn();
            mDestCode = railwayStation.getStationId();
            mDestKey = railwayStation.getAreaName();

            mBinding.textViewDest.setText(LocaleUtils.isChinese() ? mDest : mDestEn);
        }

        // Refetches trains for the new route before dismissing the dialog.
        refreshTrains();

        AppUtils.dismissSafely(mStationDialog);
    }

    private void onNearbyClick(View v) {
        requestLocationPermission();
    }

    private void onTimeConfirmed(WheelView date, WheelView hour, WheelView min, Spinner spinner, BottomSheetDialog bottomSheetDialog, View v) {
        // The new time counts from today: the date wheel index is a day offset, while the hour and
        // minute come from their wheels. Seconds and milliseconds keep the current clock values.
        // Example: indexes 1, 7 and 30 give tomorrow at 07:30.
        Calendar now = Calendar.getInstance();

        now.add(Calendar.DATE, date.getCurrentItem());
        now.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
        now.set(Calendar.MINUTE, min.getCurrentItem());

        mCalendar = now;
        // The spinner position becomes the depart/arrive mode used by the header and the query.
        mTimingType = spinner.getSelectedItemPosition();

        updateHeader();

        refreshTrains();

        AppUtils.dismissSafely(bottomSheetDialog);
    }

    /**
     * ViewPager adapter for train schedule tabs with 4 categories
     */
    public class TrainPagerAdapter extends FragmentPagerAdapter {
        public TrainPagerAdapter(FragmentManager mgr, int behavior) {
            super(mgr, behavior);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.train_all);
            } else if (position == 1) {
                return getString(R.string.train_exp);
            } else if (position == 2) {
                return getString(R.string.train_local);
            } else {
                return getString(R.string.train_wheel);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a fresh TrainListFragment built for its position; the fragment loads
            // its trains from the activity.
            return new TrainListFragment().newInstance(position);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Parcelable saveState() {
            // Returns no saved state, so this adapter restores nothing from a previous state.
            return null;
        }
    }
}
