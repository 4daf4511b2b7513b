/*
 * Handles the reply to the booking-confirmation request that SessionCallback starts, using the
 * fragment and progress dialog that SessionCallback holds. On success it stores the returned
 * completeToken on the fragment. It then either opens the reCAPTCHA activity with the session
 * cookie and tokens or only dismisses the dialog. On error it shows the no-ticket failure. UI work
 * is skipped once the fragment is no longer added.
 */
package eldevik.busplus;

import android.app.ProgressDialog;
import android.content.Intent;

import eldevik.busplus.activity.TrainRecaptchaActivity;

public class RecaptchaCallback extends BookingCallback {
  public final SessionCallback session;

  public RecaptchaCallback(final SessionCallback session) {
    this.session = session;
  }

  private void showNoTicket(final ProgressDialog dialog) {
    AppUtils.dismissSafely(dialog);
    session.fragment.showFailure(R.string.train_book_no_ticket);
  }

  private void openRecaptcha(final ProgressDialog dialog) {
    AppUtils.dismissSafely(dialog);
    Intent intent = new Intent(session.fragment.context, TrainRecaptchaActivity.class);
    intent.putExtra("cookie", session.fragment.cookie);
    intent.putExtra("csrfToken", session.fragment.csrfToken);
    intent.putExtra("completeToken", session.fragment.completeToken);
    // Request code 500 is the one TrainBookFragment.onActivityResult matches before it reads the
    // recaptchaToken extra and calls bookTicket.
    session.fragment.startActivityForResult(intent, 500);
  }

  @Override
  public void onError() {
    super.onError();
    if (!session.fragment.isAdded()) {
      return;
    }

    session.fragment.runOnUiThread(() -> showNoTicket(session.dialog));
  }

  @Override
  public void onSuccess(String completeToken) {
    super.onSuccess(completeToken);
    session.fragment.completeToken = completeToken;
    if (!session.fragment.isAdded()) {
      return;
    }

    if (session.showRecaptcha) {
      session.fragment.runOnUiThread(() -> openRecaptcha(session.dialog));
    } else {
      session.fragment.runOnUiThread(() -> AppUtils.dismissSafely(session.dialog));
    }
  }
}
