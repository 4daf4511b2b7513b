/*
 * Runs an arrival-notice setup flow. A bottom-sheet dialog checks, in order, Bluetooth LE support,
 * Bluetooth state, location permission and location services, then scans for a nearby vehicle
 * whose device name encodes a car number. Once a car number is known, arrivals for that car are
 * fetched into a shared list, and a stop-picker dialog shows that list. Picking a stop and
 * confirming stores it locally and registers a notice with the server using a push-messaging
 * token. All state lives in static fields shared across calls, so dialog updates only act while
 * arrivalDialog is showing, and a saved notice is then polled every 15 seconds until it is cleared
 * or expires.
 */
package eldevik.busplus;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationServices;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.models.ArrivalNoticeModel;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.litepal.LitePal;

/**
 * The annotation only tells lint that the class targets API 18 for its Bluetooth calls; it adds no
 * runtime version check.
 */
@TargetApi(18)
public class ArrivalNoticeHelper {

    /**
     * Stop picked in the stop picker, or copied from the pending arrival when the dialog opens
     * with a known car; while it is null the confirm button stays disabled.
     */
    public static ArrivalNoticeModel selectedArrival;

    /**
     * Notice the server accepted; while it is non-null the auto refresh keeps polling it, and
     * fetchStopArrival drops requests for any other stop.
     */
    public static ArrivalNoticeResult savedArrival;

    /**
     * Receives hidden, updated and arrival events; every call on it here is guarded against null.
     */
    public static ArrivalListener arrivalListener;

    /**
     * Car number the current dialog works with; it is reset to null each time showArrivalDialog
     * opens, and the 3-second scan timeout reads it to tell whether a device was found.
     */
    public static String carNumber;

    /**
     * Handoff from handleCarDevice to showArrivalDialog: when set, the dialog skips scanning, goes
     * straight to stop picking, and then clears it.
     */
    public static String pendingCarNumber;

    /**
     * Refreshed from the default adapter on every updateDialogState call past the view checks;
     * showBluetoothRequest relies on it having been set there.
     */
    public static BluetoothAdapter bluetoothAdapter;

    public static BottomSheetDialog arrivalDialog;

    /**
     * Set while the stop picker is open and nulled on dismiss or cancel; the refresh loop and the
     * fetchArrivals callbacks check it before touching any view.
     */
    public static AlertDialog pickerDialog;

    /**
     * Search context kept with routeId and routeName below; handleCarDevice reads all three to
     * reopen the dialog, and the confirm button uses area and routeId to find the local row to
     * replace.
     */
    public static String area;

    public static String routeId;

    public static String routeName;

    /**
     * Arrival the caller was viewing; when present, handleCarDevice checks this stop's ETA on the
     * detected car before opening the dialog.
     */
    public static ArrivalNoticeModel pendingArrival;

    /**
     * Passed to the scanner; without it updateDialogState shows the empty state instead of
     * scanning.
     */
    public static BluetoothCallback scanCallback;

    /**
     * Backing list of the picker adapter, mixing String destination headers with
     * ArrivalNoticeModel rows; fetchArrivals replaces it on the main looper and showArrivalDialog
     * clears it.
     */
    public static final List<Object> arrivalItems = new ArrayList<>();

    /**
     * Carries only the picker's 15-second refresh loop, and removeCallbacksAndMessages(null) on it
     * cancels everything queued; work sent through postToMainLooper uses a separate handler and is
     * not cancelled by that.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Carries the saved-notice polling loop; it is cleared when a new loop starts and when
     * assignCurrentArrival receives null.
     */
    public static final Handler refreshHandler = new Handler(Looper.getMainLooper());

    public static void showStopPicker(final BaseActivity2 activity) {
        final ThemeHelper.ThemeStyle themeColors = ThemeHelper.getThemeStyle(activity);
        PickerLayoutBinding binding = PickerLayoutBinding.inflate(activity.getLayoutInflater());
        binding.cancelButton.setTextColor(themeColors.getGradientColor0());
        binding.cancelButton.setRippleColor(ColorStateList.valueOf(AppUtils
                .withAlpha(themeColors.getGradientColor0(), 50)));
        binding.refreshButton.setTextColor(themeColors.getGradientColor0());
        binding.refreshButton.setBackgroundTintList(ColorStateList.valueOf(AppUtils
                .withAlpha(themeColors.getGradientColor0(), 25)));
        binding.refreshButton.setRippleColor(ColorStateList.valueOf(AppUtils
                .withAlpha(themeColors.getGradientColor0(), 50)));

        // The dismiss and cancel listeners both stop the refresh loop and drop the reference, so a
        // later refresh tick or fetch callback finds no picker and does nothing.
        pickerDialog = new AlertDialog.Builder(activity, themeColors.getAlertDialogStyle())
                .setView(binding.getRoot())
                .setTitle(R.string.arrival_notice_pick_stop)
                .setOnDismissListener(dialog -> {
                    mainHandler.removeCallbacksAndMessages(null);
                    pickerDialog = null;
                }).setOnCancelListener(dialog -> {
                    mainHandler.removeCallbacksAndMessages(null);
                    pickerDialog = null;
                }).create();

        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new NpaLinearLayoutManager(activity));
        binding.recyclerView.addItemDecoration(new SpaceItemDecoration());
        binding.recyclerView.setAdapter(new ArrivalNoticeAdapter(activity));
        // Each edge effect takes the theme color read fresh on that call, not the themeColors
        // captured above.
        binding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(activity);
                edgeEffect.setColor(ThemeHelper.getThemeStyle(activity).getGradientColor0());
                return edgeEffect;
            }
        });
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The shadow shows whenever the list is scrolled. It is hidden only when item 0 is
                // both the first visible item and fully visible; for example, first visible 0 with
                // first completely visible 1 keeps the shadow.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItem == layoutManager.findFirstCompletelyVisibleItemPosition()
                        && firstVisibleItem == 0) {
                    binding.shadowView.setVisibility(View.GONE);
                } else {
                    binding.shadowView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Clears any loop left from an earlier picker before the new one is scheduled, because the
        // handler is shared.
        mainHandler.removeCallbacksAndMessages(null);
        // Fetches arrivals and reschedules itself every 15 seconds; the loop ends on its own once
        // carNumber is empty, the activity is finishing, or the picker is gone or hidden.
        final Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(carNumber) && !activity.isFinishing() && pickerDialog
                        != null && pickerDialog.isShowing()) {
                    fetchArrivals(activity, carNumber);
                    mainHandler.postDelayed(this, 15000L);
                }
            }
        };
        mainHandler.postDelayed(refreshRunnable, 15000L);

        // Switches to the loading state and then runs the refresh at once; the fetchArrivals
        // callbacks later hide the progress bar again.
        binding.refreshButton.setOnClickListener(v -> {
            binding.emptyHint.setVisibility(View.INVISIBLE);
            binding.refreshButton.setVisibility(View.INVISIBLE);
            binding.cancelButton.setVisibility(View.INVISIBLE);
            binding.progressBar.setVisibility(View.VISIBLE);
            mainHandler.post(refreshRunnable);
        });
        binding.cancelButton.setOnClickListener(v ->
                AppUtils.dismissSafely(pickerDialog));

        // The first state reflects whatever arrivalItems already holds, so arrivals loaded by
        // updateDialogState before the picker opens appear at once; an empty list shows the hint
        // with the refresh and cancel buttons.
        boolean isEmpty = arrivalItems.size() == 0;
        binding.emptyHint.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
        binding.refreshButton.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
        binding.cancelButton.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
        binding.progressBar.setVisibility(View.INVISIBLE);
        // Shown only after every view and listener is wired.
        AppUtils.showDialogFullscreen(activity, pickerDialog);
    }

    public static void requestLocationPermission(final BaseActivity2 activity) {
        // On grant the dialog checks run again from the top with scanning allowed, so the
        // location-services check or the scan follows; 500 is the request code passed through.
        PermissionHelper.requestPermission(activity, null,
                Manifest.permission.ACCESS_FINE_LOCATION, 500,
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        updateDialogState(activity, null, true);
                    }
                });
    }

    public static void startAutoRefresh(final BaseActivity2 activity) {
        // Removes any earlier polling loop so only one runs; the first poll happens right away and
        // later ones every 15 seconds.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                // The loop ends by itself once savedArrival is null, for example after an error,
                // an ETA under a minute, or assignCurrentArrival(null).
                if (savedArrival == null) {
                    return;
                }

                fetchStopArrival(activity, savedArrival.getCarNumber(), savedArrival.getStopId());
                refreshHandler.postDelayed(this, 15000L);
            }
        });
    }

    public static void fetchArrivals(final BaseActivity2 activity, String carNumber) {
        // Both callbacks do their view work through the main looper and skip it once the activity
        // is finishing.
        TrainApi.getArrivals(activity, carNumber, new ArrivalListCallback() {
            @Override
            public void onEmpty() {
                super.onEmpty();
                if (activity.isFinishing()) {
                    return;
                }
                // When nothing is found, the empty hint and both buttons are revealed and the
                // progress bar hidden; if any of these views is missing, nothing changes.
                postToMainLooper(() -> {
                    if (pickerDialog != null && pickerDialog.isShowing()) {
                        TextView emptyText = pickerDialog.findViewById(R.id.textView_empty);
                        Button retryCta = pickerDialog.findViewById(R.id.button_back);
                        Button cancelCta = pickerDialog.findViewById(R.id.button_empty);
                        View progressBar = pickerDialog.findViewById(R.id.progressBar);
                        if (emptyText == null || cancelCta == null || retryCta == null || progressBar == null) {
                            return;
                        }
                        emptyText.setVisibility(View.VISIBLE);
                        cancelCta.setVisibility(View.VISIBLE);
                        retryCta.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onLoaded(final List<Object> arrivals) {
                super.onLoaded(arrivals);
                if (activity.isFinishing()) {
                    return;
                }
                postToMainLooper(() -> {
                    // The shared list is replaced even when the picker is closed, so the next
                    // showStopPicker starts from it.
                    arrivalItems.clear();
                    arrivalItems.addAll(arrivals);
                    if (pickerDialog != null && pickerDialog.isShowing()) {
                        TextView emptyText = pickerDialog.findViewById(R.id.textView_empty);
                        Button backCta = pickerDialog.findViewById(R.id.button_back);
                        Button retryCta = pickerDialog.findViewById(R.id.button_empty);
                        View progressBar = pickerDialog.findViewById(R.id.progressBar);
                        RecyclerView recyclerView = pickerDialog.findViewById(R.id.recyclerView);
                        if (recyclerView != null) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                // A full refresh, because the whole list was swapped; the
                                // decorations are reset afterwards so spacing is worked out again
                                // for the new header positions.
                                adapter.notifyDataSetChanged();
                            }
                            resetDecorations(recyclerView);
                        }

                        // The loading and empty views are hidden only when all four are found; the
                        // list itself was already updated above.
                        if (emptyText == null || retryCta == null || backCta == null || progressBar == null) {
                            return;
                        }
                        emptyText.setVisibility(View.INVISIBLE);
                        retryCta.setVisibility(View.INVISIBLE);
                        backCta.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    public static void showBluetoothRequest(final TextView contentText, final TextView titleText,
            final TextView stopText, Button finishCta, final Button cancelCta,
            final ProgressBar progressBar, final TextView emptyText,
            final Button retryCta, final BaseActivity2 activity, View dialogView) {
        // Shows only the progress bar while the adapter turns on.
        setViewsVisibility(contentText, titleText, stopText, finishCta, cancelCta, progressBar,
                emptyText, retryCta, true, false);
        // The receiver is registered before enable() is called, so the STATE_ON broadcast cannot
        // be missed; other states are ignored and leave it registered.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                // On STATE_ON the checks run again with scanning allowed, if the activity is still
                // alive, and the receiver unregisters itself in either case.
                if (state == BluetoothAdapter.STATE_ON) {
                    if (!activity.isFinishing()) {
                        updateDialogState(activity, null, true);
                    }
                    activity.unregisterReceiver(this);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Only requests the switch; the outcome arrives through the broadcast above.
        bluetoothAdapter.enable();
    }

    public static void showPermissionStep(final TextView contentText, final TextView titleText,
            final TextView stopText, Button finishCta, final Button cancelCta,
            final ProgressBar progressBar, final TextView emptyText,
            final Button retryCta, final BaseActivity2 activity, View dialogView) {
        // Progress stays visible while the system prompt is up; the result comes back through
        // requestLocationPermission.
        setViewsVisibility(contentText, titleText, stopText, finishCta, cancelCta, progressBar,
                emptyText, retryCta, true, false);
        requestLocationPermission(activity);
    }

    public static void showGpsRequest(final TextView contentText, final TextView titleText,
            final TextView stopText, Button finishCta, final Button cancelCta,
            final ProgressBar progressBar, final TextView emptyText,
            final Button retryCta, final BaseActivity2 activity, View dialogView) {
        setViewsVisibility(contentText, titleText, stopText, finishCta, cancelCta, progressBar,
                emptyText, retryCta, true, false);
        // On success the checks run again with scanning allowed; 502 is the request code for the
        // location-settings prompt.
        LocationHelper.requestEnableLocation(activity, LocationServices.getSettingsClient(activity), 502, new RequestCallback() {
            @Override
            public void onSuccess() {
                updateDialogState(activity, null, true);
            }
        });
    }

    public static void fetchStopArrival(final BaseActivity2 activity, final String carNumber, final String stopId) {
        // A saved notice for another stop wins: requests for other stops are dropped, and when a
        // notice is saved its request id is sent with the call.
        if (savedArrival != null && !stopId.equals(savedArrival.getStopId())) {
            return;
        }

        TrainApi.getStopArrival(activity, savedArrival != null ? savedArrival.getRequestId() : null, carNumber, stopId, new ArrivalListener() {
            @Override
            public void onError() {
                super.onError();
                if (activity.isFinishing()) {
                    return;
                }

                // Checked again in each callback, because savedArrival may have moved to another
                // stop while the request was in flight.
                if (savedArrival != null && !stopId.equals(savedArrival.getStopId())) {
                    return;
                }

                // On error the saved notice is dropped, which also ends the startAutoRefresh loop
                // on its next tick.
                savedArrival = null;
                postToMainLooper(() -> {
                    if (arrivalListener != null) {
                        arrivalListener.onNoticeHidden();
                    }
                });
            }

            @Override
            public void onUpdated(final ArrivalNoticeModel arrival) {
                super.onUpdated(arrival);
                if (activity.isFinishing()) {
                    return;
                }

                if (savedArrival != null && !stopId.equals(savedArrival.getStopId())) {
                    return;
                }

                postToMainLooper(() -> {
                    // Hides the notice once the ETA rounds below one minute: 29 seconds gives
                    // 0.48, which rounds to 0 and hides it, while 30 gives 0.5, which rounds to 1
                    // and keeps it. An estimate of Integer.MAX_VALUE is excluded from this check.
                    if (arrival.getEstimateTime() != Integer.MAX_VALUE && Math.round(arrival.getEstimateTime() / 60f) < 1) {
                        savedArrival = null;
                        if (arrivalListener != null) {
                            arrivalListener.onNoticeHidden();
                        }
                        return;
                    }

                    // Updates are forwarded only while a notice is saved.
                    if (savedArrival != null && arrivalListener != null) {
                        arrivalListener.onNoticeUpdated(arrival);
                    }
                });
            }
        });
    }

    // Device names look like "CARNUM" + a digit giving how many trailing characters form the car number.
    public static String parseCarNumber(BluetoothDevice device) {
        String deviceName = device.getName();
        if (!TextUtils.isEmpty(deviceName) && deviceName.startsWith("CARNUM")) {
            try {
                // Example: for "CARNUM3XY123" the seventh character is 3, so the last three
                // characters "123" are returned. A non-digit, or a count longer than the name,
                // throws and yields null; a count of 0 returns an empty string.
                int indexSize = Integer.parseInt(deviceName.substring(6, 7));
                return deviceName.substring(deviceName.length() - indexSize);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    public static boolean handleDeviceFound(BaseActivity2 activity, BluetoothDevice device) {
        String carNumber = parseCarNumber(device);
        // An empty or null car number means a non-vehicle or malformed name, and false lets the
        // caller keep looking.
        if (!TextUtils.isEmpty(carNumber)) {
            // Moves the open dialog to stop picking and stores the shared carNumber, which the
            // 3-second scan timeout checks.
            updateDialogState(activity, carNumber, false);
            // The scan is stopped once a car is found.
            restartScan();
            return true;
        }

        return false;
    }

    /**
     * Parses the name like parseCarNumber, but opens a new dialog instead of updating an open one.
     * It returns true once the name parses, whether or not a dialog ends up shown, and false for
     * non-vehicle or malformed names. A count of 0 gives an empty car number, so showArrivalDialog
     * falls back to scanning.
     */
    public static boolean handleCarDevice(final BaseActivity2 activity, BluetoothDevice device) {
        String deviceName = device.getName();
        if (!TextUtils.isEmpty(deviceName) && deviceName.startsWith("CARNUM")) {
            try {
                int indexSize = Integer.parseInt(deviceName.substring(6, 7));
                final String carNumber = deviceName.substring(deviceName.length() - indexSize);
                if (pendingArrival != null) {
                    // With a pending arrival, the dialog opens only if that stop is at least 180
                    // seconds away on this car and the estimate is not Integer.MAX_VALUE. For
                    // example, 240 seconds opens it and 120 does not; no other callback here opens
                    // it.
                    TrainApi.getStopArrival(activity, null, carNumber, pendingArrival.getStopId(), new ArrivalListener() {
                                @Override
                                public void onUpdated(ArrivalNoticeModel arrival) {
                                    super.onUpdated(arrival);
                                    if (!activity.isFinishing() && arrival.getEstimateTime() >= 180 && arrival.getEstimateTime() != Integer.MAX_VALUE) {
                                        postToMainLooper(() -> {
                                            // Set right before showArrivalDialog, which consumes
                                            // and clears it.
                                            pendingCarNumber = carNumber;
                                            showArrivalDialog(activity,
                                                    area, routeId,
                                                    routeName, pendingArrival,
                                                    arrivalListener, scanCallback);
                                        });
                                    }
                                }
                            });
                } else {
                    // Without a pending arrival the dialog opens at once, on the calling thread.
                    pendingCarNumber = carNumber;
                    showArrivalDialog(activity, area, routeId, routeName, null,
                            arrivalListener, scanCallback);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    public static void assignCurrentArrival(ArrivalNoticeResult data) {
        // Null also cancels the polling; a non-null value does not start polling by itself,
        // startAutoRefresh does that.
        savedArrival = data;
        if (data == null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    public static void setArrivalListener(ArrivalListener listener) {
        arrivalListener = listener;
    }

    public static void setScanCallback(BluetoothCallback callback) {
        scanCallback = callback;
    }

    public static void setSearchInfo(String area, String routeId, String routeName,
            ArrivalNoticeModel arrival) {
        // Stores the same fields that showArrivalDialog later overwrites; the listener and the
        // scan callback are left untouched.
        ArrivalNoticeHelper.area = area;
        ArrivalNoticeHelper.routeId = routeId;
        ArrivalNoticeHelper.routeName = routeName;
        pendingArrival = arrival;
    }

    public static void restartScan() {
        // Only stops the scanner, and does it on the main looper; a new scan starts when
        // updateDialogState reaches its scan step.
        postToMainLooper(() -> BluetoothScanner.getInstance().stop());
    }

    public static void postToMainLooper(Runnable runnable) {
        // A new main-looper handler on each call, so these posts do not depend on mainHandler or
        // refreshHandler and survive their removeCallbacksAndMessages calls.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    public static void resetDecorations(RecyclerView recyclerView) {
        // Clears the cached state in every SpaceItemDecoration after the list changes;
        // invalidateItemDecorations then forces offsets to be recomputed on the next layout.
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(i);
            if (decoration instanceof SpaceItemDecoration) {
                ((SpaceItemDecoration) decoration).reset();
            }
        }
        recyclerView.invalidateItemDecorations();
    }

    public static void saveArrivalNotice(final BaseActivity2 activity) {
        // The push token is required by the server call; without it only an error toast appears
        // and nothing is sent. Listeners added to a Task this way run on the main thread, so the
        // toast is shown directly.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful() || task.getResult() == null) {
                Toast.makeText(activity, R.string.something_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // The English stop name is used only outside Chinese locales and only when it is
            // non-empty; otherwise the default stop name is used.
            String stopName = !LocaleUtils.isChinese()
                    && !TextUtils.isEmpty(selectedArrival.getStopNameEn()) ?
                    selectedArrival.getStopNameEn() : selectedArrival.getStopName();
            // Reads selectedArrival and carNumber as they are at token time; the confirm button
            // checks both before this method runs.
            TrainApi.addArrivalNotice(activity, task.getResult(),
                    selectedArrival.getRouteId(), selectedArrival.getArea(),
                    carNumber, selectedArrival.getStopId(), stopName,
                    selectedArrival.getSequence(), selectedArrival.getDirection(),
                    new ArrivalAddCallback() {
                        @Override
                        public void onFailure() {
                            super.onFailure();
                            postToMainLooper(() -> Toast.makeText(activity, R.string.something_error, Toast.LENGTH_SHORT).show());
                        }

                        @Override
                        public void onRejected() {
                            super.onRejected();
                            postToMainLooper(() -> Toast.makeText(activity,
                                    activity.getString(R.string.arrival_notice_ninja, "\uD83D\uDE31"),
                                    Toast.LENGTH_LONG).show());
                        }

                        @Override
                        public void onSuccess(ArrivalNoticeResult data) {
                            super.onSuccess(data);
                            // The success count rises before the finishing check, so it counts
                            // even when the activity is closing; showQuestionnaire reads it.
                            int successCount = PrefUtil.getInt(activity,
                                    "pref_arrival_notice_success_count", 0);
                            PrefUtil.putInt(activity, "pref_arrival_notice_success_count",
                                    successCount + 1);
                            if (activity.isFinishing()) {
                                return;
                            }
                            postToMainLooper(() -> {
                                Toast.makeText(activity, R.string.arrival_notice_add_success,
                                        Toast.LENGTH_SHORT).show();
                                // A copy of the server result becomes the saved notice, then the
                                // listener is told and polling starts at once.
                                savedArrival = new ArrivalNoticeResult();
                                savedArrival.copyFrom(data);
                                if (arrivalListener != null) {
                                    arrivalListener.onArrival(data);
                                }
                                startAutoRefresh(activity);
                            });
                        }
                    });
        });
    }

    public static void showQuestionnaire(final BaseActivity2 activity) {
        // Shown at most once: it needs at least two successful saves and the flag still true. The
        // flag is cleared before the dialog shows, so closing it without a choice still uses up
        // the one showing.
        if (PrefUtil.getInt(activity, "pref_arrival_notice_success_count", 0) < 2
                || !PrefUtil.getBoolean(activity, "pref_arrival_notice_should_questionnaire", true)) {
            return;
        }

        PrefUtil.putBoolean(activity, "pref_arrival_notice_should_questionnaire", false);
        final ThemeHelper.ThemeStyle theme = ThemeHelper.getThemeStyle(activity);
        new AlertDialog.Builder(activity, theme.getAlertDialogStyle()).setTitle(
                R.string.arrival_notice_questionnaire_title).setMessage(
                R.string.arrival_notice_questionnaire_content).setPositiveButton(
                R.string.arrival_notice_questionnaire_cta, (dialog, which) -> AppUtils.openUrl(activity,
                        "https://questionnaire.example/to/arrival-notice"))
                .setNegativeButton(R.string.do_not, null).show();
    }

    /**
     * Runs the setup checks in a fixed order and stops at the first one that fails, each failure
     * getting its own message and retry action: LE support, Bluetooth on, location permission,
     * location services. After that, a known car number leads to stop picking, and otherwise to a
     * scan or the empty state.
     */
    public static void updateDialogState(final BaseActivity2 activity, final String carNumber,
            boolean scanDeviceStep) {
        final Dialog dialog = arrivalDialog;
        // Every step below reads views from arrivalDialog, so nothing happens unless it is
        // showing.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        final TextView contentText = dialog.findViewById(R.id.textView_content);
        final TextView titleText = dialog.findViewById(R.id.textView);
        final TextView stopText = dialog.findViewById(R.id.textView_stop);
        Button finishCta = dialog.findViewById(R.id.button_finish);
        final Button cancelCta = dialog.findViewById(R.id.button_cancel);
        final ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        final TextView emptyText = dialog.findViewById(R.id.textView_empty);
        final Button retryCta = dialog.findViewById(R.id.button_empty);

        // If any view is missing, the dialog is left as it is.
        if (contentText == null || titleText == null || stopText == null || finishCta == null
                || cancelCta == null || progressBar == null || emptyText == null || retryCta == null) {
            return;
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!AppUtils.hasBluetoothLe(activity) || bluetoothAdapter == null) {
            contentText.setText(R.string.arrival_notice_device_not_support_title);
            emptyText.setText(R.string.arrival_notice_device_not_support_content);
            retryCta.setText(R.string.arrival_notice_device_not_support_cta);
            // With no LE support or no adapter, the only action is closing the dialog.
            retryCta.setOnClickListener(v -> AppUtils.dismissSafely(arrivalDialog));
            setViewsVisibility(contentText, titleText, stopText, finishCta, cancelCta, progressBar, emptyText, retryCta, false, true);
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            contentText.setText(R.string.arrival_notice_ble_not_open_title);
            emptyText.setText(R.string.arrival_notice_ble_not_open_content);
            retryCta.setText(R.string.arrival_notice_ble_not_open_cta);
            // The retry listener receives the same views, so it can drive the next step in this
            // dialog.
            retryCta.setOnClickListener(new BluetoothOffListener(contentText, titleText,
                    stopText, finishCta, cancelCta, progressBar, emptyText, retryCta, activity));
            setViewsVisibility(contentText, titleText, stopText, finishCta, cancelCta, progressBar, emptyText, retryCta, false, true);
            return;
        }

        // The permission and location-services checks apply only on API 23 and up; below that the
        // flow goes straight to the car-number step.
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.M)
                && !PermissionHelper.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            contentText.setText(R.string.arrival_notice_no_permission_title);
            emptyText.setText(R.string.arrival_notice_no_permission_content);
            retryCta.setText(R.string.arrival_notice_no_permission_cta);
            retryCta.setOnClickListener(new PermissionDeniedListener(contentText, titleText,
                    stopText, finishCta, cancelCta, progressBar, emptyText, retryCta, activity));
            setViewsVisibility(contentText, titleText, stopText, finishCta, cancelCta, progressBar, emptyText, retryCta, false, true);
            return;
        }

        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.M)
                && !LocationHelper.isGpsEnabled(activity)) {
            contentText.setText(R.string.arrival_notice_gps_not_open_title);
            emptyText.setText(R.string.arrival_notice_gps_not_open_content);
            retryCta.setText(R.string.arrival_notice_gps_not_open_cta);
            retryCta.setOnClickListener(new GpsOffListener(contentText, titleText, stopText,
                    finishCta, cancelCta, progressBar, emptyText, retryCta, activity));
            setViewsVisibility(contentText, titleText, stopText, finishCta, cancelCta, progressBar, emptyText, retryCta, false, true);
            return;
        }

        // A non-empty car number is stored in the shared field, so later picker refreshes and the
        // scan timeout see it, and arrivals are fetched straight away.
        if (!TextUtils.isEmpty(carNumber)) {
            ArrivalNoticeHelper.carNumber = carNumber;
            String summerStyleScript = activity.getString(R.string.arrival_notice_support_title,
                    routeName, carNumber);
            contentText.setText(HtmlUtils.fromHtml(summerStyleScript));
            setViewsVisibility(contentText, titleText, stopText, finishCta, cancelCta, progressBar, emptyText, retryCta, false, false);

            fetchArrivals(activity, carNumber);
            // With a chosen stop, the row shows its localized name, is marked activated and
            // enables confirm; without one it prompts to pick and confirm stays disabled.
            if (selectedArrival != null) {
                String summerStyleName = LocaleUtils.isChinese()
                        || TextUtils.isEmpty(selectedArrival.getStopNameEn())
                        ? selectedArrival.getStopName() : selectedArrival.getStopNameEn();
                stopText.setText(summerStyleName);
                stopText.setActivated(true);
                finishCta.setEnabled(true);
            } else {
                stopText.setText(R.string.arrival_notice_pick_stop_cta);
                stopText.setActivated(false);
                finishCta.setEnabled(false);
            }
            // Tapping the stop row always opens the picker, which also lets the user change an
            // earlier choice.
            stopText.setOnClickListener(v -> showStopPicker(activity));
            return;
        }

        // When scanning is not allowed or there is no scan callback, the empty state is shown, and
        // its retry runs the checks again with scanning allowed. The 3-second timeout below lands
        // here.
        if (!scanDeviceStep || scanCallback == null) {
            contentText.setText(R.string.arrival_notice_empty_title);
            emptyText.setText(R.string.arrival_notice_empty_content);
            retryCta.setText(R.string.arrival_notice_empty_cta);
            retryCta.setOnClickListener(v -> updateDialogState(activity, null, true));
            setViewsVisibility(contentText, titleText, stopText, finishCta, cancelCta, progressBar, emptyText, retryCta, false, true);
            return;
        }

        // Progress is shown while scanning; the scanner is stopped before starting so an earlier
        // scan does not keep running next to the new one.
        setViewsVisibility(contentText, titleText, stopText, finishCta, cancelCta, progressBar, emptyText, retryCta, true, false);
        BluetoothScanner bluetooth = BluetoothScanner.getInstance();
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(2)
                .setCallbackType(1)
                .setReportDelay(500L)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        bluetooth.stop();
        bluetooth.start(null, settings, scanCallback);
        // After 3 seconds, if no car number was recorded, the state runs again without scanning
        // and ends in the empty state; a found device sets carNumber first, so the timeout then
        // does nothing.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (TextUtils.isEmpty(ArrivalNoticeHelper.carNumber) && !activity.isFinishing()) {
                updateDialogState(activity, null, false);
            }
        }, 3000L);
    }

    public static void showArrivalDialog(final BaseActivity2 activity, String area,
            String routeId, String routeName, ArrivalNoticeModel arrivalModel,
            ArrivalListener listener, BluetoothCallback scanCallback) {
        // Every argument is kept in static fields so handleCarDevice, retries and the picker can
        // reach them later.
        ArrivalNoticeHelper.area = area;
        ArrivalNoticeHelper.routeId = routeId;
        ArrivalNoticeHelper.routeName = routeName;
        ArrivalNoticeHelper.pendingArrival = arrivalModel;
        ArrivalNoticeHelper.arrivalListener = listener;
        ArrivalNoticeHelper.scanCallback = scanCallback;

        final ThemeHelper.ThemeStyle themeColors = ThemeHelper.getThemeStyle(activity);
        ArrivalLayoutBinding binding = ArrivalLayoutBinding.inflate(activity.getLayoutInflater());
        binding.addButton.setBackgroundTintList(ColorStateList.valueOf(themeColors.getGradientColor0()));
        binding.cancelButton.setTextColor(themeColors.getGradientColor0());
        binding.cancelButton.setRippleColor(ColorStateList.valueOf(AppUtils
                .withAlpha(themeColors.getGradientColor0(), 82)));
        binding.secondaryButton.setTextColor(themeColors.getGradientColor0());
        binding.secondaryButton.setBackgroundTintList(ColorStateList.valueOf(AppUtils
                .withAlpha(themeColors.getGradientColor0(), 25)));
        binding.secondaryButton.setRippleColor(ColorStateList.valueOf(AppUtils
                .withAlpha(themeColors.getGradientColor0(), 50)));
        DrawableCompat.setTint(binding.progressBar.getIndeterminateDrawable(),
                themeColors.getGradientColor0());

        binding.helpLink.setOnClickListener(v -> AppUtils.openUrl(activity,
                "https://help.example/arrival-notice/"));
        binding.cancelButton.setOnClickListener(v ->
                AppUtils.dismissSafely(arrivalDialog));
        binding.addButton.setOnClickListener(v -> {
            Analytics.logEvent("ArrivalNotice", "Clicked",
                    "Button", "AddDone", null);
            // The dialog is dismissed first, and its dismiss listener stops the scan; validation
            // comes after, so a failure only shows a toast.
            AppUtils.dismissSafely(arrivalDialog);

            if (selectedArrival == null || TextUtils.isEmpty(carNumber)) {
                Toast.makeText(activity, R.string.something_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // The first stored row for the same area and route is deleted before the selected stop
            // is saved, so the new choice takes its place.
            ArrivalNoticeModel model = LitePal.where("area = ? and routeId = ?",
                    area, routeId)
                    .findFirst(ArrivalNoticeModel.class);
            if (model != null) {
                model.delete();
            }

            selectedArrival.save();
            saveArrivalNotice(activity);
        });

        arrivalDialog = new BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme);
        arrivalDialog.setContentView(binding.getRoot());
        // Every dismissal, by button or gesture, stops the scan.
        arrivalDialog.setOnDismissListener(dialog -> restartScan());

        // Must be shown before updateDialogState, which returns early while the dialog is not
        // showing.
        AppUtils.showDialogFullscreen(activity, arrivalDialog);
        // Clears the car number and the list so nothing from an earlier vehicle carries into this
        // session.
        carNumber = null;
        arrivalItems.clear();
        // A car number handed over by handleCarDevice skips scanning: the pending arrival, if any,
        // is cloned into a new selectedArrival, the state goes to stop picking, and the handoff is
        // cleared. Without a handoff, the selection is cleared and the checks start with scanning
        // allowed.
        if (!TextUtils.isEmpty(pendingCarNumber)) {
            if (arrivalModel != null) {
                selectedArrival = new ArrivalNoticeModel();
                selectedArrival.clone(arrivalModel);
            } else {
                selectedArrival = null;
            }
            updateDialogState(activity, pendingCarNumber, false);
            pendingCarNumber = null;
        } else {
            selectedArrival = null;
            updateDialogState(activity, null, true);
        }
    }

    public static ArrivalNoticeResult getSavedArrival() {
        return savedArrival;
    }

    // Shows either the progress bar, the empty/error state or the stop picking content.
    public static void setViewsVisibility(View contentText, View titleText, View stopText,
            View finishCta, View cancelCta, View progressBar, View emptyText, View retryCta,
            boolean showProgress, boolean emptyStep) {
        // Does nothing unless the arrival dialog is showing, even though the views are passed in.
        final Dialog dialog = arrivalDialog;
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // Progress takes precedence: when showProgress is true only the progress bar is visible,
        // whatever emptyStep says. With emptyStep, content, hint and retry show; otherwise
        // content, title, stop row, confirm and cancel show.
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
        emptyText.setVisibility(!showProgress && emptyStep ? View.VISIBLE : View.INVISIBLE);
        retryCta.setVisibility(!showProgress && emptyStep ? View.VISIBLE : View.INVISIBLE);
        contentText.setVisibility(!showProgress ? View.VISIBLE : View.INVISIBLE);
        titleText.setVisibility(!showProgress && !emptyStep ? View.VISIBLE : View.INVISIBLE);
        stopText.setVisibility(!showProgress && !emptyStep ? View.VISIBLE : View.INVISIBLE);
        finishCta.setVisibility(!showProgress && !emptyStep ? View.VISIBLE : View.INVISIBLE);
        cancelCta.setVisibility(showProgress || emptyStep ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Renders arrivalItems directly, so whoever changes the list must notify the adapter; isHeader
     * tells SpaceItemDecoration which positions are titles.
     */
    public static class ArrivalNoticeAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SpaceItemDecoration.DecorationListener {

        public final int headerViewType = 0;

        public final int itemViewType = 1;

        public final BaseActivity2 activity;

        public final ThemeHelper.ThemeStyle themeColors;

        public ArrivalNoticeAdapter(BaseActivity2 activity) {
            this.activity = activity;
            themeColors = ThemeHelper.getThemeStyle(activity);
        }

        @Override
        public boolean isHeader(int position) {
            return getItemViewType(position) == headerViewType;
        }

        @Override
        public int getItemCount() {
            return arrivalItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any String entry is a header; every other entry is treated as an ArrivalNoticeModel
            // and cast to it when bound.
            if (arrivalItems.get(position) instanceof String) {
                return headerViewType;
            }
            return itemViewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == itemViewType) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                ArrivalNoticeModel model = (ArrivalNoticeModel) arrivalItems.get(position);
                // Stops under 180 seconds away are greyed out and their rows disabled, so they
                // cannot be picked; ETAs show as rounded minutes, for example 200 seconds becomes
                // 3.
                itemHolder.binding.stopName.setTextColor(ContextCompat.getColor(activity,
                        model.getEstimateTime() < 180
                                ? R.color.black_text_disabled : R.color.black_text));
                itemHolder.binding.highlightBackground.setBackground(AppUtils.createRoundedRectDrawable(
                        AppUtils.dpToPx(50.0F, activity), themeColors.getGradientColor0()));
                itemHolder.binding.etaText.setText(activity.getString(R.string.arrival_notice_eta,
                        Math.round(model.getEstimateTime() / 60f)));
                String summerStyleName = LocaleUtils.isChinese()
                        || TextUtils.isEmpty(model.getStopNameEn())
                        ? model.getStopName() : model.getStopNameEn();
                itemHolder.binding.stopName.setText(summerStyleName);
                // Only the row at position 1 gets the highlight background, and its time icon
                // shows even when its ETA text is hidden.
                itemHolder.binding.highlightBackground.setVisibility(
                        position == 1 ? View.VISIBLE : View.GONE);
                itemHolder.binding.etaText.setVisibility(
                        model.getEstimateTime() >= 180 ? View.VISIBLE : View.GONE);
                itemHolder.binding.timeIcon.setVisibility(
                        model.getEstimateTime() >= 180 || position == 1 ? View.VISIBLE : View.GONE);
                holder.itemView.setEnabled(model.getEstimateTime() >= 180);
                // The divider is hidden under the last row and under any row followed by a header,
                // so no line sits directly above the next destination title.
                itemHolder.binding.divider.setVisibility(
                        position == getItemCount() - 1 || (position < arrivalItems.size() - 1
                                && arrivalItems.get(position + 1) instanceof String
                        ) ? View.INVISIBLE : View.VISIBLE);
            } else {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.binding.titleText.setText(activity.getString(R.string.destination,
                        (String) arrivalItems.get(position)));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == itemViewType) {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_arrival_notice, parent, false));
            }
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_arrival_notice_header, parent, false));
        }

        /**
         * An inner class, so clicks can reach the adapter's activity.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

            public final ItemBinding binding;

            public ItemViewHolder(View itemView) {
                super(itemView);
                binding = ItemBinding.bind(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Clicks while an adapter update is pending have no position and are ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                // The selection is applied to the arrival dialog with the current car number
                // before the picker closes.
                selectedArrival = (ArrivalNoticeModel) arrivalItems.get(getAdapterPosition());
                updateDialogState(activity, carNumber, false);
                AppUtils.dismissSafely(pickerDialog);
            }
        }

        public static class HeaderViewHolder extends RecyclerView.ViewHolder {

            public final HeaderItemBinding binding;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                binding = HeaderItemBinding.bind(itemView);
            }
        }
    }
}
