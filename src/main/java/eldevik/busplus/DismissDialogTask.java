/*
 * Action whose perform first calls DialogUtils2.onDismiss with the host's target and then
 * dismisses the dialog, skipping the dismiss call when the dialog is no longer showing.
 */
package eldevik.busplus;

import android.app.Dialog;

public final class DismissDialogTask extends DismissibleAction {

    public final DialogHost host;

    public final Dialog dialog;

    public DismissDialogTask(DialogHost dialogHost, Dialog dialog) {
        this.host = dialogHost;
        this.dialog = dialog;
    }

    @Override
    public final void perform() {
        DialogUtils2.onDismiss(this.host.target);
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
