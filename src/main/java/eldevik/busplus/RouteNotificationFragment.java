/*
 * Shows one list of the user's bus arrival notifications, fetched from a server with this device's
 * Firebase Messaging token, and lets the user open, edit or remove them. refreshNotifications gets
 * the token, loadNotificationsWithToken asks TrainApi for the list named by listType and stores
 * the result in notifications, and loadRouteModels then fills each item's destination from the
 * local LitePal route table, updating each row as its query returns. Edits go through a bottom
 * sheet or AdvancedNotificationActivity and end in updateNotification; removals go through
 * deleteNotification or deleteAllWithToken, and bulk ones report back to the hosting
 * NotificationSettingsActivity. Both adapters read the shared notifications field directly, so
 * assigning a new list and notifying the adapter is how the screen changes. The cached theme is
 * checked again on every resume and, if it changed, the views are recolored and the list adapter
 * rebuilt.
 */
package eldevik.busplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import eldevik.busplus.activity.AdvancedNotificationActivity;
import eldevik.busplus.activity.NotificationIntroActivity;
import eldevik.busplus.activity.NotificationSettingsActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.models.BusRouteModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

/**
 * Must be attached to a NotificationSettingsActivity, because onAttach casts the host to it, and
 * expects a "type" argument naming a ListType.
 */
public class RouteNotificationFragment extends BaseFragment {

    // needed variables
    public NotificationSettingsActivity settingsActivity;
    /**
     * Theme in effect when the views were last colored; onResume compares it with the current one
     * to decide whether to recolor.
     */
    public ThemeHelper.ThemeStyle theme;
    /**
     * Which server list is shown; it also decides, when each row's holder is created, whether
     * long-press editing is offered (not for ENDED).
     */
    public ListType listType;

    // cross method's view
    public BottomSheetDialog settingsSheet;
    /**
     * Only the most recently shown interval sheet is kept, and its Done and Advanced buttons
     * dismiss that one.
     */
    public BottomSheetDialog intervalSheet;

    // cross method's data
    public List<NotificationItem> notifications = new ArrayList<>();
    /**
     * Created in setupRecyclerView and replaced in onResume after a theme change; updateRouteName
     * checks it for null before notifying.
     */
    public NotificationAdapter adapter;
    /**
     * Items ticked in the remove dialog; recreated empty each time showRemoveDialog runs, then
     * read by removeSelectedNotifications and by the per-delete callbacks.
     */
    public List<NotificationItem> selectedItems;
    /**
     * Number of bulk delete callbacks, success or failure, received since
     * removeSelectedNotifications started; when it reaches selectedItems.size() the host pages are
     * refreshed once.
     */
    public int removedCount;

    // setup checker
    public boolean viewReused;

    /**
     * Kept across view destruction so onCreateView can hand back the same view tree instead of
     * inflating again.
     */
    public NotificationsBinding binding;

    private void onTeachingClicked(View v) {
        Analytics2.logEvent(context, "button", "click", "notification teaching");

        startActivity(new Intent(context, NotificationIntroActivity.class));
    }

    /**
     * Snackbar retry action; reruns the full token-then-fetch path.
     */
    private void onRetryClicked(View v) {
        Analytics2.logAction(context, "notification settings", "retry");

        refreshNotifications();
    }

    /**
     * Called from the dialog's positive button; with nothing ticked no request is sent and the
     * dialog simply closes.
     */
    private void onRemoveConfirmed(DialogInterface dialog, int which) {
        if (selectedItems.size() > 0) {
            removeSelectedNotifications();
        }
    }

    /**
     * Shared handler for the settings sheet's Edit and Remove rows, told apart by view id. The
     * isAdded check drops taps that arrive after the fragment left its activity, since the steps
     * below need the context and the sheet field.
     */
    private void onSheetOptionClicked(NotificationItem item, View v) {
        if (!isAdded()) {
            return;
        }

        settingsSheet.dismiss();

        if (v.getId() == R.id.view_edit) {
            Analytics2.logEvent(context, "notification settings", "long click", "edit notification");

            // An item with both a begin and an end date is edited on the advanced screen; any
            // other item gets the simple interval sheet.
            if (!TextUtils.isEmpty(item.beginDate) && !TextUtils.isEmpty(item.endDate)) {
                openAdvancedSettings(item);
            } else {
                showIntervalSheet(item);
            }
        } else if (v.getId() == R.id.view_remove) {
            Analytics2.logEvent(context, "notification settings", "long click", "remove notification");

            // single is true, so the outcome is reported with a toast and only this list is
            // refetched.
            deleteNotification(item.id, item.stopName, true);
        }
    }

    /**
     * Advanced button of the interval sheet; the activity is started and the sheet closed, and the
     * option chosen on the sheet is not saved.
     */
    private void onAdvancedButtonClicked(NotificationItem item, View v) {
        openAdvancedSettings(item);

        intervalSheet.dismiss();
    }

    private void saveInterval(TextView tv3, TextView tv5, NotificationItem item, View v) {
        // Maps the activated option to its value: 3 if the first view is activated, else 5 if the
        // second is, else 10, so the third view never needs to be read. E.g. with only the 5 view
        // activated the result is 5.
        int selectedInterval = tv3.isActivated() ? 3 : (tv5.isActivated() ? 5 : 10);

        // Begin and end dates are passed as null, so this update carries only the interval.
        updateNotification(item.id, selectedInterval, null, null);

        intervalSheet.dismiss();
    }

    /**
     * Builds a separate fragment carrying the list type's enum name under "type"; readArguments
     * turns it back with ListType.fromName. The instance this is called on is not changed.
     */
    public RouteNotificationFragment newInstance(ListType type) {
        RouteNotificationFragment fragment = new RouteNotificationFragment();
        Bundle        args     = new Bundle();

        args.putString("type", type.toString());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Opens a dialog listing every current notification with a checkbox; the ticked ones are
     * deleted only when the user confirms. With an empty list a toast is shown and no dialog
     * opens.
     */
    public void showRemoveDialog() {
        if (notifications.size() == 0) {
            Toast.makeText(context, R.string.notification_null_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        @SuppressLint("InflateParams")
        View root = View.inflate(context, R.layout.dialog_route_sort, null);

        final View topDivider    = root.findViewById(R.id.view_top_divider);
        final View bottomDivider = root.findViewById(R.id.view_bottom_divider);

        // Reset on every opening so ticks from an earlier dialog never carry into a new delete.
        selectedItems = new ArrayList<>();

        RecyclerView     rvList  = (RecyclerView) root.findViewById(R.id.recyclerView);
        // Local adapter for the dialog; the field adapter of the main list is not touched.
        StopRemoveAdapter adapter = new StopRemoveAdapter();
        rvList.setHasFixedSize(true);
        rvList.setItemAnimator(new DefaultItemAnimator());
        rvList.setLayoutManager(new NpaLinearLayoutManager(context));
        rvList.setAdapter(adapter);
        // Overscroll glow takes the theme's accent color instead of the platform default.
        rvList.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(theme.getGradientColor0());

                return edgeEffect;
            }
        });

        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (manager == null) {
                    return;
                }

                int firstVisiblePosition = manager.findFirstVisibleItemPosition();
                int firstCompletelyVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
                int lastVisiblePosition = manager.findLastVisibleItemPosition();

                // The dividers mark that more content lies past an edge: the bottom one hides only
                // when the last item is fully shown, the top one only when item 0 is fully shown.
                // E.g. with 3 items all fully visible both dividers hide.
                if (lastVisiblePosition == manager.findLastCompletelyVisibleItemPosition() &&
                        lastVisiblePosition == manager.getItemCount() - 1) {
                    bottomDivider.setVisibility(View.GONE);
                } else {
                    bottomDivider.setVisibility(View.VISIBLE);
                }

                // hide top divider
                if (firstVisiblePosition == firstCompletelyVisiblePosition &&
                        firstVisiblePosition == 0) {
                    topDivider.setVisibility(View.GONE);
                } else {
                    topDivider.setVisibility(View.VISIBLE);
                }
            }
        });

        // The positive button leads to onRemoveConfirmed; the negative button only closes the
        // dialog.
        new AlertDialog.Builder(context, theme.getAlertDialogStyle()).setTitle(R.string.stop_remove)
                .setView(root)
                .setPositiveButton(R.string.confirm, this::onRemoveConfirmed)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Sends one delete request per ticked item with single false, so none shows its own toast; the
     * count kept in removedCount triggers a single page refresh after the last callback.
     */
    public final void removeSelectedNotifications() {
        // Must be zeroed before any request goes out, since callbacks compare it with
        // selectedItems.size(); a count left over from an earlier removal would fire the refresh
        // too early or never.
        removedCount = 0;

        for (NotificationItem item : selectedItems) {
            deleteNotification(item.id, item.stopName, false);
        }
    }

    public final void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // fromName falls back to AVAILABLE for a null or unknown name; without an arguments
            // bundle listType keeps its current value.
            listType = ListType.fromName(bundle.getString("type"));
        }
    }

    public final void loadTheme() {
        theme = ThemeHelper.getThemeStyle(context);
    }

    /**
     * Builds the main list: the notification adapter, a linear layout manager, an overscroll glow
     * in the theme's accent color and the item animator settings.
     */
    public final void setupRecyclerView() {
        adapter = new NotificationAdapter();
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerView.setLayoutManager(new NpaLinearLayoutManager(context));
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(theme.getGradientColor0());

                return edgeEffect;
            }
        });
        // Change animations are turned off so notifyItemChanged from updateRouteName rebinds a row
        // in place without a crossfade; new rows fade in over 500 ms.
        if (binding.recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) binding.recyclerView.getItemAnimator())
                    .setSupportsChangeAnimations(false);
            binding.recyclerView.getItemAnimator().setAddDuration(500);
        }
    }

    /**
     * One-time view setup run from onViewCreated on a fresh binding; its theme-dependent parts are
     * repeated in onResume when the theme changes.
     */
    public final void setupViews() {
        setupRecyclerView();

        binding.imageViewAnimation.setImageDrawable(AppUtils.getTintedDrawable(context,
                R.drawable.ic_notifications_accent_96dp, theme.getGradientColor0()));

        // tint the progress indicator
        Drawable indeterminateProgress = binding.progressBar.getIndeterminateDrawable();
        DrawableCompat.setTint(indeterminateProgress, theme.getGradientColor0());

        binding.buttonTeaching.setRippleColor(ColorStateList.valueOf(AppUtils
                .withAlpha(theme.getGradientColor0(), 50)));
        binding.buttonTeaching.setTextColor(theme.getGradientColor0());
        binding.buttonTeaching.setOnClickListener(this::onTeachingClicked);

        // apply theme colors
        binding.getRoot().setBackgroundColor(theme.getPrimaryDarkAlt());
        binding.imageViewEmpty.setImageResource(theme.getNotificationIcon());
        binding.textViewEmpty.setTextColor(theme.getWindowBackground());
    }

    private void showLoading() {
        binding.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        binding.progressBar.setVisibility(View.GONE);
    }

    /**
     * Starts a reload: shows the spinner, then asks Firebase Messaging for this device's token;
     * the list request itself waits for that token in loadNotificationsWithToken.
     */
    public void refreshNotifications() {
        // Posted through the progress bar so it runs on the main thread after work already queued
        // there.
        binding.progressBar.post(this::showLoading);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task ->
                loadNotificationsWithToken(task));
    }

    /**
     * Fills one item's destination from its route record and redraws only that row. A null model,
     * meaning no matching route, leaves the destination as received from the server.
     */
    private void updateRouteName(NotificationItem item, int position, BusRouteModel model) {
        if (model == null) {
            return;
        }

        // For direction 0, or for an area with a sub path, the route's destination name is used;
        // otherwise the route's departure name is the end point. E.g. goBack 1 in an area without
        // a sub path shows the departure name.
        if (item.goBack == 0 || AreaUtil.hasSubPath(item.area)) {
            item.destination = model.getZDESTINATION_NAME_ZH();
        } else {
            item.destination = model.getZDEPARTURE_NAME_ZH();
        }
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Starts one asynchronous LitePal query per notification, matching its area and route id among
     * rows with ZIS_V2 non-zero and ZIS_SCIENCE_PARK_BUS_ROUTE equal to 0, and keeps the first
     * match. Results may come back in any order; each updates only its own row.
     */
    public final void loadRouteModels() {
        for (int i = 0; i < notifications.size(); i++) {
            NotificationItem item = notifications.get(i);
            // A per-iteration copy of i, because the lambda below may only capture effectively
            // final locals.
            int index = i;
            LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZIS_V2 != 0 and ZIS_SCIENCE_PARK_BUS_ROUTE = 0",
                    Integer.toString(item.area), item.routeId).findFirstAsync(BusRouteModel.class)
                    .listen((BusRouteModel model) -> updateRouteName(item, index, model));
        }
    }

    /**
     * Handles the token result. With a token the list named by listType is requested; if the token
     * request failed or gave null, the empty view and the retry snackbar are shown at once.
     */
    private void loadNotificationsWithToken(Task<String> task) {
        // The token arrives asynchronously, so the fragment may have left its activity meanwhile;
        // binding and context are then not used.
        if (!isAdded()) {
            return;
        }

        if (task.isSuccessful() && task.getResult() != null) {
            // The enum name is lowercased for the request, e.g. ROUTINE becomes "routine".
            TrainApi.getNotifications(context, task.getResult(), listType.toString().toLowerCase(),
                    new FetchCallback() {
                        @Override
                        public void onFail() {
                            super.onFail();

                            if (!isAdded()) {
                                return;
                            }

                            // Failure hides the list and shows the empty view plus a retry
                            // snackbar, posted to the main looper so view changes run on the main
                            // thread whatever thread the callback uses.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                binding.viewEmpty.setVisibility(View.VISIBLE);
                                binding.recyclerView.setVisibility(View.GONE);
                                binding.progressBar.post(() -> binding.progressBar.setVisibility(View.GONE));

                                showErrorSnackbar();
                            });
                        }

                        @Override
                        public void onSuccess(List<NotificationItem> result) {
                            super.onSuccess(result);
                            // The result is stored before the isAdded check, so the data is kept
                            // even if the view is gone; the UI update is skipped. It is stored on
                            // the main looper, ahead of the UI update posted below, because the
                            // adapter reads the list there.
                            new Handler(Looper.getMainLooper()).post(() -> notifications = result);

                            if (!isAdded()) {
                                return;
                            }

                            // An empty result shows the empty view; otherwise route names are
                            // looked up and the whole list rebound, since the adapter reads the
                            // newly assigned notifications field.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (notifications.size() > 0) {
                                    loadRouteModels();

                                    binding.viewEmpty.setVisibility(View.GONE);
                                    binding.recyclerView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    binding.viewEmpty.setVisibility(View.VISIBLE);
                                    binding.recyclerView.setVisibility(View.GONE);
                                }

                                binding.progressBar.post(() -> binding.progressBar.setVisibility(View.GONE));
                            });
                        }
                    });
        } else {
            // This branch runs in the Task completion listener, which Play services runs on the
            // main thread when no executor is given, so views are changed directly here.
            if (isAdded()) {
                binding.viewEmpty.setVisibility(View.VISIBLE);
                binding.recyclerView.setVisibility(View.GONE);
                binding.progressBar.post(this::hideLoading);
                showErrorSnackbar();
            }
        }
    }

    /**
     * Shows the long-press sheet with the stop name and Edit and Remove rows; one listener serves
     * both rows and onSheetOptionClicked tells them apart by view id. A new dialog replaces
     * settingsSheet each time.
     */
    public final void showSettingsBottomSheet(NotificationItem item) {
        @SuppressLint("InflateParams")
        View sheetView = View.inflate(context, R.layout.bottom_sheet_notification_settings, null);

        TextView textViewStop = (TextView) sheetView.findViewById(R.id.textView_stop);
        View     viewEdit      = sheetView.findViewById(R.id.view_edit);
        View     viewRemove    = sheetView.findViewById(R.id.view_remove);

        textViewStop.setText(item.stopName);

        View.OnClickListener clickListener = v -> onSheetOptionClicked(item, v);

        viewEdit.setOnClickListener(clickListener);
        viewRemove.setOnClickListener(clickListener);

        settingsSheet = new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);
        settingsSheet.setContentView(sheetView);
        if (!settingsSheet.isShowing()) {
            settingsSheet.show();
        }
    }

    /**
     * Shows the quick interval sheet with three options that act as radio buttons through the
     * views' activated flag. Done saves the activated value through saveInterval; Advanced moves
     * to the full settings screen instead.
     */
    public final void showIntervalSheet(NotificationItem item) {
        @SuppressLint("InflateParams")
        View sheetView = View.inflate(context, R.layout.bottom_sheet_notification, null);

        TextView textViewStop      = (TextView) sheetView.findViewById(R.id.textView_stop);
        TextView textViewInterval3 = (TextView) sheetView.findViewById(R.id.view_lower_limit_3);
        TextView textViewInterval5 = (TextView) sheetView.findViewById(R.id.view_lower_limit_5);
        TextView textViewInterval10 = (TextView) sheetView.findViewById(R.id.view_lower_limit_10);

        textViewStop.setText(item.stopName);
        textViewInterval3.setCompoundDrawablesWithIntrinsicBounds(null, null, AppUtils.createSimpleSelector(ContextCompat.getDrawable(context, R.drawable.ic_empty_24dp), AppUtils.getTintedDrawable(context, R.drawable.ic_done_accent_24dp, theme.getGradientColor0())), null);
        textViewInterval5.setCompoundDrawablesWithIntrinsicBounds(null, null, AppUtils.createSimpleSelector(ContextCompat.getDrawable(context, R.drawable.ic_empty_24dp), AppUtils.getTintedDrawable(context, R.drawable.ic_done_accent_24dp, theme.getGradientColor0())), null);
        textViewInterval10.setCompoundDrawablesWithIntrinsicBounds(null, null, AppUtils.createSimpleSelector(ContextCompat.getDrawable(context, R.drawable.ic_empty_24dp), AppUtils.getTintedDrawable(context, R.drawable.ic_done_accent_24dp, theme.getGradientColor0())), null);

        // A stored interval that is not one of the three options shows 3 as chosen; e.g. an item
        // with interval 7 opens with the 3 row active, and pressing Done would save 3.
        if (item.notifyInterval == 3 || item.notifyInterval == 5 || item.notifyInterval == 10) {
            textViewInterval3.setActivated(item.notifyInterval == 3);
            textViewInterval5.setActivated(item.notifyInterval == 5);
            textViewInterval10.setActivated(item.notifyInterval == 10);
        } else {
            textViewInterval3.setActivated(true);
            textViewInterval5.setActivated(false);
            textViewInterval10.setActivated(false);
        }

        // After any tap exactly one option is activated, the tapped one.
        View.OnClickListener clickListener = view -> {
            textViewInterval3.setActivated(view == textViewInterval3);
            textViewInterval5.setActivated(view == textViewInterval5);
            textViewInterval10.setActivated(view == textViewInterval10);
        };

        textViewInterval3.setOnClickListener(clickListener);
        textViewInterval5.setOnClickListener(clickListener);
        textViewInterval10.setOnClickListener(clickListener);

        Button materialButton = (Button) sheetView.findViewById(R.id.button_done);
        ViewCompat.setBackgroundTintList(materialButton, ColorStateList.valueOf(theme.getGradientColor0()));
        MaterialButton advancedButton = (MaterialButton) sheetView.findViewById(R.id.button_advanced);
        advancedButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
        advancedButton.setTextColor(theme.getGradientColor0());
        advancedButton.setOnClickListener(v -> onAdvancedButtonClicked(item, v));
        // Only the first two views are passed because saveInterval treats any other state as 10.
        materialButton.setOnClickListener(v -> saveInterval(textViewInterval3, textViewInterval5, item, v));

        intervalSheet = new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);
        intervalSheet.setContentView(sheetView);
        if (!intervalSheet.isShowing()) {
            intervalSheet.show();
        }
    }

    /**
     * Replays the confirmation animation on the bell image after a successful edit, showing the
     * image for its run and hiding it when it ends.
     */
    public final void playAnimation() {
        binding.imageViewAnimation.setVisibility(View.VISIBLE);
        // Any running animation is cleared first so a quick second edit restarts it from the
        // beginning.
        binding.imageViewAnimation.clearAnimation();
        Animation precious = AnimationUtils.loadAnimation(context, R.anim.precious);
        precious.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener can fire after the fragment left its activity; the view is then
                // left alone.
                if (isAdded()) {
                    binding.imageViewAnimation.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        binding.imageViewAnimation.startAnimation(precious);
    }

    /**
     * Error bar that stays until dismissed or until its Retry action reruns refreshNotifications,
     * colored from the cached theme.
     */
    public final void showErrorSnackbar() {
        Snackbar snack = Snackbar.make(binding.getRoot(),
                R.string.something_error,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, this::onRetryClicked);
        snack.setBackgroundTint(theme.getPrimaryLight());
        snack.setTextColor(theme.getWindowBackground());
        snack.setActionTextColor(theme.getGradientColor0());
        // append ripple for the action
        MaterialButton button = (MaterialButton) snack.getView().findViewById(R.id.snackbar_action);
        // Looked up by the Material library's action id; if that view is missing the ripple is
        // skipped and the bar still shows.
        if (button != null) {
            button.setRippleColor(ColorStateList.valueOf(AppUtils
                    .withAlpha(theme.getGradientColor0(), 50)));
        }

        snack.show();
    }

    /**
     * Deletes the notifications on the server for this device's token; with an empty list only a
     * toast is shown and no token is requested.
     */
    public void deleteAllNotifications() {
        if (notifications.size() == 0) {
            Toast.makeText(context, R.string.notification_null_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task ->
                deleteAllWithToken(task));
    }

    /**
     * On success the host activity's refreshPages is called rather than this fragment's
     * refreshNotifications.
     */
    private void deleteAllWithToken(Task<String> task) {
        if (!isAdded()) {
            return;
        }

        // A failed token request and a failed server call both end in the same error toast;
        // neither retries.
        if (task.isSuccessful() && task.getResult() != null) {
            TrainApi.deleteAllNotifications(context, task.getResult(), new RequestCallback() {
                @Override
                public void onFailure() {
                    super.onFailure();

                    new Handler(Looper.getMainLooper()).post(() -> {
                        Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();

                    new Handler(Looper.getMainLooper()).post(() -> {
                        settingsActivity.refreshPages();
                    });
                }
            });
        } else {
            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes one notification by id. With single true the outcome is a toast and, on success, a
     * reload of this list; with single false it is one step of a bulk removal and only advances
     * removedCount.
     */
    public final void deleteNotification(String id, String stopName, boolean single) {
        TrainApi.deleteNotification(context, id, new RequestCallback() {
                    @Override
                    public void onFailure() {
                        super.onFailure();

                        // isAdded is checked before posting and again inside the posted block,
                        // because the fragment can leave its activity between the two.
                        if (!isAdded()) {
                            return;
                        }

                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (!isAdded()) {
                                return;
                            }

                            if (single) {
                                Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                            } else {
                                // Failures count toward the total too, so the refresh still comes
                                // once every request has answered; e.g. 3 selected with 1 failure
                                // still reaches 3.
                                removedCount++;
                                if (removedCount == selectedItems.size()) {
                                    settingsActivity.refreshPages();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();

                        if (!isAdded()) {
                            return;
                        }

                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (!isAdded()) {
                                return;
                            }

                            if (single) {
                                // The stop name fills the success message so the user sees which
                                // stop was removed.
                                Toast.makeText(context, getString(R.string.notification_delete_success, stopName), Toast.LENGTH_SHORT).show();

                                if (isAdded()) {
                                    refreshNotifications();
                                }
                            } else {
                                removedCount++;
                                if (removedCount == selectedItems.size()) {
                                    settingsActivity.refreshPages();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Sends a new interval and optional begin and end dates (t1, t2) for one notification; null
     * dates come from the interval sheet and real ones from the advanced screen. Success plays the
     * animation and reloads the list while still attached, and shows a toast either way.
     */
    public final void updateNotification(String id, int interval, String t1, String t2) {
        TrainApi.updateNotification(context, id, interval, t1, t2, new RequestCallback() {
                    @Override
                    public void onFailure() {
                        super.onFailure();

                        new Handler(Looper.getMainLooper()).post(() -> {
                            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();

                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (isAdded()) {
                                playAnimation();
                                refreshNotifications();
                            }
                            Toast.makeText(context, R.string.notification_edit_success, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
    }

    /**
     * Opens the advanced editor with the item's fields as extras; the result comes back through
     * onActivityResult under request code 200.
     */
    public final void openAdvancedSettings(NotificationItem item) {
        Intent intent = new Intent(context, AdvancedNotificationActivity.class);

        intent.putExtra("id", item.id);
        intent.putExtra("notifyInterval", item.notifyInterval);
        intent.putExtra("routeName", item.routeName);
        intent.putExtra("stopId", item.stopId);
        intent.putExtra("stopName", item.stopName);
        intent.putExtra("destination", item.destination);

        startActivityForResult(intent, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Applies only results for request 200 that returned RESULT_OK with data; an absent
        // interval extra defaults to 3, and missing date extras arrive as null.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            updateNotification(data.getStringExtra("id"), data.getIntExtra(
                    "notifyInterval", 3), data.getStringExtra("beginDate"),
                    data.getStringExtra("endDate"));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any host other than NotificationSettingsActivity makes this cast throw
        // ClassCastException.
        settingsActivity = (NotificationSettingsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments and theme are read before the view exists, because setupViews and onResume use
        // both.
        readArguments();
        loadTheme();
    }

    /**
     * Returns the kept view tree when one exists, so the list, its adapter and listeners are
     * reused rather than rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (binding != null) {
            // viewReused is never cleared, so after the first reuse onViewCreated skips setup for
            // good.
            viewReused = true;
            // A view can have only one parent, so the kept root is detached from its old container
            // before the system attaches it again.
            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }

            return binding.getRoot();
        }

        binding = NotificationsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Every resume rechecks the theme and reloads the list, so coming back from another screen
     * shows fresh data.
     */
    @Override
    public void onResume() {
        super.onResume();

        ThemeHelper.ThemeStyle currentTheme = ThemeHelper.getThemeStyle(context);
        if (!currentTheme.equals(theme)) {
            theme = currentTheme;

            // apply theme colors
            binding.getRoot().setBackgroundColor(theme.getPrimaryDarkAlt());
            binding.imageViewAnimation.setImageDrawable(AppUtils.getTintedDrawable(context,
                    R.drawable.ic_notifications_accent_96dp, theme.getGradientColor0()));

            // tint the progress indicator
            Drawable indeterminateProgress = binding.progressBar.getIndeterminateDrawable();
            DrawableCompat.setTint(indeterminateProgress, theme.getGradientColor0());

            // apply theme colors
            binding.imageViewEmpty.setImageResource(theme.getNotificationIcon());
            binding.textViewEmpty.setTextColor(theme.getWindowBackground());

            // clean up recycler view instance once theme changed
            binding.recyclerView.setAdapter(null);
            binding.recyclerView.setLayoutManager(new NpaLinearLayoutManager(context));
            // A new adapter is needed because onCreateViewHolder inflates the layout chosen by the
            // theme; dropping the old adapter also drops holders inflated with the previous
            // layout.
            adapter = new NotificationAdapter();
            binding.recyclerView.setAdapter(adapter);
        }

        refreshNotifications();
    }

    @Override
    public void onViewCreated(View views, Bundle savedInstanceState) {
        super.onViewCreated(views, savedInstanceState);

        // A reused view already had setupViews applied; running it again would create a second
        // adapter and set the listeners again.
        if (viewReused) {
            return;
        }

        setupViews();
    }

    /**
     * The three server lists; the enum name, lowercased, is the type sent with the fetch request.
     */
    public enum ListType {
        AVAILABLE, ENDED, ROUTINE;

        /**
         * Maps a numeric code to a type; 0 and any unknown code, e.g. 7 or -1, give AVAILABLE.
         */
        public static ListType fromCode(int code) {
            switch (code) {
                case 0:
                default:
                    return ListType.AVAILABLE;

                case 1:
                    return ListType.ENDED;

                case 2:
                    return ListType.ROUTINE;
            }
        }

        /**
         * Case-sensitive match on the constant name; null, "available" or any other unknown name
         * makes valueOf throw, which is caught and turned into AVAILABLE.
         */
        public static ListType fromName(String name) {
            try {
                return ListType.valueOf(name);
            } catch (Exception e) {
                return ListType.AVAILABLE;
            }
        }
    }

    /**
     * Main list adapter; reads the fragment's notifications field on every call, so it reflects
     * whichever list was assigned last.
     */
    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(theme.getNotificationItemLayout(), parent, false);
            return new NotificationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, int position) {
            NotificationItem item = notifications.get(position);

            holder.binding.textViewRoute.setText(getString(R.string.notification_route_description, item.routeName, item.destination));
            holder.binding.textViewStop.setText(item.stopName);
            holder.binding.textViewInterval.setText(getString(R.string.notification_interval, item.notifyInterval));

            // An item without an end date, or with one DateUtils cannot parse, shows the normal
            // end-timing text; otherwise the end time is shown on a 12-hour clock.
            Calendar endDate = DateUtils.parseCalendar(item.endDate);
            if (TextUtils.isEmpty(item.endDate) || endDate == null) {
                holder.binding.textViewEndTiming.setText(getString(R.string.notification_end_timing, getString(R.string.notification_end_timing_normal_prefix)));
            } else {
                // Formats hour 01 to 12, minute and an uppercase AM or PM marker with a trailing
                // space; e.g. 14:05 becomes "02:05 PM ".
                String endDateString = String.format(Locale.ENGLISH, "%1$tI:%1$tM %1$Tp ", endDate);
                holder.binding.textViewEndTiming.setText(getString(R.string.notification_end_timing, endDateString));
            }
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }

        /**
         * A tap opens the route timeline; a long press opens the settings sheet.
         */
        public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public final NotificationItemBinding binding;

            public NotificationViewHolder(View itemView) {
                super(itemView);
                binding = NotificationItemBinding.bind(itemView);
                itemView.setOnClickListener(this);

                // listType is read when the holder is built, so rows of the ENDED list never get a
                // long-press handler and cannot be edited or removed from here.
                if (listType != ListType.ENDED) {
                    itemView.setOnLongClickListener(this);
                }
            }

            @Override
            public void onClick(View v) {
                // -1 is RecyclerView.NO_POSITION, returned while the row is being removed or the
                // data changed and is not yet laid out; get(-1) would throw.
                if (getAdapterPosition() == -1) {
                    return;
                }

                NotificationItem item = notifications.get(getAdapterPosition());

                // The route lookup is asynchronous; the callback checks isAdded before using the
                // activity, and a missing route shows a not-found dialog instead of the timeline.
                RouteRepository.findRouteById(item.routeId, item.area, new RouteCallback() {
                    @Override
                    public void onRouteLoaded(BusRouteModel model) {
                        if (!isAdded()) {
                            return;
                        }

                        if (model == null) {
                            AppUtils.showRouteNotFoundDialog(getActivity());
                            return;
                        }

                        TimelineActivity.launch(context, model, item.goBack, item.stopId, 0, 0, 0, 0, false);
                    }
                });
            }

            @Override
            public boolean onLongClick(View v) {
                if (getAdapterPosition() == -1) {
                    return false;
                }

                NotificationItem item = notifications.get(getAdapterPosition());
                showSettingsBottomSheet(item);
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        }

    }

    /**
     * Adapter for the remove dialog: one checkbox row per notification, its ticked state taken
     * from selectedItems.
     */
    public class StopRemoveAdapter extends RecyclerView.Adapter<StopRemoveAdapter.StopRemoveViewHolder> {
        @Override
        public StopRemoveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stop_remove, parent, false);
            return new StopRemoveViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StopRemoveViewHolder holder, int position) {
            NotificationItem item = notifications.get(position);

            Spannable spannable = new SpannableString(getString(R.string.desc_route_stop,
                    item.routeName, item.destination, item.stopName));

            // The grey span assumes the formatted text starts with the route name and one
            // separator character before the destination. E.g. route "307" and destination
            // "Central": offset 4, bound 11, span from 4 to 12, covering the destination and the
            // character after it.
            int routeLength       = item.routeName.length();
            int descriptionOffset = routeLength + 1;
            int bound             = descriptionOffset + item.destination.length();
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color
                            .black_text_secondary)), descriptionOffset, bound + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // State lists match in order and the empty set matches every state, so the checked
            // entry must come first; checked boxes use the accent color and all others grey_600.
            int[][] states = {{android.R.attr.state_checked}, new int[]{}};
            int[] colors = new int[]{theme.getGradientColor0(),
                    ContextCompat.getColor(context, R.color.grey_600)};

            ColorStateList colorStateList = new ColorStateList(states, colors);

            CompoundButtonCompat.setButtonTintList(holder.binding.checkBox, colorStateList);

            holder.binding.checkBox.setText(spannable);
            // Ticks live in selectedItems, not in the view, so recycled rows show the right state
            // when rebound.
            holder.binding.checkBox.setChecked(selectedItems.contains(item));
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }

        public class StopRemoveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ItemStopRemoveBinding binding;

            public StopRemoveViewHolder(View itemView) {
                super(itemView);
                binding = ItemStopRemoveBinding.bind(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == -1) {
                    return;
                }

                NotificationItem item = notifications.get(getAdapterPosition());

                // A tap anywhere on the row toggles the item in selectedItems and the checkbox
                // with it; the dialog's confirm button acts on the final set.
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                    binding.checkBox.setChecked(false);
                } else {
                    selectedItems.add(item);
                    binding.checkBox.setChecked(true);
                }
            }
        }
    }
}
