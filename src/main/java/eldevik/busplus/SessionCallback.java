/*
 * Receives the outcome of TrainApi.openSession for a booking attempt started by
 * TrainBookFragment.startBooking. It carries the fragment, the entered ID number, the reCAPTCHA
 * flag and the progress dialog, so the next stage, RecaptchaCallback, reaches all of them through
 * this object. When the session is ready it copies the cookie, CSRF token and completeToken onto
 * the fragment and goes straight on to TrainApi.confirmBooking with the train's stations, date, ID
 * and ticket count. On failure it shows a non-cancelable alert whose two buttons both finish the
 * activity.
 */
package eldevik.busplus;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class SessionCallback extends BaseSessionCallback {
  public final TrainBookFragment fragment;
  public final String idNumber;
  public final boolean showRecaptcha;
  public final ProgressDialog dialog;

  public SessionCallback(final TrainBookFragment fragment, final String idNumber, final boolean showRecaptcha, final ProgressDialog dialog) {
    this.fragment = fragment;
    this.idNumber = idNumber;
    this.showRecaptcha = showRecaptcha;
    this.dialog = dialog;
  }

  private void showUnknownError(final ProgressDialog dialog) {
    AppUtils.dismissSafely(dialog);
    new AlertDialog.Builder(fragment.context, fragment.theme.getAlertDialogStyle()).setTitle(fragment.getString(R.string.train_book_failed, "\u26A0\uFE0F")).setMessage(R.string.train_book_failed_unknown).setPositiveButton(R.string.train_book_failed_unknown_cta, (d, which) -> openTipPage(d, which)).setNegativeButton(R.string.skip, (d, which) -> finishOnSkip(d, which)).setCancelable(false).show();
  }

  private void openTipPage(final DialogInterface dialog, final int which) {
    AppUtils.openUrl(fragment.activity, "https://www.railway.gov.tw/tra-tip-web/tip/tip001/tip123/query");
    fragment.activity.finish();
  }

  private void finishOnSkip(final DialogInterface dialog, final int which) {
    fragment.activity.finish();
  }

  @Override
  public void onFailure() {
    super.onFailure();
    if (!fragment.isAdded()) {
      return;
    }

    fragment.runOnUiThread(() -> showUnknownError(dialog));
  }

  @Override
  public void onSessionReady(String cookie, String csrfToken, String completeToken) {
    super.onSessionReady(cookie, csrfToken, completeToken);
    // The tokens are written to the fragment before confirmBooking runs, so onSaveInstanceState
    // and the reCAPTCHA intent both see these values.
    fragment.cookie = cookie;
    fragment.csrfToken = csrfToken;
    fragment.completeToken = completeToken;
    TrainApi.confirmBooking(fragment.context, cookie, fragment.activity.getTrainModel().getDepartureStationBookingCode(), fragment.activity.getTrainModel().getDestinationStationBookingCode(), fragment.activity.getTrainModel().getDate(), fragment.activity.getTrainModel().getTrainId(), fragment.ticketCount, idNumber, fragment.csrfToken, fragment.completeToken, new RecaptchaCallback(this));
  }
}
