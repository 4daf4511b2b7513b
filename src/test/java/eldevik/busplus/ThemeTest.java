/*
 * Checks the dark or light theme and the colour themes through ThemeHelper and the screens opened
 * from the settings tab. The unlock rule is tested on preferences alone: a colour theme counts
 * only when its own id is in pref_iap or a subscription is stored in pref_subscribe, and otherwise
 * reads back as ORIGINAL. The screen tests replay each started intent into a fresh activity, then
 * move the main looper on so the clicks and animations finish before the preferences and views are
 * read.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import eldevik.busplus.activity.ColorThemeActivity;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.SubscribeActivity;
import eldevik.busplus.activity.ThemeActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The dark or light theme and the colour themes, from the settings tab, and ThemeHelper's
 * gate that keeps free users on the original colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the main looper's queued tasks without moving the clock, enough for clicks whose
     * effects are only posted.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freeUsersKeepTheOriginalColoursUnlessTheyBoughtTheTheme() {
        // The saved choice is kept, but a free user with no purchases still reads back ORIGINAL.
        ThemeHelper.saveColorTheme(app, ThemeHelper.ColorTheme.BLUE);
        assertEquals(ThemeHelper.ColorTheme.ORIGINAL, ThemeHelper.getColorTheme(app));
        // Owning another theme does not unlock blue; only its own id in pref_iap does.
        PrefUtil.putString(app, "pref_iap", "[\"red\"]");
        assertEquals(ThemeHelper.ColorTheme.ORIGINAL, ThemeHelper.getColorTheme(app));
        PrefUtil.putString(app, "pref_iap", "[\"red\",\"blue\"]");
        assertEquals(ThemeHelper.ColorTheme.BLUE, ThemeHelper.getColorTheme(app));
        // With pref_iap cleared, a stored subscription alone unlocks every saved colour theme.
        PrefUtil.putString(app, "pref_iap", null);
        PrefUtil.putString(app, "pref_subscribe", "[\"vip_month\"]");
        assertEquals(ThemeHelper.ColorTheme.BLUE, ThemeHelper.getColorTheme(app));
    }

    @Test
    public void themeCardTurnsTheAppLightUnlessItFollowsTheSystem() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        SettingsFragment settings = SettingsTest.openSettings(main);
        settings.binding.textViewTheme.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        assertTrue("dark to begin with", themes.binding.themeSwitch.isChecked());

        // Toggles from dark to light; the new theme is written as the enum name WHITE and the
        // switch follows it.
        themes.binding.themeCard.performClick();
        // the new background is revealed in a circle in half a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("WHITE", PrefUtil.getString(app, "pref_theme", null));
        assertTrue(ThemeHelper.getThemeStyle(app).isWhiteTheme());
        assertFalse(themes.binding.themeSwitch.isChecked());
        new File("target/screens").mkdirs();
        StartApp.save(themes, "target/screens/theme-light.png");

        // Back on the settings tab, its colours follow.
        controller.pause().resume();
        // The fragment reads its theme again on resume, so it now holds the light style.
        assertTrue(settings.theme.isWhiteTheme());
        StartApp.save(main, "target/screens/settings-light.png");

        // Following the system, the card only points at the system switch.
        themes.binding.systemCard.performClick();
        idle();
        // With the system option on, the card click below only shows the hint toast and leaves
        // pref_theme at WHITE.
        assertTrue(PrefUtil.getBoolean(app, "pref_theme_with_system", false));
        themes.binding.themeCard.performClick();
        idle();
        assertEquals(app.getString(R.string.theme_system_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("WHITE", PrefUtil.getString(app, "pref_theme", null));
    }

    @Test
    public void lockedColourThemeLeadsToTheSubscriptionAndABoughtOneIsUsed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment settings = SettingsTest.openSettings(main);
        settings.binding.viewColorTheme.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ColorThemeActivity colors = Robolectric.buildActivity(ColorThemeActivity.class, intent).setup().get();
        // One row per ColorTheme value, indexed by ordinal, so BLUE's row is found at
        // BLUE.ordinal().
        assertEquals(ThemeHelper.ColorTheme.values().length, colors.rows.size());
        int blue = ThemeHelper.ColorTheme.BLUE.ordinal();
        assertEquals(app.getString(R.string.color_theme_subscribe), colors.rows.get(blue).button.getText().toString());

        // A locked theme's button leads to the subscription screen and leaves the colour theme at
        // ORIGINAL.
        colors.rows.get(blue).button.performClick();
        assertEquals(SubscribeActivity.class.getName(),
                shadowOf(colors).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ThemeHelper.ColorTheme.ORIGINAL, ThemeHelper.getColorTheme(app));

        // The theme bought in the store (restored at the start into pref_iap) can be used.
        PrefUtil.putString(app, "pref_iap", "[\"blue\"]");
        // Called directly so the rows read pref_iap again and the blue button becomes usable.
        colors.onResume();
        colors.rows.get(blue).button.performClick();
        // The chosen theme is stored by enum name, and its row then shows the in-use label.
        assertEquals("BLUE", PrefUtil.getString(app, "pref_color_theme", null));
        assertEquals(ThemeHelper.ColorTheme.BLUE, ThemeHelper.getColorTheme(app));
        assertEquals(app.getString(R.string.color_theme_in_use), colors.rows.get(blue).button.getText().toString());
        new File("target/screens").mkdirs();
        StartApp.save(colors, "target/screens/color-theme.png");
    }
}
