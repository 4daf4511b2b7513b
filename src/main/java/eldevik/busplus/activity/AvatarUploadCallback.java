/*
 * First stage of an avatar change. Once the image upload returns a file reference, it passes that
 * reference to TrainApi.uploadAvatar with an AvatarSaveCallback chained to this object. On failure
 * it dismisses the progress dialog and shows an error on the UI thread.
 */
package eldevik.busplus.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import eldevik.busplus.AppUtils;
import eldevik.busplus.PictureCallback;
import eldevik.busplus.R;
import eldevik.busplus.TrainApi;

public class AvatarUploadCallback extends PictureCallback {

    public final ProfileActivity activity;

    public final ProgressDialog dialog;

    public AvatarUploadCallback(ProfileActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onFailure() {
        super.onFailure();
        activity.runOnUiThread(() -> showError(dialog));
    }

    @Override
    public void onSuccess(String file) {
        super.onSuccess(file);
        // The chained callback reads activity and dialog back through this object to finish the
        // same dialog.
        TrainApi.uploadAvatar(activity, file, new AvatarSaveCallback(this));
    }

    private void showError(ProgressDialog progressDialog) {
        AppUtils.dismissSafely(progressDialog);
        Toast.makeText(activity, R.string.something_error, Toast.LENGTH_SHORT).show();
    }
}
