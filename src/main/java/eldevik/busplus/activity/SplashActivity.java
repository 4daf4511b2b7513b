/*
 * Runs the launch screen. onCreate does one-time preference migrations and setup. It then either
 * hands an incoming notification straight to its target, or starts a chain of asynchronous steps:
 * a billing connection, two purchase queries whose product ids are cached as JSON lists, and then
 * checkDatabase on the UI thread. checkDatabase either starts a DbInitTask or moves on to a
 * collection refresh and MainActivity. DbInitTask reports back through onResult, which retries,
 * shows an error dialog or continues the same way. The public fields carry state between these
 * callbacks.
 */
package eldevik.busplus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import eldevik.busplus.Analytics2;
import eldevik.busplus.AppUtils;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.CollectionSyncHelper;
import eldevik.busplus.DbInitTask;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.R;
import eldevik.busplus.RequestCallback;
import eldevik.busplus.RouteCallback;
import eldevik.busplus.RouteRepository;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.XmlAssetLoader;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.service.FirebaseRegistrationService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.util.SharedUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as the DbInitTask listener, so every database initialisation it starts ends in onResult on
 * this instance.
 */
public class SplashActivity extends BaseActivity implements DbInitTask.DbInitListener {

    /**
     * Number of saved stop collections, read once in onCreate; onResult refreshes collections only
     * when this is above zero.
     */
    public int collectionCount = 0;
    /**
     * Counts extra DbInitTask runs started by onResult, capped at three.
     */
    public int initRetryCount = 0;
    /**
     * Set by the "subs" purchase query; together with iapLoaded it gates the single call to
     * checkDatabase after both queries finish.
     */
    public boolean subscriptionLoaded = false;
    public boolean iapLoaded = false;
    public FirebaseRemoteConfig remoteConfig;
    /**
     * Taken at the start of onCreate so startMainActivity can log how long startup took.
     */
    public long startTimeMillis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startTimeMillis = System.currentTimeMillis();
        Analytics2.logScreen(this, "Splash Screen");
        // On devices below API 21 none of the setup runs and only the not-store-version dialog is
        // shown.
        boolean isApiAvailable = AppUtils.isApiLevelAtLeast(21);

        if (isApiAvailable) {
            AppUtils.createNotificationChannels(this);
            Intent messagingServiceIntent = new Intent(this, FirebaseRegistrationService.class);
            ContextCompat.startForegroundService(this, messagingServiceIntent);
            // Clears the updating flag left over from an earlier run; onResult clears it again
            // when initialisation finishes.
            PrefUtil.putBoolean(this, "pref_is_updating_db", false);
            PrefUtil.putBoolean(this, "pref_train_performance_mode", false);

            clearOldMapsCache();
            migrateMetroPrefs();

            // A handled notification navigates elsewhere and finishes this screen, so the
            // collection count, billing and database checks are skipped.
            if (handleNotificationIntent()) {
                return;
            }
            countCollections();
            AppUtils.setupShortcuts(this);
            handleInviteLink();
            initQuestionnaireDate();
            initRemoteConfig();
            // Billing comes last because its callbacks drive checkDatabase and so the move to the
            // next screen.
            checkBillingPurchases();
        } else {
            AppUtils.showNotStoreVersionDialog(this);
        }
    }

    /**
     * Deletes the cached Google Maps zoom tables once.
     */
    public final void clearOldMapsCache() {
        // The flag defaults to true, so the delete runs on the first launch only; after it the
        // flag is stored as false.
        if (PrefUtil.getBoolean(this, "pref_google_maps_bug_20200424", true)) {
            File mapViewCacheFile = new File(getFilesDir(), "ZoomTables.data");
            // The result of delete is ignored, so a missing file is not an error.
            mapViewCacheFile.delete();
            PrefUtil.putBoolean(this, "pref_google_maps_bug_20200424", false);

        }
    }

    /**
     * One-time migrations of the metro preference flags.
     */
    public final void migrateMetroPrefs() {
        // Each block is guarded by its own flag and sets that flag, so each migration runs at most
        // once per install.
        if (!PrefUtil.getBoolean(this, "pref_metro_has_toggle_info", false)) {
            PrefUtil.putBoolean(this, "pref_metro_has_toggle_info", true);

            {
                // ORs bit value 4 into the stored mask, leaving other bits untouched; for example
                // a stored 0b00011 becomes 0b00111, while a missing value defaults to 0b11111 and
                // stays unchanged.
                int currentExpended = PrefUtil.getInt(this, "pref_metro_expend_state_taipei", 0b11111);
                currentExpended |= 0b00100;
                PrefUtil.putInt(this, "pref_metro_expend_state_taipei", currentExpended);
            }

            {
                int currentExpended = PrefUtil.getInt(this, "pref_metro_expend_state_kaohsiung", 0b11111);
                currentExpended |= 0b00100;
                PrefUtil.putInt(this, "pref_metro_expend_state_kaohsiung", currentExpended);
            }
        }

        if (!PrefUtil.getBoolean(this, "pref_metro_has_toggle_bike", false)) {
            PrefUtil.putBoolean(this, "pref_metro_has_toggle_bike", true);
            {
                int currentExpended = PrefUtil.getInt(this, "pref_metro_expend_state_taipei", 0b11111);
                // Same pattern with bit value 8: 0b00111 becomes 0b01111.
                currentExpended |= 0b01000;
                PrefUtil.putInt(this, "pref_metro_expend_state_taipei", currentExpended);
            }

            {
                int currentExpended = PrefUtil.getInt(this, "pref_metro_expend_state_kaohsiung", 0b11111);
                currentExpended |= 0b01000;
                PrefUtil.putInt(this, "pref_metro_expend_state_kaohsiung", currentExpended);
            }
        }

        if (!PrefUtil.getBoolean(this, "pref_metro_has_toggle_eta_taipei", false)) {
            PrefUtil.putBoolean(this, "pref_metro_has_toggle_eta_taipei", true);
            int currentExpended = PrefUtil.getInt(this, "pref_metro_expend_state_taipei", 0b11111);
            // Bit value 16 is added for Taipei only here; Kaohsiung gets the same bit in the last
            // block.
            currentExpended |= 0b10000;
            PrefUtil.putInt(this, "pref_metro_expend_state_taipei", currentExpended);
        }

        if (!PrefUtil.getBoolean(this, "pref_metro_has_fixed_fare_taipei", false)) {
            int index = PrefUtil.getInt(this, "pref_metro_type_taipei", 0);
            // Shifts stored indexes above 1 down by one, so 2 becomes 1 and 3 becomes 2, while 0
            // and 1 are kept.
            if (index > 1) {
                index -= 1;
                PrefUtil.putInt(this, "pref_metro_type_taipei", index);
            }

            PrefUtil.putBoolean(this, "pref_metro_has_fixed_fare_taipei", true);
        }

        if (!PrefUtil.getBoolean(this, "pref_metro_has_toggle_eta_kaohsiung", false)) {
            PrefUtil.putBoolean(this, "pref_metro_has_toggle_eta_kaohsiung", true);

            int currentExpended = PrefUtil.getInt(this, "pref_metro_expend_state_kaohsiung", 0b11111);
            currentExpended |= 0b10000;
            PrefUtil.putInt(this, "pref_metro_expend_state_kaohsiung", currentExpended);
        }
    }

    /**
     * Initializes the database when the bundled version is newer, missing or no offline routes exist.
     */
    public final void checkDatabase() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(XmlAssetLoader.openStream(), "UTF-8");
            int eventType = parser.getEventType();
            String version = null;
            // Stops at the first non-empty version attribute, so the rest of the asset is not
            // parsed.
            while (eventType != XmlPullParser.END_DOCUMENT && TextUtils.isEmpty(version)) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("version".equalsIgnoreCase(name)) {
                            version = parser.getAttributeValue("", "value");
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

            if (!TextUtils.isEmpty(version)) {
                // A non-numeric version throws NumberFormatException, which lands in the catch
                // block below.
                int newVersion = Integer.parseInt(version);
                // Reinitialises when the bundled version is higher than the one SharedUtil
                // reports, or when no route rows with ZIS_ONLINE = 0 exist. For example, asset
                // version 70 against a stored 68 starts DbInitTask, and onResult then continues.
                if (newVersion > SharedUtil.getLastVersion(null)
                        || LitePal.where("ZIS_ONLINE = 0").count(BusRouteModel.class) == 0) {
                    new DbInitTask(SplashActivity.this, SplashActivity.this).execute();
                    return;
                }
            } else {
                new DbInitTask(SplashActivity.this, SplashActivity.this).execute();
                return;
            }

            // Reached only when the database is current. The flag is cleared before the refresh so
            // it runs once.
            boolean shouldUpdateCollections = PrefUtil.getBoolean(SplashActivity.this,
                    "pref_should_update_collections", false);
            if (shouldUpdateCollections) {
                PrefUtil.putBoolean(SplashActivity.this, "pref_should_update_collections", false);
                updateCollections();
            } else {
                startMainActivity();
            }
        } catch (Exception ex) {
            if (LitePal.where("ZIS_ONLINE = 0").count(BusRouteModel.class) != 0) {
                boolean shouldUpdateCollections = PrefUtil.getBoolean(SplashActivity.this,
                        "pref_should_update_collections", false);
                if (shouldUpdateCollections) {
                    PrefUtil.putBoolean(SplashActivity.this, "pref_should_update_collections", false);
                    updateCollections();
                } else {
                    startMainActivity();
                }
            } else {
                new DbInitTask(SplashActivity.this, SplashActivity.this).execute();
            }
        }
    }

    public final void startMainActivity() {
        // Elapsed time is logged even when the activity is already finishing.
        long endTimeMillis = System.currentTimeMillis();
        long timeSpend = endTimeMillis - startTimeMillis;
        Analytics2.logEvent(this, "spend time", "app start", Long.toString(timeSpend));
        if (isFinishing()) {
            return;
        }
        Intent startMainIntent = new Intent(SplashActivity.this, MainActivity.class);
        // Both notification extras are forwarded only when both are present.
        if (getIntent() != null && getIntent().hasExtra("notification_title")
                && getIntent().hasExtra("notification_content")) {
            startMainIntent.putExtra("notification_title",
                    getIntent().getStringExtra("notification_title"));
            startMainIntent.putExtra("notification_content",
                    getIntent().getStringExtra("notification_content"));
        }
        startActivity(startMainIntent);
        // Finishing removes the splash screen from the back stack.
        finish();
    }

    public final void updateCollections() {
        // MainActivity starts from the completion callback, so the refresh finishes before
        // navigation.
        CollectionSyncHelper.refreshStopDataAsync(this, new RequestCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                startMainActivity();
            }
        });
    }

    @Override
    public void onResult(boolean result) {
        // Called when DbInitTask completes; result is its success flag.
        PrefUtil.putBoolean(this, "pref_is_updating_db", false);
        if (isFinishing()) {
            return;
        }

        // Success is judged by the offline route count as well as by result.
        int count = LitePal.where("ZIS_ONLINE = 0").count(BusRouteModel.class);
        // With no offline routes, up to three more runs are started. With initRetryCount at 0, 1
        // and 2 a new task starts; on the fourth empty result with result false the error dialog
        // appears.
        if (initRetryCount < 3 && count == 0) {
            initRetryCount += 1;
            new DbInitTask(SplashActivity.this, SplashActivity.this).execute();
            return;
        } else if (!result && count == 0) {
            Analytics2.logEvent(this, "database", "first time init fail", AppUtils.getDeviceName());
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, ThemeHelper.getThemeStyle(this).getAlertDialogStyle())
                    .setMessage(R.string.db_init_error)
                    .setPositiveButton(R.string.report, this::onReportClick)
                    .setNegativeButton(R.string.cancel, this::onCancelClick)
                    .setOnDismissListener(this::onInitDialogDismissed);
            alertDialogBuilder.show();
            return;
        }
        // Reached with offline routes present, or after the retries with result true even if the
        // count is still zero.
        if (result) {
            // Records 68 as the stored database version.
            PrefUtil.putInt(this, "pref_db_version", 68);
            Analytics2.logAction(this, "database", "update success");
        } else {
            Analytics2.logEvent(this, "database", "update fail", AppUtils.getDeviceName());
        }
        // A failed update with existing data still continues to MainActivity, without the
        // collection refresh.
        if (result && collectionCount > 0) {
            updateCollections();
        } else {
            startMainActivity();
        }
    }

    public final void handleInviteLink() {
        if (getIntent() == null) {
            return;
        }
        Uri linkData = getIntent().getData();
        if (linkData != null) {
            if (linkData.getScheme() != null && linkData.getScheme().startsWith("twbusplus")) {
                if (!TextUtils.isEmpty(linkData.getHost()) && linkData.getHost().equals("invite")) {
                    if (linkData.getPathSegments().size() > 0) {
                        Analytics2.logAction(this, "invite", linkData.getPathSegments().get(0));
                    }
                }
            }
        }
    }

    /**
     * Returns true when the intent's extras took over navigation; onCreate then skips the rest of
     * startup.
     */
    public final boolean handleNotificationIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle data = getIntent().getExtras();
            if (data.containsKey("type")) {
                String type = data.getString("type");
                if (TextUtils.isEmpty(type)) {
                    return false;
                }

                // Unknown type values fall through to return false and normal startup.
                switch (type) {
                    case "bus_notification": {
                        final String route = data.getString("routeId");
                        final String stop = data.getString("stopId");
                        final String region = data.getString("area");
                        final String direction = data.getString("direction");
                        // All four ids are needed; if any is missing, normal startup runs instead.
                        if (TextUtils.isEmpty(route) || TextUtils.isEmpty(stop) || TextUtils.isEmpty(region)
                                || TextUtils.isEmpty(direction)) {
                            return false;
                        }

                        // The activity finishes inside the callback, after the route lookup,
                        // whether or not a route was found.
                        RouteRepository.queryRoute(route, region, false, false, new RouteCallback() {
                            @Override
                            public void onRouteLoaded(BusRouteModel busRouteModel) {
                                if (busRouteModel != null) {
                                    TimelineActivity.launch(SplashActivity.this, busRouteModel, Integer.parseInt(direction),
                                            stop, 0, 0, 0, 0, false);
                                } else {
                                    Toast.makeText(SplashActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
                                }

                                SplashActivity.this.finish();
                            }
                        });

                        // Returns true before the query completes, so the splash screen stays
                        // until the callback finishes it.
                        return true;
                    }
                    case "web": {
                        String url = data.getString("link");
                        if (!TextUtils.isEmpty(url)) {
                            AppUtils.openUrl(this, url);
                            finish();

                            return true;
                        } else {
                            return false;
                        }
                    }
                    case "upgrade": {
                        AppUtils.openPlayStore(this);
                        finish();

                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Called once for "subs" and once for "inapp"; each callback stores its list and sets its
     * flag, and whichever finishes second triggers checkDatabase.
     */
    public final void fetchPurchases(BillingClient billingClient, final String skuType) {
        billingClient.queryPurchasesAsync(skuType, (responseCode, list) -> {
            List<String> skus = new ArrayList<>();
            for (Purchase purchase : list) {
                // State 1 is the Play Billing PURCHASED state; pending purchases are skipped.
                if (purchase.getPurchaseState() == 1) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        // Purchases not yet acknowledged are acknowledged here, with the outcome
                        // ignored.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {

                        });
                    }

                    // Product ids are deduplicated across purchases, so the stored JSON is a plain
                    // array such as ["a","b"].
                    for (String sku : purchase.getSkus()) {
                        if (!skus.contains(sku)) {
                            skus.add(sku);
                        }
                    }
                }
            }

            if (skuType.equals("subs")) {
                PrefUtil.putString(this, "pref_subscribe", new Gson().toJson(skus));
                subscriptionLoaded = true;
            } else if (skuType.equals("inapp")) {
                PrefUtil.putString(this, "pref_iap", new Gson().toJson(skus));
                iapLoaded = true;
            }

            // Both flags are reset before posting so the pair triggers checkDatabase only once.
            // runOnUiThread moves the database work off the billing callback thread.
            if (subscriptionLoaded && iapLoaded) {
                iapLoaded = false;
                subscriptionLoaded = false;

                runOnUiThread(() -> {
                    if (!isFinishing()) {
                        checkDatabase();
                    }
                });
            }
        });
    }

    public final void initQuestionnaireDate() {
        // Stores the current time only when no date exists yet, so the first launch date is kept.
        Calendar calendar = PrefUtil.getObject(this, "questionnaire_date", Calendar.class);
        if (calendar == null) {
            PrefUtil.putObject(this, "questionnaire_date", Calendar.getInstance());
        }
    }

    public final void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Asynchronous and independent of the startup chain; values are copied into preferences
        // only on a successful fetch. The 60 is the cache expiration in seconds.
        remoteConfig.fetch(60L).addOnCompleteListener(result -> {
            if (result.isSuccessful()) {
                remoteConfig.activate();
                PrefUtil.putBoolean(this, "pref_should_report_crash", remoteConfig.getBoolean("android_should_report_crash"));
                // The long values are narrowed to int before storing.
                PrefUtil.putInt(this, "pref_server_db_version", (int) remoteConfig.getLong("android_db_version_v10"));
                PrefUtil.putInt(this, "android_db_with_stop_version_v2", (int) remoteConfig.getLong("android_db_with_stop_version_v2"));
                PrefUtil.putString(this, "android_db_with_stop_location_v2", remoteConfig.getString("android_db_with_stop_location_v2"));

                String homeAdUnit = remoteConfig.getString("android_home_ad_abtest_group");
                String searchAdUnit = remoteConfig.getString("android_search_ad_abtest_group");
                String timelineAdUnit = remoteConfig.getString("android_timeline_abtest_group");
                String directionAdUnit = remoteConfig.getString("android_direction_abtest_group");

                PrefUtil.putString(this, "android_home_ad_abtest_group", homeAdUnit);
                PrefUtil.putString(this, "android_search_ad_abtest_group", searchAdUnit);
                PrefUtil.putString(this, "android_timeline_abtest_group", timelineAdUnit);
                PrefUtil.putString(this, "android_direction_abtest_group", directionAdUnit);

                String arrivalNoticeUnavailableMessage = remoteConfig.getString("arrival_notice_unavailable_message");
                PrefUtil.putString(this, "pref_arrival_notice_unavailable_message", arrivalNoticeUnavailableMessage);
            }
        });
    }

    public final void checkBillingPurchases() {
        // The subscription list is cleared before the query, so a failed or unfinished query
        // leaves no stale value.
        PrefUtil.putString(this, "pref_subscribe", null);
        if (!AppUtils.isInstalledFromStore(this)) {
            // Installs not from the store get only the dialog; no billing query or database check
            // starts from here.
            AppUtils.showNotStoreVersionDialog(this);
        } else {
            BillingClient billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener((responseCode, purchase) -> {
            }).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResponseCode) {
                    // Response code 0 is Play Billing OK. On any other code both purchase lists
                    // are cleared and startup goes straight to checkDatabase.
                    if (billingResponseCode.getResponseCode() == 0) {
                        fetchPurchases(billingClient, "subs");
                        fetchPurchases(billingClient, "inapp");
                    } else {
                        PrefUtil.putString(SplashActivity.this, "pref_subscribe", null);
                        PrefUtil.putString(SplashActivity.this, "pref_iap", null);
                        checkDatabase();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Reconnects with the same listener, so a later successful setup runs the
                    // purchase queries.
                    billingClient.startConnection(this);
                }
            });
        }
    }

    public final void countCollections() {
        try {
            // A failure leaves the count at 0, which makes onResult skip the collection refresh.
            collectionCount = LitePal.count(BusStopCollectionModel.class);
        } catch (Exception ignored) {

        }
    }

    /**
     * All three dialog handlers end startup by finishing the activity; the report button first
     * opens a messaging screen.
     */
    private void onCancelClick(DialogInterface dialog, int which) {
        finish();
    }

    private void onReportClick(DialogInterface dialog, int which) {
        AppUtils.openMessenger(this);
        finish();
    }

    private void onInitDialogDismissed(DialogInterface dialog) {
        finish();
    }
}
