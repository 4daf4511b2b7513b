/*
 * Runs the app's settings screen inside MainActivity. It loads stored preferences into switches
 * and labels, writes them back when a row is tapped, and recolours every view from the current
 * theme style. On first view creation it starts a Play in-app update check. The result of that
 * check sets updateAvailable, which decides whether the version row opens the store or counts taps
 * for the coin animation. The fragment also drives a rating questionnaire bottom sheet, gated by
 * version code and a three-day wait, and a route update flow whose callbacks clear
 * "pref_is_updating_db" and report through dialogs. It receives the SyncCallback results of a
 * backup restore. The binding survives view recreation, so setup runs once per binding.
 */
package eldevik.busplus;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.gms.tasks.Task;

import eldevik.busplus.activity.ColorThemeActivity;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.SubscribeActivity;
import eldevik.busplus.activity.ThemeActivity;
import eldevik.busplus.activity.WebActivity;
import eldevik.busplus.activity.WidgetSettingActivity;
import eldevik.busplus.base.BusApplication;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.MetroPredictionModel;
import eldevik.busplus.models.PredictionModel;
import eldevik.busplus.models.RouteChangedModel;
import eldevik.busplus.models.SuggestionModel;
import eldevik.busplus.models.TerminiSuggestionModel;
import eldevik.busplus.widget.BikeWidgetProvider;
import eldevik.busplus.widget.BusWidgetProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.litepal.LitePal;

public class SettingsFragment extends BaseFragment2 implements View.OnClickListener,
        DbInitTask.InstallProgressListener, SyncCallback {

    /**
     * Created by startDatabaseUpdate and dismissed in showUpdatedRoutes or onResult. onProgress
     * only touches it when it is non-null, so progress events that arrive before any update
     * started are dropped.
     */
    public ProgressDialog progressDialog;
    /**
     * Taken from the main binding in onCreateView. It is shared by setupBottomSheet, the
     * questionnaire handlers and applyTheme, so it must not be used before the first onCreateView.
     */
    public BottomSheetQuestionnaireBinding questionnaireBinding;
    public BottomSheetBehavior<View> bottomSheet;
    public MainActivity mainActivity;
    /**
     * Style captured in onCreate. onResume compares a freshly read style against it and recolours
     * the views only when the two differ.
     */
    public ThemeHelper.ThemeStyle theme;
    /**
     * Written to "pref_db_version" by onResult after a successful server update; it starts at 0.
     */
    public int dbVersion = 0;
    public FragmentSettingsBinding binding;
    /**
     * Counts taps on the version row while no update is available. The touch handler in
     * updateVersionText ignores touches below 5. From 20 upward, dragging also spawns coins.
     */
    public int tapCount = 0;
    /**
     * Time of the last ACTION_DOWN on the version row. The length of the press, up to one second,
     * scales the coin that is launched on release.
     */
    public long lastTapTime;
    /**
     * Becomes true once onCreateView hands back an existing binding. onViewCreated then skips its
     * one-time setup, because listeners, theme colours and the bottom sheet state are already on
     * the kept views.
     */
    public boolean viewReused;
    /**
     * Set only in onAppUpdateInfo when the store reports a higher version code. It shows the dot,
     * makes a version tap open the store and removes the tap-counting touch handler.
     */
    public boolean updateAvailable = false;
    public DbInitTask.DbInitListener forceResetListener;

    public SettingsFragment() {
    }

    /**
     * Reads the two switch preferences with a default of true, and the refresh frequency with a
     * default of 15. For example, a stored frequency of 30 is formatted into R.string.freq as the
     * row's subtitle. Only onViewCreated calls it, so a reused view keeps its earlier values.
     */
    public final void updateSettingsValues() {
        binding.switchTimelineCarNo.setChecked(PrefUtil.getBoolean(context, "pref_timeline_car_no",
                true));
        binding.switchAutoShowMaps.setChecked(PrefUtil.getBoolean(context, "pref_auto_show_maps",
                true));
        int prefFreq = PrefUtil.getInt(context, "pref_freq", 15);
        binding.textViewFrequencyContent.setText(getString(R.string.freq, prefFreq));
    }

    @Override
    public void scrollToTop(boolean smooth) {
        // scrollToTop can be called before the first onCreateView, when there is no view to scroll
        // yet.
        if (binding == null) return;
        if (smooth) binding.scrollView.smoothScrollTo(0, 0);
        else binding.scrollView.scrollTo(0, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity. The rest of the
        // class relies on mainActivity for the action bar, the drawer, store links and recreate.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = ThemeHelper.getThemeStyle(context);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a kept binding, the same root is returned. A view can have only one parent, so it
        // is first detached from the container it was attached to last time; adding it again
        // otherwise throws IllegalStateException.
        super.onCreateView(inflater, container, savedInstanceState);
        if (binding != null) {
            viewReused = true;
            if (binding.getRoot().getParent() != null)
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            return binding.getRoot();
        }
        // attachToRoot is false because the fragment manager attaches the returned root to the
        // container itself.
        binding = FragmentSettingsBinding.inflate(inflater, container, false);
        questionnaireBinding = binding.bottomSheetQuestionnaire;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A reused view already carries its listeners and colours, so repeating this would
        // register them twice. onResume still refreshes the theme and the auto switch on every
        // return.
        if (viewReused) return;
        // The update check completes asynchronously. Its handler later shows the version dot and
        // calls updateVersionText, so the version row only becomes tappable once that answer
        // arrives.
        checkAppUpdate();
        updateSettingsValues();
        setupListeners();
        setupBottomSheet();
        updateAutoSwitchBgState();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(context, "Settings Screen");
        AppUtils.setStatusBarColor(mainActivity, Color.TRANSPARENT);
        ThemeHelper.ThemeStyle newTheme = ThemeHelper.getThemeStyle(context);
        // The theme can be changed on another screen while this fragment is paused. Recolouring
        // only on a real change avoids restyling every view on each resume.
        if (!newTheme.equals(theme)) {
            theme = newTheme;
            applyTheme();
        }
        // Runs on every resume, so returning from another screen shows the current lock icon and
        // switch state.
        updateAutoSwitchBgState();
    }

    public final void setupBottomSheet() {
        // A peek height of 0 together with hideable means the sheet is either fully shown or fully
        // out of view; there is no partly visible strip.
        bottomSheet = BottomSheetBehavior.from(questionnaireBinding.getRoot());
        bottomSheet.setPeekHeight(0);
        bottomSheet.setHideable(true);

        final long versionCode = AppUtils.getVersionCode(context);
        final long lastShownVersion = PrefUtil.getLong(context, "questionnaire_version", 0L);
        // The sheet stays hidden for a version code already recorded by resetQuestionnaireDate. A
        // new version code starts the check again.
        if (versionCode != lastShownVersion) {
            Calendar date = (Calendar) PrefUtil.getObject(context, "questionnaire_date",
                    Calendar.class);
            // The first visit under a new version records the current time, and the three-day wait
            // is counted from that stored moment.
            if (date == null) {
                date = Calendar.getInstance();
                PrefUtil.putObject(context, "questionnaire_date", date);
            }
            // Example: a date first stored on day 1 becomes day 4 here. A visit on day 5 is after
            // it and shows the sheet; a visit on day 3 hides it.
            date.add(Calendar.DAY_OF_MONTH, 3);

            if (Calendar.getInstance().after(date)) {
                setupQuestionnaireButtons();
            } else
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Wires the three answer buttons, then expands the sheet. The callback turns any drag into
     * STATE_EXPANDED, so the sheet cannot be swiped away; only the buttons and dialog choices
     * close it.
     */
    public final void setupQuestionnaireButtons() {
        questionnaireBinding.buttonGood.setOnClickListener(this::showGoodQuestionnaire);
        questionnaireBinding.buttonBad.setOnClickListener(this::showBadQuestionnaire);
        questionnaireBinding.buttonDismiss.setOnClickListener(this::dismissQuestionnaire);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING)
                    SettingsFragment.this.bottomSheet.setState(
                            BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
        });
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Logs the positive answer and asks whether to rate. resetQuestionnaireDate runs at once,
     * before any dialog choice, so the sheet will not come back for this version whichever button
     * is pressed.
     */
    private void showGoodQuestionnaire(View view) {
        Analytics2.logAction(context, "questionnaire", "good");
        new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setTitle(R.string.google_questionnaire_title)
                .setMessage(R.string.google_questionnaire_content)
                .setPositiveButton(R.string.ok, this::onRateClicked)
                .setNegativeButton(R.string.cancel, this::onDontRateClicked)
                .show();
        resetQuestionnaireDate();
    }

    /**
     * Marks the app as rated, opens the store page and hides the sheet. Only this path sets the
     * questionnaire dot flag.
     */
    private void onRateClicked(DialogInterface dialog, int which) {
        Analytics2.logAction(context, "questionnaire", "rate");
        RateUtils.markRated(context);
        AppUtils.openPlayStore(mainActivity);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        disableQuestionnaireDot();
    }

    /**
     * Declining to rate collapses the sheet instead of hiding it, and leaves the dot flag unset.
     */
    private void onDontRateClicked(DialogInterface dialog, int which) {
        Analytics2.logAction(context, "questionnaire", "don't rate");
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Logs the negative answer and offers a feedback channel. As on the positive path, the date
     * and version are reset before the user chooses.
     */
    private void showBadQuestionnaire(View view) {
        Analytics2.logAction(context, "questionnaire", "bad");
        new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setTitle(R.string.questionnaire_title)
                .setMessage(R.string.questionnaire_content)
                .setPositiveButton(R.string.ok, this::onFeedbackClicked)
                .setNegativeButton(R.string.do_not, this::onDontFeedbackClicked)
                .show();
        resetQuestionnaireDate();
    }

    /**
     * Hides the sheet before opening the messaging screen.
     */
    private void onFeedbackClicked(DialogInterface dialog, int which) {
        Analytics2.logAction(context, "questionnaire", "feedback");
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        AppUtils.openMessenger(mainActivity);
    }

    private void onDontFeedbackClicked(DialogInterface dialog, int which) {
        Analytics2.logAction(context, "questionnaire", "don't feedback");
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * The close button hides the sheet and records the version, with no dialog.
     */
    private void dismissQuestionnaire(View view) {
        Analytics2.logAction(context, "questionnaire", "dismiss");
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        resetQuestionnaireDate();
    }

    /**
     * Clearing the date makes the next version start a fresh three-day wait from its first visit.
     * Storing the current version code keeps setupBottomSheet hiding the sheet until that code
     * changes.
     */
    public final void resetQuestionnaireDate() {
        PrefUtil.putObject(context, "questionnaire_date", null);
        final long versionCode = AppUtils.getVersionCode(context);
        PrefUtil.putLong(context, "questionnaire_version", versionCode);
    }

    public final void disableQuestionnaireDot() {
        PrefUtil.putBoolean(context, "questionnaire_disable_dot", true);
    }

    /**
     * Applies colours to every themed view in the layout. It is called from setupListeners on
     * first creation and from onResume when the style changed. A view added to the layout needs a
     * line here, or it keeps the previous theme after a switch.
     */
    public final void applyTheme() {
        binding.getRoot().setBackgroundColor(theme.getPrimaryDarkAlt());
        binding.appBar.setBackground(theme.createGradientDrawable());
        //Questionnaire
        questionnaireBinding.getRoot().setBackgroundColor(theme.getPrimaryLight());
        questionnaireBinding.textViewTitle.setTextColor(theme.getDividerOverlay());
        questionnaireBinding.textViewContent.setTextColor(theme.getWindowBackground());
        questionnaireBinding.buttonDismiss.setImageDrawable(AppUtils.getTintedDrawable(context,
                R.drawable.ic_clear_white_24dp, theme.getWindowBackground()));
        questionnaireBinding.buttonDismiss.setBackgroundResource(theme.getSelectableBgBorderless());
        // withAlpha(31) keeps about 12% opacity of the accent colour (31 of 255), giving a faint
        // ripple on the outlined buttons.
        questionnaireBinding.buttonBad.setRippleColor(ColorStateList.
                valueOf(theme.getGradientColor0()).withAlpha(31));
        questionnaireBinding.buttonBad.setTextColor(theme.getGradientColor0());
        questionnaireBinding.buttonGood.setRippleColor(ColorStateList.
                valueOf(theme.getGradientColor0()).withAlpha(31));
        questionnaireBinding.buttonGood.setTextColor(theme.getGradientColor0());

        // These two lists are built once and shared by all three switches: list tints the thumbs
        // and colorStateList the tracks.
        ColorStateList list = AppUtils.createTextColorList(context, theme.getGradientColor0(),
                theme.isWhiteTheme());
        ColorStateList colorStateList = AppUtils.createColorStateList(theme.getGradientColor0(),
                theme.getDisabledText(), theme.getSurfaceAlt());
        //VIP
        binding.textViewVipTitle.setTextColor(theme.getGradientColor0());
        binding.viewAdsFree.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewAdsFree.setTextColor(theme.getWindowBackground());
        binding.textViewAdsFreeContent.setTextColor(theme.getDividerOverlay());
        binding.viewColorTheme.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewColorTheme.setTextColor(theme.getWindowBackground());
        binding.textViewColorThemeContent.setTextColor(theme.getDividerOverlay());
        binding.viewAutoSwitchBg.setBackgroundResource(theme.getSelectableBgWhite());
        binding.switchAutoSwitchBg.setBackground(AppUtils.createRippleSelector(
                theme.getGradientColor0(), theme.getDisabledText()));
        binding.switchAutoSwitchBg.setThumbTintList(list);
        binding.switchAutoSwitchBg.setTrackTintList(colorStateList);
        binding.textViewAutoSwitchBg.setTextColor(theme.getWindowBackground());

        //Basic setting
        binding.textViewPreferencesTitle.setTextColor(theme.getGradientColor0());
        binding.textViewLanguage.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewLanguage.setTextColor(theme.getWindowBackground());
        binding.textViewUpdateDb.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewUpdateDb.setTextColor(theme.getWindowBackground());
        binding.viewFrequency.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewFrequency.setTextColor(theme.getWindowBackground());
        binding.textViewFrequencyContent.setTextColor(theme.getDividerOverlay());
        binding.viewTimelineCarNo.setBackgroundResource(theme.getSelectableBgWhite());
        binding.switchTimelineCarNo.setBackground(AppUtils.createRippleSelector(
                theme.getGradientColor0(), theme.getDisabledText()));
        binding.switchTimelineCarNo.setThumbTintList(list);
        binding.switchTimelineCarNo.setTrackTintList(colorStateList);
        binding.textViewTimelineCarNo.setTextColor(theme.getWindowBackground());
        binding.viewAutoShowMaps.setBackgroundResource(theme.getSelectableBgWhite());
        binding.switchAutoShowMaps.setBackground(AppUtils.createRippleSelector(
                theme.getGradientColor0(), theme.getDisabledText()));
        binding.switchAutoShowMaps.setThumbTintList(list);
        binding.switchAutoShowMaps.setTrackTintList(colorStateList);
        binding.textViewAutoShowMaps.setTextColor(theme.getWindowBackground());
        binding.textViewClearSearchHistory.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewClearSearchHistory.setTextColor(theme.getWindowBackground());
        binding.textViewTheme.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewTheme.setTextColor(theme.getWindowBackground());
        binding.textViewColorTheme2.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewColorTheme2.setTextColor(theme.getWindowBackground());
        binding.textViewRestore.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewRestore.setTextColor(theme.getWindowBackground());
        //Widget
        binding.textViewWidgetTitle.setTextColor(theme.getGradientColor0());
        binding.textViewWidget.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewWidget.setTextColor(theme.getWindowBackground());
        binding.textViewWidgetContent.setTextColor(theme.getDividerOverlay());
        //About
        binding.textViewAboutTitle.setTextColor(theme.getGradientColor0());
        binding.textViewFaq.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewFaq.setTextColor(theme.getWindowBackground());
        binding.textViewLicenses.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewLicenses.setTextColor(theme.getWindowBackground());
        binding.textViewAdChoices.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewAdChoices.setTextColor(theme.getWindowBackground());
        binding.viewVersion.setBackgroundResource(theme.getSelectableBgWhite());
        binding.textViewVersion.setTextColor(theme.getWindowBackground());
        binding.textViewVersionContent.setTextColor(theme.getDividerOverlay());
        binding.textViewHint.setTextColor(theme.getDividerOverlay());

        //Dividers
        binding.viewDivider1.setBackgroundColor(theme.getSurfaceAlt());
        binding.viewDivider2.setBackgroundColor(theme.getSurfaceAlt());
        binding.viewDivider3.setBackgroundColor(theme.getSurfaceAlt());
        // Tints the overscroll glow of the scroll view to match the accent colour.
        AppUtils.setEdgeGlowColor(binding.scrollView, theme.getGradientColor0());
    }

    /**
     * enabled is true only when NativeAdHelper.isFreeUser returns false. In that case the lock
     * icon is removed, the two rows read "enable", and the auto switch row accepts taps.
     */
    public final void updateAutoSwitchBgState() {
        final boolean isPro = NativeAdHelper.isFreeUser(context);
        final boolean enabled = !isPro;
        binding.textViewVipTitle.setTextColor(theme.getGradientColor0());
        if (!enabled)
            binding.textViewVipTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    AppUtils.getTintedDrawable(context, R.drawable.ic_lock_black_16dp,
                            theme.getGradientColor0()), null);
        else binding.textViewVipTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // The two content labels show R.string.enable when enabled and R.string.disable otherwise.
        binding.textViewAdsFreeContent.setText(enabled ? R.string.enable : R.string.disable);
        binding.textViewColorThemeContent.setText(enabled ? R.string.enable : R.string.disable);
        binding.viewAutoSwitchBg.setEnabled(enabled);
        binding.switchAutoSwitchBg.setEnabled(enabled);
        // While disabled, the switch shows unchecked even if the preference holds true. The stored
        // value is left unchanged, so it reappears once enabled.
        binding.switchAutoSwitchBg.setChecked(enabled && PrefUtil.getBoolean(context,
                "pref_auto_switch_bg", false));
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void updateVersionText() {
        final String versionName = AppUtils.getVersionName(context);
        if (!TextUtils.isEmpty(versionName)) {
            final long versionCode = AppUtils.getVersionCode(context);
            binding.textViewVersionContent.setText(
                    String.format(Locale.getDefault(), "%s (%d)", versionName, versionCode));
        }
        binding.viewVersion.setOnClickListener(this);
        if (updateAvailable) binding.viewVersion.setOnTouchListener(null);
        else binding.viewVersion.setOnTouchListener(new ViewTouchListener(R.id.view_version) {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                super.onTouch(view, event);
                // Below 5 taps the handler returns false, so ordinary click handling runs and
                // onClick counts the taps. From 5 onward it consumes the events and triggers the
                // click itself.
                if (tapCount < 5) return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Stops the ScrollView from taking over the gesture while the row is held. The
                    // block is released on up or cancel.
                    binding.scrollView.requestDisallowInterceptTouchEvent(true);
                    lastTapTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    binding.scrollView.requestDisallowInterceptTouchEvent(false);
                    // Press time in ms, capped at 1000, divided by 1000, then raised to at least
                    // 0.5. Examples: a 300 ms press gives 0.5, 700 ms gives 0.7, and 1600 ms gives
                    // 1.0.
                    float v = (float) (System.currentTimeMillis() - lastTapTime);
                    v = v > 1000f ? 1000f : v;
                    v /= 1000f;
                    v = Math.max(v, 0.5f);
                    animateCoin((int) event.getX(), (int) view.getY(), v, true);
                    tapCount++;
                    Analytics2.logEvent(context, "settings", "version",
                            Integer.toString(tapCount));
                    // A cancelled gesture still launches a coin but does not count as a click.
                    if (event.getAction() == MotionEvent.ACTION_UP) view.performClick();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // From 20 taps, each move event spawns a silent coin at full scale under the
                    // finger.
                    if (tapCount >= 20)
                        animateCoin((int) event.getX(), (int) view.getY(), 1.0f, false);
                }
                return true;
            }
        });
    }

    /**
     * Adds a 24dp coin centred on (x, y) to the root layout and lifts it over value × 750 ms,
     * fading it out at the end. The root must be a ViewGroup, and the FrameLayout margins place
     * the coin.
     */
    public final void animateCoin(final int x, final int y, final float value, boolean playSound) {
        final ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.ic_mario_coin);
        final int size = AppUtils.dpToPixelSize(24, context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        view.setLayoutParams(params);
        // The margins centre the icon on the touch point. Example: with a 63 px icon at x = 300,
        // leftMargin is 300 - 31 = 269.
        params.leftMargin = x - size / 2;
        params.topMargin = y - size / 2;
        binding.getRoot().addView(view);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.addUpdateListener(animation -> {
            Float animValue = (Float) animation.getAnimatedValue();
            // The fade covers the last quarter of the run: at 0.8 the alpha is (1 - 0.8) × 4 =
            // 0.8, and at 1.0 it reaches 0.
            if (animValue > 0.75f) view.setAlpha((1f - animValue) * 4);
            // The coin rises by 1.5 × y × value over the run. Example: y = 200 and value = 1 give
            // a translation of 200 at the start and -100 at the end, a 300 px climb. With value
            // 0.5 it climbs 150 px.
            view.setTranslationY(y * (1.0f - animValue * value * 1.5f));
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal is posted so the view leaves its parent after the animator's end
                // callback has returned, not during it.
                view.post(() -> ((ViewGroup) view.getParent()).removeView(view));
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        animator.setInterpolator(new LinearInterpolator());
        // The duration is proportional to the scale. Example: 0.5 gives 375 ms and 1.0 gives 750
        // ms.
        animator.setDuration((int) (value * 750));
        animator.start();
        if (playSound) {
            try {
                // MediaPlayer.create returns null when the sound cannot be prepared; the resulting
                // exception is caught and the coin still animates. The player releases itself when
                // playback completes.
                MediaPlayer player = MediaPlayer.create(context, R.raw.mario_coin);
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            } catch (Exception ignore) { }
        }
    }

    public final void checkAppUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);

        // addOnCompleteListener fires on both success and failure, so the version dot and version
        // text are set up either way.
        appUpdateManager.getAppUpdateInfo().addOnCompleteListener(
                task -> onAppUpdateInfo(appUpdateManager, task));
    }

    /**
     * Compares the installed version code with the one the store offers. If flexible updates are
     * not allowed, or the flow cannot be launched, a dialog with both codes is shown. Otherwise a
     * flexible update is started with request code 501, and its result goes to mainActivity. Any
     * other exception is swallowed, leaving updateAvailable false unless it was already set.
     */
    private void onAppUpdateInfo(AppUpdateManager appUpdateManager, Task<AppUpdateInfo> task) {
        if (task.isSuccessful()) {
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                AppUpdateInfo appUpdateInfo = task.getResult();
                int versionCode = packageInfo.versionCode;
                int availableVersionCode = appUpdateInfo.availableVersionCode();
                if (availableVersionCode > versionCode) {
                    updateAvailable = true;
                    try {
                        if (!appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            AppUtils.showUpdateDialog(mainActivity, versionCode,
                                    availableVersionCode);
                        } else {
                            // The listener unregisters itself after the first DOWNLOADED state, so
                            // mainActivity.onUpdateDownloaded runs once per registration.
                            appUpdateManager.registerListener(new InstallStateUpdatedListener() {
                                @Override
                                public void onStateUpdate(InstallState state) {
                                    if (state.installStatus() == InstallStatus.DOWNLOADED) {
                                        mainActivity.onUpdateDownloaded();
                                        appUpdateManager.unregisterListener(this);
                                    }
                                }
                            });
                            appUpdateManager.startUpdateFlowForResult(task.getResult(),
                                    AppUpdateType.FLEXIBLE, mainActivity, 501);
                        }
                    } catch (IntentSender.SendIntentException e) {
                        AppUtils.showUpdateDialog(mainActivity, versionCode, availableVersionCode);
                    }
                }
            } catch (Exception ignore) { }
        }
        // Runs whatever the outcome of the check. The touch handler that updateVersionText
        // installs depends on updateAvailable, so it must follow the block above.
        binding.viewVersionDot.setVisibility(updateAvailable ? View.VISIBLE : View.GONE);
        updateVersionText();
    }

    /**
     * Routes every settings row to onClick, the single dispatcher. Long-pressing the update row
     * asks for a full database rebuild. The toolbar becomes the activity's action bar with a
     * drawer toggle. applyTheme runs last, so it gives the views their first colours.
     */
    public final void setupListeners() {
        binding.textViewLanguage.setOnClickListener(this);
        binding.textViewUpdateDb.setOnClickListener(this);
        binding.viewFrequency.setOnClickListener(this);
        binding.viewTimelineCarNo.setOnClickListener(this);
        binding.viewAutoShowMaps.setOnClickListener(this);
        binding.textViewClearSearchHistory.setOnClickListener(this);
        binding.textViewColorTheme2.setOnClickListener(this);
        binding.textViewTheme.setOnClickListener(this);
        binding.textViewRestore.setOnClickListener(this);
        binding.viewAdsFree.setOnClickListener(this);
        binding.viewColorTheme.setOnClickListener(this);
        binding.viewAutoSwitchBg.setOnClickListener(this);
        binding.textViewWidget.setOnClickListener(this);
        binding.textViewFaq.setOnClickListener(this);
        binding.textViewLicenses.setOnClickListener(this);
        binding.textViewAdChoices.setOnClickListener(this);

        // The long-press handler returns true, which consumes the press so no click on the same
        // row follows.
        binding.textViewUpdateDb.setOnLongClickListener(this::confirmForceReset);

        mainActivity.setSupportActionBar(binding.toolbar);
        if (mainActivity.getSupportActionBar() != null) {
            mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
            mainActivity.getSupportActionBar().setTitle(R.string.settings);
        }
        if (context instanceof MainActivity) {
            final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                    mainActivity, mainActivity.getDrawer(), binding.toolbar,
                    R.string.open_drawer, R.string.close_drawer);
            drawerToggle.syncState();
            ((MainActivity) context).scrollToTop(false, drawerToggle);
            ((MainActivity) context).addDrawerListener(drawerToggle);

            ((FrameLayout.LayoutParams) binding.getRoot().getLayoutParams()).bottomMargin =
                    AppUtils.dpToPixelSize(56f, context);
            binding.getRoot().requestLayout();
        }
        applyTheme();
    }

    /**
     * Returning true marks the long press as handled; otherwise the row's normal click would also
     * fire and start a route update.
     */
    private boolean confirmForceReset(View view) {
        new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setMessage(R.string.force_reset_database)
                .setPositiveButton(R.string.confirm, this::forceResetDatabase)
                .setNegativeButton(R.string.cancel, null).show();
        return true;
    }

    private void forceResetDatabase(DialogInterface dialogInterface, int i) {
        forceResetDatabase();
    }

    /**
     * Counts the saved stop collections before the rebuild starts, so the result handler knows
     * whether any existed and need refreshing afterwards.
     */
    public final void forceResetDatabase() {
        Analytics2.logAction(context, "settings", "force reset database");
        int count = LitePal.count(BusStopCollectionModel.class);
        // DbInitTask holds its listener weakly: the fragment keeps it, or a garbage collection
        // during the rebuild drops the result.
        forceResetListener = it -> onDatabaseForceUpdateResult(count, it);
        DbInitTask task = new DbInitTask(context, forceResetListener);
        task.execute();
    }

    /**
     * Clears the updating flag on both outcomes. On success it sets the database version to 68 and
     * flags collections for update only if at least one existed before. For example, a count of 0
     * leaves the collection flag untouched.
     */
    private void onDatabaseForceUpdateResult(int collectionCount, boolean success) {
        PrefUtil.putBoolean(context, "pref_is_updating_db", false);
        if (success) {
            Analytics2.logAction(context, "database", "force update success");
            Toast.makeText(context, R.string.force_reset_database_success, Toast.LENGTH_LONG)
                    .show();
            PrefUtil.putInt(context, "pref_db_version", 68);
            if (collectionCount > 0) {
                PrefUtil.putBoolean(context, "pref_should_update_collections", true);
            }
        } else {
            Analytics2.logEvent(context, "database", "force update fail",
                    AppUtils.getDeviceName());
            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the progress dialog first, because both the success and failure callbacks of
     * fetchRoutesUpdate dismiss it.
     */
    public final void startDatabaseUpdate() {
        progressDialog = ProgressDialogs.showLoading(context,
                null, R.string.update_database_title, 0);
        fetchRoutesUpdate();
    }

    public final void fetchRoutesUpdate() {
        // The callbacks switch to the UI thread with runOnUiThread before touching views or
        // dialogs. The isAdded checks skip the work once the fragment has left its activity.
        RouteUpdater.fetchRoutes(context, new RoutesCallback() {
            @Override
            public void onSuccess(JSONArray routes) {
                super.onSuccess(routes);
                if (!isAdded()) return;

                // Records when the routes were last fetched, and only when the fetch succeeded and
                // the fragment is still attached.
                PrefUtil.putLong(context, "pref_update_routes_timestamp",
                        System.currentTimeMillis());
                List<RouteChangedModel> newRouteList = RouteUpdater.updateRoutes(context, routes);
                runOnUiThread(() -> showUpdatedRoutes(newRouteList));
            }

            @Override
            public void onFailure() {
                // Without the route list the update fails: the progress dialog goes and the
                // failure is told.
                runOnUiThread(() -> onResult(false));
            }

            private void showUpdatedRoutes(List<RouteChangedModel> newRouteList) {
                AppUtils.dismissSafely(progressDialog);
                if (!isAdded()) return;

                // An empty list of changed routes gives the "no new content" dialog. Otherwise the
                // updating flag and the indicator icon on the update row are cleared, and an HTML
                // summary built from the changed routes is shown.
                if (newRouteList.size() == 0) showNoNewRoutesDialog();
                else {
                    String result = RouteNameUtil.buildUpdatedRoutesMessage(context, newRouteList);
                    PrefUtil.putBoolean(context, "pref_is_updating_db", false);
                    binding.textViewUpdateDb.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                            .setTitle(getString(R.string.update_routes_title, "\uD83D\uDCE2"))
                            .setMessage(HtmlUtils.fromHtml(result))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        });
    }

    /**
     * The negative button lets the user report a missing route through the messaging screen; OK
     * simply closes.
     */
    public final void showNoNewRoutesDialog() {
        new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setTitle(getString(R.string.update_routes_title, "\uD83D\uDCE2"))
                .setMessage(getString(R.string.update_database_no_new_content, "\uD83D\uDE09"))
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.report_new_route, this::onReportRouteClicked)
                .show();
    }

    private void onReportRouteClicked(DialogInterface dialog, int which) {
        Analytics2.logAction(context, "database", "report new route");
        AppUtils.openMessenger(mainActivity);
    }

    /**
     * freqValue and freqName are parallel arrays matched by index. The stored frequency, 15 by
     * default, preselects its own index. If the stored value is not in freqValue, indexOf returns
     * -1 and no item starts checked.
     */
    public final void showFreqDialog() {
        List<Integer> freqList = new ArrayList<>();
        for (int item : getResources().getIntArray(R.array.freqValue))
            freqList.add(item);
        new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setSingleChoiceItems(getResources().getStringArray(R.array.freqName),
                        freqList.indexOf(PrefUtil.getInt(context, "pref_freq", 15)),
                        (dialog, which) -> onFreqSelected(freqList, dialog, which))
                .setTitle(R.string.change_freq_title)
                .show();
    }

    private void onFreqSelected(List<Integer> freqList, DialogInterface dialog, int which) {
        // A single-choice list does not close itself, so the dialog is dismissed first. The chosen
        // value is then stored, shown in the row and confirmed in a toast.
        dialog.dismiss();
        Analytics2.logEvent(context, "settings", "freq", Integer.toString(
                freqList.get(which)));
        PrefUtil.putInt(context, "pref_freq", freqList.get(which));
        binding.textViewFrequencyContent.setText(getString(R.string.freq, freqList.get(which)));
        Toast.makeText(context, getString(R.string.change_freq_success, freqList.get(which)),
                Toast.LENGTH_SHORT).show();
    }

    private void onLanguageSelected(String[] languageValueArray, Locale oldLocale,
                                    DialogInterface dialog, int which) {
        // Reads the checked row from the dialog's list, because which holds the confirm button's
        // id, not a list position.
        int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        PrefUtil.putString(context, "pref_language", languageValueArray[position]);
        BusApplication.applyLocale(context);
        // Stops here when the locale object is the same instance as before, so confirming without
        // a change skips the shortcut, widget and recreate work.
        if (LocaleUtils.getLocale() == oldLocale) return;

        AppUtils.setupShortcuts(context);
        Analytics2.logAction(context, "language", languageValueArray[position]);
        if (!LocaleUtils.isLocaleSupported()) {
            Toast.makeText(context, ColorHelper.getLocalizedText(context, LocaleUtils.getLocale(),
                    R.string.setup_language_hint), Toast.LENGTH_LONG).show();
        }
        AppUtils.sendWidgetUpdateBroadcasts(context);
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        // The back stack is cleared before recreate so no fragment is restored with text from the
        // old locale. A pop that throws stops the draining, and recreate still runs.
        while (fragmentManager.getBackStackEntryCount() > 0) {
            try {
                fragmentManager.popBackStackImmediate();
            } catch (Exception ignore) {
                break;
            }
        }
        mainActivity.recreate();
    }

    /**
     * Deletes every row of the four suggestion and prediction tables. Saved stop collections are
     * not touched.
     */
    private void clearSearchHistory(DialogInterface dialog, int which) {
        LitePal.deleteAll(SuggestionModel.class);
        LitePal.deleteAll(TerminiSuggestionModel.class);
        LitePal.deleteAll(PredictionModel.class);
        LitePal.deleteAll(MetroPredictionModel.class);
        Toast.makeText(context, R.string.cleared_search_history, Toast.LENGTH_SHORT).show();
    }

    /**
     * A restore requires a logged-in user. Its outcome comes back through the SyncCallback methods
     * below, with this fragment as the callback.
     */
    public final void restoreFromBackup() {
        if (AppUtils.isLoggedIn(context)) {
            CollectionSyncHelper.restoreOnStart(context, this);
        } else Toast.makeText(context, R.string.login_first, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRestoreFailed() {
        // Sync callbacks can arrive after the fragment has left its activity. Showing a dialog
        // with a detached context is avoided by this guard and the same guard in the other
        // callbacks.
        if (!isAdded()) return;
        CollectionSyncHelper.showRestoreFailDialog(context, null, this);
    }

    @Override
    public void onProgress(int progress) {
        // Progress updates are only reflected when a progress dialog exists.
        if (progressDialog != null) progressDialog.setProgress(progress);
    }

    /**
     * Setting this flag marks saved stop collections for an update.
     */
    private void markCollectionsForUpdate(DialogInterface dialog, int which) {
        PrefUtil.putBoolean(context, "pref_should_update_collections", true);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onResult(boolean success) {
        // The flag is cleared and the dialog dismissed before the isAdded guard, so a detached
        // fragment does not leave the update state or the dialog stuck. fetchRoutesUpdate calls
        // this with false when the route list cannot be fetched.
        PrefUtil.putBoolean(context, "pref_is_updating_db", false);
        AppUtils.dismissSafely(progressDialog);
        if (!isAdded()) return;

        if (success) {
            Analytics2.logAction(context, "database", "update success by server");
            // On success, dbVersion is stored as the current database version. Pressing OK in the
            // following dialog also marks collections for update.
            PrefUtil.putInt(context, "pref_db_version", dbVersion);
            binding.textViewUpdateDb.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                    .setTitle(getString(R.string.update_routes_title, "\uD83D\uDCE2"))
                    .setMessage(R.string.update_routes_success)
                    .setPositiveButton(R.string.ok, this::markCollectionsForUpdate).show();
        } else {
            Analytics2.logEvent(context, "database", "update fail by server",
                    AppUtils.getDeviceName());
            new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                    .setTitle(getString(R.string.update_routes_title, "\uD83D\uDCE2"))
                    .setMessage(R.string.update_routes_fail)
                    .setPositiveButton(R.string.ok, null).show();
        }
    }

    @Override
    public void onRestoreSuccess() {
        // Both widget providers are told to reload their data, and the showcase flag is set. These
        // steps come before the isAdded guard, so they happen even if the fragment has been
        // detached.
        Intent intent = new Intent(context, BusWidgetProvider.class);
        intent.setAction("eldevik.busplus.bus.APPWIDGET_UPDATE_ACTION");
        intent.putExtra("updateData", true);
        context.sendBroadcast(intent);

        intent = new Intent(context, BikeWidgetProvider.class);
        intent.setAction("eldevik.busplus.bike.APPWIDGET_UPDATE_ACTION");
        intent.putExtra("updateData", true);
        context.sendBroadcast(intent);

        PrefUtil.putBoolean(context, "pref_stop_collection_showcase", true);

        if (!isAdded()) return;
        Toast.makeText(context, R.string.restore_success, Toast.LENGTH_SHORT).show();
        mainActivity.setResult(Activity.RESULT_OK);
    }

    @Override
    public void onDifferentFromLocal() {
        if (!isAdded()) return;
        // When the server copy differs from the local collections, the conflict dialog lets the
        // user decide, reporting back to this fragment.
        CollectionSyncHelper.showBackupConflictDialog(context, this);
    }

    @Override
    public void onError(int errorMessage) {
        if (!isAdded()) return;
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * This screen only restores, so the two backup results need no handling.
     */
    @Override
    public void onBackupFailed() { }

    @Override
    public void onBackupSuccess() { }

    @Override
    public void onSameAsLocal() {
        if (!isAdded()) return;
        Toast.makeText(context, R.string.has_sync_yet, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.textViewLanguage) {
            Analytics2.logAction(context, "settings", "language");
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Language");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            // "default" is the fallback value and is looked up in languageValue to preselect a
            // row. If it is missing from that array, nothing starts checked.
            final String currentLanguage = PrefUtil.getString(context, "pref_language", "default");
            final String[] languageArray = getResources().getStringArray(R.array.language);
            final String[] languageValueArray = getResources().getStringArray(R.array.languageValue);
            final Locale oldLocale = LocaleUtils.getLocale();
            new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                    .setTitle(R.string.settings_language)
                    .setSingleChoiceItems(languageArray,
                            Arrays.asList(languageValueArray).indexOf(currentLanguage), null)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> onLanguageSelected(
                            languageValueArray, oldLocale, dialog, which))
                    .setNegativeButton(R.string.cancel, null).show();
        } else if (v == binding.textViewUpdateDb) {
            Analytics2.logAction(context, "settings", "update db");
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Update DB");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            startDatabaseUpdate();
        } else if (v == binding.viewFrequency) {
            Analytics2.logAction(context, "settings", "freq");
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Freq");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            showFreqDialog();
        } else if (v == binding.viewTimelineCarNo) {
            binding.switchTimelineCarNo.setChecked(!binding.switchTimelineCarNo.isChecked());
            Analytics2.logEvent(context, "settings", "timeline carNo",
                    Boolean.toString(binding.switchTimelineCarNo.isChecked()));
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Timeline CarNo");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            PrefUtil.putBoolean(context, "pref_timeline_car_no",
                    binding.switchTimelineCarNo.isChecked());
        } else if (v == binding.viewAutoShowMaps) {
            binding.switchAutoShowMaps.setChecked(!binding.switchAutoShowMaps.isChecked());
            Analytics2.logEvent(context, "settings", "auto show maps",
                    Boolean.toString(binding.switchAutoShowMaps.isChecked()));
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Auto Show Maps");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            PrefUtil.putBoolean(context, "pref_auto_show_maps", binding.switchAutoShowMaps.
                    isChecked());
        } else if (v == binding.textViewClearSearchHistory) {
            Analytics2.logAction(context, "settings", "clear history");
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Clear History");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                    .setTitle(R.string.clear_history_confirm_title)
                    .setMessage(R.string.clear_history_confirm)
                    .setPositiveButton(R.string.clear_history, (dialog, which)
                            -> clearSearchHistory(dialog, which))
                    .setNegativeButton(R.string.skip, null).show();
        } else if (v == binding.textViewTheme) {
            Analytics2.logAction(context, "settings", "theme");
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Theme");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            startActivity(new Intent(context, ThemeActivity.class));
        } else if (v == binding.textViewRestore) {
            Analytics2.logAction(context, "settings", "restore");
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Restore");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            restoreFromBackup();
        } else if (v == binding.viewAdsFree) {
            Analytics2.logAction(context, "settings", "ads free");
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Ads free");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            startActivity(new Intent(context, SubscribeActivity.class));
        } else if (v == binding.viewColorTheme || v == binding.textViewColorTheme2) {
            Analytics2.logAction(context, "settings", "color theme");
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Color theme");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            startActivity(new Intent(context, ColorThemeActivity.class));
        } else if (v == binding.viewAutoSwitchBg) {
            Analytics2.logAction(context, "settings", "auto switch bg");
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Auto switch bg");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            // The auto switch is flipped and stored only when updateAutoSwitchBgState has left its
            // row enabled; a disabled row receives no clicks.
            binding.switchAutoSwitchBg.setChecked(!binding.switchAutoSwitchBg.isChecked());
            PrefUtil.putBoolean(context, "pref_auto_switch_bg",
                    binding.switchAutoSwitchBg.isChecked());
        } else if (v == binding.textViewWidget) {
            Analytics2.logAction(context, "settings", "widget setting");
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Widget Setting");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            startActivity(new Intent(context, WidgetSettingActivity.class));
        } else if (v == binding.textViewFaq) {
            Analytics2.logAction(context, "settings", "faq");
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "FAQ");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            final Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("title", getString(R.string.faq));
            intent.putExtra("url", "file:///android_asset/faq.html");
            startActivity(intent);
        } else if (v == binding.textViewLicenses) {
            Analytics2.logAction(context, "settings", "licenses");
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Licenses");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            final Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("title", "Open Source Licenses");
            intent.putExtra("url", "file:///android_asset/licenses.html");
            startActivity(intent);
        } else if (v == binding.textViewAdChoices) {
            Analytics2.logAction(context, "settings", "ad choices");
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Ad Choices");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
            // Opens the external ad choices page.
            AppUtils.openUrl(mainActivity, "https://m.facebook.com/ads/audience_network");
        } else if (v == binding.viewVersion) {
            // With an update pending, a tap opens the store; otherwise it adds to the tap counter
            // that unlocks the coin animation.
            if (updateAvailable) AppUtils.openPlayStore(mainActivity);
            else tapCount += 1;
            Analytics2.logEvent(context, "settings", "version", Integer.toString(tapCount));
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", "Version");
            Analytics.logEvent("Settings", "Clicked", "Cell", "Settings", params);
        }
    }
}
