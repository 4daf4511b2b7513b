/*
 * Runs the round-trip booking screen inside TrainBookActivity. It shows the outbound train the
 * activity supplies and lets the user pick a return train through TrainPickReturnActivity. It
 * collects a ticket count from 1 to 6 for each leg and a 10-character ID number, then books in two
 * steps. The first book press, or a saved ID with a return train already chosen, calls
 * loadVerification, which gets a verify token and then a captcha image. The second press sends the
 * typed captcha with both legs to TrainApi.bookRoundTrip. Changing the ID, either count or the
 * return train clears the token and hides the captcha, and the non-cancelable result dialog hands
 * control back to the activity for bookmarking, retrying or finishing.
 */
package eldevik.busplus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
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
import androidx.core.graphics.drawable.DrawableCompat;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.internal.TextWatcherAdapter;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.util.TextUtils;

import eldevik.busplus.activity.TrainBookActivity;
import eldevik.busplus.activity.TrainPickReturnActivity;
import eldevik.busplus.models.TrainBookResultModel;
import eldevik.busplus.models.TrainModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TrainBookFragment2 extends BaseFragment implements View.OnClickListener {
    /**
     * Created once and kept for the fragment's life. onCreateView hands back this binding's root
     * instead of inflating again, so every view reference here outlives a single view cycle.
     */
    public FragmentTrainBookBinding binding;
    /**
     * Outbound ticket count. changeAdultCount keeps it between 1 and 6, and it is sent with both
     * the token request and the booking, so changing it clears verifyToken.
     */
    public int ticketCount = 1;
    /**
     * Return-leg ticket count, with the same 1 to 6 bounds, changed only by changeReturnCount and
     * sent alongside ticketCount.
     */
    public int returnTicketCount = 1;
    /**
     * Token from TrainApi.requestVerifyToken. When it is null or empty, loadVerification requests
     * a new one before it fetches a captcha. Every input that the token request carried resets it
     * to null.
     */
    public String verifyToken;
    /**
     * Palette loaded by initTheme in onCreate and read by applyTheme, showResult and
     * showDatePicker.
     */
    public ThemeHelper.ThemeStyle themeColors;
    /**
     * Return leg, null until one is known. It comes from the activity in applyTheme or from
     * TrainPickReturnActivity's result. loadVerification, onClick and showResult dereference it
     * directly, so they rely on a return train having been chosen.
     */
    public TrainModel returnTrain;
    /**
     * Host activity, stored in onAttach. It supplies the outbound train, station names, codes and
     * keys, ID validation, bookmark checks and the finish and retry hooks.
     */
    public TrainBookActivity activity;
    /**
     * Set when onCreateView returns the retained binding, so that onViewCreated skips applyTheme
     * and no listener, filter or watcher is attached twice. Nothing resets it to false.
     */
    public boolean viewReused = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException unless the host is a TrainBookActivity, so the
        // fragment can only be attached to that activity.
        activity = (TrainBookActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onViewCreated, because applyTheme reads themeColors on its first line.
        initTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A non-null binding means this is a later onCreateView for the same fragment instance, so
        // the existing view tree and its state are reused rather than rebuilt.
        if (binding != null) {
            viewReused = true;
            // A view may have only one parent, and adding a child that still has a parent throws
            // IllegalStateException, so the retained root is detached from its old container
            // before it is returned.
            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }
            return binding.getRoot();
        }
        // attachToRoot is false because the fragment machinery adds the returned root to the
        // container itself.
        binding = FragmentTrainBookBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The retained view already carries its theme, texts and listeners, so running applyTheme
        // again would register a second text watcher on each field.
        if (viewReused) {
            return;
        }

        applyTheme();
    }

    /**
     * Besides colouring every view, this binds the outbound train data, both count steppers, the
     * ID filters and watchers, the captcha refresh, the book button and the saved ID. It runs once
     * per binding, and activity and themeColors must already be set.
     */
    public final void applyTheme() {
        binding.getRoot().setBackgroundColor(themeColors.getPrimaryDarkAlt());

        binding.headerTextView.setTextColor(themeColors.getWindowBackground());
        binding.deptStationTextView.setTextColor(themeColors.getWindowBackground());
        binding.destStationTextView.setTextColor(themeColors.getWindowBackground());
        // The same arrow drawable is tinted separately for each ImageView here, so each view gets
        // its own tinted copy.
        binding.stationArrowImageView.setImageDrawable(AppUtils.getTintedDrawable(context,
                R.drawable.ic_baseline_arrow_right_alt_black_24dp, themeColors.getWindowBackground()));
        binding.trainIdTextView.setTextColor(themeColors.getDividerOverlay());
        binding.dateTextView.setTextColor(themeColors.getDividerOverlay());
        binding.priceTextView.setBackground(AppUtils.createRoundedRectDrawable(
                AppUtils.dpToPx(4, context),
                themeColors.getRippleOverlay()
        ));
        binding.priceTextView.setTextColor(themeColors.getGradientColor0());
        binding.departureTimeTextView.setTextColor(themeColors.getWindowBackground());
        binding.destinationTimeTextView.setTextColor(themeColors.getWindowBackground());
        binding.timeArrowImageView.setImageDrawable(AppUtils.getTintedDrawable(context,
                R.drawable.ic_baseline_arrow_right_alt_black_24dp, themeColors.getWindowBackground()));
        binding.ticketCountDivider.setBackgroundColor(themeColors.getSurfaceAlt());
        binding.ticketCountTextView.setTextColor(themeColors.getWindowBackground());
        // A 4dp corner radius and 1dp stroke are shared by both count boxes, their minus and plus
        // buttons and the book button, so their corners line up.
        float radius = AppUtils.dpToPx(4, context);
        float strokeSize = AppUtils.dpToPx(1, context);
        // The stroke is set as the foreground so the rounded outline is drawn over the buttons
        // inside the box, not hidden behind them.
        binding.ticketCountLayout.setForeground(AppUtils.createRoundedStrokeDrawable(
                radius,
                strokeSize,
                themeColors.getGradientColor0()
        ));
        // The minus button gets the radius in the first two and last two corner values and zero in
        // the middle four, and the plus button gets the reverse. The two buttons therefore round
        // opposite ends and together fill the stroked box.
        binding.ticketMinusButton.setBackground(AppUtils.createRippleRoundedDrawable(
                new float[]{radius, radius, 0, 0, 0, 0, radius, radius},
                0, themeColors.getRippleBgColor()
        ));
        binding.ticketMinusButton.setTextColor(themeColors.getGradientColor0());
        binding.ticketPlusButton.setBackground(AppUtils.createRippleRoundedDrawable(
                new float[]{0, 0, radius, radius, radius, radius, 0, 0},
                0, themeColors.getRippleBgColor()
        ));
        binding.ticketPlusButton.setTextColor(themeColors.getGradientColor0());
        binding.ticketCountSeparator.setBackgroundColor(themeColors.getGradientColor0());
        binding.outboundDivider.setBackgroundColor(themeColors.getSurfaceAlt());
        binding.pickReturnLayout.setBackgroundResource(themeColors.getSelectableBgWhite());
        binding.pickReturnHintTextView.setTextColor(themeColors.getGradientColor0());

        binding.headerTextView.setTextColor(themeColors.getWindowBackground());
        // The return section repeats the outbound styling with the return views, so a colour
        // change above needs the matching change here.
        binding.returnDeptStationTextView.setTextColor(themeColors.getWindowBackground());
        binding.returnDestStationTextView.setTextColor(themeColors.getWindowBackground());
        binding.returnStationArrowImageView.setImageDrawable(AppUtils.getTintedDrawable(context,
                R.drawable.ic_baseline_arrow_right_alt_black_24dp, themeColors.getWindowBackground()));
        binding.returnTrainIdTextView.setTextColor(themeColors.getDividerOverlay());
        binding.returnDateTextView.setTextColor(themeColors.getDividerOverlay());
        binding.returnPriceTextView.setBackground(AppUtils.createRoundedRectDrawable(
                AppUtils.dpToPx(4, context),
                themeColors.getRippleOverlay()
        ));
        binding.returnPriceTextView.setTextColor(themeColors.getGradientColor0());
        binding.returnDepartureTimeTextView.setTextColor(themeColors.getWindowBackground());
        binding.returnDestinationTimeTextView.setTextColor(themeColors.getWindowBackground());
        binding.returnTimeArrowImageView.setImageDrawable(AppUtils.getTintedDrawable(context,
                R.drawable.ic_baseline_arrow_right_alt_black_24dp, themeColors.getWindowBackground()));
        binding.returnTicketCountDivider.setBackgroundColor(themeColors.getSurfaceAlt());
        binding.returnTicketCountTextView.setTextColor(themeColors.getWindowBackground());
        binding.returnTicketCountLayout.setForeground(AppUtils.createRoundedStrokeDrawable(
                radius,
                strokeSize,
                themeColors.getGradientColor0()
        ));
        binding.returnTicketMinusButton.setBackground(AppUtils.createRippleRoundedDrawable(
                new float[]{radius, radius, 0, 0, 0, 0, radius, radius},
                0, themeColors.getRippleBgColor()
        ));
        binding.returnTicketMinusButton.setTextColor(themeColors.getGradientColor0());
        binding.returnTicketPlusButton.setBackground(AppUtils.createRippleRoundedDrawable(
                new float[]{0, 0, radius, radius, radius, radius, 0, 0},
                0, themeColors.getRippleBgColor()
        ));
        binding.returnTicketPlusButton.setTextColor(themeColors.getGradientColor0());
        binding.returnTicketCountSeparator.setBackgroundColor(themeColors.getGradientColor0());
        binding.returnDivider.setBackgroundColor(themeColors.getSurfaceAlt());
        binding.idNumberLabelTextView.setTextColor(themeColors.getWindowBackground());
        binding.idNumberDivider.setBackgroundColor(themeColors.getSurfaceAlt());
        binding.idNumberEditText.setTextColor(themeColors.getWindowBackground());
        // The hint colour is a separate palette entry from the text colour, so an empty field
        // stays visually distinct.
        binding.idNumberEditText.setHintTextColor(themeColors.getElevationMax());
        binding.idNumberMoreButton.setBackgroundResource(themeColors.getSelectableBgBorderless());
        binding.idNumberMoreButton.setImageDrawable(AppUtils.getTintedDrawable(context,
                R.drawable.ic_more_vert_black_24dp, themeColors.getWindowBackground()));

        binding.verifyCodeLabelTextView.setTextColor(themeColors.getWindowBackground());
        binding.refreshCaptchaButton.setTextColor(themeColors.getGradientColor0());
        binding.refreshCaptchaButton.setCompoundDrawablesWithIntrinsicBounds(
                AppUtils.getTintedDrawable(context, R.drawable.ic_refresh_black_24dp, themeColors.getGradientColor0()),
                null,
                null,
                null
        );
        binding.verifyCodeDivider.setBackgroundColor(themeColors.getSurfaceAlt());
        binding.verifyCodeEditText.setTextColor(themeColors.getWindowBackground());
        binding.verifyCodeEditText.setHintTextColor(themeColors.getElevationMax());

        // The book button is filled with the accent colour and uses a fixed light ripple, not the
        // theme ripple, because it sits on that solid fill.
        binding.bookButton.setBackground(AppUtils.createRippleDrawable(
                radius,
                themeColors.getGradientColor0(),
                ContextCompat.getColor(context, R.color.ripple_light)
        ));

        binding.noteTextView.setBackgroundColor(themeColors.getPrimaryDark());
        binding.noteTextView.setTextColor(themeColors.getElevationMax());

        // Tinting the text cursor keeps the caret in the accent colour. getTextCursorDrawable
        // exists only from Android 10 (Q), so each call is gated on the API level.
        // NoSuchMethodError is caught so a missing method leaves the default cursor instead of
        // crashing.
        try {
            Drawable idNumberDrawable = null;
            Drawable verifyCodeDrawable = null;
            if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.Q)) {
                idNumberDrawable = binding.idNumberEditText.getTextCursorDrawable();
            }
            if (idNumberDrawable != null) {
                idNumberDrawable.setTint(themeColors.getGradientColor0());
            }

            if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.Q)) {
                verifyCodeDrawable = binding.verifyCodeEditText.getTextCursorDrawable();
            }
            if (verifyCodeDrawable != null) {
                verifyCodeDrawable.setTint(themeColors.getGradientColor0());
            }
        } catch (NoSuchMethodError e) {
            // Ignore
        }

        // Train Book
        TrainModel trainModel = activity.getTrainModel();
        // The train's date is split on "/" into year, month and day. Calendar months are
        // zero-based, so a month part of 3 becomes MONTH 2 (March). The time of day stays at the
        // current time, which the date format below never prints.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(trainModel.getDate().split("/")[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(trainModel.getDate().split("/")[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(trainModel.getDate().split("/")[2]));
        // Station names follow the UI language: the activity's Chinese names when LocaleUtils
        // reports Chinese, otherwise its English names.
        String dept = LocaleUtils.isChinese() ? activity.getDeptName() : activity.getDeptNameEn();
        String dest = LocaleUtils.isChinese() ? activity.getDestName() : activity.getDestNameEn();
        binding.deptStationTextView.setText(dept);
        binding.destStationTextView.setText(dest);
        binding.trainIdTextView.setText(String.format(Locale.getDefault(),
                "%s %s",
                trainModel.getTrainId(),
                TrainCodeUtil.getTrainClassName(trainModel.getTravelRouteType())));
        // %1$tY/%1$tm/%1$td prints the date with zero-padded month and day, and %1$ta adds the
        // abbreviated weekday in the default locale, all from the one calendar argument.
        binding.dateTextView.setText(String.format(Locale.getDefault(),
                "%1$tY/%1$tm/%1$td %1$ta",
                calendar));
        binding.trainTypeTextView.setBackground(AppUtils.createRoundedRectDrawable(
                AppUtils.dpToPx(4, context),
                TrainCodeUtil.getTrainColor(trainModel.getCustomTrainTypeCode())
        ));
        binding.trainTypeTextView.setText(TrainCodeUtil.getTrainTypeName(trainModel.getCustomTrainTypeCode()));
        // The price is printed as an integer after "NT$ "; %d requires getPrice to return an
        // integral type or a matching boxed value.
        binding.priceTextView.setText(String.format(Locale.getDefault(),
                "NT$ %d",
                trainModel.getPrice()));
        binding.departureTimeTextView.setText(trainModel.getDepartureTime());
        binding.destinationTimeTextView.setText(trainModel.getDestinationTime());

        binding.ticketCountTextView.setText(String.format(Locale.getDefault(),
                "%s%d",
                getString(R.string.train_book_ticket_count),
                ticketCount));
        // One listener serves both buttons, and changeAdultCount tells them apart by comparing the
        // clicked view with each button.
        View.OnClickListener countChange = this::changeAdultCount;
        binding.ticketMinusButton.setOnClickListener(countChange);
        binding.ticketPlusButton.setOnClickListener(countChange);

        // The return leg runs the other way, so the outbound destination is shown as its departure
        // and the outbound departure as its arrival.
        binding.returnDeptStationTextView.setText(dest);
        binding.returnDestStationTextView.setText(dept);

        binding.returnTicketCountTextView.setText(String.format(Locale.getDefault(),
                "%s%d",
                getString(R.string.train_book_ticket_count),
                returnTicketCount));
        View.OnClickListener returnCountChange = this::changeReturnCount;
        binding.returnTicketMinusButton.setOnClickListener(returnCountChange);
        binding.returnTicketPlusButton.setOnClickListener(returnCountChange);

        // Tapping the "pick return" row opens the date and time bottom sheet, which then launches
        // the return-train search.
        binding.pickReturnLayout.setOnClickListener(this::onDatePickerClick);

        // ID Number
        binding.idNumberEditText.setFilters(new InputFilter[] {
                new InputFilter.AllCaps() {
                    // This overrides AllCaps' own filtering and returns the whole incoming chunk
                    // uppercased as a plain String, so spans on pasted text are dropped. The
                    // LengthFilter(10) that follows then caps the field at 10 characters.
                    @Override
                    public CharSequence filter(
                            CharSequence source,
                            int start,
                            int end,
                            Spanned dest,
                            int dstart,
                            int dend) {
                        return String.valueOf(source).toUpperCase();
                    }
                },
                new InputFilter.LengthFilter(10)
        });
        // Any edit to the ID clears the token and the captcha, because the token was requested
        // with the old ID. The book button then returns to its "start book" text so the next press
        // starts verification again.
        binding.idNumberEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Booking needs both a full 10-character ID and a chosen return train, and a GONE
                // pick-return hint is the marker that showReturnTrainInfo has run. For example, a
                // 9-character ID leaves the button at 40% alpha and disabled.
                if (s.length() == 10 && binding.pickReturnHintTextView.getVisibility() == View.GONE) {
                    binding.bookButton.setAlpha(1f);
                    binding.bookButton.setEnabled(true);
                } else {
                    binding.bookButton.setAlpha(0.4f);
                    binding.bookButton.setEnabled(false);
                }

                // The token is cleared before the captcha views are hidden; onClick decides
                // between requesting verification and booking by whether the captcha image is
                // visible.
                verifyToken = null;
                binding.verifyCodeEditText.setText(null);
                binding.verifyCodeLabelTextView.setVisibility(View.GONE);
                binding.refreshCaptchaButton.setVisibility(View.GONE);
                binding.verifyCodeDivider.setVisibility(View.GONE);
                binding.captchaImageView.setVisibility(View.GONE);
                binding.bookButton.setText(R.string.train_start_book);
            }
        });
        // This watcher controls the book button only while a captcha is shown. With the captcha
        // hidden, the ID watcher and count handlers own the button state. With it visible, a
        // single typed character enables booking.
        binding.verifyCodeEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (binding.captchaImageView.getVisibility() == View.GONE) {
                    return;
                }
                if (s.length() > 0) {
                    binding.bookButton.setAlpha(1f);
                    binding.bookButton.setEnabled(true);
                } else {
                    binding.bookButton.setAlpha(0.4f);
                    binding.bookButton.setEnabled(false);
                }
            }
        });
        // A refresh just reruns loadVerification. With a token still held, that fetches a new
        // captcha image without requesting a new token.
        binding.refreshCaptchaButton.setOnClickListener(this::onRefreshClick);

        binding.bookButton.setOnClickListener(this);

        // ID from Preferences
        String idNumber =
                PrefUtil.getString(context, "pref_train_id_number", null);
        // showReturnTrainInfo runs before the saved ID is put into the field below. This order
        // hides the pick-return hint first, so the ID watcher sees a chosen return train and can
        // enable the book button.
        returnTrain = activity.getReturnTrainModel();
        if (returnTrain != null) {
            showReturnTrainInfo();
        }

        // TextUtils.isEmpty treats both a missing preference (null) and an empty string as no
        // saved ID. In that case the menu button for the saved ID stays hidden.
        if (TextUtils.isEmpty(idNumber)) {
            binding.idNumberMoreButton.setVisibility(View.GONE);
        } else {
            binding.idNumberMoreButton.setOnClickListener(this::showIdMenu);
            // setText fires the ID watcher, which clears verifyToken. That must happen before
            // loadVerification, so verification starts from a fresh token request for this ID.
            binding.idNumberEditText.setText(idNumber);
            if (returnTrain != null) {
                // With both a saved ID and a return train already known, verification starts right
                // away without waiting for a book press.
                loadVerification();
            }
        }

        // Loading View
        DrawableCompat.setTint(binding.loadingView.getIndeterminateDrawable(), themeColors.getGradientColor0());
    }

    /**
     * Two-phase and re-entrant. Without a token it requests one for the whole round trip, and on
     * success it stores the token and calls itself, which then takes the captcha branch. With a
     * token it only fetches a captcha image. Callers include the book button, the refresh button,
     * a failed captcha check and the startup path with a saved ID.
     */
    public final void loadVerification() {
        // Any previous answer is cleared first, so an old code is never submitted with a new
        // captcha image.
        runOnUiThread(() -> clearVerifyCode());
        if (TextUtils.isEmpty(verifyToken)) {
            TrainModel trainModel = activity.getTrainModel();
            // The token request carries the ID, both booking station codes, each leg's date as
            // formatDayDiff output, train ID and ticket count. That is why changing any of these
            // values clears verifyToken.
            TrainApi.requestVerifyToken(
                    binding.idNumberEditText.getText().toString(),
                    trainModel.getDepartureStationBookingCode(),
                    trainModel.getDestinationStationBookingCode(),
                    formatDayDiff(trainModel.getDate()),
                    trainModel.getTrainId(),
                    ticketCount,
                    formatDayDiff(returnTrain.getDate()),
                    returnTrain.getTrainId(),
                    returnTicketCount,
                    new BookingCallback() {
                        @Override
                        public void onError() {
                            super.onError();
                            // The response can arrive after the fragment is detached. Skipping
                            // work then avoids touching the binding or context of a fragment no
                            // longer in its activity.
                            if (!isAdded()) {
                                return;
                            }
                            runOnUiThread(() -> showError());
                        }

                        @Override
                        public void onSuccess(String verificationToken) {
                            super.onSuccess(verificationToken);
                            if (!isAdded()) {
                                return;
                            }
                            // Storing the token before the recursive call makes that call take the
                            // captcha branch. An empty token string would send it back into
                            // another token request.
                            verifyToken = verificationToken;
                            loadVerification();
                        }

                        private void showError() {
                            Toast.makeText(context,
                                    R.string.something_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Only the captcha image is fetched here; the token stays the same until an input
            // changes it.
            TrainApi.fetchCaptcha(
                    verifyToken,
                    new CaptchaCallback() {
                        @Override
                        public void onFailure() {
                            super.onFailure();
                            if (!isAdded()) {
                                return;
                            }
                            runOnUiThread(() -> showError());
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            super.onSuccess(bitmap);
                            if (!isAdded()) {
                                return;
                            }
                            // The bitmap is shown through runOnUiThread so that all view changes
                            // happen on the UI thread whichever thread delivers this callback.
                            runOnUiThread(() -> showCaptcha(bitmap));
                        }

                        private void showCaptcha(Bitmap bitmap) {
                            binding.verifyCodeLabelTextView.setVisibility(View.VISIBLE);
                            binding.refreshCaptchaButton.setVisibility(View.VISIBLE);
                            binding.verifyCodeDivider.setVisibility(View.VISIBLE);
                            binding.captchaImageView.setImageBitmap(bitmap);
                            binding.captchaImageView.setVisibility(View.VISIBLE);
                            // The button text switches to "book" and the button stays disabled
                            // until the verify-code watcher sees at least one character.
                            binding.bookButton.setAlpha(0.4f);
                            binding.bookButton.setEnabled(false);
                            binding.bookButton.setText(R.string.train_book);

                            // Only in verify focus mode 1 does the code field take focus and open
                            // the keyboard. The work is posted to the field's queue, so it runs
                            // after the visibility change above has been handled.
                            if (activity.getVerifyFocusMode() == 1) {
                                binding.verifyCodeEditText.post(() -> {
                                    binding.verifyCodeEditText.requestFocus();
                                    AppUtils.showKeyboard(context, binding.verifyCodeEditText);
                                });
                            }
                        }

                        private void showError() {
                            Toast.makeText(context,
                                    R.string.something_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }

    /**
     * Clearing the field also fires the verify-code watcher, which disables the book button while
     * a captcha is visible.
     */
    private void clearVerifyCode() {
        binding.verifyCodeEditText.setText(null);
    }

    /**
     * Each press moves the count by one, within 1 to 6, and updates both buttons' alpha and
     * enabled state. A press at a bound changes nothing, but it still refreshes the display and
     * clears the verification state.
     */
    private void changeAdultCount(View v) {
        // The bounds are checked before stepping. At 6 a plus press is ignored, at 1 a minus press
        // is ignored, and a press on minus at 2 gives 1 and disables minus.
        if (v == binding.ticketMinusButton && ticketCount > 1) {
            ticketCount--;
        } else if (v == binding.ticketPlusButton && ticketCount < 6) {
            ticketCount++;
        }

        binding.ticketMinusButton.setAlpha(ticketCount > 1 ? 1f : 0.4f);
        binding.ticketMinusButton.setEnabled(ticketCount > 1);
        binding.ticketPlusButton.setAlpha(ticketCount < 6 ? 1f : 0.4f);
        binding.ticketPlusButton.setEnabled(ticketCount < 6);
        binding.ticketCountTextView.setText(String.format(Locale.getDefault(),
                "%s%d",
                getString(R.string.train_book_ticket_count),
                ticketCount));
        // The token was requested with the old count, so it is dropped along with any captcha and
        // typed code. The next book press then starts verification again.
        verifyToken = null;
        binding.verifyCodeEditText.setText(null);
        binding.verifyCodeLabelTextView.setVisibility(View.GONE);
        binding.refreshCaptchaButton.setVisibility(View.GONE);
        binding.verifyCodeDivider.setVisibility(View.GONE);
        binding.captchaImageView.setVisibility(View.GONE);
        binding.bookButton.setText(R.string.train_start_book);
        // The button is only re-enabled here, when the ID is full and a return train is shown;
        // otherwise it keeps whatever state it already had.
        if (binding.idNumberEditText.getText().length() == 10 &&
                binding.pickReturnHintTextView.getVisibility() == View.GONE) {
            binding.bookButton.setAlpha(1f);
            binding.bookButton.setEnabled(true);
        }
    }


    /**
     * Return-leg counterpart of changeAdultCount, with the same 1 to 6 bounds and the same reset
     * of the verification state.
     */
    private void changeReturnCount(View v) {
        if (v == binding.returnTicketMinusButton && returnTicketCount > 1) {
            returnTicketCount--;
        } else if (v == binding.returnTicketPlusButton && returnTicketCount < 6) {
            returnTicketCount++;
        }

        binding.returnTicketMinusButton.setAlpha(returnTicketCount > 1 ? 1f : 0.4f);
        binding.returnTicketMinusButton.setEnabled(returnTicketCount > 1);
        binding.returnTicketPlusButton.setAlpha(returnTicketCount < 6 ? 1f : 0.4f);
        binding.returnTicketPlusButton.setEnabled(returnTicketCount < 6);
        binding.returnTicketCountTextView.setText(String.format(Locale.getDefault(),
                "%s%d",
                getString(R.string.train_book_ticket_count),
                returnTicketCount));
        verifyToken = null;
        binding.verifyCodeEditText.setText(null);
        binding.verifyCodeLabelTextView.setVisibility(View.GONE);
        binding.refreshCaptchaButton.setVisibility(View.GONE);
        binding.verifyCodeDivider.setVisibility(View.GONE);
        binding.captchaImageView.setVisibility(View.GONE);
        binding.bookButton.setText(R.string.train_start_book);
        if (binding.idNumberEditText.getText().length() == 10 &&
                binding.pickReturnHintTextView.getVisibility() == View.GONE) {
            binding.bookButton.setAlpha(1f);
            binding.bookButton.setEnabled(true);
        }
    }

    /**
     * Method-reference target for the refresh button; the View argument is not used.
     */
    private void onRefreshClick(View v) {
        loadVerification();
    }

    /**
     * The popup is inflated from the ID-number menu, and item clicks are forwarded to the
     * activity's onOptionsItemSelected, so the activity handles the saved-ID actions.
     */
    private void showIdMenu(View v) {
        PopupMenu builder = new PopupMenu(context, binding.idNumberMoreButton);
        builder.inflate(R.menu.menu_train_book_id_number);
        builder.setOnMenuItemClickListener(activity::onOptionsItemSelected);
        // MenuPopupHelper shows the PopupMenu's own MenuBuilder, because it accepts explicit
        // offsets when shown.
        MenuPopupHelper menuPopup = new MenuPopupHelper(
                context,
                (MenuBuilder) builder.getMenu(),
                binding.idNumberMoreButton
        );
        // The vertical offset is minus the button's height minus 4dp, which moves the popup up
        // from its default place below the anchor so it opens over the more button. With a 48px
        // button and 4dp as 12px, the offset is -60px.
        menuPopup.show(
                0,
                -binding.idNumberMoreButton.getHeight() - AppUtils.dpToPixelSize(4, context)
        );
    }

    @Override
    public void onClick(View v) {
        // The book button is the only view that uses this fragment as its click listener. Every
        // press first hides the keyboard and checks the ID with the activity, and an invalid ID
        // only shows a toast.
        if (v == binding.bookButton) {
            TrainModel trainModel = activity.getTrainModel();
            String idNumber = binding.idNumberEditText.getText().toString();
            AppUtils.hideKeyboard(activity);
            if (!activity.isValidIdNumber(idNumber)) {
                Toast.makeText(context,
                        R.string.train_id_number_error,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // A hidden captcha means verification has not started, or was cleared by an input
            // change. This press then only starts loadVerification, and a later press with a typed
            // code books.
            if (binding.captchaImageView.getVisibility() == View.GONE) {
                loadVerification();
                return;
            }

            // An analytics event is logged only for real booking attempts, after the ID check and
            // once a captcha is shown.
            Analytics.logEvent("TRA",
                    "Clicked",
                    "Button",
                    "BookTicket",
                    null);

            // The non-cancelable progress dialog blocks further presses until one of the three
            // callbacks dismisses it.
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            String verifyCode = binding.verifyCodeEditText.getText().toString();
            // The booking carries the same leg data as the token request, plus the token and the
            // typed captcha code.
            TrainApi.bookRoundTrip(
                    context,
                    verifyToken,
                    idNumber,
                    trainModel.getDepartureStationBookingCode(),
                    trainModel.getDestinationStationBookingCode(),
                    formatDayDiff(trainModel.getDate()),
                    trainModel.getTrainId(),
                    ticketCount,
                    formatDayDiff(returnTrain.getDate()),
                    returnTrain.getTrainId(),
                    returnTicketCount,
                    verifyCode,
                    new VerifyCallback() {
                        @Override
                        public void onFailure() {
                            // A plain failure only removes the progress dialog; no message is
                            // shown and the captcha stays as it is.
                            super.onFailure();
                            runOnUiThread(() -> AppUtils.dismissSafely(progressDialog));
                        }

                        @Override
                        public void onSuccess(Object resultModel1, Object resultModel2) {
                            super.onSuccess(resultModel1, resultModel2);
                            // The progress dialog is dismissed before the isAdded check, so it is
                            // removed even if the fragment has left its activity.
                            runOnUiThread(() -> AppUtils.dismissSafely(progressDialog));
                            if (!isAdded()) {
                                return;
                            }
                            // A TrainBookResultModel marks a successful leg. It is filled with the
                            // ID, count and train details from this screen so it can be saved and
                            // shown without another lookup. Any other result object is passed on
                            // unchanged to showResult.
                            if (resultModel1 instanceof TrainBookResultModel) {
                                ((TrainBookResultModel) resultModel1).setIdNumber(idNumber);
                                ((TrainBookResultModel) resultModel1).setTicketCount(ticketCount);
                                ((TrainBookResultModel) resultModel1).setTrainId(trainModel.getTrainId());
                                ((TrainBookResultModel) resultModel1).setCustomTrainTypeCode(trainModel.getCustomTrainTypeCode());
                                ((TrainBookResultModel) resultModel1).setDepartureTime(trainModel.getDepartureTime());
                                ((TrainBookResultModel) resultModel1).setDestinationTime(trainModel.getDestinationTime());
                                ((TrainBookResultModel) resultModel1).setTravelRouteType(trainModel.getTravelRouteType());
                                ((TrainBookResultModel) resultModel1).setPrice(trainModel.getPrice());
                                ((TrainBookResultModel) resultModel1).setDate(trainModel.getDate());
                                ((TrainBookResultModel) resultModel1).setDept(activity.getDeptName());
                                ((TrainBookResultModel) resultModel1).setDeptEn(activity.getDeptNameEn());
                                ((TrainBookResultModel) resultModel1).setDest(activity.getDestName());
                                ((TrainBookResultModel) resultModel1).setDestEn(activity.getDestNameEn());
                            }
                            // The return result gets the return train's fields and the return
                            // count. Its departure and destination names are the outbound ones
                            // swapped, matching the reversed direction.
                            if (resultModel2 instanceof TrainBookResultModel) {
                                ((TrainBookResultModel) resultModel2).setIdNumber(idNumber);
                                ((TrainBookResultModel) resultModel2).setTicketCount(returnTicketCount);
                                ((TrainBookResultModel) resultModel2).setTrainId(returnTrain.getTrainId());
                                ((TrainBookResultModel) resultModel2).setCustomTrainTypeCode(returnTrain.getCustomTrainTypeCode());
                                ((TrainBookResultModel) resultModel2).setDepartureTime(returnTrain.getDepartureTime());
                                ((TrainBookResultModel) resultModel2).setDestinationTime(returnTrain.getDestinationTime());
                                ((TrainBookResultModel) resultModel2).setTravelRouteType(returnTrain.getTravelRouteType());
                                ((TrainBookResultModel) resultModel2).setPrice(returnTrain.getPrice());
                                ((TrainBookResultModel) resultModel2).setDate(returnTrain.getDate());
                                ((TrainBookResultModel) resultModel2).setDept(activity.getDestName());
                                ((TrainBookResultModel) resultModel2).setDeptEn(activity.getDestNameEn());
                                ((TrainBookResultModel) resultModel2).setDest(activity.getDeptName());
                                ((TrainBookResultModel) resultModel2).setDestEn(activity.getDeptNameEn());
                            }
                            // Both results go to showResult on the UI thread, even when one or
                            // both legs failed.
                            runOnUiThread(() -> showResult(resultModel1, resultModel2));
                        }

                        @Override
                        public void onVerifyFailed() {
                            // A wrong captcha keeps the token, so the loadVerification call below
                            // clears the typed code and fetches a new image for another attempt.
                            super.onVerifyFailed();
                            runOnUiThread(() -> AppUtils.dismissSafely(progressDialog));
                            if (!isAdded()) {
                                return;
                            }
                            runOnUiThread(() -> showVerificationError());
                            loadVerification();
                        }

                        private void showVerificationError() {
                            Toast.makeText(context,
                                    R.string.train_book_verification_error,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }

    /**
     * Builds the per-leg result dialog. A result that is a TrainBookResultModel counts as a booked
     * leg. A result that is not is cast to Integer and read as an error code, so a failed leg's
     * result must be a non-null Integer.
     */
    public final void showResult(Object result1, Object result2) {
        boolean success1 = result1 instanceof TrainBookResultModel;
        boolean success2 = result2 instanceof TrainBookResultModel;

        // Each booked leg is saved on its own, so a half-successful round trip still keeps the leg
        // that went through.
        if (success1) {
            ((TrainBookResultModel) result1).save();
        }
        if (success2) {
            ((TrainBookResultModel) result2).save();
        }

        String dept = LocaleUtils.isChinese() ? activity.getDeptName() : activity.getDeptNameEn();
        String dest = LocaleUtils.isChinese() ? activity.getDestName() : activity.getDestNameEn();

        ResultDialogBinding resultDialogBinding = ResultDialogBinding.inflate(getLayoutInflater());
        DrawableCompat.setTint(resultDialogBinding.loadingView.getIndeterminateDrawable(), themeColors.getGradientColor0());
        // The title comes from a format string with an emoji argument, one for a booked leg and
        // one for a failed leg.
        resultDialogBinding.titleTextView.setText(success1 ?
                getString(R.string.train_book_success, "🎉") :
                getString(R.string.train_book_failed, "⚠️"));
        resultDialogBinding.routeTextView.setText(String.format(Locale.getDefault(),
                "%s ➞ %s",
                dept,
                dest));
        // The error code selects the message: 1315 shows train_book_no_ticket, 1316 shows
        // train_book_dept_dest_error, and any other code shows train_book_timeout.
        if (!success1) {
            if ((Integer) result1 == 1315) {
                resultDialogBinding.errorTextView.setText(R.string.train_book_no_ticket);
            } else if ((Integer) result1 == 1316) {
                resultDialogBinding.errorTextView.setText(R.string.train_book_dept_dest_error);
            } else {
                resultDialogBinding.errorTextView.setText(R.string.train_book_timeout);
            }
            resultDialogBinding.errorTextView.setVisibility(View.VISIBLE);
        }
        // For a failed outbound leg the order code, count and price rows are hidden. The train and
        // date rows then fall back to the activity's TrainModel, because there is no result model
        // to read.
        if (success1) {
            resultDialogBinding.orderCodeTextView.setText(
                    ((TrainBookResultModel) result1).getOrderCode());
        } else {
            resultDialogBinding.orderCodeLabelTextView.setVisibility(View.GONE);
            resultDialogBinding.orderCodeTextView.setVisibility(View.GONE);
        }
        if (success1) {
            resultDialogBinding.trainTextView.setText(String.format(Locale.getDefault(),
                    "%s %s",
                    ((TrainBookResultModel) result1).getTrainId(),
                    TrainCodeUtil.getTrainTypeName(((TrainBookResultModel) result1).getCustomTrainTypeCode()))
            );
        } else {
            resultDialogBinding.trainTextView.setText(String.format(Locale.getDefault(),
                    "%s %s",
                    activity.getTrainModel().getTrainId(),
                    TrainCodeUtil.getTrainTypeName(activity.getTrainModel().getCustomTrainTypeCode())));
        }
        if (success1) {
            resultDialogBinding.dateTextView.setText(
                    ((TrainBookResultModel) result1).getTicketDate());
        } else {
            // The fallback date row joins the train's raw date string and departure time with a
            // space, instead of the ticket date a result model would supply.
            resultDialogBinding.dateTextView.setText(String.format(Locale.getDefault(),
                    "%s %s",
                    activity.getTrainModel().getDate(),
                    activity.getTrainModel().getDepartureTime()));
        }
        if (success1) {
            resultDialogBinding.ticketCountTextView.setText(String.format(Locale.getDefault(),
                    "%d",
                    ((TrainBookResultModel) result1).getTicketCount()));
        } else {
            resultDialogBinding.ticketCountLabelTextView.setVisibility(View.GONE);
            resultDialogBinding.ticketCountTextView.setVisibility(View.GONE);
        }
        if (success1) {
            resultDialogBinding.priceTextView.setText(String.format(Locale.getDefault(),
                    "NT$ %d",
                    ((TrainBookResultModel) result1).getPrice()));
        } else {
            resultDialogBinding.priceLabelTextView.setVisibility(View.GONE);
            resultDialogBinding.priceTextView.setVisibility(View.GONE);
        }
        resultDialogBinding.payTimeTextView.setBackground(AppUtils.createRoundedRectDrawable(
                AppUtils.dpToPx(4, context),
                ContextCompat.getColor(context, R.color.grey_100)
        ));
        // A check-in time containing "/" is shown inside the pay-time sentence. Any other value
        // gets the same-day payment message instead.
        if (success1) {
            if (((TrainBookResultModel) result1)
                    .getConvenienceStoreCheckInTime().contains("/")) {
                resultDialogBinding.payTimeTextView.setText(getString(
                        R.string.train_book_pay_time,
                        ((TrainBookResultModel) result1).getConvenienceStoreCheckInTime()));
            } else {
                resultDialogBinding.payTimeTextView.setText(R.string.train_book_pay_time_same_day);
            }
        } else {
            resultDialogBinding.payTimeTextView.setVisibility(View.GONE);
        }

        // The return block repeats the outbound rules with result2 and the return train. Its route
        // is printed destination ➞ departure.
        resultDialogBinding.returnTitleTextView.setText(success2 ?
                getString(R.string.train_book_success, "🎉") :
                getString(R.string.train_book_failed, "⚠️"));
        resultDialogBinding.returnRouteTextView.setText(String.format(Locale.getDefault(),
                "%s ➞ %s",
                dest,
                dept));
        if (!success2) {
            if ((Integer) result2 == 1315) {
                resultDialogBinding.returnErrorTextView.setText(R.string.train_book_no_ticket);
            } else if ((Integer) result2 == 1316) {
                resultDialogBinding.returnErrorTextView.setText(R.string.train_book_dept_dest_error);
            } else {
                resultDialogBinding.returnErrorTextView.setText(R.string.train_book_timeout);
            }
            resultDialogBinding.returnErrorTextView.setVisibility(View.VISIBLE);
        }
        if (success2) {
            resultDialogBinding.returnOrderCodeTextView.setText(
                    ((TrainBookResultModel) result2).getOrderCode());
        } else {
            resultDialogBinding.returnOrderCodeLabelTextView.setVisibility(View.GONE);
            resultDialogBinding.returnOrderCodeTextView.setVisibility(View.GONE);
        }
        if (success2) {
            resultDialogBinding.returnTrainTextView.setText(String.format(Locale.getDefault(),
                    "%s %s",
                    ((TrainBookResultModel) result2).getTrainId(),
                    TrainCodeUtil.getTrainTypeName(((TrainBookResultModel) result2).getCustomTrainTypeCode()))
            );
        } else {
            resultDialogBinding.returnTrainTextView.setText(String.format(Locale.getDefault(),
                    "%s %s",
                    returnTrain.getTrainId(),
                    TrainCodeUtil.getTrainTypeName(returnTrain.getCustomTrainTypeCode())));
        }
        if (success2) {
            resultDialogBinding.returnDateTextView.setText(
                    ((TrainBookResultModel) result2).getTicketDate());
        } else {
            resultDialogBinding.returnDateTextView.setText(String.format(Locale.getDefault(),
                    "%s %s",
                    returnTrain.getDate(),
                    returnTrain.getDepartureTime()));
        }
        if (success2) {
            resultDialogBinding.returnTicketCountTextView.setText(String.format(Locale.getDefault(),
                    "%d",
                    ((TrainBookResultModel) result2).getTicketCount()));
        } else {
            resultDialogBinding.returnTicketCountLabelTextView.setVisibility(View.GONE);
            resultDialogBinding.returnTicketCountTextView.setVisibility(View.GONE);
        }
        if (success2) {
            resultDialogBinding.returnPriceTextView.setText(String.format(Locale.getDefault(),
                    "NT$ %d",
                    ((TrainBookResultModel) result2).getPrice()));
        } else {
            resultDialogBinding.returnPriceLabelTextView.setVisibility(View.GONE);
            resultDialogBinding.returnPriceTextView.setVisibility(View.GONE);
        }
        resultDialogBinding.returnPayTimeTextView.setBackground(AppUtils.createRoundedRectDrawable(
                AppUtils.dpToPx(4, context),
                ContextCompat.getColor(context, R.color.grey_100)
        ));
        if (success2) {
            if (((TrainBookResultModel) result2)
                    .getConvenienceStoreCheckInTime().contains("/")) {
                resultDialogBinding.returnPayTimeTextView.setText(getString(
                        R.string.train_book_pay_time,
                        ((TrainBookResultModel) result2).getConvenienceStoreCheckInTime()));
            } else {
                resultDialogBinding.returnPayTimeTextView.setText(R.string.train_book_pay_time_same_day);
            }
        } else {
            resultDialogBinding.returnPayTimeTextView.setVisibility(View.GONE);
        }

        // The dialog cannot be cancelled, so the user leaves only through the confirm button or a
        // bookmark button. Each of those dismisses the dialog and calls into the activity.
        Dialog dialog = new AlertDialog.Builder(
                context,
                themeColors.getAlertDialogStyle()
        )
                .setView(resultDialogBinding.getRoot())
                .setCancelable(false)
                .show();

        // Whether a bookmark button is shown above the confirm button
        boolean canBeAdded;
        // Four outcomes. Both legs failed offers a round-trip bookmark unless the pair is already
        // bookmarked. Only the outbound leg failed offers an outbound bookmark. Only the return
        // leg failed offers a return bookmark. Both legs booked offers no bookmark.
        if (!success1 && !success2) {
            resultDialogBinding.bookmarkBothButton.setVisibility(View.GONE);
            if (activity.isRoundTripBookmarked(
                    activity.getTrainModel(),
                    returnTrain
            )) {
                resultDialogBinding.bookmarkBothButton.setVisibility(View.GONE);
                canBeAdded = false;
            } else {
                resultDialogBinding.bookmarkBothButton.setBackground(AppUtils.createRippleDrawable(
                        AppUtils.dpToPx(4, context),
                        AppUtils.withAlpha(themeColors.getGradientColor0(), 25),
                        themeColors.getRippleBgColor()
                ));
                resultDialogBinding.bookmarkBothButton.setTextColor(themeColors.getGradientColor0());
                resultDialogBinding.bookmarkBothButton.setOnClickListener(v -> addBookmarkWithReturn(dialog, v));
                resultDialogBinding.bookmarkBothButton.setVisibility(View.VISIBLE);
                canBeAdded = true;
            }
        } else if (!success1) {
            resultDialogBinding.bookmarkSingleButton.setVisibility(View.GONE);
            if (activity.isBookmarked(
                    activity.getTrainModel()
            )) {
                resultDialogBinding.bookmarkSingleButton.setVisibility(View.GONE);
            } else {
                resultDialogBinding.bookmarkSingleButton.setBackground(AppUtils.createRippleDrawable(
                        AppUtils.dpToPx(4, context),
                        AppUtils.withAlpha(themeColors.getGradientColor0(), 25),
                        themeColors.getRippleBgColor()
                ));
                resultDialogBinding.bookmarkSingleButton.setTextColor(themeColors.getGradientColor0());
                resultDialogBinding.bookmarkSingleButton.setOnClickListener(v -> addBookmarkOutbound(dialog, v));
                resultDialogBinding.bookmarkSingleButton.setVisibility(View.VISIBLE);
            }
            canBeAdded = false;
        } else {
            canBeAdded = false;
            if (success2) {
                resultDialogBinding.bookmarkBothButton.setVisibility(View.GONE);
                resultDialogBinding.bookmarkSingleButton.setVisibility(View.GONE);
            } else {
                resultDialogBinding.bookmarkBothButton.setVisibility(View.GONE);
                if (activity.isBookmarked(
                        returnTrain
                )) {
                    resultDialogBinding.bookmarkSingleButton.setVisibility(View.GONE);
                } else {
                    resultDialogBinding.bookmarkSingleButton.setBackground(AppUtils.createRippleDrawable(
                            AppUtils.dpToPx(4, context),
                            AppUtils.withAlpha(themeColors.getGradientColor0(), 25),
                            themeColors.getRippleBgColor()
                    ));
                    resultDialogBinding.bookmarkSingleButton.setTextColor(themeColors.getGradientColor0());
                    resultDialogBinding.bookmarkSingleButton.setOnClickListener(v -> addBookmarkReturnOnly(dialog, v));
                    resultDialogBinding.bookmarkSingleButton.setVisibility(View.VISIBLE);
                    canBeAdded = true;
                }
            }
        }

        // When canBeAdded is false and the return leg failed, the confirm button gets a 24dp top
        // margin. requestLayout is needed because the layout params were changed in place.
        if (!canBeAdded && !success2) {
            ((LinearLayout.LayoutParams) resultDialogBinding.confirmButton.getLayoutParams())
                    .topMargin = AppUtils.dpToPixelSize(24, context);
            resultDialogBinding.confirmButton.requestLayout();
        }

        resultDialogBinding.confirmButton.setTextColor(themeColors.getGradientColor0());
        // The confirm text says success only when both legs were booked; a partial result uses the
        // failed wording.
        resultDialogBinding.confirmButton.setText(success1 && success2 ?
                R.string.train_book_success_cta :
                R.string.train_book_failed_cta);
        // Confirm reports both leg outcomes to the activity through saveIdNumber.
        resultDialogBinding.confirmButton.setOnClickListener(v -> saveIdNumber(dialog, success1, success2, v));
    }

    private void onDatePickerClick(View v) {
        showDatePicker();
    }

    /**
     * Builds a bottom sheet with a departure or arrival type spinner and three wheels: day, hour
     * and minute. Confirm passes the chosen values on to startReturnPicker.
     */
    public final void showDatePicker() {
        PickerDialogBinding pickerDialogBinding =
                PickerDialogBinding.inflate(getLayoutInflater());
        pickerDialogBinding.timingTypeSpinner.setAdapter(new DepartArrivalAdapter(context));

        Calendar calendar = Calendar.getInstance();
        List<String> pickerDays = new ArrayList<>();
        // 21 * 3 gives 63 day entries. Entry 0 is the "today" label, and entry i is today plus i
        // days formatted with train_pick_date_format. So a wheel index is also the day offset that
        // startReturnPicker adds.
        for (int i = 0; i < 21 * 3; i++) {
            if (i == 0) {
                pickerDays.add(getString(R.string.train_today));
            } else {
                calendar.add(Calendar.DATE, 1);
                // The format string receives the Calendar itself, so the resource is expected to
                // use date conversions such as %1$tm.
                pickerDays.add(getString(R.string.train_pick_date_format, calendar));
            }
        }
        pickerDialogBinding.dayWheelView.setCyclic(false);
        pickerDialogBinding.dayWheelView.setTextXOffset(40);
        pickerDialogBinding.dayWheelView.setTypeface(Typeface.DEFAULT);
        // The three wheels get the same centre text colour, outer text colour, divider colour and
        // sizes, and differ only in their horizontal text offsets of 40, 0 and -40.
        pickerDialogBinding.dayWheelView.setTextColorCenter(-520091624);
        pickerDialogBinding.dayWheelView.setTextColorOut(1711278104);
        pickerDialogBinding.dayWheelView.setTextSize(AppUtils.spToPx(19, context));
        pickerDialogBinding.dayWheelView.setLineSpacingMultiplier(2);
        pickerDialogBinding.dayWheelView.setDividerColor(1023412248);
        pickerDialogBinding.dayWheelView.setDividerWidth(AppUtils.dpToPx(0.5f, context));
        pickerDialogBinding.dayWheelView.setAdapter(new ArrayWheelAdapter<>(pickerDays));

        List<String> pickerHour = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            pickerHour.add(String.format(Locale.getDefault(), "%02d", i));
        }
        pickerDialogBinding.hourWheelView.setCyclic(false);
        pickerDialogBinding.hourWheelView.setTextXOffset(0);
        pickerDialogBinding.hourWheelView.setTypeface(Typeface.DEFAULT);
        pickerDialogBinding.hourWheelView.setTextColorCenter(-520091624);
        pickerDialogBinding.hourWheelView.setTextColorOut(1711278104);
        pickerDialogBinding.hourWheelView.setTextSize(AppUtils.spToPx(19, context));
        pickerDialogBinding.hourWheelView.setLineSpacingMultiplier(2);
        pickerDialogBinding.hourWheelView.setDividerColor(1023412248);
        pickerDialogBinding.hourWheelView.setDividerWidth(AppUtils.dpToPx(0.5f, context));
        pickerDialogBinding.hourWheelView.setAdapter(new ArrayWheelAdapter<>(pickerHour));
        // The calendar has moved 62 days ahead in the loop, but adding days keeps the time of day.
        // The hour and minute wheels therefore start at the current time, for example 14 and 05 at
        // 14:05.
        pickerDialogBinding.hourWheelView.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

        List<String> pickerMin = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            pickerMin.add(String.format(Locale.getDefault(), "%02d", i));
        }
        pickerDialogBinding.minuteWheelView.setCyclic(false);
        pickerDialogBinding.minuteWheelView.setTextXOffset(-40);
        pickerDialogBinding.minuteWheelView.setTypeface(Typeface.DEFAULT);
        pickerDialogBinding.minuteWheelView.setTextColorCenter(-520091624);
        pickerDialogBinding.minuteWheelView.setTextColorOut(1711278104);
        pickerDialogBinding.minuteWheelView.setTextSize(AppUtils.spToPx(19, context));
        pickerDialogBinding.minuteWheelView.setLineSpacingMultiplier(2);
        pickerDialogBinding.minuteWheelView.setDividerColor(1023412248);
        pickerDialogBinding.minuteWheelView.setDividerWidth(AppUtils.dpToPx(0.5f, context));
        pickerDialogBinding.minuteWheelView.setAdapter(new ArrayWheelAdapter<>(pickerMin));
        pickerDialogBinding.minuteWheelView.setCurrentItem(calendar.get(Calendar.MINUTE));

        BottomSheetDialog dialog =
                new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);
        dialog.setContentView(pickerDialogBinding.getRoot());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);

        pickerDialogBinding.confirmButton.setBackgroundTintList(
                ColorStateList.valueOf(themeColors.getGradientColor0()));

        pickerDialogBinding.confirmButton.setOnClickListener(v -> {
            startReturnPicker(pickerDialogBinding, dialog, v);
        });

        dialog.show();
    }

    /**
     * The picked time is today plus the day-wheel index, with the hour and minute from the wheels.
     * For example, index 2 with 08 and 30 means 08:30 two days from now. Seconds and milliseconds
     * stay at the current clock values.
     */
    private void startReturnPicker(PickerDialogBinding pickerDialogBinding,
                                   BottomSheetDialog dialog, View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, pickerDialogBinding.dayWheelView.getCurrentItem());
        calendar.set(Calendar.HOUR_OF_DAY, pickerDialogBinding.hourWheelView.getCurrentItem());
        calendar.set(Calendar.MINUTE, pickerDialogBinding.minuteWheelView.getCurrentItem());

        // The return trip departs from the outbound destination
        Intent intent = new Intent(context, TrainPickReturnActivity.class);
        // The time goes as epoch milliseconds, and the timing type as the spinner's item position,
        // not a label.
        intent.putExtra("time",
                calendar.getTimeInMillis());
        intent.putExtra("timingType",
                pickerDialogBinding.timingTypeSpinner.getSelectedItemPosition());
        intent.putExtra("dept", activity.getDestName());
        intent.putExtra("deptEn", activity.getDestNameEn());
        intent.putExtra("deptCode", activity.getDestCode());
        intent.putExtra("deptKey", activity.getDestKey());
        intent.putExtra("dest", activity.getDeptName());
        intent.putExtra("destEn", activity.getDeptNameEn());
        intent.putExtra("destCode", activity.getDeptCode());
        intent.putExtra("destKey", activity.getDeptKey());
        // Request code 100 is what onActivityResult checks. The sheet is dismissed right after
        // launching, so returning from the search does not show it again.
        startActivityForResult(intent, 100);
        AppUtils.dismissSafely(dialog);
    }

    public final void initTheme() {
        // Reads the theme through the fragment's context. Because it runs from onCreate, that
        // context must already be available at that point.
        themeColors = ThemeHelper.getThemeStyle(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the return-train search (request 100, RESULT_OK) is
        // handled. A cancelled search leaves the current return train and verification state as
        // they were.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Gson.fromJson returns null for a null string, so a missing "trainModel" extra skips
            // the update instead of failing.
            TrainModel trainModel = new Gson()
                            .fromJson(data.getStringExtra("trainModel"), TrainModel.class);
            if (trainModel != null) {
                // A new return train invalidates the token, which was requested with the previous
                // return leg. The captcha state is reset exactly as the ID watcher does it.
                verifyToken = null;
                binding.verifyCodeEditText.setText(null);
                binding.verifyCodeLabelTextView.setVisibility(View.GONE);
                binding.refreshCaptchaButton.setVisibility(View.GONE);
                binding.verifyCodeDivider.setVisibility(View.GONE);
                binding.captchaImageView.setVisibility(View.GONE);
                binding.bookButton.setText(R.string.train_start_book);
                // Unlike the other handlers, only the ID length is checked here. The pick-return
                // hint is about to be hidden by showReturnTrainInfo below, so that condition will
                // hold.
                if (binding.idNumberEditText.getText().length() == 10) {
                    binding.bookButton.setAlpha(1f);
                    binding.bookButton.setEnabled(true);
                } else {
                    binding.bookButton.setAlpha(0.4f);
                    binding.bookButton.setEnabled(false);
                }
                returnTrain = trainModel;

                // The return trip swaps the outbound stations
                returnTrain.setDepartureStationBookingCode(activity.getTrainModel().getDestinationStationBookingCode());
                // The search result's booking station codes are replaced with the outbound codes
                // reversed. The token request and the booking then send the return leg from the
                // outbound destination back to the outbound departure.
                returnTrain.setDestinationStationBookingCode(activity.getTrainModel().getDepartureStationBookingCode());
                showReturnTrainInfo();
            }
        }
    }

    /**
     * Fills and reveals the return-train rows. Hiding the pick-return hint also marks that a
     * return train exists, which the book-button checks rely on. Finally it notifies the activity.
     */
    public final void showReturnTrainInfo() {
        binding.pickReturnHintTextView.setVisibility(View.GONE);

        // The return date is handled the same way as the outbound one: split on "/", shift the
        // month to zero base, and format with the weekday.
        binding.returnTrainIdTextView.setText(String.format(
                Locale.getDefault(),
                "%s %s",
                returnTrain.getTrainId(),
                TrainCodeUtil.getTrainClassName(returnTrain.getTravelRouteType())));
        binding.returnTrainIdTextView.setVisibility(View.VISIBLE);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(returnTrain.getDate().split("/")[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(returnTrain.getDate().split("/")[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(returnTrain.getDate().split("/")[2]));
        binding.returnDateTextView.setText(String.format(
                Locale.getDefault(),
                "%1$tY/%1$tm/%1$td %1$ta",
                calendar));
        binding.returnDateTextView.setVisibility(View.VISIBLE);
        binding.returnTrainTypeTextView.setBackground(AppUtils.createRoundedRectDrawable(
                AppUtils.dpToPx(4, context),
                TrainCodeUtil.getTrainColor(returnTrain.getCustomTrainTypeCode())
        ));
        binding.returnTrainTypeTextView.setText(TrainCodeUtil.getTrainTypeName(returnTrain.getCustomTrainTypeCode()));
        // Each shadow text view copies its visible twin's text and is re-laid out. It then
        // measures the same as that twin when the text changes.
        binding.returnTrainTypeShadowTextView.setText(binding.returnTrainTypeTextView.getText());
        binding.returnTrainTypeShadowTextView.requestLayout();
        binding.returnPriceTextView.setText(String.format(
                Locale.getDefault(),
                "NT$ %d",
                returnTrain.getPrice()));
        binding.returnPriceShadowTextView.setText(binding.returnPriceTextView.getText());
        binding.returnPriceShadowTextView.requestLayout();
        binding.returnTrainInfoLayout.setVisibility(View.VISIBLE);

        binding.returnDepartureTimeTextView.setText(returnTrain.getDepartureTime());
        binding.returnDepartureTimeTextView.setVisibility(View.VISIBLE);
        binding.returnDestinationTimeTextView.setText(returnTrain.getDestinationTime());
        binding.returnDestinationTimeTextView.setVisibility(View.VISIBLE);
        binding.returnTimeArrowImageView.setVisibility(View.VISIBLE);

        // Called on both paths that set a return train, so the activity always learns of a return
        // train shown here.
        activity.onReturnTrainSelected();
    }

    // Formats the date as yyyy/MM/dd followed by the number of days from today
    public final String formatDayDiff(String date) {
        // The date's year, month and day are set on a calendar that otherwise keeps the current
        // clock. Copying that calendar's hour, minute, second and millisecond onto a fresh "now"
        // makes the difference a whole number of days. For example, a date three days ahead gives
        // a diff of 3 days and the suffix "-03". The conversion truncates toward zero, and %02d
        // pads to two digits.
        Calendar yyyyMMddCalendar = Calendar.getInstance();
        yyyyMMddCalendar.set(Calendar.YEAR, Integer.parseInt(date.split("/")[0]));
        yyyyMMddCalendar.set(Calendar.MONTH, Integer.parseInt(date.split("/")[1]) - 1);
        yyyyMMddCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.split("/")[2]));
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.set(Calendar.HOUR_OF_DAY, yyyyMMddCalendar.get(Calendar.HOUR_OF_DAY));
        nowCalendar.set(Calendar.MINUTE, yyyyMMddCalendar.get(Calendar.MINUTE));
        nowCalendar.set(Calendar.SECOND, yyyyMMddCalendar.get(Calendar.SECOND));
        nowCalendar.set(Calendar.MILLISECOND, yyyyMMddCalendar.get(Calendar.MILLISECOND));
        long diff =
                yyyyMMddCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
        int diffDay = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        return String.format(Locale.getDefault(),
                "%1$tY/%1$tm/%1$td-%2$02d",
                yyyyMMddCalendar,
                diffDay);
    }

    /**
     * Bookmarks the outbound and return trains together, with false as the third argument. It then
     * asks the activity to retry with the current ID and false.
     */
    private void addBookmarkWithReturn(Dialog dialog, View v) {
        AppUtils.dismissSafely(dialog);
        activity.addBookmark(
                activity.getTrainModel(),
                returnTrain,
                false
        );
        Toast.makeText(context,
                R.string.train_book_bookmark_added,
                Toast.LENGTH_SHORT).show();
        activity.retry(binding.idNumberEditText.getText().toString(), false);
    }

    /**
     * Bookmarks only the outbound train (null return, false), then calls retry with the current ID
     * and true.
     */
    private void addBookmarkOutbound(Dialog dialog, View v) {
        AppUtils.dismissSafely(dialog);
        activity.addBookmark(
                activity.getTrainModel(),
                null,
                false
        );
        Toast.makeText(context,
                R.string.train_book_bookmark_added,
                Toast.LENGTH_SHORT).show();
        activity.retry(binding.idNumberEditText.getText().toString(), true);
    }

    /**
     * Bookmarks the return train alone, passing it in the first slot with null and true. It then
     * calls retry with the current ID and true.
     */
    private void addBookmarkReturnOnly(Dialog dialog, View v) {
        AppUtils.dismissSafely(dialog);
        activity.addBookmark(
                returnTrain,
                null,
                true
        );
        Toast.makeText(context,
                R.string.train_book_bookmark_added,
                Toast.LENGTH_SHORT).show();
        activity.retry(binding.idNumberEditText.getText().toString(), true);
    }

    private void saveIdNumber(Dialog dialog, boolean boolTrain1, boolean boolTrain2, View v) {
        AppUtils.dismissSafely(dialog);
        // The activity gets the ID, whether at least one leg was booked, and whether both were
        // booked. For example, outbound booked with the return failed passes true and false.
        activity.onBookFinished(binding.idNumberEditText.getText().toString(), boolTrain1 || boolTrain2, boolTrain1 && boolTrain2);
    }

    public void hideMenuButton() {
        // Lets the activity hide the saved-ID menu button, for example after the saved ID has been
        // removed through that menu.
        binding.idNumberMoreButton.setVisibility(View.GONE);
    }

    public TrainModel getReturnTrain() {
        // Current return leg, or null if none has been chosen or passed in by the activity.
        return returnTrain;
    }
}
