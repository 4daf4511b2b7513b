/*
 * Shows one saved train booking, passed in as JSON under the "model" intent extra, and keeps its
 * buttons and status badge in step with the booking's state. onCreate inflates the binding, then
 * loadData decodes the model and theme, then applyTheme fills every view and ends by calling
 * refreshBookingStatus. refreshBookingStatus draws canceled, expired and refunded records straight
 * from the stored flags; for any other record it queries the booking online, and the BookCallback
 * handlers save the new state to the model and redraw on the UI thread. Cancelling through
 * cancelBooking, or returning from the web page opened with request code 500, leads back into
 * refreshBookingStatus.
 */
package eldevik.busplus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import cz.msebera.android.httpclient.util.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.gson.Gson;

import eldevik.busplus.BaseActivity;
import eldevik.busplus.BookCallback;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.R;
import eldevik.busplus.RequestCallback;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.TrainApi;
import eldevik.busplus.TrainBookRecordBinding;
import eldevik.busplus.TrainCodeUtil;
import eldevik.busplus.AppUtils;
import eldevik.busplus.models.TrainBookResultModel;

import java.util.Calendar;
import java.util.Locale;

public class TrainBookRecordActivity extends BaseActivity {
    /**
     * View binding for the screen; it is created in onCreate before anything else touches a view.
     */
    public TrainBookRecordBinding binding;
    /**
     * Booking being shown. It stays null until loadData runs, and every later method reads it. Its
     * save and delete calls persist or remove the stored record.
     */
    public TrainBookResultModel model;
    /**
     * Colour set used by every themed view and dialog; loadData assigns it.
     */
    public ThemeHelper.ThemeStyle theme;

    /**
     * Sets the gradient bar background before handing the toolbar to the activity. If no support
     * action bar results, the up arrow and title are skipped rather than dereferencing null.
     */
    public final void initToolbar() {
        binding.appBarLayout.setBackground(theme.createGradientDrawable());
        setSupportActionBar(binding.toolbar);

        if (getSupportActionBar() == null) {
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.train_booking_record);
    }

    /**
     * Needs loadData to have run first, because both theme and model are read here and model
     * fields are dereferenced directly. It fills the whole screen once and finishes by starting
     * the status lookup.
     */
    public final void applyTheme() {
        initToolbar();

        binding.getRoot().setBackgroundColor(theme.getPrimaryDarkAlt());

        binding.headerTextView.setTextColor(theme.getWindowBackground());
        binding.deptTextView.setTextColor(theme.getWindowBackground());
        binding.destTextView.setTextColor(theme.getWindowBackground());
        binding.arrowImageView.setImageDrawable(AppUtils.getTintedDrawable(this, R.drawable.ic_baseline_arrow_right_alt_black_24dp, theme.getWindowBackground()));
        binding.trainInfoTextView.setTextColor(theme.getDividerOverlay());
        binding.dateTextView.setTextColor(theme.getDividerOverlay());
        binding.priceTextView.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, this), theme.getRippleOverlay()));
        binding.priceTextView.setTextColor(theme.getGradientColor0());

        binding.departureTimeTextView.setTextColor(theme.getWindowBackground());
        binding.destinationTimeTextView.setTextColor(theme.getWindowBackground());
        binding.timeArrowImageView.setImageDrawable(AppUtils.getTintedDrawable(this, R.drawable.ic_baseline_arrow_right_alt_black_24dp, theme.getWindowBackground()));

        binding.ticketCountDivider.setBackgroundColor(theme.getSurfaceAlt());
        binding.ticketCountTextView.setTextColor(theme.getWindowBackground());

        binding.orderCodeLayout.setBackgroundColor(theme.getPrimaryDark());
        binding.orderCodeLabelTextView.setTextColor(theme.getWindowBackground());

        binding.idNumberDivider.setBackgroundColor(theme.getSurfaceAlt());
        binding.idNumberLabelTextView.setTextColor(theme.getWindowBackground());
        binding.idNumberTextView.setTextColor(theme.getDividerOverlay());

        binding.ticketDateDivider.setBackgroundColor(theme.getSurfaceAlt());
        binding.ticketDateLabelTextView.setTextColor(theme.getWindowBackground());
        binding.ticketDateTextView.setTextColor(theme.getDividerOverlay());

        binding.seatDivider.setBackgroundColor(theme.getSurfaceAlt());
        binding.seatLabelTextView.setTextColor(theme.getWindowBackground());
        binding.seatTextView.setTextColor(theme.getDividerOverlay());

        binding.seatBottomDivider.setBackgroundColor(theme.getSurfaceAlt());

        binding.hintTextView.setBackgroundColor(theme.getPrimaryDark());
        binding.hintTextView.setTextColor(theme.getElevationMax());

        // The stored date is split on "/" as year, month and day. Calendar months are zero-based,
        // so a month part of "5" is set as 4. A date with fewer parts or non-digits throws here,
        // because this parsing is not guarded.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(model.getDate().split("/")[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(model.getDate().split("/")[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(model.getDate().split("/")[2]));

        // Chinese station names are used under a Chinese locale, and the English variants are used
        // otherwise.
        String dept = LocaleUtils.isChinese() ? model.getDept() : model.getDeptEn();
        String dest = LocaleUtils.isChinese() ? model.getDest() : model.getDestEn();

        binding.deptTextView.setText(dept);
        binding.destTextView.setText(dest);
        binding.trainInfoTextView.setText(String.format(Locale.getDefault(), "%s %s", model.getTrainId(),
                TrainCodeUtil.getTrainClassName(model.getTravelRouteType())));
        // All four conversions read the same calendar argument, giving year/month/day followed by
        // the abbreviated weekday name in the default locale.
        binding.dateTextView.setText(String.format(Locale.getDefault(), "%1$tY/%1$tm/%1$td %1$ta", calendar));

        binding.trainTypeTextView.setBackground(AppUtils.createRoundedRectDrawable(AppUtils.dpToPx(4, this),
                TrainCodeUtil.getTrainColor(model.getCustomTrainTypeCode())));
        binding.trainTypeTextView.setText(TrainCodeUtil.getTrainTypeName(model.getCustomTrainTypeCode()));
        // %d requires getPrice to return an integral value; a floating value would make
        // String.format throw.
        binding.priceTextView.setText(String.format(Locale.getDefault(), "NT$ %d", model.getPrice()));

        binding.departureTimeTextView.setText(model.getDepartureTime());
        binding.destinationTimeTextView.setText(model.getDestinationTime());

        binding.ticketCountTextView.setText(String.format(Locale.getDefault(), "%s%d",
                getString(R.string.train_book_ticket_count), model.getTicketCount()));

        binding.orderCodeTextView.setText(model.getOrderCode());
        binding.idNumberTextView.setText(model.getIdNumber());

        // The departure time is read as two hour digits, one separator character, and then minutes
        // from index 3 on. For example, "08:45" gives hour 8 and minute 45. The calendar still
        // holds the booking date from above, so the formatted text combines date and departure
        // time. Any failure, such as a short string, non-digits or null, falls back to the raw
        // ticket date text.
        try {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(model.getDepartureTime()
                    .substring(0, 2)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(model.getDepartureTime()
                    .substring(3)));
            calendar.set(Calendar.SECOND, 0);

            binding.ticketDateTextView.setText(getString(R.string.train_time_format, calendar));
        } catch (Exception e) {
            binding.ticketDateTextView.setText(model.getTicketDate());
        }

        // The seat rows are hidden only when the single car/seat pair is incomplete and the car
        // list is empty.
        if ((TextUtils.isEmpty(model.getCarNumber()) || TextUtils.isEmpty(model.getSeatNumber()))
                && model.getCarNumbers().size() == 0) {
            binding.seatLabelTextView.setVisibility(View.GONE);
            binding.seatTextView.setVisibility(View.GONE);
            binding.seatBottomDivider.setVisibility(View.GONE);
        } else {
            // A complete single pair is appended to the model's own lists so that both sources
            // render in one loop. For example, lists ["3"] and ["12"] plus car "5" and seat "7"
            // give two lines. The seat list is read at the same index as the car list, so it must
            // be at least as long.
            if (!TextUtils.isEmpty(model.getCarNumber())
                    && !TextUtils.isEmpty(model.getSeatNumber())) {
                model.getCarNumbers().add(model.getCarNumber());
                model.getSeatNumbers().add(model.getSeatNumber());
            }

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < model.getCarNumbers().size(); i++) {
                if (i > 0) {
                    stringBuilder.append("\n");
                }

                stringBuilder.append(getString(R.string.train_book_seat_text, model.getCarNumbers().get(i),
                        model.getSeatNumbers().get(i)));
            }

            binding.seatTextView.setText(stringBuilder.toString());
        }

        // A "/" in the convenience-store check-in time selects the detailed hint filled with all
        // three check-in times. Any other value gets the fixed thirty-minute hint. A null value
        // would throw at contains.
        if (model.getConvenienceStoreCheckInTime().contains("/")) {
            binding.hintTextView.setText(getString(R.string.train_book_record_hint,
                    model.getOnSiteCheckInTime(), model.getConvenienceStoreCheckInTime(),
                    model.getOnlineCheckInTime()));
        } else {
            binding.hintTextView.setText(R.string.train_book_record_hint_thirty_mins);
        }

        DrawableCompat.setTint(binding.progressBar.getIndeterminateDrawable(), theme.getGradientColor0());

        binding.emptyTitleTextView.setTextColor(theme.getWindowBackground());
        binding.emptyTitleTextView.setText(getString(R.string.empty_title, "\uD83D\uDE22"));
        binding.emptyContentTextView.setTextColor(theme.getDividerOverlay());
        binding.retryButton.setTextColor(theme.getGradientColor0());
        binding.retryButton.setBackgroundTintList(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 25)));
        binding.retryButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
        // Retry simply repeats the status query after a failed lookup.
        binding.retryButton.setOnClickListener(view -> onRetryClick(view));

        AppUtils.setEdgeGlowColor(binding.contentLayout, theme.getGradientColor0());

        // Started last so that every view it shows or hides is already themed and filled.
        refreshBookingStatus();
    }

    /**
     * Rebuilds the booking from the JSON string that the caller put in the "model" extra. Gson
     * returns null for a missing extra, and applyTheme would then fail on its first model access.
     */
    public final void loadData() {
        Intent intent = getIntent();
        Gson helper = new Gson();
        model = helper.fromJson(
                intent.getStringExtra("model"), TrainBookResultModel.class);

        theme = ThemeHelper.getThemeStyle(this);
    }

    /**
     * Bound only to the retry button, which is visible only after a failed query.
     */
    private void onRetryClick(View view) {
        refreshBookingStatus();
    }

    /**
     * Removes the stored record and closes the screen; the same steps follow in the expired and
     * refunded handlers.
     */
    private void onCanceledDeleteConfirmed(DialogInterface dialog, int which) {
        model.delete();
        finish();
    }

    private void onExpiredDeleteConfirmed(DialogInterface dialog, int which) {
        model.delete();
        finish();
    }

    private void onRefundedDeleteConfirmed(DialogInterface dialog, int which) {
        model.delete();
        finish();
    }

    /**
     * The three delete dialogs differ only in the confirm handler. The negative button has no
     * listener, so it just dismisses.
     */
    private void showDeleteDialogCanceled(View view) {
        new AlertDialog.Builder(this, theme.getAlertDialogStyle())
                .setTitle(R.string.train_delete_record)
                .setMessage(R.string.train_delete_record_content)
                .setPositiveButton(R.string.confirm, (dialog, which) -> onCanceledDeleteConfirmed(dialog, which))
                .setNegativeButton(R.string.do_not, null)
                .show();
    }

    private void showDeleteDialogExpired(View view) {
        new AlertDialog.Builder(this, theme.getAlertDialogStyle())
                .setTitle(R.string.train_delete_record)
                .setMessage(R.string.train_delete_record_content)
                .setPositiveButton(R.string.confirm, (dialog, which) -> onExpiredDeleteConfirmed(dialog, which))
                .setNegativeButton(R.string.do_not, null)
                .show();
    }

    private void showDeleteDialogRefunded(View view) {
        new AlertDialog.Builder(this, theme.getAlertDialogStyle())
                .setTitle(R.string.train_delete_record)
                .setMessage(R.string.train_delete_record_content)
                .setPositiveButton(R.string.confirm, (dialog, which) -> onRefundedDeleteConfirmed(dialog, which))
                .setNegativeButton(R.string.do_not, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from the booking web page: reload the booking status
        if (requestCode == 500) {
            // Neither resultCode nor data is examined, so returning from the page by any means
            // triggers a fresh query.
            refreshBookingStatus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TrainBookRecordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loadData();
        applyTheme();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The stored flags are tested in a fixed order, canceled, then expired, then refunded, and the
     * first true one wins without any network call. For example, a record flagged both canceled
     * and refunded shows the canceled badge. The radius computed here is also captured by the paid
     * handler below.
     */
    public final void refreshBookingStatus() {
        float radius = AppUtils.dpToPx(4, this);

        if (model.isCanceled()) {
            // In every stored final state the cancel button is disabled and faded to 0.3 alpha,
            // but it keeps its label. The action button becomes a delete button whose dialog is
            // specific to the state.
            binding.cancelButton.setBackgroundTintList(ColorStateList.valueOf(0xFFFF4242));
            binding.cancelButton.setEnabled(false);
            binding.cancelButton.setAlpha(.3f);
            binding.cancelButton.setText(R.string.train_cancel_booking);
            binding.actionButton.setBackgroundTintList(ColorStateList.valueOf(0xFFFF4242));
            binding.actionButton.setText(R.string.train_delete_record);
            binding.actionButton.setOnClickListener(this::showDeleteDialogCanceled);

            binding.statusTextView.setBackground(AppUtils.createRoundedRectDrawable(radius, 0xFFFF4242));
            binding.statusTextView.setText(R.string.train_canceled);
            binding.statusTextView.setVisibility(View.VISIBLE);

            binding.progressBar.setVisibility(View.GONE);
            binding.contentLayout.setVisibility(View.VISIBLE);
            binding.emptyTitleTextView.setVisibility(View.GONE);
            binding.emptyContentTextView.setVisibility(View.GONE);
            binding.retryButton.setVisibility(View.GONE);

            return;
        }

        if (model.isExpired()) {
            binding.cancelButton.setBackgroundTintList(ColorStateList.valueOf(0xFFFF4242));
            binding.cancelButton.setEnabled(false);
            binding.cancelButton.setAlpha(.3f);
            binding.cancelButton.setText(R.string.train_cancel_booking);
            binding.actionButton.setBackgroundTintList(ColorStateList.valueOf(0xFFFF4242));
            binding.actionButton.setText(R.string.train_delete_record);
            binding.actionButton.setOnClickListener(this::showDeleteDialogExpired);

            binding.statusTextView.setBackground(AppUtils.createRoundedRectDrawable(radius, 0xFFFF4242));
            binding.statusTextView.setText(R.string.train_expired);
            binding.statusTextView.setVisibility(View.VISIBLE);

            binding.progressBar.setVisibility(View.GONE);
            binding.contentLayout.setVisibility(View.VISIBLE);
            binding.emptyTitleTextView.setVisibility(View.GONE);
            binding.emptyContentTextView.setVisibility(View.GONE);
            binding.retryButton.setVisibility(View.GONE);

            return;
        }

        if (model.isRefunded()) {
            binding.cancelButton.setBackgroundTintList(ColorStateList.valueOf(0xFFFF4242));
            binding.cancelButton.setEnabled(false);
            binding.cancelButton.setAlpha(.3f);
            binding.cancelButton.setText(R.string.train_cancel_booking);
            binding.actionButton.setBackgroundTintList(ColorStateList.valueOf(0xFFFF4242));
            binding.actionButton.setText(R.string.train_delete_record);
            binding.actionButton.setOnClickListener(this::showDeleteDialogRefunded);

            binding.statusTextView.setBackground(AppUtils.createRoundedRectDrawable(radius, 0xFFFF4242));
            binding.statusTextView.setText(R.string.train_refunded);
            binding.statusTextView.setVisibility(View.VISIBLE);

            binding.progressBar.setVisibility(View.GONE);
            binding.contentLayout.setVisibility(View.VISIBLE);
            binding.emptyTitleTextView.setVisibility(View.GONE);
            binding.emptyContentTextView.setVisibility(View.GONE);
            binding.retryButton.setVisibility(View.GONE);

            return;
        }

        // The loading state uses INVISIBLE rather than GONE for the content, so it keeps its space
        // and does not reflow when shown again.
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.contentLayout.setVisibility(View.INVISIBLE);
        binding.emptyTitleTextView.setVisibility(View.GONE);
        binding.emptyContentTextView.setVisibility(View.GONE);
        binding.retryButton.setVisibility(View.GONE);

        // The booking is looked up by ID number and order code. Every handler checks isFinishing
        // before touching views and posts view work through runOnUiThread.
        TrainApi.queryBooking(this, model.getIdNumber(),
                model.getOrderCode(), new BookCallback() {
                    @Override
                    public void onFailure() {
                        // On failure the content stays invisible and the empty message and retry
                        // button are shown instead; the model is left unchanged.
                        super.onFailure();
                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(() -> showLoadedButtons());
                    }

                    // Despite its name, this shows the error state: empty title, empty content and
                    // retry, with the progress bar hidden.
                    private void showLoadedButtons() {
                        binding.progressBar.setVisibility(View.GONE);
                        binding.contentLayout.setVisibility(View.INVISIBLE);
                        binding.emptyTitleTextView.setVisibility(View.VISIBLE);
                        binding.emptyContentTextView.setVisibility(View.VISIBLE);
                        binding.retryButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onUnpaid() {
                        super.onUnpaid();
                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(() -> showUnpaidButtons());
                    }

                    // The cancel button is given a confirm dialog, and the action button is tinted
                    // with the theme colour and opens the payment page.
                    private void showUnpaidButtons() {
                        binding.cancelButton.setBackgroundTintList(ColorStateList.valueOf(0xFFFF4242));
                        binding.cancelButton.setText(R.string.train_cancel_booking);
                        binding.cancelButton.setOnClickListener(view -> showCancelBookingDialog(view));
                        binding.actionButton.setBackgroundTintList(ColorStateList.valueOf(theme.getGradientColor0()));
                        binding.actionButton.setText(R.string.train_payment);
                        binding.actionButton.setOnClickListener(view -> openPaymentPage(view));

                        binding.progressBar.setVisibility(View.GONE);
                        binding.contentLayout.setVisibility(View.VISIBLE);
                        binding.emptyTitleTextView.setVisibility(View.GONE);
                        binding.emptyContentTextView.setVisibility(View.GONE);
                        binding.retryButton.setVisibility(View.GONE);
                    }

                    // Only the confirm button starts the cancel request; the negative button just
                    // dismisses.
                    private void showCancelBookingDialog(View view) {
                        new AlertDialog.Builder(TrainBookRecordActivity.this, theme.getAlertDialogStyle())
                                .setTitle(R.string.train_cancel_booking)
                                .setMessage(R.string.train_cancel_booking_content)
                                .setPositiveButton(R.string.confirm, (dialog, which) -> onCancelBookingConfirmed(dialog, which))
                                .setNegativeButton(R.string.do_not, null)
                                .show();
                    }

                    private void onCancelBookingConfirmed(DialogInterface dialog, int which) {
                        cancelBooking();
                    }

                    @Override
                    public void onCanceled() {
                        super.onCanceled();
                        model.setCanceled(true);
                        model.save();

                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(() -> reloadAfterCanceled());
                    }

                    private void reloadAfterCanceled() {
                        refreshBookingStatus();
                    }

                    @Override
                    public void onPaid() {
                        super.onPaid();
                        model.setPaid(true);
                        model.save();

                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(() -> showPaidButtons(radius));
                    }

                    // A paid booking turns the cancel button into a refund button that opens the
                    // web page, and the action button into delete. The status badge uses the theme
                    // colour instead of the red used by the final states.
                    private void showPaidButtons(float radius) {
                        binding.cancelButton.setBackgroundTintList(ColorStateList.valueOf(0xFF048ACC));
                        binding.cancelButton.setText(R.string.train_refund);
                        binding.cancelButton.setOnClickListener(view -> openResultWebPageFromButton(view));
                        binding.actionButton.setBackgroundTintList(ColorStateList.valueOf(0xFFFF4242));
                        binding.actionButton.setText(R.string.train_delete_record);
                        binding.actionButton.setOnClickListener(view -> showDeleteRecordDialog(view));

                        binding.statusTextView.setBackground(AppUtils.createRoundedRectDrawable(radius, theme.getGradientColor0()));
                        binding.statusTextView.setText(R.string.train_paid);
                        binding.statusTextView.setVisibility(View.VISIBLE);

                        binding.progressBar.setVisibility(View.GONE);
                        binding.contentLayout.setVisibility(View.VISIBLE);
                        binding.emptyTitleTextView.setVisibility(View.GONE);
                        binding.emptyContentTextView.setVisibility(View.GONE);
                        binding.retryButton.setVisibility(View.GONE);
                    }

                    private void showDeleteRecordDialog(View view) {
                        new AlertDialog.Builder(TrainBookRecordActivity.this, theme.getAlertDialogStyle())
                                .setTitle(R.string.train_delete_record)
                                .setMessage(R.string.train_delete_record_content)
                                .setPositiveButton(R.string.confirm, this::onDeleteConfirmed)
                                .setNegativeButton(R.string.do_not, null)
                                .show();
                    }

                    // Deleting here matches the delete handlers of the outer class: remove the
                    // stored record, then close.
                    private void onDeleteConfirmed(DialogInterface dialog, int which) {
                        model.delete();
                        finish();
                    }

                    // The page receives the same personId and orderCode extras used for the query.
                    // Request code 500 makes onActivityResult re-query on return.
                    private void openResultWebPageFromButton(View view) {
                        Intent intent = new Intent(TrainBookRecordActivity.this,
                                TrainBookResultWebActivity.class);
                        intent.putExtra("personId", model.getIdNumber());
                        intent.putExtra("orderCode", model.getOrderCode());
                        startActivityForResult(intent, 500);
                    }

                    @Override
                    public void onRefunded() {
                        super.onRefunded();
                        model.setRefunded(true);
                        model.save();

                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(() -> reloadAfterRefunded());
                    }

                    private void reloadAfterRefunded() {
                        refreshBookingStatus();
                    }

                    @Override
                    public void onExpired() {
                        super.onExpired();
                        model.setExpired(true);
                        model.save();

                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(() -> reloadAfterExpired());
                    }

                    private void reloadAfterExpired() {
                        refreshBookingStatus();
                    }

                    // Payment uses the same web page and request code as the refund button, so
                    // returning from payment also refreshes the status.
                    private void openPaymentPage(View view) {
                        Intent intent = new Intent(TrainBookRecordActivity.this,
                                TrainBookResultWebActivity.class);
                        intent.putExtra("personId", model.getIdNumber());
                        intent.putExtra("orderCode", model.getOrderCode());
                        startActivityForResult(intent, 500);
                    }
                });
    }

    /**
     * Sends a cancel request for this booking's ID number and order code. A failure offers the web
     * page, and a success marks the record canceled and redraws.
     */
    public final void cancelBooking() {
        TrainApi.cancelBooking(this, model.getIdNumber(),
                model.getOrderCode(), new RequestCallback() {
                    @Override
                    public void onFailure() {
                        // The model is left as it was; the dialog offers the web page as another
                        // way to cancel, and its negative button just dismisses.
                        super.onFailure();
                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(() -> showCancelFailedDialog());
                    }

                    private void showCancelFailedDialog() {
                        new AlertDialog.Builder(TrainBookRecordActivity.this, theme.getAlertDialogStyle())
                                .setTitle(R.string.train_cancel_booking_failed)
                                .setMessage(R.string.train_cancel_booking_failed_content)
                                .setPositiveButton(R.string.train_go_to_tra, (dialog, which) -> openResultWebPage(dialog, which))
                                .setNegativeButton(R.string.train_book_failed_cta, null)
                                .show();
                    }

                    // Opened with request code 500, so coming back from the page triggers a fresh
                    // status query through onActivityResult.
                    private void openResultWebPage(DialogInterface dialog, int which) {
                        Intent intent = new Intent(TrainBookRecordActivity.this,
                                TrainBookResultWebActivity.class);
                        intent.putExtra("personId", model.getIdNumber());
                        intent.putExtra("orderCode", model.getOrderCode());
                        startActivityForResult(intent, 500);
                    }

                    @Override
                    public void onSuccess() {
                        // The canceled flag is stored before the isFinishing check, so the record
                        // stays canceled even if the screen is closing.
                        super.onSuccess();
                        model.setCanceled(true);
                        model.save();

                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(() -> showCancelSuccessDialog());
                    }

                    private void showCancelSuccessDialog() {
                        new AlertDialog.Builder(TrainBookRecordActivity.this, theme.getAlertDialogStyle())
                                .setTitle(R.string.train_cancel_booking_success)
                                .setMessage(R.string.train_cancel_booking_success_content)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                        // Because the model is already flagged canceled, this redraw takes the
                        // canceled branch at once and disables the cancel button. The dialog shown
                        // just above stays open over it.
                        refreshBookingStatus();
                    }
                });
    }
}
