package eldevik.busplus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permissions: ask, read the answer, and send the user to the app's settings when the
 * system will no longer ask.
 */
public class PermissionHelper {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Granted already: onGranted at once. Otherwise the system asks; the answer arrives with
     * requestCode in onRequestPermissionsResult of the fragment, when one asks, else of the
     * activity.
     */
    public static void requestPermission(final Activity activity, Fragment fragment, final String permission,
                                         final int requestCode, PermissionCallback callback) {
        if (hasPermission(activity, permission)) {
            callback.onGranted();
            return;
        }
        // A fragment asks for itself, so the result comes to the fragment's
        // onRequestPermissionsResult and not to the activity's.
        if (fragment != null) {
            fragment.requestPermissions(new String[]{permission}, requestCode);
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Granted when every permission was; denied for good (no rationale to show any more) gives
     * onShowRationale, otherwise onDenied.
     */
    public static void handleResult(String[] permissions, int[] grantResults, Activity activity,
                                    PermissionCallback callback) {
        // An empty result, as when the request is interrupted, counts as a denial.
        if (grantResults.length == 0) {
            callback.onDenied();
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            // The first permission that was not granted decides the answer, and any later ones are
            // not looked at.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A denied permission whose rationale the system no longer offers was denied for
                // good.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    callback.onShowRationale();
                } else {
                    callback.onDenied();
                }
                return;
            }
        }
        callback.onGranted();
    }

    /**
     * Asks the user to grant the permission in the app's system settings, opened for requestCode
     * by the fragment, when one asks, else by the activity; the negative button gets onCancel.
     */
    public static void showPermissionSettingsDialog(final Activity activity, final Fragment fragment, String permission,
                                                    final int requestCode, DialogInterface.OnClickListener onCancel) {
        // The dialog has no title.
        showPermissionDialog(activity, fragment, null, activity.getString(R.string.permission_request_settings),
                requestCode, onCancel);
    }

    /**
     * As showPermissionSettingsDialog, with the dialog's own title (none when null) and message.
     */
    public static void showPermissionDialog(final Activity activity, final Fragment fragment, String title,
                                            String message, final int requestCode,
                                            DialogInterface.OnClickListener onCancel) {
        // title may be null, which shows no title. A null onCancel just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.settings, (dialog, which) -> {
                    // This opens the app's own details page in the system settings, built from the
                    // package name.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    // The settings screen reports no grant result. The permission has to be
                    // checked again with hasPermission when requestCode comes back.
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, requestCode);
                    } else {
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(R.string.cancel, onCancel)
                .show();
    }
}
