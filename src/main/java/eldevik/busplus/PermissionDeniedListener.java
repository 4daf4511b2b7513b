/*
 * Holds the arrival notice dialog's views, together with its activity, exactly as they were when
 * the listener was made. On each tap it hands all of them, plus the tapped view, to
 * ArrivalNoticeHelper.showPermissionStep. That method decides what the dialog shows next, so this
 * class keeps no state of its own beyond these references.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The arrival notice dialog's retry button: asks for the fine location permission (showPermissionStep), then the dialog goes on.
 */
public class PermissionDeniedListener implements View.OnClickListener {
    public final TextView contentText;
    public final TextView titleText;
    public final TextView stopText;
    public final Button finishCta;
    public final Button cancelCta;
    public final ProgressBar progressBar;
    public final TextView emptyText;
    public final Button retryCta;
    public final BaseActivity2 activity;

    public PermissionDeniedListener(TextView contentText, TextView titleText, TextView stopText, Button finishCta,
            Button cancelCta, ProgressBar progressBar, TextView emptyText, Button retryCta,
            BaseActivity2 activity) {
        this.contentText = contentText;
        this.titleText = titleText;
        this.stopText = stopText;
        this.finishCta = finishCta;
        this.cancelCta = cancelCta;
        this.progressBar = progressBar;
        this.emptyText = emptyText;
        this.retryCta = retryCta;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Arguments go in the order showPermissionStep expects. The tapped view is passed last, so
        // that step can tell which button started it.
        ArrivalNoticeHelper.showPermissionStep(contentText, titleText, stopText, finishCta, cancelCta,
                progressBar, emptyText, retryCta, activity, v);
    }
}
