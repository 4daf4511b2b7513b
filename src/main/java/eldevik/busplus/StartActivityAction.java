/*
 * Pending action that, when launched, starts an activity for a result from the given activity.
 */
package eldevik.busplus;

import android.app.Activity;
import android.content.Intent;

public final class StartActivityAction extends PendingAction {
    public final Intent intent;
    public final Activity activity;
    public final int requestCode;

    public StartActivityAction(Intent intent, Activity activity, int requestCode) {
        super();
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void launch() {
        // A null intent makes launch do nothing; requestCode is returned to the activity's result
        // callback.
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
