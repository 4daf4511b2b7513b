/*
 * Drives the booking screen for one train: it shows the route, date, price and times, and takes an
 * ID number and a ticket count from 1 to 6. startBooking opens a session through SessionCallback,
 * which confirms the booking and may hand off to a reCAPTCHA screen. The token from that screen
 * comes back through onActivityResult, which calls bookTicket to submit the booking. The cookie,
 * csrfToken and completeToken fields carry the shared state along this chain and are saved across
 * recreation. The outcome is either a success dialog that stores the booking locally or a failure
 * dialog that offers bookmark and retry; while booking is not open yet, a countdown and a
 * remember-ID button replace the book button.
 */
package eldevik.busplus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.CalendarContract;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.google.android.material.internal.TextWatcherAdapter;

import eldevik.busplus.activity.TrainBookActivity;
import eldevik.busplus.activity.TrainBookResultWebActivity;
import eldevik.busplus.models.TrainBookModel;
import eldevik.busplus.models.TrainBookResultModel;
import eldevik.busplus.models.TrainModel;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

public class TrainBookFragment extends BaseFragment implements View.OnClickListener {
  /**
   * Session state written by SessionCallback and RecaptchaCallback and sent with submitBooking;
   * onSaveInstanceState keeps all three only when the cookie is non-empty.
   */
  public String cookie;
  public String csrfToken;
  public String completeToken;
  public ThemeHelper.ThemeStyle theme;
  public TrainBookActivity activity;
  /**
   * Created only in startCountdown and cancelled in onDestroy.
   */
  public CountDownTimer countDownTimer;
  /**
   * Set when onCreateView hands back an existing binding, so onViewCreated skips setupViews and
   * the watchers, listeners and countdown are not set up a second time.
   */
  public boolean viewReused;
  /**
   * Kept across view recreation; onCreateView reuses it instead of inflating again.
   */
  public TrainBookBinding binding;
  /**
   * Kept within 1 to 6 by onTicketCountClick, sent with confirmBooking and copied into the success
   * result.
   */
  public int ticketCount = 1;

  /**
   * Dialog button handler: opens a fixed web page through AppUtils and finishes the host activity;
   * both parameters are unused.
   */
  private void openTipPage(final DialogInterface dialog, final int which) {
    AppUtils.openUrl(activity, "https://www.railway.gov.tw/tra-tip-web/tip/tip001/tip123/query");
    activity.finish();
  }

  private void finishOnSkip(final DialogInterface dialog, final int which) {
    activity.finish();
  }

  /**
   * Shared handler for the minus and plus buttons. A click at a bound leaves the count unchanged,
   * but the button states and label are still refreshed. For example, at 6 a plus click does
   * nothing, plus stays disabled at alpha 0.4 and minus is enabled.
   */
  private void onTicketCountClick(final View v) {
    if (v == binding.ticketMinus && ticketCount > 1) {
      ticketCount--;
    } else if (v == binding.ticketPlus && ticketCount < 6) {
      ticketCount++;
    }
    binding.ticketMinus.setAlpha(ticketCount > 1 ? 1f : 0.4f);
    binding.ticketMinus.setEnabled(ticketCount > 1);
    binding.ticketPlus.setAlpha(ticketCount < 6 ? 1f : 0.4f);
    binding.ticketPlus.setEnabled(ticketCount < 6);
    binding.ticketCountText.setText(String.format(Locale.getDefault(), "%s%d", getString(R.string.train_book_ticket_count), ticketCount));
    // Any count change clears the verification code, hides the verify and tip views and resets the
    // button label to the start-booking text.
    binding.verifyInput.setText(null);
    binding.infoText.setVisibility(View.GONE);
    binding.tipButton.setVisibility(View.GONE);
    binding.verifyCard.setVisibility(View.GONE);
    binding.verifyLayout.setVisibility(View.GONE);
    binding.bookButton.setText(R.string.train_start_book);
    // Only a full 10-character ID re-enables the book button; a shorter ID leaves its current
    // state untouched.
    if (binding.idNumberInput.getText().length() == 10) {
      binding.bookButton.setAlpha(1.0f);
      binding.bookButton.setEnabled(true);
    }
  }

  /**
   * Inflates the ID-number menu and routes item clicks to the activity's onOptionsItemSelected.
   * MenuPopupHelper is used because its show method takes an explicit x/y offset.
   */
  private void showIdMenu(final View v) {
    PopupMenu builder = new PopupMenu(context, binding.idMenuButton);
    builder.inflate(R.menu.menu_train_book_id_number);
    builder.setOnMenuItemClickListener(activity::onOptionsItemSelected);
    MenuPopupHelper popup = new MenuPopupHelper(context, (MenuBuilder) builder.getMenu(), binding.idMenuButton);
    // Show the menu just above the button
    int offset = -binding.idMenuButton.getHeight() - AppUtils.dpToPixelSize(4f, context);
    popup.show(0, offset);
  }

  /**
   * Failure-dialog handler: closes the dialog, bookmarks the current train with a null second
   * argument and false, confirms with a toast, then retries with the typed ID and false, as
   * onRetryClick does.
   */
  private void onBookmarkClick(final Dialog dialog, final View v) {
    AppUtils.dismissSafely(dialog);
    activity.addBookmark(activity.getTrainModel(), null, false);
    Toast.makeText(context, R.string.train_book_bookmark_added, Toast.LENGTH_SHORT).show();

    activity.retry(binding.idNumberInput.getText().toString(), false);
  }

  private void onRetryClick(final Dialog dialog, final View v) {
    AppUtils.dismissSafely(dialog);
    activity.retry(binding.idNumberInput.getText().toString(), false);
  }

  /**
   * Used by the success dialog; it differs from onRetryClick only by passing true to
   * activity.retry.
   */
  private void onSaveRetryClick(final Dialog dialog, final View v) {
    AppUtils.dismissSafely(dialog);
    activity.retry(binding.idNumberInput.getText().toString(), true);
  }

  /**
   * Persists the booking with LitePal, then shows it in a non-cancelable dialog built from the
   * layout that showFailureDialog also uses. deleteAll first removes any saved row with the same
   * departure code, destination code, train ID and date, so booking again keeps one row per train
   * and day. It must run on the UI thread, and bookTicket posts it there.
   */
  public final void showSuccessDialog(TrainBookResultModel result) {
    LitePal.deleteAll(TrainBookModel.class, "deptCode = ? and destCode = ? and trainId = ? and date = ?", activity.getDeptCode(),
      activity.getDestCode(), result.getTrainId(), result.getDate());
    result.save();

    String deptName = LocaleUtils.isChinese() ? result.getDept() : result.getDeptEn();
    String destName = LocaleUtils.isChinese() ? result.getDest() : result.getDestEn();

    DialogBookTrainResultBinding binding = DialogBookTrainResultBinding.inflate(getLayoutInflater());

    AppUtils.setEdgeGlowColor(binding.scrollView, theme.getGradientColor0());

    // Size the label column to the longest label
    int[] labels = {
        R.string.train_book_ticket,
        R.string.train_book_order_code,
        R.string.train_book_train_id,
        R.string.train_book_departing_time,
        R.string.train_book_seat,
        R.string.train_book_ticket_count,
        R.string.train_book_fare
    };
    // Compares by character count, not rendered width; on equal lengths the label checked first
    // stays in binding.text.
    for (int labelRes : labels) {
      String label = getString(labelRes);
      if (label.length() > binding.text.getText().length()) {
        binding.text.setText(label);
      }
    }

    binding.title.setText(getString(R.string.train_book_success, "\uD83C\uDF89"));

    String routeText = String.format(Locale.getDefault(), "%s \u279E %s", deptName, destName);
    binding.deptDest.setText(routeText);

    binding.orderCode.setText(result.getOrderCode());
    binding.idText.setText(String.format(Locale.getDefault(), "%s %s", result.getTrainId(), TrainCodeUtil.getTrainTypeName(result.getCustomTrainTypeCode())));
    binding.departingTime.setText(result.getTicketDate());

    // The loop bound comes from the car list alone, so the seat list must hold at least as many
    // entries. Two seats produce the first formatted pair, the locale's separator, then the second
    // pair.
    StringBuilder seats = new StringBuilder();
    for (int i = 0; i < result.getCarNumbers().size(); i++) {
      if (i > 0) {
        seats.append(LocaleUtils.isChinese() ? "\u3001" : ", ");
      }
      seats.append(getString(R.string.train_book_seat_text, result.getCarNumbers().get(i), result.getSeatNumbers().get(i)));
    }
    binding.seat.setText(seats.toString());

    binding.ticketCount.setText(String.format(Locale.getDefault(), "%d", result.getTicketCount()));
    binding.price.setText(String.format(Locale.getDefault(), "NT$ %d", result.getPrice()));

    float radius = AppUtils.dpToPx(4f, context);
    binding.payTime.setBackground(AppUtils.createRoundedRectDrawable(radius, ContextCompat.getColor(context, R.color.grey_100)));
    // The pay-time text is shown only when it contains a slash, as a date does. Any other value,
    // such as the same-day string bookTicket may have stored, falls back to the generic same-day
    // message.
    if (result.getConvenienceStoreCheckInTime().contains("/")) {
      String payTime = getString(R.string.train_book_pay_time, result.getConvenienceStoreCheckInTime());
      binding.payTime.setText(payTime);
    } else {
      binding.payTime.setText(R.string.train_book_pay_time_same_day);
    }

    // The bookmark button in the shared layout serves the failure dialog only.
    binding.bookmark.setVisibility(View.GONE);
    binding.bookButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
    binding.bookButton.setTextColor(theme.getGradientColor0());
    binding.bookButton.setText(R.string.train_book_success_cta);
    Dialog dialog = new AlertDialog.Builder(context, theme.getAlertDialogStyle()).setView(binding.getRoot()).setCancelable(false).show();

    Analytics.logEvent("TRA", "Book", "Success", "TRA", null);

    // The listener is attached after show() because it needs the created dialog in order to
    // dismiss it.
    binding.bookButton.setOnClickListener(v -> {
      onSaveRetryClick(dialog, v);
    });
  }

  /**
   * Opens the system calendar insert screen for an event at midnight on the day booking opens,
   * with the same begin and end time. The date is the part of getAvailableForBookDate before the
   * first space, split on slashes as year/month/day. A month of 3 becomes Calendar index 2 because
   * Calendar months count from 0. A value in any other form throws from parseInt or the array
   * index.
   */
  public final void addToCalendar() {
    TrainModel trainModel = activity.getTrainModel();

    Calendar beginTime = Calendar.getInstance();
    String date = trainModel.getAvailableForBookDate().split(" ")[0];
    beginTime.set(Integer.parseInt(date.split("/")[0]), Integer.parseInt(date.split("/")[1]) - 1, Integer.parseInt(date.split("/")[2]), 0, 0, 0);
    Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI).putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis()).putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginTime.getTimeInMillis()).putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false).putExtra(CalendarContract.Events.TITLE, getString(R.string.train_book_calendar_title, LocaleUtils.isChinese() ? activity.getDeptName() : activity.getDeptNameEn(), LocaleUtils.isChinese() ? activity.getDestName() : activity.getDestNameEn(), trainModel.getTrainId(), TrainCodeUtil.getTrainTypeName(trainModel.getCustomTrainTypeCode())));
    startActivity(intent);
  }

  /**
   * Submits the booking behind a non-cancelable progress dialog. It sends the session cookie,
   * csrfToken, the completeToken stored on the fragment and the reCAPTCHA token from
   * onActivityResult. The anonymous callback maps each outcome to one UI reaction. On success it
   * fills in the result and shows the success dialog. Each error dismisses the progress dialog and
   * shows a toast, an alert or the failure dialog. UI work is posted through runOnUiThread and
   * skipped once the fragment is detached.
   */
  public final void bookTicket(String completeToken) {
    ProgressDialog dialog = new ProgressDialog(context);
    dialog.setMessage(getString(R.string.loading));
    dialog.setIndeterminate(false);
    dialog.setCancelable(false);
    dialog.show();

    // The ID is read before the request, so the saved result and the result-web intent use the ID
    // that was submitted, even if the field changes meanwhile.
    String idNumber = binding.idNumberInput.getText().toString();
    // this.completeToken is the value kept from the session and confirm steps; the parameter is
    // the reCAPTCHA token, so both go out with the request.
    TrainApi.submitBooking(context, cookie, csrfToken, this.completeToken, completeToken, new TrainBookCallback() {
      @Override
      public void onSuccess(TrainBookResultModel result) {
        super.onSuccess(result);
        runOnUiThread(() -> AppUtils.dismissSafely(dialog));
        if (!isAdded()) {
          return;
        }

        TrainModel trainModel = activity.getTrainModel();
        // The server result is filled with local train and ticket data, so the saved row and the
        // dialog have every value they show. The date set here is one of the keys that
        // showSuccessDialog deletes by.
        result.setIdNumber(idNumber);
        result.setTicketCount(ticketCount);
        result.setTrainId(trainModel.getTrainId());
        result.setCustomTrainTypeCode(trainModel.getCustomTrainTypeCode());
        result.setDepartureTime(trainModel.getDepartureTime());
        result.setDestinationTime(trainModel.getDestinationTime());
        result.setTravelRouteType(trainModel.getTravelRouteType());
        result.setPrice(trainModel.getPrice());
        result.setDate(trainModel.getDate());
        result.setDept(activity.getDeptName());
        result.setDeptEn(activity.getDeptNameEn());
        result.setDest(activity.getDestName());
        result.setDestEn(activity.getDestNameEn());
        try {
          String convenienceStoreCheckInTime = result.getConvenienceStoreCheckInTime();
          // Assumes a string that ends in HH:MM: the characters from length-5 to length-3 give the
          // hour and the last two give the minute, so "...12:30" yields "12" and "30". The year,
          // month and day come from fixed offsets 0-3, 5-6 and 8-9. If any parse fails, the server
          // string is left unchanged.
          String hours = convenienceStoreCheckInTime.substring(convenienceStoreCheckInTime.length() - 5, convenienceStoreCheckInTime.length() - 3);
          String minutes = convenienceStoreCheckInTime.substring(convenienceStoreCheckInTime.length() - 2);
          Calendar time = Calendar.getInstance();
          time.set(Calendar.YEAR, Integer.parseInt(convenienceStoreCheckInTime.substring(0, 4)));
          time.set(Calendar.MONTH, Integer.parseInt(convenienceStoreCheckInTime.substring(5, 7)) - 1);
          time.set(Calendar.DAY_OF_MONTH, Integer.parseInt(convenienceStoreCheckInTime.substring(8, 10)));
          time.set(Calendar.SECOND, 0);
          time.set(Calendar.MILLISECOND, 0);
          time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
          time.set(Calendar.MINUTE, Integer.parseInt(minutes));
          String timeString = getString(R.string.train_time_format, time);
          long timeInMillis = time.getTimeInMillis();
          // max is today at 23:59:59, with the current milliseconds kept. Any deadline before it,
          // including one already past, is stored as the same-day text.
          Calendar max = Calendar.getInstance();
          max.set(Calendar.HOUR_OF_DAY, 23);
          max.set(Calendar.MINUTE, 59);
          max.set(Calendar.SECOND, 59);
          // A deadline before the end of today means payment on the same day
          if (timeInMillis < max.getTimeInMillis()) {
            result.setConvenienceStoreCheckInTime(getString(R.string.train_book_pay_time_same_day));
          } else {
            result.setConvenienceStoreCheckInTime(timeString);
          }
        } catch (Exception ignored) {
        }
        try {
          // Builds the ticket's departure time from the train date (year at 0-3, month at 5-6, day
          // from 8) and the HH:MM departure time; "08:45" gives hour 8 and minute 45. If parsing
          // fails, ticketDate is left unchanged.
          Calendar time = Calendar.getInstance();
          time.set(Calendar.YEAR, Integer.parseInt(trainModel.getDate().substring(0, 4)));
          time.set(Calendar.MONTH, Integer.parseInt(trainModel.getDate().substring(5, 7)) - 1);
          time.set(Calendar.DAY_OF_MONTH, Integer.parseInt(trainModel.getDate().substring(8)));
          time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(trainModel.getDepartureTime().substring(0, 2)));
          time.set(Calendar.MINUTE, Integer.parseInt(trainModel.getDepartureTime().substring(3)));
          time.set(Calendar.SECOND, 0);
          String timeString = getString(R.string.train_time_format, time);
          result.setTicketDate(timeString);
        } catch (Exception ignored) {
        }
        // showSuccessDialog saves the result and builds views, so it is posted to the UI thread.
        runOnUiThread(() -> showSuccessDialog(result));
      }

      @Override
      public void onVerificationError() {
        super.onVerificationError();
        // Each error handler dismisses the progress dialog even when the fragment is detached;
        // only the visible reaction depends on isAdded.
        runOnUiThread(() -> AppUtils.dismissSafely(dialog));
        if (!isAdded()) {
          return;
        }

        runOnUiThread(() -> showVerificationError());
      }

      @Override
      public void onBookingError() {
        super.onBookingError();
        // showBookingError also dismisses the progress dialog itself and then opens the alert.
        runOnUiThread(() -> AppUtils.dismissSafely(dialog));
        if (!isAdded()) {
          return;
        }

        runOnUiThread(() -> showBookingError(dialog, idNumber));
      }

      @Override
      public void onNoTicket() {
        super.onNoTicket();
        runOnUiThread(() -> AppUtils.dismissSafely(dialog));
        if (!isAdded()) {
          return;
        }

        runOnUiThread(() -> showNoTicket());
      }

      @Override
      public void onBanned(String message) {
        super.onBanned(message);
        runOnUiThread(() -> AppUtils.dismissSafely(dialog));
        if (!isAdded()) {
          return;
        }

        runOnUiThread(() -> showBanned(message));
      }

      @Override
      public void onOverflow() {
        super.onOverflow();
        runOnUiThread(() -> AppUtils.dismissSafely(dialog));
        if (!isAdded()) {
          return;
        }

        runOnUiThread(() -> showOverflow());
      }

      @Override
      public void onTimeout() {
        super.onTimeout();
        runOnUiThread(() -> AppUtils.dismissSafely(dialog));
        if (!isAdded()) {
          return;
        }

        runOnUiThread(() -> showTimeout());
      }

      @Override
      public void onDeptDestError() {
        super.onDeptDestError();
        runOnUiThread(() -> AppUtils.dismissSafely(dialog));
        if (!isAdded()) {
          return;
        }

        runOnUiThread(() -> showDeptDestError());
      }

      private void showVerificationError() {
        Toast.makeText(context, R.string.train_book_verification_error, Toast.LENGTH_LONG).show();
      }

      // Alert with two exits: open the booking-result web screen for this ID and train, or simply
      // finish the activity.
      private void showBookingError(final ProgressDialog dialog, final String idNumber) {
        AppUtils.dismissSafely(dialog);
        new AlertDialog.Builder(context, theme.getAlertDialogStyle()).setTitle(R.string.train_booking_error).setMessage(R.string.train_booking_error_content).setPositiveButton(R.string.train_go_to_tra, (d, which) -> openResultWeb(idNumber, d, which)).setNegativeButton(R.string.got_it, (d, which) -> finishActivity(d, which)).setCancelable(false).show();
      }

      private void showNoTicket() {
        showFailure(R.string.train_book_no_ticket);
      }

      // The server message is inserted into the banned text and shown in the failure dialog, which
      // still offers bookmark and retry.
      private void showBanned(String message) {
        showFailureDialog(getString(R.string.train_book_banned, message));
      }

      private void showOverflow() {
        showFailure(R.string.train_book_overflow);
      }

      private void showTimeout() {
        showFailure(R.string.train_book_timeout);
      }

      private void showDeptDestError() {
        showFailure(R.string.train_book_dept_dest_error);
      }

      // Passes the submitted ID, the train date and both station booking codes to the result web
      // screen, then finishes the booking activity.
      private void openResultWeb(final String idNumber, final DialogInterface dialog, final int which) {
        Intent intent = new Intent(context, TrainBookResultWebActivity.class);
        intent.putExtra("personId", idNumber);
        intent.putExtra("date", activity.getTrainModel().getDate());
        intent.putExtra("startStation", activity.getTrainModel().getDepartureStationBookingCode());
        intent.putExtra("endStation", activity.getTrainModel().getDestinationStationBookingCode());
        startActivity(intent);

        activity.finish();
      }

      private void finishActivity(final DialogInterface dialog, final int which) {
        activity.finish();
      }
    });
  }

  /**
   * If the performance-mode preference is on, shows an alert whose buttons open the query page or
   * finish the activity, and books nothing. Otherwise it shows a progress dialog and opens a
   * session, and the later callbacks dismiss that dialog. showRecaptcha is true from the book
   * button and false for the automatic start in setupViews, where confirmation ends by only
   * dismissing the dialog.
   */
  public final void startBooking(final boolean showRecaptcha) {
    boolean value = PrefUtil.getBoolean(context, "pref_train_performance_mode", false);
    if (value) {
      new AlertDialog.Builder(context, theme.getAlertDialogStyle()).setTitle(R.string.train_book_title).setMessage(R.string.train_book_failed_performance).setPositiveButton(R.string.train_book_failed_unknown_cta, (dialog, which) -> openTipPage(dialog, which)).setNegativeButton(R.string.skip, (dialog, which) -> finishOnSkip(dialog, which)).setCancelable(false).show();
      return;
    }

    ProgressDialog dialog = new ProgressDialog(context);
    dialog.setMessage(getString(R.string.loading));
    dialog.setIndeterminate(false);
    dialog.setCancelable(false);
    dialog.show();

    // Captured here and passed on to confirmBooking, so edits after this point do not change this
    // attempt.
    String idNumber = binding.idNumberInput.getText().toString();
    TrainApi.openSession(context, new SessionCallback(this, idNumber, showRecaptcha, dialog));
  }

  /**
   * Hides the ID menu and, only while booking is not open, puts the remember button back into its
   * unactivated call-to-action look. This is the same state the ID watcher sets when the text
   * differs from the saved ID.
   */
  public void resetRememberButton() {
    binding.idMenuButton.setVisibility(View.GONE);
    if (activity.isBookingNotOpen()) {
      binding.rememberButton.setAlpha(1.0f);
      binding.rememberButton.setTextColor(theme.getGradientColor0());
      binding.rememberButton.setText(R.string.train_recommended_remember_id_number_cta);
      binding.rememberButton.setActivated(false);
    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result of the reCAPTCHA screen
    if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
      String token = data.getStringExtra("recaptchaToken");
      if (!TextUtils.isEmpty(token)) {
        bookTicket(token);
      }
    }
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    activity = (TrainBookActivity) context;
    this.context = context;
  }

  @Override
  public void onClick(final View v) {
    if (v == binding.bookButton) {
      String idNumber = binding.idNumberInput.getText().toString();
      AppUtils.hideKeyboard(activity);
      if (activity.isValidIdNumber(idNumber)) {
        Analytics.logEvent("TRA", "Clicked", "Button", "BookTicket", null);
        startBooking(true);
      } else {
        Toast.makeText(context, R.string.train_id_number_error, Toast.LENGTH_SHORT).show();
      }
    } else if (v == binding.calendarButton) {
      addToCalendar();
    } else if (v == binding.rememberButton) {
      String idNumberPref = PrefUtil.getString(context, "pref_train_id_number", null);
      String idNumber = binding.idNumberInput.getText().toString();
      // An ID equal to the saved one is not saved again; an informational alert is shown instead.
      if (!TextUtils.equals(idNumber, idNumberPref)) {
        if (idNumber.length() == 10) {
          if (activity.isValidIdNumber(idNumber)) {
            PrefUtil.putString(context, "pref_train_id_number", idNumber);
            Toast.makeText(context, R.string.train_remembered_id_number, Toast.LENGTH_SHORT).show();
            binding.rememberButton.setAlpha(0.3f);
            binding.rememberButton.setTextColor(ContextCompat.getColor(context, R.color.white_text));
            binding.rememberButton.setText(R.string.train_book_not_open_title);
            binding.rememberButton.setActivated(true);

            binding.idMenuButton.setVisibility(View.VISIBLE);
          } else {
            Toast.makeText(context, R.string.train_id_number_error, Toast.LENGTH_SHORT).show();
          }
        } else {
          // A shorter ID is not saved; a recommendation alert is shown instead.
          new AlertDialog.Builder(context, theme.getAlertDialogStyle()).setTitle(R.string.train_recommended_remember_id_number).setMessage(R.string.train_recommended_remember_id_number_content).setPositiveButton(R.string.got_it, null).show();
        }
      } else {
        new AlertDialog.Builder(context, theme.getAlertDialogStyle()).setTitle(R.string.train_book_not_open_title).setMessage(R.string.train_book_not_open_content2).setPositiveButton(R.string.got_it, null).show();
      }
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.restoreState(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    if (binding != null) {
      viewReused = true;
      if (binding.getRoot().getParent() != null) {
        ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
      }
      return binding.getRoot();
    }

    binding = TrainBookBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    if (!TextUtils.isEmpty(cookie)) {
      outState.putString("cookie", cookie);
      outState.putString("csrfToken", csrfToken);
      outState.putString("completeToken", completeToken);
    }
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (viewReused) {
      return;
    }
    this.setupViews(savedInstanceState);
  }

  /**
   * Loads the theme on every call and restores the tokens only when an earlier save stored a
   * cookie.
   */
  public final void restoreState(final Bundle savedInstanceState) {
    theme = ThemeHelper.getThemeStyle(context);

    if (savedInstanceState != null && savedInstanceState.containsKey("cookie")) {
      cookie = savedInstanceState.getString("cookie");
      csrfToken = savedInstanceState.getString("csrfToken");
      completeToken = savedInstanceState.getString("completeToken");
    }
  }

  /**
   * Counts down to the activity's end time in one-second ticks. onTick splits the remaining time:
   * 3,725,000 ms gives 1 h, leaving 125,000 ms, which gives 2 min, leaving 5 s. onFinish swaps the
   * not-open panel and remember button for the book button, which is enabled only for a
   * 10-character ID.
   */
  public final void startCountdown() {
    // When the end time has already passed this is zero or negative, and the timer goes straight
    // to onFinish.
    long countDownTime = activity.getCountdownEndTime() - System.currentTimeMillis();
    countDownTimer = new CountDownTimer(countDownTime, 1000) {
      @Override
      public void onFinish() {
        binding.notOpenPanel.setVisibility(View.GONE);
        binding.bookButton.setVisibility(View.VISIBLE);
        binding.rememberButton.setVisibility(View.GONE);
        if (binding.idNumberInput.getText().length() == 10) {
          binding.bookButton.setAlpha(1.0f);
          binding.bookButton.setEnabled(true);
        } else {
          binding.bookButton.setAlpha(0.4f);
          binding.bookButton.setEnabled(false);
        }
      }

      @Override
      public void onTick(long millisUntilFinished) {
        long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
        millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
        millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

        String idNumberPref = PrefUtil.getString(context, "pref_train_id_number", null);
        String idNumber = binding.idNumberInput.getText().toString();
        // equals(null) is false, so with no saved ID the button text is never replaced by the
        // countdown.
        if (idNumber.equals(idNumberPref)) {
          binding.rememberButton.setText(getString(R.string.train_book_available_countdown, hours, minutes, seconds));
        }
      }
    }.start();
  }

  /**
   * Colours every view from the theme; setupViews calls it once for each newly inflated view.
   */
  public final void applyTheme() {
    float radius = AppUtils.dpToPx(4f, context);
    binding.getRoot().setBackgroundColor(theme.getPrimaryDarkAlt());
    binding.notOpenPanel.setBackgroundColor(theme.getPrimaryDark());
    binding.availableDateText.setTextColor(theme.getDividerOverlay());
    binding.deptHintText.setTextColor(theme.getWindowBackground());
    binding.calendarButton.setTextColor(theme.getGradientColor0());
    binding.calendarButton.setBackground(AppUtils.createRippleDrawable(AppUtils.dpToPx(2f, context), ContextCompat.getColor(context, R.color.transparent), AppUtils.withAlpha(theme.getGradientColor0(), 82)));
    // A ColorStateList uses the first state set that matches, so state_activated must come before
    // the empty catch-all set.
    ColorStateList csl = new ColorStateList(new int[][]{new int[]{android.R.attr.state_activated}, new int[]{}}, new int[]{theme.getGradientColor0(), AppUtils.withAlpha(theme.getGradientColor0(), 25)});
    binding.rememberButton.setBackgroundTintList(csl);
    csl = new ColorStateList(new int[][]{new int[]{android.R.attr.state_activated}, new int[]{}}, new int[]{ContextCompat.getColor(context, R.color.ripple_light), AppUtils.withAlpha(theme.getGradientColor0(), 50)});
    binding.rememberButton.setRippleColor(csl);
    binding.divider.setBackgroundColor(theme.getSurfaceAlt());
    binding.ticketCountLabel.setTextColor(theme.getWindowBackground());
    binding.deptNameText.setTextColor(theme.getWindowBackground());
    binding.destNameText.setTextColor(theme.getWindowBackground());
    binding.routeArrow.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_baseline_arrow_right_alt_black_24dp, theme.getWindowBackground()));
    binding.trainIdText.setTextColor(theme.getDividerOverlay());
    binding.dateText.setTextColor(theme.getDividerOverlay());
    binding.priceText.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4f, context), theme.getRippleOverlay()));
    binding.priceText.setTextColor(theme.getGradientColor0());
    binding.departureTimeText.setTextColor(theme.getWindowBackground());
    binding.destinationTimeText.setTextColor(theme.getWindowBackground());
    binding.routeArrowAlt.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_baseline_arrow_right_alt_black_24dp, theme.getWindowBackground()));
    binding.dividerBottom.setBackgroundColor(theme.getSurfaceAlt());
    binding.ticketCountText.setTextColor(theme.getWindowBackground());
    binding.ticketCard.setForeground(AppUtils.createRoundedStrokeDrawable(radius, AppUtils.dpToPx(1f, context), theme.getGradientColor0()));
    // The eight radii are x/y pairs in Android's top-left, top-right, bottom-right, bottom-left
    // order, so minus rounds its left corners and plus its right ones.
    binding.ticketMinus.setBackground(AppUtils.createRippleRoundedDrawable(new float[]{radius, radius, 0, 0, 0, 0, radius, radius}, Color.TRANSPARENT, AppUtils.withAlpha(theme.getGradientColor0(), 50)));
    binding.ticketMinus.setTextColor(theme.getGradientColor0());
    binding.ticketPlus.setBackground(AppUtils.createRippleRoundedDrawable(new float[]{0, 0, radius, radius, radius, radius, 0, 0}, Color.TRANSPARENT, AppUtils.withAlpha(theme.getGradientColor0(), 50)));
    binding.ticketPlus.setTextColor(theme.getGradientColor0());
    binding.accentBar.setBackgroundColor(theme.getGradientColor0());
    binding.dividerMiddle.setBackgroundColor(theme.getSurfaceAlt());
    binding.seatHintText.setTextColor(theme.getWindowBackground());
    binding.dividerTop.setBackgroundColor(theme.getSurfaceAlt());
    binding.idNumberInput.setTextColor(theme.getWindowBackground());
    binding.idNumberInput.setHintTextColor(theme.getElevationMax());
    binding.idMenuButton.setBackgroundResource(theme.getSelectableBgBorderless());
    binding.idMenuButton.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_more_vert_black_24dp, theme.getWindowBackground()));
    binding.infoText.setTextColor(theme.getWindowBackground());
    binding.tipButton.setTextColor(theme.getGradientColor0());
    binding.tipButton.setIconTint(ColorStateList.valueOf(theme.getGradientColor0()));
    binding.tipButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
    binding.verifyCard.setBackgroundColor(theme.getSurfaceAlt());
    binding.verifyInput.setTextColor(theme.getWindowBackground());
    binding.verifyInput.setHintTextColor(theme.getElevationMax());
    binding.bookButton.setBackgroundColor(theme.getGradientColor0());
    binding.footerText.setBackgroundColor(theme.getPrimaryDark());
    binding.footerText.setTextColor(theme.getElevationMax());

    // getTextCursorDrawable exists from API 29. The version check guards the call and the
    // NoSuchMethodError catch covers devices that lack the method anyway. On older versions
    // cursorDrawable stays null and both tints are skipped.
    try {
      Drawable cursorDrawable = null;
      if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.Q)) {
        cursorDrawable = binding.idNumberInput.getTextCursorDrawable();
      }
      if (cursorDrawable != null) {
        cursorDrawable.setTint(theme.getGradientColor0());
      }

      if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.Q)) {
        cursorDrawable = binding.verifyInput.getTextCursorDrawable();
      }
      if (cursorDrawable != null) {
        cursorDrawable.setTint(theme.getGradientColor0());
      }
    } catch (NoSuchMethodError ignored) {
    }

    AppUtils.setEdgeGlowColor(binding.scrollView, theme.getGradientColor0());
  }

  /**
   * Fills the train card, wires the inputs and listeners, and picks between the countdown state
   * and the bookable state. When an ID is saved, it is put in the field. On a fresh start with
   * booking open, a booking then begins at once with showRecaptcha false.
   */
  public final void setupViews(final Bundle savedInstanceState) {
    applyTheme();

    if (activity.isBookingNotOpen()) {
      startCountdown();
    }

    TrainModel trainModel = activity.getTrainModel();
    Calendar calendar = Calendar.getInstance();
    // The train date is split on slashes as year/month/day; the month is decremented because
    // Calendar months start at 0.
    calendar.set(Calendar.YEAR, Integer.parseInt(trainModel.getDate().split("/")[0]));
    calendar.set(Calendar.MONTH, Integer.parseInt(trainModel.getDate().split("/")[1]) - 1);
    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(trainModel.getDate().split("/")[2]));
    String deptName = LocaleUtils.isChinese() ? activity.getDeptName() : activity.getDeptNameEn();
    String destName = LocaleUtils.isChinese() ? activity.getDestName() : activity.getDestNameEn();
    binding.deptNameText.setText(deptName);
    binding.destNameText.setText(destName);
    binding.trainIdText.setText(String.format(Locale.getDefault(), "%s %s", trainModel.getTrainId(), TrainCodeUtil.getTrainClassName(trainModel.getTravelRouteType())));
    binding.dateText.setText(String.format(Locale.getDefault(), "%1$tY/%1$tm/%1$td %1$ta", calendar));
    binding.trainTypeBadge.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4f, context), TrainCodeUtil.getTrainColor(trainModel.getCustomTrainTypeCode())));
    binding.trainTypeBadge.setText(TrainCodeUtil.getTrainTypeName(trainModel.getCustomTrainTypeCode()));
    binding.priceText.setText(String.format(Locale.getDefault(), "NT$ %d", trainModel.getPrice()));
    binding.departureTimeText.setText(trainModel.getDepartureTime());
    binding.destinationTimeText.setText(trainModel.getDestinationTime());

    binding.ticketCountText.setText(String.format(Locale.getDefault(), "%s%d", getString(R.string.train_book_ticket_count), ticketCount));
    View.OnClickListener ticketClickListener = v -> onTicketCountClick(v);
    binding.ticketMinus.setOnClickListener(ticketClickListener);
    binding.ticketPlus.setOnClickListener(ticketClickListener);

    // Upper-cases inserted text and caps the field at 10 characters, matching the 10-length checks
    // used elsewhere.
    binding.idNumberInput.setFilters(new InputFilter[]{new InputFilter.AllCaps() {
      @Override
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return String.valueOf(source).toUpperCase();
      }
    }, new InputFilter.LengthFilter(10)});
    // While booking is not open, typing only updates the remember button, which is activated when
    // the text equals the saved ID. Otherwise the book button is enabled at exactly 10 characters.
    // In both cases the verification input is cleared and hidden.
    binding.idNumberInput.addTextChangedListener(new TextWatcherAdapter() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        if (activity.isBookingNotOpen()) {
          String pref = PrefUtil.getString(context, "pref_train_id_number", null);
          if (!TextUtils.equals(text, pref)) {
            binding.rememberButton.setAlpha(1.0f);
            binding.rememberButton.setTextColor(theme.getGradientColor0());
            binding.rememberButton.setText(R.string.train_recommended_remember_id_number_cta);
            binding.rememberButton.setActivated(false);
          } else {
            binding.rememberButton.setAlpha(0.3f);
            binding.rememberButton.setTextColor(ContextCompat.getColor(context, R.color.white_text));
            binding.rememberButton.setText(R.string.train_book_not_open_title);
            binding.rememberButton.setActivated(true);
          }
        } else {
          if (text.length() == 10) {
            binding.bookButton.setAlpha(1.0f);
            binding.bookButton.setEnabled(true);
          } else {
            binding.bookButton.setAlpha(0.4f);
            binding.bookButton.setEnabled(false);
          }
        }
        binding.verifyInput.setText(null);
        binding.verifyInput.setVisibility(View.GONE);
        binding.tipButton.setVisibility(View.GONE);
        binding.verifyCard.setVisibility(View.GONE);
        binding.verifyLayout.setVisibility(View.GONE);
        binding.bookButton.setText(R.string.train_start_book);
      }
    });
    // The verify field controls the book button only while verifyLayout is visible; a non-empty
    // code enables it.
    binding.verifyInput.addTextChangedListener(new TextWatcherAdapter() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        if (binding.verifyLayout.getVisibility() == View.GONE) {
          return;
        }
        if (text.length() > 0) {
          binding.bookButton.setAlpha(1.0f);
          binding.bookButton.setEnabled(true);
        } else {
          binding.bookButton.setAlpha(0.4f);
          binding.bookButton.setEnabled(false);
        }
      }
    });
    binding.bookButton.setOnClickListener(this);
    binding.rememberButton.setOnClickListener(this);
    binding.calendarButton.setOnClickListener(this);

    boolean isBookingNotOpen = activity.isBookingNotOpen();

    final String idNumberPref = PrefUtil.getString(context, "pref_train_id_number", null);
    if (TextUtils.isEmpty(idNumberPref)) {
      binding.idMenuButton.setVisibility(View.GONE);
    } else {
      // This setText fires the ID watcher added above, so button states already follow the saved
      // ID before startBooking runs.
      binding.idNumberInput.setText(idNumberPref);
      // Requiring a null savedInstanceState keeps a recreated fragment from starting a second
      // automatic booking.
      if (savedInstanceState == null && !isBookingNotOpen) {
        this.startBooking(false);
      }
    }

    binding.idMenuButton.setOnClickListener(v -> {
      showIdMenu(v);
    });

    // Applies the remember-button choice for the initial text here, because the watcher has run
    // only if a saved ID was set.
    if (isBookingNotOpen) {
      binding.availableDateText.setText(getString(R.string.train_book_available_date, trainModel.getAvailableForBookDate()));
      binding.notOpenPanel.setVisibility(View.VISIBLE);
      binding.bookButton.setVisibility(View.GONE);
      if (!TextUtils.equals(binding.idNumberInput.getText(), idNumberPref)) {
        binding.rememberButton.setAlpha(1.0f);
        binding.rememberButton.setTextColor(theme.getGradientColor0());
        binding.rememberButton.setText(R.string.train_recommended_remember_id_number_cta);
        binding.rememberButton.setActivated(false);
      } else {
        binding.rememberButton.setAlpha(0.3f);
        binding.rememberButton.setTextColor(ContextCompat.getColor(context, R.color.white_text));
        binding.rememberButton.setText(R.string.train_book_not_open_title);
        binding.rememberButton.setActivated(true);
      }
      binding.rememberButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Resolves the string resource and shows it through showFailureDialog.
   */
  public final void showFailure(int errorMessage) {
    showFailureDialog(getString(errorMessage));
  }

  /**
   * Reuses the success layout with the order, seat, count, price and pay-time rows hidden and an
   * error line shown. A bookmark button appears only when the train is not bookmarked yet. Without
   * it, the retry button gets a 24 dp top margin instead. Retry calls activity.retry with false.
   */
  public final void showFailureDialog(final String errorMessage) {
    TrainModel trainModel = activity.getTrainModel();
    String deptName = LocaleUtils.isChinese() ? activity.getDeptName() : activity.getDeptNameEn();
    String destName = LocaleUtils.isChinese() ? activity.getDestName() : activity.getDestNameEn();

    DialogBookTrainResultBinding binding = DialogBookTrainResultBinding.inflate(getLayoutInflater());

    AppUtils.setEdgeGlowColor(binding.scrollView, theme.getGradientColor0());

    // Size the label column to the longest label
    int[] labels = {
        R.string.train_book_ticket,
        R.string.train_book_train_id,
        R.string.train_book_departing_time
    };
    for (int labelRes : labels) {
      String label = getString(labelRes);
      if (label.length() > binding.text.getText().length()) {
        binding.text.setText(label);
      }
    }

    binding.title.setText(getString(R.string.train_book_failed, "\u26A0\uFE0F"));
    binding.error.setVisibility(View.VISIBLE);
    binding.error.setText(errorMessage);

    String routeText = String.format(Locale.getDefault(), "%s \u279E %s", deptName, destName);
    binding.deptDest.setText(routeText);

    binding.orderCodeTitle.setVisibility(View.GONE);
    binding.orderCode.setVisibility(View.GONE);
    binding.idText.setText(String.format(Locale.getDefault(), "%s %s", trainModel.getTrainId(), TrainCodeUtil.getTrainTypeName(trainModel.getCustomTrainTypeCode())));
    binding.departingTime.setText(String.format(Locale.getDefault(), "%s %s", trainModel.getDate(), trainModel.getDepartureTime()));

    binding.seatTitle.setVisibility(View.GONE);
    binding.seat.setVisibility(View.GONE);

    binding.priceTitle.setVisibility(View.GONE);
    binding.ticketCount.setVisibility(View.GONE);
    binding.ticketCountTitle.setVisibility(View.GONE);
    binding.price.setVisibility(View.GONE);

    binding.payTime.setVisibility(View.GONE);

    Dialog dialog = new AlertDialog.Builder(context, theme.getAlertDialogStyle()).setView(binding.getRoot()).setCancelable(false).show();

    boolean hasRemember = false;
    if (!activity.isBookmarked(activity.getTrainModel())) {
      hasRemember = true;
      binding.bookmark.setBackground(AppUtils.createRippleDrawable(AppUtils.dpToPx(4f, context), AppUtils.withAlpha(theme.getGradientColor0(), 25), theme.getRippleBgColor()));
      binding.bookmark.setTextColor(theme.getGradientColor0());
      binding.bookmark.setOnClickListener(v -> {
        onBookmarkClick(dialog, v);
      });
      binding.bookmark.setVisibility(View.VISIBLE);
    } else {
      binding.bookmark.setVisibility(View.GONE);
    }
    binding.bookButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
    if (!hasRemember) {
      // The cast requires the button's parent in the dialog layout to be a LinearLayout.
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.bookButton.getLayoutParams();
      layoutParams.topMargin = AppUtils.dpToPixelSize(24f, context);
      binding.bookButton.requestLayout();
    }
    binding.bookButton.setTextColor(theme.getGradientColor0());
    binding.bookButton.setText(R.string.train_book_failed_cta);
    binding.bookButton.setOnClickListener(v -> {
      onRetryClick(dialog, v);
    });
  }
}
