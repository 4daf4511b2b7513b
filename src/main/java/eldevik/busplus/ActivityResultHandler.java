/*
 * Lets the user set up a notification for a bus stop and sends it to the server.
 * showNotificationSheet opens a bottom sheet with three interval choices (3, 5 or 10). Its done
 * button registers the notification at once. Its advanced button instead starts
 * AdvancedNotificationActivity with request code 300, and onActivityResult later reads that
 * activity's extras and registers from them. Both paths end in registerNotification, which fetches
 * the Firebase messaging token and then calls TrainApi.addNotification. The static dialog field is
 * shared between the sheet builder and its button handlers.
 */
package eldevik.busplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;

import eldevik.busplus.activity.AdvancedNotificationActivity;
import eldevik.busplus.models.BusStopCollectionModel;

public class ActivityResultHandler {

    /**
     * Holds the sheet most recently built by showNotificationSheet; both button handlers dismiss
     * whatever this field refers to at the moment they are clicked.
     */
    public static BottomSheetDialog dialog;

    public static void registerNotification(Context context, int area, String stopId, String routeId,
                                            String routeName, String stopName, int notifyInterval, int direction,
                                            String beginDate, String endDate, ActionListener listener) {
        // The token request is asynchronous, so nothing is registered until it completes. Each
        // outcome reaches the caller's listener exactly once, either through the wrapper below or
        // through the failure branch.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                // Wraps the caller's listener: each outcome is forwarded first and then shown as a
                // toast. Toasts appear only for an Activity context, and posting them to the main
                // looper lets them show whatever thread calls the wrapper.
                ActionListener actionListener = new ActionListener() {
                    @Override
                    public void onError() {
                        super.onError();
                        listener.onError();
                        if (context instanceof Activity) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                            });
                        }
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        listener.onSuccess();
                        if (context instanceof Activity) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                Toast.makeText(context, R.string.notification_add_success, Toast.LENGTH_SHORT).show();
                            });
                        }
                    }

                    @Override
                    public void onDuplicate() {
                        super.onDuplicate();
                        listener.onDuplicate();
                        if (context instanceof Activity) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                Toast.makeText(context, R.string.notification_duplicate, Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                };
                // The token from the completed task identifies this device to the server. The
                // wrapper, not the caller's listener, is handed to TrainApi, so every result also
                // gets its toast.
                TrainApi.addNotification(context, task.getResult(), area, stopId, routeId, routeName, stopName,
                        notifyInterval, direction, beginDate, endDate, null, actionListener);
            } else {
                // A failed task or a null token skips the server call entirely and reports an
                // error, with an immediate toast if the context is an Activity.
                listener.onError();
                if (context instanceof Activity) {
                    Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data,
                                        ActionListener listener) {
        // Only the advanced activity's result is handled here: request code 300, RESULT_OK and
        // non-null data. Any other combination returns without calling the listener.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK && data != null) {
            // Defaults to 3 when the extra is missing, which matches the option the sheet
            // preselects.
            int notifyInterval = data.getIntExtra("notifyInterval", 3);
            // -1 marks a missing area. The server call needs an area, so the method reports an
            // error and stops before reading the other extras.
            int area = data.getIntExtra("area", -1);
            if (area == -1) {
                listener.onError();
                return;
            }
            String routeId = data.getStringExtra("routeId");
            String routeName = data.getStringExtra("routeName");
            String stopId = data.getStringExtra("stopId");
            String stopName = data.getStringExtra("stopName");
            // Direction defaults to 0. The string extras, including both dates, are passed on as
            // null when absent.
            int direction = data.getIntExtra("direction", 0);
            String beginDate = data.getStringExtra("beginDate");
            String endDate = data.getStringExtra("endDate");

            registerNotification(context, area, stopId, routeId, routeName, stopName, notifyInterval, direction, beginDate, endDate, listener);
        }
    }

    /**
     * attachFragment must be an Activity or a Fragment because it launches the advanced screen for
     * a result, so the result comes back to that host's onActivityResult. Any other object fails
     * before the view is inflated.
     */
    public static void showNotificationSheet(Activity activity, Object attachFragment, BusStopCollectionModel busStopModel,
                                             ActionListener listener) {
        if (!(attachFragment instanceof Activity) && !(attachFragment instanceof Fragment)) {
            listener.onError();
            Toast.makeText(activity, R.string.something_error, Toast.LENGTH_SHORT).show();
            return;
        }
        View view = View.inflate(activity, R.layout.bottom_sheet_notification, null);
        ((TextView) view.findViewById(R.id.textView_stop)).setText(LocaleUtils.isChinese() || TextUtils.isEmpty(busStopModel.stopNameEn) ? busStopModel.stopName : busStopModel.stopNameEn);
        TextView viewLowerLimit3 = view.findViewById(R.id.view_lower_limit_3);
        TextView viewLowerLimit5 = view.findViewById(R.id.view_lower_limit_5);
        TextView viewLowerLimit10 = view.findViewById(R.id.view_lower_limit_10);
        // One theme color is used for the check icons, the done button's tint and the advanced
        // button's ripple and text.
        ThemeHelper.ThemeStyle themePalette = ThemeHelper.getThemeStyle(activity);
        // Each option's end drawable is built by AppUtils.createSimpleSelector from an empty icon
        // and a check icon tinted with the theme color; the activated flags set below decide which
        // one shows.
        viewLowerLimit3.setCompoundDrawablesWithIntrinsicBounds(null, null, AppUtils.createSimpleSelector(ContextCompat.getDrawable(activity, R.drawable.ic_empty_24dp),
                AppUtils.getTintedDrawable(activity, R.drawable.ic_done_accent_24dp, themePalette.getGradientColor0())), null);
        viewLowerLimit5.setCompoundDrawablesWithIntrinsicBounds(null, null, AppUtils.createSimpleSelector(ContextCompat.getDrawable(activity, R.drawable.ic_empty_24dp),
                AppUtils.getTintedDrawable(activity, R.drawable.ic_done_accent_24dp, themePalette.getGradientColor0())), null);
        viewLowerLimit10.setCompoundDrawablesWithIntrinsicBounds(null, null, AppUtils.createSimpleSelector(ContextCompat.getDrawable(activity, R.drawable.ic_empty_24dp),
                AppUtils.getTintedDrawable(activity, R.drawable.ic_done_accent_24dp, themePalette.getGradientColor0())), null);
        // The 3 option starts selected, so exactly one option is activated before any click.
        viewLowerLimit3.setActivated(true);
        viewLowerLimit5.setActivated(false);
        viewLowerLimit10.setActivated(false);
        // Shared by all three options so they act as a single choice. The clicked view becomes the
        // only activated one; for example, tapping the 10 option clears 3 and 5.
        View.OnClickListener lowerLimitListener = clickView -> {
            viewLowerLimit3.setActivated(clickView == viewLowerLimit3);
            viewLowerLimit5.setActivated(clickView == viewLowerLimit5);
            viewLowerLimit10.setActivated(clickView == viewLowerLimit10);
        };
        viewLowerLimit3.setOnClickListener(lowerLimitListener);
        viewLowerLimit5.setOnClickListener(lowerLimitListener);
        viewLowerLimit10.setOnClickListener(lowerLimitListener);

        Button buttonDone = view.findViewById(R.id.button_done);
        ViewCompat.setBackgroundTintList(buttonDone, ColorStateList.valueOf(themePalette.getGradientColor0()));

        MaterialButton buttonAdvanced = view.findViewById(R.id.button_advanced);
        // The ripple uses the theme color with alpha 50, so it is a faint version of the text
        // color.
        buttonAdvanced.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(themePalette.getGradientColor0(), 50)));
        buttonAdvanced.setTextColor(themePalette.getGradientColor0());
        buttonAdvanced.setOnClickListener(clickView -> {
            // Each name uses the English field unless the locale is Chinese or the English value
            // is empty, in which case the base field is used.
            String routeName = LocaleUtils.isChinese() || TextUtils.isEmpty(busStopModel.routeNameEn) ? busStopModel.routeName : busStopModel.routeNameEn;
            String caption = LocaleUtils.isChinese() || TextUtils.isEmpty(busStopModel.destinationEn) ? busStopModel.destination : busStopModel.destinationEn;
            String stopName = LocaleUtils.isChinese() || TextUtils.isEmpty(busStopModel.stopNameEn) ? busStopModel.stopName : busStopModel.stopNameEn;

            Intent myIntent = new Intent(activity, AdvancedNotificationActivity.class);
            // The interval is derived from the activated flags: 3 if the first option is on, else
            // 5 if the second is, else 10. For example, with only the 5 option activated the extra
            // is 5.
            myIntent.putExtra("notifyInterval", viewLowerLimit3.isActivated() ? 3 : viewLowerLimit5.isActivated() ? 5 : 10);
            // The model stores area as a string. Integer.parseInt throws NumberFormatException if
            // it is not a plain integer.
            myIntent.putExtra("area", Integer.parseInt(busStopModel.area));
            myIntent.putExtra("routeId", busStopModel.routeID);
            myIntent.putExtra("routeName", routeName);
            myIntent.putExtra("stopId", busStopModel.stopID);
            myIntent.putExtra("stopName", stopName);
            myIntent.putExtra("direction", busStopModel.goBack);
            // onActivityResult does not read this extra; it is only for the started activity.
            myIntent.putExtra("destination", caption);
            // Request code 300 must match the check in onActivityResult. The host that receives
            // the result has to pass it to that method so the notification gets registered.
            if (attachFragment instanceof Activity) {
                ((Activity) attachFragment).startActivityForResult(myIntent, 300);
            } else {
                ((Fragment) attachFragment).startActivityForResult(myIntent, 300);
            }
            // The sheet is closed once the advanced screen has been launched.
            dialog.dismiss();
        });
        buttonDone.setOnClickListener(clickView -> {
            // The interval is chosen the same way as for the advanced button, so both paths agree
            // on the selected value.
            int notifyInterval = viewLowerLimit3.isActivated() ? 3 : viewLowerLimit5.isActivated() ? 5 : 10;
            String routeName = LocaleUtils.isChinese() || TextUtils.isEmpty(busStopModel.routeNameEn) ? busStopModel.routeName : busStopModel.routeNameEn;
            String stopName = LocaleUtils.isChinese() || TextUtils.isEmpty(busStopModel.stopNameEn) ? busStopModel.stopName : busStopModel.stopNameEn;

            // The sheet closes before the asynchronous registration starts. Both dates are passed
            // as null on this path.
            dialog.dismiss();
            registerNotification(activity, Integer.parseInt(busStopModel.area), busStopModel.stopID, busStopModel.routeID,
                    routeName, stopName, notifyInterval, busStopModel.goBack, null, null, listener);
        });
        // The field is assigned before the sheet is shown, so it is already set by the time a
        // button can be clicked.
        dialog = new BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme);
        dialog.setContentView(view);
        AppUtils.showDialogFullscreen(activity, dialog);
    }
}
