package eldevik.busplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class WrappedDialogFragment extends DialogFragment {

    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public Dialog internalDialog;

    public static WrappedDialogFragment wrap(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {

        final WrappedDialogFragment wrappedDialogFragment = new WrappedDialogFragment();
        final Dialog d = ArgumentChecks.checkNotNull(dialog, "Cannot display null dialog");
        d.setOnCancelListener(null);
        d.setOnDismissListener(null);

        wrappedDialogFragment.dialog = d;

        if (cancelListener != null) {
            wrappedDialogFragment.cancelListener = cancelListener;
        }

        return wrappedDialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (this.dialog == null) {
            setShowsDialog(false);
            if (internalDialog == null) {
                Context context = ArgumentChecks.requireNotNull(getContext());
                internalDialog = new AlertDialog.Builder(context).create();

                return internalDialog;
            }
            return internalDialog;
        }
        return this.dialog;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }


}
