package eldevik.busplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ProgressDialogs {

    /**
     * Shows a spinner with the message, in the theme's progress dialog style. With a delay it shows
     * only if it has not been dismissed by then, so quick work shows no dialog.
     */
    public static ProgressDialog showLoading(Context context, CharSequence title, int message, long delayMillis) {
        // message is a string resource id, and title is plain text that may be null.
        final LoadingDialog dialog = new LoadingDialog(context,
                ThemeHelper.getThemeStyle(context).progressDialogStyle);
        dialog.setTitle(title);
        dialog.setMessage(context.getString(message));
        dialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so the caller must dismiss it itself.
        dialog.setCancelable(false);
        if (delayMillis > 0) {
            // The delayed show runs on the main thread whatever thread called this.
            new Handler(Looper.getMainLooper()).postDelayed(dialog::showIfWanted, delayMillis);
        } else {
            dialog.show();
        }
        return dialog;
    }

    public static class LoadingDialog extends ProgressDialog {
        public final Context host;
        public boolean dismissed;

        public LoadingDialog(Context context, int theme) {
            super(context, theme);
            host = context;
        }

        @Override
        public void dismiss() {
            // The flag is set before the dialog closes and is never reset, so a delayed show that
            // has not run yet does nothing.
            dismissed = true;
            super.dismiss();
        }

        public void showIfWanted() {
            // The check skips showing after dismiss and skips adding a window for an activity that
            // is already finishing.
            if (!dismissed && !(host instanceof Activity && ((Activity) host).isFinishing())) {
                show();
            }
        }
    }
}
