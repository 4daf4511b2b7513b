/*
 * Second stage of an avatar change. It receives the stored image reference from the upload, writes
 * it into the cached profile and reports the outcome on the profile screen. It reaches the screen
 * and its progress dialog only through the AvatarUploadCallback it was built with, so both stages
 * dismiss the same dialog.
 */
package eldevik.busplus.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import eldevik.busplus.AbstractTextWriter;
import eldevik.busplus.AppUtils;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.R;
import eldevik.busplus.models.ProfileModel;

public class AvatarSaveCallback extends AbstractTextWriter {

    public final AvatarUploadCallback uploadCallback;

    public AvatarSaveCallback(AvatarUploadCallback callback) {
        this.uploadCallback = callback;
    }

    @Override
    public void onFailure() {
        super.onFailure();
        uploadCallback.activity.runOnUiThread(() -> showUploadError(uploadCallback.dialog));
    }

    @Override
    public void writeText(String file) {
        // If the screen is already closing, the cached profile is not updated and no success
        // message is shown.
        if (uploadCallback.activity.isFinishing())
            return;

        ProfileModel model = AppUtils.getProfile(uploadCallback.activity);
        // Without a cached profile the new avatar is not saved locally, but success is still
        // shown. loadProfile then fetches the profile from the server.
        if (model != null) {
            model.avatar = file;
            PrefUtil.putObject(uploadCallback.activity, "pref_profile", model);
        }

        uploadCallback.activity.runOnUiThread(() -> showUploadSuccess(uploadCallback.dialog));
    }

    private void showUploadError(ProgressDialog progressDialog) {
        AppUtils.dismissSafely(progressDialog);
        Toast.makeText(uploadCallback.activity, R.string.something_error, Toast.LENGTH_SHORT).show();
    }

    private void showUploadSuccess(ProgressDialog progressDialog) {
        AppUtils.dismissSafely(progressDialog);
        uploadCallback.activity.loadProfile();
        Toast.makeText(uploadCallback.activity, R.string.change_avatar_success, Toast.LENGTH_SHORT).show();
    }
}
