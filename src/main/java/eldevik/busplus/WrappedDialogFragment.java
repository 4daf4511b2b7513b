/*
 * Hosts a caller-supplied Dialog in a DialogFragment. wrap stores the dialog and an optional
 * cancel listener, onCreateDialog hands the stored dialog to the fragment machinery, and onCancel
 * forwards cancellation to the listener.
 */
package eldevik.busplus;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.common.internal.Preconditions;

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
        final Dialog d = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Clears the dialog's own cancel and dismiss listeners before the fragment takes it over,
        // so cancellation reaches the caller through onCancel.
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

        // The dialog is kept only in a field, so a fragment created without wrap, such as one
        // rebuilt by the FragmentManager, has none. It then stops showing as a dialog and returns
        // a blank AlertDialog that is created once and reused.
        if (this.dialog == null) {
            setShowsDialog(false);
            if (internalDialog == null) {
                Context context = Preconditions.checkNotNull(getContext());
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
