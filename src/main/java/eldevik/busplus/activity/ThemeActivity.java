/*
 * Shows a screen where the user picks a dark or light theme and, when AppUtils.isAndroid10()
 * holds, whether the theme follows the system setting. onCreate inflates the binding, and
 * setupViews paints the stored state through updateViews before any switch listener is attached,
 * so those first setChecked calls start no animation. Later changes of the theme switch go through
 * applyThemeWhenLaidOut, which waits for the overlay to be laid out and then runs
 * animateThemeChange: a circular reveal of the new background plus value animators that blend
 * text, card and content colors. A checked theme switch means dark, a checked system switch means
 * the theme does not follow the system, and the preference pref_theme_with_system holds the
 * inverse of the latter.
 */
package eldevik.busplus.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.Toast;

import eldevik.busplus.R;
import eldevik.busplus.AppUtils;
import eldevik.busplus.Analytics2;
import eldevik.busplus.BaseActivity;
import android.animation.ArgbEvaluator;
import eldevik.busplus.PrefUtil;
import androidx.core.content.ContextCompat;
import eldevik.busplus.Shaker;
import eldevik.busplus.ThemeBinding;
import eldevik.busplus.ThemeHelper;
import androidx.core.view.ViewCompat;

public class ThemeActivity extends BaseActivity {

    /**
     * Set in onCreate before setupViews runs; every other method reads views through it and
     * assumes it is non-null.
     */
    public ThemeBinding binding;

    /**
     * Order matters: updateViews calls setChecked on both switches before setupSystemSection and
     * bindListeners attach the change listeners, so restoring the stored state neither animates
     * nor writes the preference.
     */
    public final void setupViews() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.splashBackground, (v, insets) ->
                // Consume the window insets
                insets.consumeSystemWindowInsets());

        updateViews();
        setupSystemSection();
        bindListeners();

        binding.backButton.setOnClickListener(this::onBackButtonClick);
    }

    /**
     * The card and the switch take separate paths: the card toggles the switch and saves the
     * theme, while the switch listener only runs the animation.
     */
    public final void bindListeners() {
        binding.themeCard.setOnClickListener(this::onThemeCardClick);
        binding.themeSwitch.setOnCheckedChangeListener(this::onThemeSwitchChanged);
    }

    /**
     * When the check fails the card is hidden with GONE and gets no listeners, so the system
     * switch keeps the state updateViews gave it.
     */
    public final void setupSystemSection() {
        if (AppUtils.isAndroid10()) {
            binding.systemCard.setVisibility(View.VISIBLE);
            binding.systemCard.setOnClickListener(this::onSystemCardClick);
            binding.systemSwitch.setOnCheckedChangeListener(this::onSystemThemeToggled);
        } else {
            binding.systemCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ThemeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(this, "Theme Screen");

        // The switch is checked for the dark theme, so equal values here mean the switch and the
        // stored theme disagree. Flipping it fires onThemeSwitchChanged and animates to the stored
        // theme.
        if (binding.themeSwitch != null
                && ThemeHelper.getThemeStyle(this).isWhiteTheme() == binding.themeSwitch.isChecked()) {
            binding.themeSwitch.setChecked(!binding.themeSwitch.isChecked());
        }
    }

    /**
     * Sets every view straight to the stored theme without animation; animateThemeChange and
     * updateColorsAnimated reach the same end colors by blending.
     */
    public final void updateViews() {
        final ThemeHelper.ThemeStyle style = ThemeHelper.getThemeStyle(this);
        final boolean isDarkTheme = !style.isWhiteTheme();
        final boolean withSystem = PrefUtil.getBoolean(this, "pref_theme_with_system", false);

        final ColorStateList colorStateList = AppUtils.createTextColorList(this,
                style.getGradientColor0(), !isDarkTheme);
        final ColorStateList trackTintColor =
                AppUtils.createColorStateList(style.getGradientColor0(),
                        style.getDisabledText(), style.getSurfaceAlt());
        binding.themeSwitch.setThumbTintList(colorStateList);
        binding.themeSwitch.setTrackTintList(trackTintColor);
        binding.themeSwitch.setChecked(isDarkTheme);
        // lightContent is fully visible on the dark theme and darkContent on the white one, so
        // their alphas sum to 1 here and in both animators.
        binding.splashBackground.setBackgroundResource(isDarkTheme ? R.drawable.splash_bg
                : R.drawable.splash_bg_white);
        binding.lightContent.setAlpha(isDarkTheme ? 1.0f : 0.0f);
        binding.darkContent.setAlpha(isDarkTheme ? 0.0f : 1.0f);
        binding.titleText.setTextColor(style.getWindowBackground());
        binding.themeLabelSecondary.setTextColor(ContextCompat.getColor(this,
                isDarkTheme ? R.color.white_text_secondary : R.color.black_text));
        binding.themeLabel.setTextColor(ContextCompat.getColor(this,
                isDarkTheme ? R.color.white_text : R.color.black_text_secondary));

        // The two system labels take opposite emphasis: following the system gives the primary
        // label the full text color and the secondary one the muted color, and not following swaps
        // them. Example: dark theme with withSystem true gives white_text and
        // white_text_secondary.
        binding.systemTextPrimary.setTextColor(
                ContextCompat.getColor(this, isDarkTheme ?
                        withSystem
                                ? R.color.white_text
                                : R.color.white_text_secondary
                        : withSystem
                                ? R.color.black_text
                                : R.color.black_text_secondary));
        binding.systemTextSecondary.setTextColor(
                ContextCompat.getColor(this, isDarkTheme ?
                        withSystem
                                ? R.color.white_text_secondary
                                : R.color.white_text
                        : withSystem
                                ? R.color.black_text_secondary
                                : R.color.black_text));
        binding.phoneImage.setImageDrawable(
                AppUtils.getTintedDrawable(this, R.drawable.phone_outline, style.getGradientColor0()));
        // Cards are activated on the white theme while the back button is activated on the dark
        // one.
        binding.systemCard.setCardBackgroundColor(style.getPrimaryDarkAlt());
        binding.systemCard.setActivated(!isDarkTheme);
        binding.themeCard.setCardBackgroundColor(style.getPrimaryDarkAlt());
        binding.themeCard.setActivated(!isDarkTheme);
        binding.backButton.setActivated(isDarkTheme);
        binding.backButton.setBackgroundResource(style.getSelectableBgBorderless());

        // Light status-bar icons are only available from API 23, so older versions set a
        // status-bar color on the white theme instead.
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.M)) {
            AppUtils.setLightStatusBar(this, !isDarkTheme);
            AppUtils.setStatusBarColor(this, Color.TRANSPARENT);
        } else {
            if (isDarkTheme) {
                AppUtils.setStatusBarColor(this, Color.TRANSPARENT);
            } else {
                AppUtils.setStatusBarColor(this, 0x1c000000);
            }
        }

        binding.systemSwitch.setThumbTintList(colorStateList);
        binding.systemSwitch.setTrackTintList(trackTintColor);
        // Checked means the theme does not follow the system, hence the inverted preference.
        binding.systemSwitch.setChecked(!withSystem);

        // A dimmed theme card matches onThemeCardClick, which refuses to change the theme while it
        // follows the system.
        if (withSystem) {
            binding.themeCard.setAlpha(0.3f);
        }
    }

    /**
     * Forwards to animateThemeChange; the one-shot layout listener in applyThemeWhenLaidOut calls
     * it with ThemeActivity.this because inside that anonymous class this is the listener.
     */
    public static void startThemeAnimation(ThemeActivity activity, boolean animate) {
        activity.animateThemeChange(animate);
    }

    /**
     * Expects the theme switch to already show the target theme and the overlay to be laid out.
     * The overlay gets the target background and is revealed in a circle over the old one; at the
     * end splashBackground receives the same drawable, so hiding the overlay causes no visible
     * jump.
     */
    public final void animateThemeChange(boolean animate) {
        binding.splashOverlay.setBackgroundResource(binding.themeSwitch.isChecked()
                ? R.drawable.splash_bg
                : R.drawable.splash_bg_white);
        binding.splashOverlay.setVisibility(View.VISIBLE);

        // The style is built for the target mode taken from the switch, not from the stored theme,
        // which onThemeCardClick saves only after toggling the switch.
        final ThemeHelper.ThemeStyle style = ThemeHelper.createStyle(this,
                binding.themeSwitch.isChecked() ? ThemeHelper.ThemeMode.BLACK : ThemeHelper.ThemeMode.WHITE,
                ThemeHelper.getColorTheme(this));

        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.M)) {
            AppUtils.setLightStatusBar(this, style.isWhiteTheme());
        } else {
            if (style.isWhiteTheme()) {
                AppUtils.setStatusBarColor(this, 0x1c000000);
            } else {
                AppUtils.setStatusBarColor(this, Color.TRANSPARENT);
            }
        }

        final ColorStateList colorStateList = AppUtils.createTextColorList(this,
                style.getGradientColor0(), !binding.themeSwitch.isChecked());

        final ColorStateList trackTintColor =
                AppUtils.createColorStateList(style.getGradientColor0(), style.getDisabledText(),
                        style.getSurfaceAlt());
        binding.themeSwitch.setThumbTintList(colorStateList);
        binding.themeSwitch.setTrackTintList(trackTintColor);
        binding.systemCard.setActivated(style.isWhiteTheme());
        binding.themeCard.setActivated(style.isWhiteTheme());

        // The reveal is centered on the middle of the theme switch, from its screen position and
        // size.
        final int[] switchLocation = new int[2];
        binding.themeSwitch.getLocationOnScreen(switchLocation);
        final int centerX = switchLocation[0] + binding.themeSwitch.getWidth() / 2;
        final int centerY = switchLocation[1] + binding.themeSwitch.getHeight() / 2;
        // The radius is the distance to the farther horizontal and vertical extent measured from
        // the switch center. For example, with centerX 300 and an overlay width of 1080, max(300,
        // 780) gives 780.
        final float finalRadius = (float) Math.hypot(
                Math.max(centerX, binding.splashOverlay.getWidth() - centerX),
                Math.max(centerY, binding.splashOverlay.getHeight() - centerY));

        // The reveal grows from radius 0 to finalRadius in 500 ms; continuing the example with
        // centerY 600 in a 1920 high overlay, hypot(780, 1320) is about 1533, enough to reach the
        // farthest corner.
        final Animator circularAnimator =
                ViewAnimationUtils.createCircularReveal(binding.splashOverlay, centerX, centerY,
                        0, finalRadius);
        circularAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        circularAnimator.setDuration(500L);
        circularAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If the activity is finishing, the end state is skipped and the overlay and
                // clicks are left as they are.
                if (isFinishing()) {
                    return;
                }
                binding.splashBackground.setBackgroundResource(binding.themeSwitch.isChecked()
                        ? R.drawable.splash_bg
                        : R.drawable.splash_bg_white);
                binding.splashOverlay.setVisibility(View.GONE);
                binding.systemCard.setClickable(true);
                binding.themeCard.setClickable(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Both cards stop taking clicks while the reveal runs, so no second theme change
                // can start mid-animation; onAnimationEnd turns them back on.
                binding.systemCard.setClickable(false);
                binding.themeCard.setClickable(false);
            }
        });
        circularAnimator.start();

        // Read once here and captured by the color listener, so every frame uses the value from
        // the start of the animation.
        final boolean withSystem = PrefUtil.getBoolean(this, "pref_theme_with_system", false);

        final ValueAnimator colorAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        colorAnimator.setDuration(300L);
        colorAnimator.setInterpolator(new DecelerateInterpolator());
        // The animate argument is passed on in the isDarkTheme position of updateColorsAnimated,
        // where it only affects the start colors of the system labels.
        colorAnimator.addUpdateListener(
                animation -> updateColorsAnimated(withSystem, animate, animation));
        colorAnimator.start();

        // Uses the same formulas as updateColorsAnimated for the content alphas but a longer
        // duration and the default interpolator, so both write those alphas until the color
        // animator stops at 300 ms, and both end at the same values.
        final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        alphaAnimator.setDuration(500L);
        alphaAnimator.addUpdateListener(this::updateAlphaAnimated);
        alphaAnimator.start();

        binding.backButton.setActivated(binding.themeSwitch.isChecked());
        binding.backButton.setBackgroundResource(style.getSelectableBgBorderless());
    }

    /**
     * Blends the two system labels toward each other's color, so at progress 1 they have swapped
     * emphasis. Example: isDarkTheme true and withSystem false start primary at
     * white_text_secondary and secondary at white_text and end the other way round.
     */
    private void updateTextColors(boolean isDarkTheme,
            boolean withSystem, ValueAnimator animation) {
        if (isFinishing()) {
            return;
        }
        final float progress = (float) animation.getAnimatedValue();

        final int primaryTextColor = ContextCompat.getColor(this,
                isDarkTheme
                    ? withSystem
                        ? R.color.white_text
                        : R.color.white_text_secondary
                    : withSystem
                        ? R.color.black_text
                        : R.color.black_text_secondary);

        final int secondaryTextColor = ContextCompat.getColor(this,
                isDarkTheme
                    ? withSystem
                        ? R.color.white_text_secondary
                        : R.color.white_text
                    : withSystem
                        ? R.color.black_text_secondary
                        : R.color.black_text);

        final ArgbEvaluator evaluator = new ArgbEvaluator();
        binding.systemTextPrimary.setTextColor((int) evaluator.evaluate(progress,
                primaryTextColor, secondaryTextColor));
        binding.systemTextSecondary.setTextColor((int) evaluator.evaluate(progress,
                secondaryTextColor, primaryTextColor));
    }

    /**
     * Runs on each frame of the 300 ms color animator. The switch state picks the direction:
     * unchecked blends dark colors to light ones, checked the reverse; progress 0 gives the old
     * theme's colors and 1 the new.
     */
    private void updateColorsAnimated(boolean withSystem, boolean isDarkTheme,
            ValueAnimator animation) {
        if (isFinishing()) {
            return;
        }
        final float progress = (float) animation.getAnimatedValue();

        if (!binding.themeSwitch.isChecked()) {
            binding.titleText.setTextColor((int) new ArgbEvaluator().evaluate(progress,
                    ContextCompat.getColor(this, R.color.white_text),
                    ContextCompat.getColor(this, R.color.black_text)));

            binding.themeLabelSecondary.setTextColor((int) new ArgbEvaluator().evaluate(progress,
                    ContextCompat.getColor(this, R.color.white_text_secondary),
                    ContextCompat.getColor(this, R.color.black_text)));

            binding.themeLabel.setTextColor((int) new ArgbEvaluator().evaluate(progress,
                    ContextCompat.getColor(this, R.color.white_text),
                    ContextCompat.getColor(this, R.color.black_text_secondary)));

            binding.lightContent.setAlpha(1.0f - progress);
            binding.darkContent.setAlpha(progress);

            binding.systemCard.setCardBackgroundColor((int) new ArgbEvaluator().evaluate(progress,
                    ContextCompat.getColor(this, R.color.busPlus_black_secondary),
                    ContextCompat.getColor(this, R.color.busPlus_white_secondary)));

            // Start colors depend on both withSystem and the isDarkTheme parameter, end colors
            // only on withSystem; with withSystem false the start is white_text_secondary whatever
            // isDarkTheme is.
            binding.systemTextPrimary.setTextColor((int) new ArgbEvaluator().evaluate(progress,
                    ContextCompat.getColor(this, withSystem && isDarkTheme
                            ? R.color.white_text
                            : R.color.white_text_secondary),
                    ContextCompat.getColor(this, withSystem
                            ? R.color.black_text
                            : R.color.black_text_secondary)));
            binding.systemTextSecondary.setTextColor((int) new ArgbEvaluator().evaluate(progress,
                    ContextCompat.getColor(this, withSystem && isDarkTheme
                            ? R.color.white_text_secondary
                            : R.color.white_text),
                    ContextCompat.getColor(this, withSystem
                            ? R.color.black_text_secondary
                            : R.color.black_text)));
        } else {
            binding.titleText.setTextColor((int) new ArgbEvaluator().evaluate(progress,
                    ContextCompat.getColor(this, R.color.black_text),
                    ContextCompat.getColor(this, R.color.white_text)));

            binding.themeLabelSecondary.setTextColor((int) new ArgbEvaluator().evaluate(progress,
                    ContextCompat.getColor(this, R.color.black_text),
                    ContextCompat.getColor(this, R.color.white_text_secondary)));

            binding.themeLabel.setTextColor((int) new ArgbEvaluator().evaluate(progress,
                    ContextCompat.getColor(this, R.color.black_text_secondary),
                    ContextCompat.getColor(this, R.color.white_text)));

            binding.lightContent.setAlpha(progress);
            binding.darkContent.setAlpha(1.0f - progress);

            binding.systemCard.setCardBackgroundColor((int) new ArgbEvaluator().evaluate(progress,
                    ContextCompat.getColor(this, R.color.busPlus_white_secondary),
                    ContextCompat.getColor(this, R.color.busPlus_black_secondary)));

            binding.systemTextPrimary.setTextColor((int) new ArgbEvaluator().evaluate(progress,
                    ContextCompat.getColor(this, withSystem && isDarkTheme
                            ? R.color.black_text
                            : R.color.black_text_secondary),
                    ContextCompat.getColor(this, withSystem
                            ? R.color.white_text
                            : R.color.white_text_secondary)));
            binding.systemTextSecondary.setTextColor((int) new ArgbEvaluator().evaluate(progress,
                    ContextCompat.getColor(this, withSystem && isDarkTheme
                            ? R.color.black_text_secondary
                            : R.color.black_text),
                    ContextCompat.getColor(this, withSystem
                            ? R.color.white_text_secondary
                            : R.color.white_text)));
        }

        // The theme card copies whatever the system card got this frame, so both cards share one
        // background throughout.
        binding.themeCard.setCardBackgroundColor(
                binding.systemCard.getCardBackgroundColor());
    }

    /**
     * Driven by the 500 ms alpha animator; unchecked fades lightContent out and darkContent in,
     * checked does the opposite, keeping their alphas summing to 1.
     */
    private void updateAlphaAnimated(ValueAnimator animation) {
        if (isFinishing()) {
            return;
        }
        final float progress = (float) animation.getAnimatedValue();

        if (!binding.themeSwitch.isChecked()) {
            binding.lightContent.setAlpha(1.0f - progress);
            binding.darkContent.setAlpha(progress);
        } else {
            binding.lightContent.setAlpha(progress);
            binding.darkContent.setAlpha(1.0f - progress);
        }
    }

    /**
     * Defers the animation until the overlay has been laid out, because before that its width and
     * height are zero and the reveal radius would be wrong. Widget update broadcasts are sent only
     * in the already laid out branch.
     */
    public final void applyThemeWhenLaidOut(boolean animate) {
        if (isFinishing()) {
            return;
        }
        if (!ViewCompat.isLaidOut(binding.splashOverlay)) {
            binding.splashOverlay.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing itself first makes the listener fire once, since global
                            // layout can run many times.
                            binding.splashOverlay.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            startThemeAnimation(ThemeActivity.this, animate);
                        }
                    });
        } else {
            animateThemeChange(animate);
            AppUtils.sendWidgetUpdateBroadcasts(this);
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Toggling the switch fires onSystemThemeToggled, so the card and the switch share one path.
     */
    private void onSystemCardClick(View view) {
        binding.systemSwitch.setChecked(!binding.systemSwitch.isChecked());
    }

    /**
     * Stores the inverse of isChecked, then compares the theme ThemeHelper.getThemeMode now
     * reports with what the theme switch shows.
     */
    private void onSystemThemeToggled(CompoundButton buttonView, boolean isChecked) {
        // The switch is checked when the theme does not follow the system
        PrefUtil.putBoolean(this, "pref_theme_with_system", !isChecked);

        final boolean isDarkTheme = !ThemeHelper.getThemeMode(this).isWhiteTheme();
        // When the resulting theme matches the switch, only the two system labels change, so a
        // plain text blend is enough; isChecked goes into the withSystem slot of updateTextColors.
        if (isDarkTheme == binding.themeSwitch.isChecked()) {
            // Simple animation without the circular reveal
            final ValueAnimator colorAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            colorAnimator.setDuration(300L);
            colorAnimator.setInterpolator(new DecelerateInterpolator());
            colorAnimator.addUpdateListener(
                    animation -> updateTextColors(isDarkTheme, isChecked, animation));
            colorAnimator.start();
        } else {
            // The listener is removed around setChecked so the switch change does not also animate
            // through onThemeSwitchChanged; applyThemeWhenLaidOut(false) runs the animation once,
            // and a listener with the same effect is attached afterwards.
            binding.themeSwitch.setOnCheckedChangeListener(null);
            binding.themeSwitch.setChecked(isDarkTheme);
            applyThemeWhenLaidOut(false);
            binding.themeSwitch.setOnCheckedChangeListener(this::onThemeSwitchCheckedChanged);
        }

        // Unchecked means following the system, so the theme card is dimmed to 0.3; checked
        // restores full opacity.
        if (!isChecked) {
            binding.themeCard.setAlpha(0.3f);
        } else {
            binding.themeCard.setAlpha(1.0f);
        }
    }

    /**
     * Only allowed when the system switch is checked, that is when the theme does not follow the
     * system. Toggling the switch starts the animation through its listener before the new mode is
     * saved and logged.
     */
    private void onThemeCardClick(View view) {
        if (binding.systemSwitch.isChecked()) {
            binding.themeSwitch.setChecked(!binding.themeSwitch.isChecked());
            // The mode comes from the switch after the toggle: checked saves BLACK, unchecked
            // WHITE.
            final ThemeHelper.ThemeMode themeMode = binding.themeSwitch.isChecked()
                    ? ThemeHelper.ThemeMode.BLACK
                    : ThemeHelper.ThemeMode.WHITE;
            ThemeHelper.saveTheme(this, themeMode);
            Analytics2.logEvent(this, "theme", "select", themeMode.toString());
        } else {
            // While the theme follows the system, the system card shakes and a hint toast shows
            // instead of a change.
            Shaker.shake(binding.systemCard);
            Toast.makeText(this, R.string.theme_system_hint, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both theme switch listeners animate with animate true; only onSystemThemeToggled passes
     * false.
     */
    private void onThemeSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        applyThemeWhenLaidOut(true);
    }

    private void onThemeSwitchCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        applyThemeWhenLaidOut(true);
    }
}
