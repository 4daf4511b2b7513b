/*
 * Builds the ThemeStyle that screens read their colours, drawables, layouts and style resources
 * from. getThemeStyle first picks a ThemeMode: from the hour of day when a non-free user has
 * enabled automatic switching, otherwise from the system night mode or the saved preference. It
 * then picks a ColorTheme: the saved one, unless the user is free and has not bought it, in which
 * case ORIGINAL is used. createStyle turns the pair into a BLACK style that keeps the field
 * defaults, or a WHITE style that overwrites them one by one through the static apply helpers.
 * Both enums are saved in preferences by name and parsed back with fallbacks, so a bad value never
 * throws.
 */
package eldevik.busplus;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.List;

public class ThemeHelper {
    /**
     * Gives a top-left to bottom-right gradient running from color3 to color4.
     * ThemeStyle.createGradientDrawable calls it with a style's gradient colours 3 and 4.
     */
    public static GradientDrawable createDefaultGradient(int color3, int color4) {
        return createGradient(GradientDrawable.Orientation.TL_BR, color3, color4);
    }

    /**
     * Makes a new two-stop drawable on each call. The first colour sits at the start of the given
     * orientation and the second at its end.
     */
    public static GradientDrawable createGradient(GradientDrawable.Orientation orientation, int color3, int color4) {
        return new GradientDrawable(orientation, new int[]{color3, color4});
    }

    /**
     * Returns a newly built style on every call, so later preference changes take effect on the
     * next call. Two styles compare equal whenever their mode and colour theme match.
     */
    public static ThemeStyle getThemeStyle(Context context) {
        ThemeStyle themeStyle;
        // Free users skip the clock rule even when pref_auto_switch_bg is true. The same path runs
        // when the preference is false or missing, since it defaults to false.
        if (NativeAdHelper.isFreeUser(context) || !PrefUtil.getBoolean(context, "pref_auto_switch_bg", false)) {
            themeStyle = createStyle(context, getThemeMode(context), getColorTheme(context));
        } else {
            // Reads the hour from the default calendar, so the device time zone decides the
            // switch.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Hours 5 through 17 give WHITE and every other hour gives BLACK. For example, 04:59
            // (hour 4) and 18:00 (hour 18) give BLACK, while 05:00 and 17:59 give WHITE. The
            // colour theme goes through the same purchase check on both paths.
            if (18 > hour && hour > 4) {
                themeStyle = createStyle(context, ThemeMode.WHITE, getColorTheme(context));
            } else {
                themeStyle = createStyle(context, ThemeMode.BLACK, getColorTheme(context));
            }
        }
        return themeStyle;
    }

    /**
     * Reads the saved colour theme name, which defaults to the ORIGINAL name. It downgrades that
     * name to ORIGINAL when the user is free and has not bought it, then parses it, falling back
     * to ORIGINAL for any name that is not a constant.
     */
    public static ColorTheme getColorTheme(Context context) {
        String colorThemeText = PrefUtil.getString(context, "pref_color_theme", ColorTheme.ORIGINAL.toString());

        Gson gsonHelper = new Gson();
        // pref_iap holds a JSON array of purchased names. A null result counts as nothing bought.
        List<String> iapList = gsonHelper.fromJson(PrefUtil.getString(context, "pref_iap", null), new TypeToken<List<String>>() {
        }.getType());
        // Free users fall back to the original theme unless the selected theme was purchased
        if (NativeAdHelper.isFreeUser(context) && (iapList == null || !iapList.contains(colorThemeText.toLowerCase())) && !colorThemeText.equals(ColorTheme.ORIGINAL.name())) {
            // Example: a free user with "RED" saved and pref_iap ["red"] keeps RED, because the
            // stored name is lowercased before the lookup. With no pref_iap, or a list lacking
            // "red", the user gets ORIGINAL. Purchase entries must therefore be lowercase constant
            // names.
            colorThemeText = ColorTheme.ORIGINAL.toString();
        }

        // Also catches names that were never valid constants, such as a hand-edited preference.
        return ColorTheme.fromNameOrOriginal(colorThemeText);
    }

    /**
     * When pref_theme_with_system is on, the system night flag decides the mode. Otherwise, or
     * when that flag is undefined, the saved pref_theme name decides it, defaulting to BLACK.
     */
    public static ThemeMode getThemeMode(Context context) {
        String themeModeString;
        if (PrefUtil.getBoolean(context, "pref_theme_with_system", false)) {
            // Read current system uimode
            switch (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                // Night mode on maps to BLACK and night mode off maps to WHITE. The saved
                // pref_theme is ignored in both cases.
                case Configuration.UI_MODE_NIGHT_YES:
                    themeModeString = ThemeMode.BLACK.toString();
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    themeModeString = ThemeMode.WHITE.toString();
                    break;
                // Any other masked value, such as an undefined night mode, falls back to the saved
                // preference.
                default:
                    themeModeString = PrefUtil.getString(context, "pref_theme", ThemeMode.BLACK.toString());
                    break;
            }
        } else {
            themeModeString = PrefUtil.getString(context, "pref_theme", ThemeMode.BLACK.toString());
        }
        // An unknown or corrupted saved name becomes BLACK instead of throwing.
        return ThemeMode.fromNameOrBlack(themeModeString);
    }

    /**
     * Stores the enum's toString, which equals its constant name because ColorTheme does not
     * override it. That name is what fromNameOrOriginal parses back.
     */
    public static void saveColorTheme(Context context, ColorTheme colorTheme) {
        PrefUtil.putString(context, "pref_color_theme", colorTheme.toString());
    }

    /**
     * Stores the constant name that getThemeMode later reads and parses with fromNameOrBlack.
     */
    public static void saveTheme(Context context, ThemeMode themeMode) {
        PrefUtil.putString(context, "pref_theme", themeMode.toString());
    }

    /**
     * Only WHITE gets the light overrides; the only other constant, BLACK, keeps the field
     * defaults. themeMode must not be null, because switching on a null enum throws
     * NullPointerException.
     */
    public static ThemeStyle createStyle(Context context, ThemeMode themeMode, ColorTheme colorTheme) {
        switch (themeMode) {
            case WHITE:
                return createWhiteStyle(context, colorTheme);
            default:
                return new ThemeStyle(ThemeMode.BLACK, colorTheme);
        }
    }

    /**
     * Starts from a style whose fields hold the defaults, then overwrites them. Colour resources
     * are resolved through ContextCompat.getColor into ARGB ints, while drawable, layout, style
     * and raw resource IDs are stored unresolved. Fields left untouched keep their defaults in
     * both modes: the gradient colours, the dialog styles, textViewInBackground, accentRed and
     * nearestFavoriteSelector.
     */
    public static ThemeStyle createWhiteStyle(Context context, ColorTheme colorTheme) {
        ThemeStyle style = new ThemeStyle(ThemeMode.WHITE, colorTheme);

        // The context must be able to resolve these colour resources, since each getColor call
        // reads them at build time.
        ThemeStyle.applyWindowBackground(style, ContextCompat.getColor(context, R.color.black_text));
        ThemeStyle.applyDividerOverlay(style, ContextCompat.getColor(context, R.color.black_text_secondary));
        ThemeStyle.applyElevationMax(style, ContextCompat.getColor(context, R.color.black_text_tertiary));
        ThemeStyle.applyDisabledText(style, ContextCompat.getColor(context, R.color.black_text_disabled));
        ThemeStyle.applySurfaceAlt(style, ContextCompat.getColor(context, R.color.black_dividers));
        ThemeStyle.applyPrimaryDark(style, ContextCompat.getColor(context, R.color.busPlus_white));
        ThemeStyle.applyPrimaryDarkAlt(style, ContextCompat.getColor(context, R.color.busPlus_white_secondary));
        ThemeStyle.applyPrimaryLight(style, ContextCompat.getColor(context, R.color.busPlus_dark_100));
        ThemeStyle.applyPrimaryTone(style, ContextCompat.getColor(context, R.color.busPlus_dark_300));
        ThemeStyle.applyAccentColorDeep(style, ContextCompat.getColor(context, R.color.busPlus_dark_500));
        ThemeStyle.applyAccentColor(style, ContextCompat.getColor(context, R.color.busPlus_dark_700));
        ThemeStyle.applyHighlightText(style, ContextCompat.getColor(context, R.color.busPlus_dark_900));
        ThemeStyle.applyRippleOverlay(style, ContextCompat.getColor(context, R.color.busPlus_dark_a100));
        ThemeStyle.applyRippleOverlayAlt(style, ContextCompat.getColor(context, R.color.busPlus_dark_a300));
        ThemeStyle.applyScrimColor(style, ContextCompat.getColor(context, R.color.busPlus_dark_a500));
        ThemeStyle.applyCardShadow(style, ContextCompat.getColor(context, R.color.busPlus_dark_a700));
        ThemeStyle.applyIconTint(style, ContextCompat.getColor(context, R.color.busPlus_dark_a900));
        ThemeStyle.applyTextViewBackground(style, R.drawable.textview_white);
        // Uses the same colour resource as rippleOverlay, so the two stay in step.
        ThemeStyle.applyTimelineLine(style, ContextCompat.getColor(context, R.color.busPlus_dark_a100));
        ThemeStyle.applyChipText(style, ContextCompat.getColor(context, R.color.black_text));
        ThemeStyle.applyDialogBackground(style, ContextCompat.getColor(context, R.color.black_text_secondary));
        ThemeStyle.applyDialogBorder(style, ContextCompat.getColor(context, R.color.timeline_normal_white));
        ThemeStyle.applyIconDisabled(style, ContextCompat.getColor(context, R.color.progress_normal_white));
        // Timeline & stop widgets
        ThemeStyle.applyTimelineNumberStyle(style, R.style.TimelineNumberTextAppearance_White);
        // Paired with the number style above, so both timeline text appearances switch to the
        // white variants together.
        ThemeStyle.applyTimelineMinStyle(style, R.style.TimelineMinTextAppearance_White);
        // Each of these calls swaps a drawable ID for its white-named counterpart.
        ThemeStyle.applyTimelineDeptBg(style, R.drawable.timeline_dept_dest_bg_white);
        ThemeStyle.applyStopCollectionIcon(style, R.drawable.ic_stop_collection_empty_white);
        ThemeStyle.applyStopRoutesArrowBg(style, R.drawable.stop_routes_arrow_bg_white);
        // nearestStopBg gets a resolved colour here, while its default is a literal ARGB value.
        ThemeStyle.applyNearestStopBg(style, ContextCompat.getColor(context, R.color.white_text));
        ThemeStyle.applyPlaceIcon(style, R.drawable.ic_place_black_24dp);
        // Advanced notification/widget assets
        ThemeStyle.applyAdvancedNotificationLayout(style, R.layout.activity_advanced_notification_white);
        // These calls give notifications their white-named layout and icon variants.
        ThemeStyle.applyNotificationIcon(style, R.drawable.ic_notification_empty_white);
        ThemeStyle.applyNotificationItemLayout(style, R.layout.item_notification_white);
        // These three calls give the widget its white-named background and header drawables.
        ThemeStyle.applyWidgetBackground(style, R.drawable.widget_background_white);
        ThemeStyle.applyWidgetHeaderBackground(style, R.drawable.widget_header_background_white);
        ThemeStyle.applyWidgetHeaderPreviewBackground(style, R.drawable.widget_header_preview_background_white);
        // Passed as a raw int rather than through a colour resource, so no resource lookup
        // happens.
        ThemeStyle.applyProgressTint(style, 0xd8fafafa);
        ThemeStyle.applyRefreshIcon(style, R.drawable.ic_refresh_black_24dp);
        // Sets the same drawable the field already defaults to, so this value is identical in both
        // modes.
        ThemeStyle.applyWidgetIcon(style, R.drawable.ic_widget);
        // Replaces both shortcut shadow drawables, left and right, with their white-named
        // variants.
        ThemeStyle.applyShadowLeft(style, R.drawable.shadow_recommended_shortcut_left_white);
        ThemeStyle.applyShadowRight(style, R.drawable.shadow_recommended_shortcut_right_white);
        ThemeStyle.applyNearestStopDisabledBg(style, R.drawable.bg_nearest_stop_dis_white);
        // Ripple & selectable assets
        ThemeStyle.applyRippleBgColor(style, ContextCompat.getColor(context, R.color.ripple));
        // The white style puts the plain selectable background into selectableBgWhite, while the
        // default there is the white-named drawable.
        ThemeStyle.applySelectableBgWhite(style, R.drawable.selectable_item_background);
        ThemeStyle.applySelectableBgWithBg(style, R.drawable.selectable_item_background_white_with_bg);
        ThemeStyle.applySelectableBgSecondary(style, R.drawable.selectable_item_background_white_with_bg_secondary);
        // The white style swaps the borderless selectable background in the opposite direction:
        // the white-named drawable is the default and the plain one is set here.
        ThemeStyle.applySelectableBgBorderless(style, R.drawable.selectable_item_background_borderless);
        ThemeStyle.applyProfileLayout(style, R.layout.activity_profile_white);
        // The white style uses the standard map style; the default is the night one.
        ThemeStyle.applyMapStyle(style, R.raw.map_style_standard);
        // Refers to a drawable in the Places SDK's own R class, not the app's.
        ThemeStyle.applyPoweredByGoogleIcon(style, com.google.android.libraries.places.R.drawable.places_powered_by_google_light);
        return style;
    }

    /**
     * A mutable bundle of colours and resource IDs that screens read through its getters. Setters
     * and the static apply helpers overwrite single values after construction. equals looks only
     * at themeMode and colorTheme, so two styles with different overridden fields still compare
     * equal.
     */
    public static class ThemeStyle {
        /**
         * The five gradient colours are copied from the ColorTheme at construction and do not
         * change when the theme changes later.
         */
        public int gradientColor0;
        public int gradientColor1;
        public int gradientColor2;
        public int gradientColor3;
        public int gradientColor4;
        public ThemeMode themeMode;
        public ColorTheme colorTheme;
        /**
         * Style resource IDs taken from the ColorTheme, not colours.
         */
        public int alertDialogStyle;
        public int progressDialogStyle;
        /**
         * These initial values are what a BLACK style keeps. Colours are ARGB ints and resource
         * IDs share the same int type, so only the field tells them apart.
         */
        public int windowBackground = 0xffffffff;
        public int dividerOverlay = 0xb2ffffff;
        public int elevationMax = 0x7fffffff;
        public int disabledText = (int) 0x4cffffff;
        public int surfaceAlt = 0x19ffffff;
        public int primaryDark = 0xff04131b;
        public int primaryDarkAlt = 0xff0b212e;
        public int primaryLight = 0xff233743;
        public int primaryTone = 0xff54646d;
        public int accentColorDeep = 0xff859096;
        public int accentColor = 0xffb6bcc0;
        public int highlightText = 0xffffffff;
        public int rippleOverlay = 0x19ffffff;
        public int rippleOverlayAlt = (int) 0x4cffffff;
        public int scrimColor = 0x80ffffff;
        public int cardShadow = (int) 0xb3ffffff;
        public int iconTint = 0xffffffff;
        /**
         * From here, most fields hold resource IDs rather than colours.
         */
        public int textViewBackground = R.drawable.textview;
        public int textViewInBackground = R.drawable.textview_in;
        public int timelineLine = 0xff54646d;
        public int chipText = 0xffffffff;
        public int dialogBackground = 0xb2ffffff;
        public int dialogBorder = (int) 0x4cffffff;
        public int iconDisabled = 0xff999ca3;
        /**
         * Never overridden by createWhiteStyle, so it is the same in both modes.
         */
        public int accentRed = 0xffff4242;
        public int timelineNumberStyle = R.style.TimelineNumberTextAppearance;
        public int timelineMinStyle = R.style.TimelineMinTextAppearance;
        public int timelineDeptBg = R.drawable.timeline_dept_dest_bg;
        public int stopCollectionIcon = R.drawable.ic_stop_collection_empty;
        public int stopRoutesArrowBg = R.drawable.stop_routes_arrow_bg;
        /**
         * A colour in the defaults, while the white style sets it from a colour resource.
         */
        public int nearestStopBg = 0xde000000;
        public int placeIcon = R.drawable.ic_place_white_24dp;
        public int advancedNotificationLayout = R.layout.activity_advanced_notification;
        public int notificationIcon = R.drawable.ic_notification_empty;
        public int notificationItemLayout = R.layout.item_notification;
        public int widgetBackground = R.drawable.widget_background;
        public int widgetHeaderBackground = R.drawable.widget_header_background;
        public int widgetHeaderPreviewBg = R.drawable.widget_header_preview_background;
        public int progressTint = 0xd8151515;
        public int refreshIcon = R.drawable.ic_refresh_white_24dp;
        public int widgetIcon = R.drawable.ic_widget;
        public int shadowLeft = R.drawable.shadow_recommended_shortcut_left;
        public int shadowRight = R.drawable.shadow_recommended_shortcut_right;
        public int nearestFavoriteSelector = R.drawable.ic_favorite_nearest_selector;
        public int nearestStopDisabledBg = R.drawable.bg_nearest_stop_dis;
        public int rippleBgColor = 0x33ffffff;
        public int selectableBgWhite = R.drawable.selectable_item_background_white;
        public int selectableBgWithBg = R.drawable.selectable_item_background_with_bg;
        public int selectableBgSecondary = R.drawable.selectable_item_background_with_bg_secondary;
        public int selectableBgBorderless = R.drawable.selectable_item_background_borderless_white;
        public int profileLayout = R.layout.activity_profile;
        public int mapStyle = R.raw.map_style_night;
        public int poweredByGoogleIcon = com.google.android.libraries.places.R.drawable.places_powered_by_google_dark;

        /**
         * colorTheme must not be null, because the constructor calls its methods. Its gradient
         * array must have at least five entries, which every branch of getGradientColors provides.
         * themeMode is stored unchecked.
         */
        public ThemeStyle(ThemeMode themeMode, ColorTheme colorTheme) {
            this.themeMode = themeMode;
            this.colorTheme = colorTheme;

            // The array is newly created per call, so copying from it shares no state with other
            // styles.
            int[] gradientColors = colorTheme.getGradientColors();

            this.gradientColor0 = gradientColors[0];
            this.gradientColor1 = gradientColors[1];
            this.gradientColor2 = gradientColors[2];
            this.gradientColor3 = gradientColors[3];
            this.gradientColor4 = gradientColors[4];

            this.alertDialogStyle = colorTheme.getAlertDialogStyle();
            this.progressDialogStyle = colorTheme.getProgressDialogStyle();
        }

        /**
         * Returns the default red, because nothing in the shown code changes it.
         */
        public int getAccentRed() {
            return accentRed;
        }

        public int getAdvancedNotificationLayout() {
            return advancedNotificationLayout;
        }

        public final void setAdvancedNotificationLayout(int advancedNotificationLayout) {
            this.advancedNotificationLayout = advancedNotificationLayout;
        }

        public int getAlertDialogStyle() {
            return alertDialogStyle;
        }

        public int getChipText() {
            return chipText;
        }

        public final void setChipText(int chipText) {
            this.chipText = chipText;
        }

        public int getDialogBackground() {
            return dialogBackground;
        }

        public final void setDialogBackground(int dialogBackground) {
            this.dialogBackground = dialogBackground;
        }

        public int getDialogBorder() {
            return dialogBorder;
        }

        public final void setDialogBorder(int dialogBorder) {
            this.dialogBorder = dialogBorder;
        }

        public int getAccentColor() {
            return accentColor;
        }

        public final void setAccentColor(int accentColor) {
            this.accentColor = accentColor;
        }

        public int getAccentColorDeep() {
            return accentColorDeep;
        }

        public final void setAccentColorDeep(int accentColorDeep) {
            this.accentColorDeep = accentColorDeep;
        }

        public int getDividerOverlay() {
            return dividerOverlay;
        }

        public final void setDividerOverlay(int dividerOverlay) {
            this.dividerOverlay = dividerOverlay;
        }

        public int getElevationMax() {
            return elevationMax;
        }

        public final void setElevationMax(int elevationMax) {
            this.elevationMax = elevationMax;
        }

        public int getDisabledText() {
            return disabledText;
        }

        public final void setDisabledText(int disabledText) {
            this.disabledText = disabledText;
        }

        public int getSurfaceAlt() {
            return surfaceAlt;
        }

        public final void setSurfaceAlt(int surfaceAlt) {
            this.surfaceAlt = surfaceAlt;
        }

        public final void setHighlightText(int highlightText) {
            this.highlightText = highlightText;
        }

        public int getIconDisabled() {
            return iconDisabled;
        }

        public final void setIconDisabled(int iconDisabled) {
            this.iconDisabled = iconDisabled;
        }

        public int getIconTint() {
            return iconTint;
        }

        public final void setIconTint(int iconTint) {
            this.iconTint = iconTint;
        }

        public int getMapStyle() {
            return mapStyle;
        }

        public final void setMapStyle(int mapStyle) {
            this.mapStyle = mapStyle;
        }

        /**
         * Colour 4 is the end of the gradient that createGradientDrawable builds.
         */
        public int getGradientColor4() {

            return gradientColor4;
        }

        /**
         * Colour 3 is the start of that gradient.
         */
        public int getGradientColor3() {

            return gradientColor3;
        }

        /**
         * Returns a new drawable on each call. Example for ORIGINAL: colour 3 is 0xff20aa8b and
         * colour 4 is 0xff0485a1, so the gradient runs from the first at the top left to the
         * second at the bottom right.
         */
        public GradientDrawable createGradientDrawable() {
            return ThemeHelper.createDefaultGradient(this.getGradientColor3(), this.getGradientColor4());
        }

        public int getGradientColor1() {

            return gradientColor1;
        }

        public int getGradientColor0() {

            return gradientColor0;
        }

        public final void setCardShadow(int cardShadow) {
            this.cardShadow = cardShadow;
        }

        public final void setNearestStopBg(int nearestStopBg) {
            this.nearestStopBg = nearestStopBg;
        }

        public int getNearestStopDisabledBg() {
            return nearestStopDisabledBg;
        }

        public final void setNearestStopDisabledBg(int nearestStopDisabledBg) {
            this.nearestStopDisabledBg = nearestStopDisabledBg;
        }

        public int getNotificationIcon() {
            return notificationIcon;
        }

        public final void setNotificationIcon(int notificationIcon) {
            this.notificationIcon = notificationIcon;
        }

        public int getNotificationItemLayout() {
            return notificationItemLayout;
        }

        public final void setNotificationItemLayout(int notificationItemLayout) {
            this.notificationItemLayout = notificationItemLayout;
        }

        public int getPlaceIcon() {
            return placeIcon;
        }

        public final void setPlaceIcon(int placeIcon) {
            this.placeIcon = placeIcon;
        }

        public int getPoweredByGoogleIcon() {
            return poweredByGoogleIcon;
        }

        public final void setPoweredByGoogleIcon(int poweredByGoogleIcon) {
            this.poweredByGoogleIcon = poweredByGoogleIcon;
        }

        public int getPrimaryDark() {
            return primaryDark;
        }

        public final void setPrimaryDark(int primaryDark) {
            this.primaryDark = primaryDark;
        }

        public int getPrimaryDarkAlt() {
            return primaryDarkAlt;
        }

        public final void setPrimaryDarkAlt(int primaryDarkAlt) {
            this.primaryDarkAlt = primaryDarkAlt;
        }

        public int getPrimaryLight() {
            return primaryLight;
        }

        public final void setPrimaryLight(int primaryLight) {
            this.primaryLight = primaryLight;
        }

        public int getPrimaryTone() {
            return primaryTone;
        }

        public final void setPrimaryTone(int primaryTone) {
            this.primaryTone = primaryTone;
        }

        public int getProfileLayout() {
            return profileLayout;
        }

        public final void setProfileLayout(int profileLayout) {
            this.profileLayout = profileLayout;
        }

        public int getProgressTint() {
            return progressTint;
        }

        public final void setProgressTint(int progressTint) {
            this.progressTint = progressTint;
        }

        public int getRefreshIcon() {
            return refreshIcon;
        }

        public final void setRefreshIcon(int refreshIcon) {
            this.refreshIcon = refreshIcon;
        }

        public int getRippleBgColor() {
            return rippleBgColor;
        }

        public final void setRippleBgColor(int rippleBgColor) {
            this.rippleBgColor = rippleBgColor;
        }

        public int getRippleOverlay() {
            return rippleOverlay;
        }

        public final void setRippleOverlay(int rippleOverlay) {
            this.rippleOverlay = rippleOverlay;
        }

        public int getRippleOverlayAlt() {
            return rippleOverlayAlt;
        }

        public final void setRippleOverlayAlt(int rippleOverlayAlt) {
            this.rippleOverlayAlt = rippleOverlayAlt;
        }

        public int getScrimColor() {
            return scrimColor;
        }

        public final void setScrimColor(int scrimColor) {
            this.scrimColor = scrimColor;
        }

        public int getSelectableBgBorderless() {
            return selectableBgBorderless;
        }

        public final void setSelectableBgBorderless(int selectableBgBorderless) {
            this.selectableBgBorderless = selectableBgBorderless;
        }

        public int getSelectableBgSecondary() {
            return selectableBgSecondary;
        }

        public final void setSelectableBgSecondary(int selectableBgSecondary) {
            this.selectableBgSecondary = selectableBgSecondary;
        }

        public int getSelectableBgWhite() {
            return selectableBgWhite;
        }

        public final void setSelectableBgWhite(int selectableBgWhite) {
            this.selectableBgWhite = selectableBgWhite;
        }

        public int getSelectableBgWithBg() {
            return selectableBgWithBg;
        }

        public final void setSelectableBgWithBg(int selectableBgWithBg) {
            this.selectableBgWithBg = selectableBgWithBg;
        }

        public int getShadowLeft() {
            return shadowLeft;
        }

        public final void setShadowLeft(int shadowLeft) {
            this.shadowLeft = shadowLeft;
        }

        public int getShadowRight() {
            return shadowRight;
        }

        public final void setShadowRight(int shadowRight) {
            this.shadowRight = shadowRight;
        }

        public int getStopCollectionIcon() {
            return stopCollectionIcon;
        }

        public final void setStopCollectionIcon(int stopCollectionIcon) {
            this.stopCollectionIcon = stopCollectionIcon;
        }

        public final void setStopRoutesArrowBg(int stopRoutesArrowBg) {
            this.stopRoutesArrowBg = stopRoutesArrowBg;
        }

        public int getTextViewBackground() {
            return textViewBackground;
        }

        public final void setTextViewBackground(int textViewBackground) {
            this.textViewBackground = textViewBackground;
        }

        /**
         * No setter is shown, so this keeps the default drawable in both modes.
         */
        public int getTextViewInBackground() {
            return textViewInBackground;
        }

        public int getTimelineDeptBg() {
            return timelineDeptBg;
        }

        public final void setTimelineDeptBg(int timelineDeptBg) {
            this.timelineDeptBg = timelineDeptBg;
        }

        public int getTimelineLine() {
            return timelineLine;
        }

        public final void setTimelineLine(int timelineLine) {
            this.timelineLine = timelineLine;
        }

        public final void setTimelineMinStyle(int timelineMinStyle) {
            this.timelineMinStyle = timelineMinStyle;
        }

        public final void setTimelineNumberStyle(int timelineNumberStyle) {
            this.timelineNumberStyle = timelineNumberStyle;
        }

        public int getWidgetBackground() {
            return widgetBackground;
        }

        public final void setWidgetBackground(int widgetBackground) {
            this.widgetBackground = widgetBackground;
        }

        public int getWidgetHeaderBackground() {
            return widgetHeaderBackground;
        }

        public final void setWidgetHeaderBackground(int widgetHeaderBackground) {
            this.widgetHeaderBackground = widgetHeaderBackground;
        }

        public int getWidgetHeaderPreviewBg() {
            return widgetHeaderPreviewBg;
        }

        public final void setWidgetHeaderPreviewBg(int widgetHeaderPreviewBg) {
            this.widgetHeaderPreviewBg = widgetHeaderPreviewBg;
        }

        public int getWidgetIcon() {
            return widgetIcon;
        }

        public final void setWidgetIcon(int widgetIcon) {
            this.widgetIcon = widgetIcon;
        }

        public int getWindowBackground() {
            return windowBackground;
        }

        public final void setWindowBackground(int windowBackground) {
            this.windowBackground = windowBackground;
        }

        /**
         * Each static apply helper forwards one value to the matching setter on target, which must
         * not be null. createWhiteStyle uses these helpers to build the light style one field at a
         * time.
         */
        public static void applyNotificationItemLayout(ThemeStyle target, int value) {
            target.setNotificationItemLayout(value);
        }

        public static void applyWidgetBackground(ThemeStyle target, int value) {
            target.setWidgetBackground(value);
        }

        public static void applyWidgetHeaderBackground(ThemeStyle target, int value) {
            target.setWidgetHeaderBackground(value);
        }

        public static void applyWidgetHeaderPreviewBackground(ThemeStyle target, int value) {
            // The helper's name differs from its setter's name, setWidgetHeaderPreviewBg, but both
            // write the same field.
            target.setWidgetHeaderPreviewBg(value);
        }

        public static void applyProgressTint(ThemeStyle target, int value) {
            target.setProgressTint(value);
        }

        public static void applyRefreshIcon(ThemeStyle target, int value) {
            target.setRefreshIcon(value);
        }

        public static void applyWidgetIcon(ThemeStyle target, int value) {
            target.setWidgetIcon(value);
        }

        public static void applyShadowLeft(ThemeStyle target, int value) {
            target.setShadowLeft(value);
        }

        public static void applySurfaceAlt(ThemeStyle target, int value) {
            target.setSurfaceAlt(value);
        }

        public static void applyShadowRight(ThemeStyle target, int value) {
            target.setShadowRight(value);
        }

        public static void applyNearestStopDisabledBg(ThemeStyle target, int value) {
            target.setNearestStopDisabledBg(value);
        }

        public static void applyRippleBgColor(ThemeStyle target, int value) {
            target.setRippleBgColor(value);
        }

        public static void applySelectableBgWhite(ThemeStyle target, int value) {
            target.setSelectableBgWhite(value);
        }

        public static void applySelectableBgWithBg(ThemeStyle target, int value) {
            target.setSelectableBgWithBg(value);
        }

        public static void applySelectableBgSecondary(ThemeStyle target, int value) {
            target.setSelectableBgSecondary(value);
        }

        public static void applySelectableBgBorderless(ThemeStyle target, int value) {
            target.setSelectableBgBorderless(value);
        }

        public static void applyProfileLayout(ThemeStyle target, int value) {
            target.setProfileLayout(value);
        }

        public static void applyMapStyle(ThemeStyle target, int value) {
            target.setMapStyle(value);
        }

        public static void applyPoweredByGoogleIcon(ThemeStyle target, int value) {
            target.setPoweredByGoogleIcon(value);
        }

        public static void applyPrimaryDark(ThemeStyle target, int value) {
            target.setPrimaryDark(value);
        }

        public static void applyPrimaryDarkAlt(ThemeStyle target, int value) {
            target.setPrimaryDarkAlt(value);
        }

        public static void applyPrimaryLight(ThemeStyle target, int value) {
            target.setPrimaryLight(value);
        }

        public static void applyPrimaryTone(ThemeStyle target, int value) {
            target.setPrimaryTone(value);
        }

        public static void applyAccentColorDeep(ThemeStyle target, int value) {
            target.setAccentColorDeep(value);
        }

        public static void applyWindowBackground(ThemeStyle target, int value) {
            target.setWindowBackground(value);
        }

        public static void applyDividerOverlay(ThemeStyle target, int value) {
            target.setDividerOverlay(value);
        }

        public static void applyAccentColor(ThemeStyle target, int value) {
            target.setAccentColor(value);
        }

        public static void applyHighlightText(ThemeStyle target, int value) {
            target.setHighlightText(value);
        }

        public static void applyRippleOverlay(ThemeStyle target, int value) {
            target.setRippleOverlay(value);
        }

        public static void applyRippleOverlayAlt(ThemeStyle target, int value) {
            target.setRippleOverlayAlt(value);
        }

        public static void applyScrimColor(ThemeStyle target, int value) {
            target.setScrimColor(value);
        }

        public static void applyCardShadow(ThemeStyle target, int value) {
            target.setCardShadow(value);
        }

        public static void applyIconTint(ThemeStyle target, int value) {
            target.setIconTint(value);
        }

        public static void applyTextViewBackground(ThemeStyle target, int value) {
            target.setTextViewBackground(value);
        }

        public static void applyTimelineLine(ThemeStyle target, int value) {
            target.setTimelineLine(value);
        }

        public static void applyChipText(ThemeStyle target, int value) {
            target.setChipText(value);
        }

        public static void applyElevationMax(ThemeStyle target, int value) {
            target.setElevationMax(value);
        }

        public static void applyDialogBackground(ThemeStyle target, int value) {
            target.setDialogBackground(value);
        }

        public static void applyDialogBorder(ThemeStyle target, int value) {
            target.setDialogBorder(value);
        }

        public static void applyIconDisabled(ThemeStyle target, int value) {
            target.setIconDisabled(value);
        }

        public static void applyTimelineNumberStyle(ThemeStyle target, int value) {
            target.setTimelineNumberStyle(value);
        }

        public static void applyTimelineMinStyle(ThemeStyle target, int value) {
            target.setTimelineMinStyle(value);
        }

        public static void applyTimelineDeptBg(ThemeStyle target, int value) {
            target.setTimelineDeptBg(value);
        }

        public static void applyStopCollectionIcon(ThemeStyle target, int value) {
            target.setStopCollectionIcon(value);
        }

        public static void applyStopRoutesArrowBg(ThemeStyle target, int value) {
            target.setStopRoutesArrowBg(value);
        }

        public static void applyNearestStopBg(ThemeStyle target, int value) {
            target.setNearestStopBg(value);
        }

        public static void applyPlaceIcon(ThemeStyle target, int value) {
            target.setPlaceIcon(value);
        }

        public static void applyDisabledText(ThemeStyle target, int value) {
            target.setDisabledText(value);
        }

        public static void applyAdvancedNotificationLayout(ThemeStyle target, int value) {
            target.setAdvancedNotificationLayout(value);
        }

        public static void applyNotificationIcon(ThemeStyle target, int value) {
            target.setNotificationIcon(value);
        }

        /**
         * Throws NullPointerException if the style was built with a null themeMode.
         */
        public boolean isWhiteTheme() {
            return themeMode.isWhiteTheme();
        }

        /**
         * Identity comparison is enough for the two enum fields, because each constant is a single
         * instance.
         */
        @Override
        public boolean equals(Object obj) {
            // Null and non-ThemeStyle arguments both give false.
            if (obj == null || !(obj instanceof ThemeStyle)) {
                return false;
            } else {
                ThemeStyle other = (ThemeStyle) obj;
                return other.themeMode == themeMode && other.colorTheme == colorTheme;
            }
        }
    }

    /**
     * Constant names are persisted under pref_color_theme and matched in lowercase against
     * pref_iap. Renaming a constant therefore sends saved choices back to ORIGINAL and stops
     * matching earlier purchases.
     */
    public enum ColorTheme {
        ORIGINAL,
        EPIC_MIXED,
        KOMODO_ISLAND,
        MIDNIGHT_GREEN,
        RED,
        PINK,
        ORANGE,
        GREEN,
        CYAN,
        BLUE,
        INDIGO,
        PURPLE,
        FANTASTIC,
        CAPPUCCINO,
        GREY,
        ROSE_GOLD;

        /**
         * valueOf is case-sensitive and throws for unknown or null names; catching Exception
         * covers both and returns ORIGINAL. For example, "RED" gives RED, but "red" and null give
         * ORIGINAL.
         */
        public static ColorTheme fromNameOrOriginal(String name) {
            try {
                return ColorTheme.valueOf(name);
            } catch (Exception e) {
                return ORIGINAL;
            }
        }

        /**
         * Returns a new five-entry array on each call, so callers may change it freely. ORIGINAL
         * has no case of its own and takes the default branch. ThemeStyle copies indices 0 to 4,
         * and indices 3 and 4 form the gradient drawable.
         */
        public int[] getGradientColors() {
            switch (this) {
                case EPIC_MIXED:
                    return new int[]{0xffc56fcf, 0xffea8286, 0xfffdbed8, 0xffffa867, 0xff7b40ff};
                case KOMODO_ISLAND:
                    return new int[]{0xff09aec7, 0xffff8c91, 0xffffb5b8, 0xff23c0d8, 0xffff8c91};
                case MIDNIGHT_GREEN:
                    return new int[]{0xff488976, 0xff6bb1a5, 0xff5ce4cc, 0xff4f746e, 0xff111f1d};
                case RED:
                    return new int[]{0xffcd4854, 0xfff47d8f, 0xffffa5c2, 0xffcd4854, 0xffa72748};
                case PINK:
                    return new int[]{0xffea7791, 0xfff292b6, 0xffffa5c2, 0xffe78c8c, 0xffd56180};
                case ORANGE:
                    return new int[]{0xfffd8b63, 0xfffba064, 0xfffee579, 0xfffd9863, 0xfff16c51};
                case GREEN:
                    return new int[]{0xff67b69e, 0xff64ce94, 0xff92eba8, 0xff8dcd8c, 0xff1a9488};
                case CYAN:
                    return new int[]{0xff20a3d7, 0xff03b1f6, 0xff7fdbff, 0xff34b6b6, 0xff028bbb};
                case BLUE:
                    return new int[]{0xff4c8ecd, 0xff3ea0d8, 0xff63c6ff, 0xff45a3c7, 0xff1d649d};
                case INDIGO:
                    return new int[]{0xff608ed5, 0xff4d9ddb, 0xff6da6fa, 0xff4585c7, 0xff4557ab};
                case PURPLE:
                    return new int[]{0xff9988de, 0xff8b90e8, 0xffb6b0fd, 0xff7585cd, 0xff7657a1};
                case FANTASTIC:
                    return new int[]{0xff89b4f0, 0xffdf89b5, 0xffffbcef, 0xff89b4f0, 0xffdf89b5};
                case CAPPUCCINO:
                    return new int[]{0xffad7669, 0xffc79887, 0xfff0c2b1, 0xffaa6851, 0xff754848};
                case GREY:
                    return new int[]{0xff547a9d, 0xff85a4c2, 0xffa9c8e5, 0xff364e67, 0xff1c2e42};
                case ROSE_GOLD:
                    return new int[]{0xffdc8487, 0xffe69a8f, 0xffffc9c1, 0xfff8b7a6, 0xffda7679};
                default:
                    return new int[]{0xff00a388, 0xff35ba9d, 0xff00f1bc, 0xff20aa8b, 0xff0485a1};
            }
        }

        /**
         * ORIGINAL reaches the default branch and gets the unsuffixed alert dialog style. Each
         * other constant maps to its own suffixed style.
         */
        public int getAlertDialogStyle() {
            switch (this) {
                case EPIC_MIXED:
                    return R.style.AlertDialogStyle_EpicMixed;
                case KOMODO_ISLAND:
                    return R.style.AlertDialogStyle_KomodoIsland;
                case MIDNIGHT_GREEN:
                    return R.style.AlertDialogStyle_MidnightGreen;
                case RED:
                    return R.style.AlertDialogStyle_Red;
                case PINK:
                    return R.style.AlertDialogStyle_Pink;
                case ORANGE:
                    return R.style.AlertDialogStyle_Orange;
                case GREEN:
                    return R.style.AlertDialogStyle_Green;
                case CYAN:
                    return R.style.AlertDialogStyle_Cyan;
                case BLUE:
                    return R.style.AlertDialogStyle_Blue;
                case INDIGO:
                    return R.style.AlertDialogStyle_Indigo;
                case PURPLE:
                    return R.style.AlertDialogStyle_Purple;
                case FANTASTIC:
                    return R.style.AlertDialogStyle_Fantastic;
                case CAPPUCCINO:
                    return R.style.AlertDialogStyle_Cappuccino;
                case GREY:
                    return R.style.AlertDialogStyle_Grey;
                case ROSE_GOLD:
                    return R.style.AlertDialogStyle_RoseGold;
                default:
                    return R.style.AlertDialogStyle;
            }
        }

        /**
         * This follows the same mapping as getAlertDialogStyle, with ORIGINAL getting the
         * unsuffixed progress dialog style.
         */
        public int getProgressDialogStyle() {
            switch (this) {
                case EPIC_MIXED:
                    return R.style.ProgressDialogStyle_EpicMixed;
                case KOMODO_ISLAND:
                    return R.style.ProgressDialogStyle_KomodoIsland;
                case MIDNIGHT_GREEN:
                    return R.style.ProgressDialogStyle_MidnightGreen;
                case RED:
                    return R.style.ProgressDialogStyle_Red;
                case PINK:
                    return R.style.ProgressDialogStyle_Pink;
                case ORANGE:
                    return R.style.ProgressDialogStyle_Orange;
                case GREEN:
                    return R.style.ProgressDialogStyle_Green;
                case CYAN:
                    return R.style.ProgressDialogStyle_Cyan;
                case BLUE:
                    return R.style.ProgressDialogStyle_Blue;
                case INDIGO:
                    return R.style.ProgressDialogStyle_Indigo;
                case PURPLE:
                    return R.style.ProgressDialogStyle_Purple;
                case FANTASTIC:
                    return R.style.ProgressDialogStyle_Fantastic;
                case CAPPUCCINO:
                    return R.style.ProgressDialogStyle_Cappuccino;
                case GREY:
                    return R.style.ProgressDialogStyle_Grey;
                case ROSE_GOLD:
                    return R.style.ProgressDialogStyle_RoseGold;
                default:
                    return R.style.ProgressDialogStyle;
            }
        }
    }

    /**
     * Stored by constant name under pref_theme, so renaming a constant sends saved choices back to
     * BLACK.
     */
    public enum ThemeMode {
        BLACK,
        WHITE;

        public boolean isWhiteTheme() {
            return this == WHITE;
        }

        /**
         * Only exact constant names parse. "WHITE" gives WHITE, while "white", null and any other
         * string give BLACK, because valueOf's exceptions are caught.
         */
        public static ThemeMode fromNameOrBlack(String name) {
            try {
                return ThemeMode.valueOf(name);
            } catch (Exception e) {
                return BLACK;
            }
        }
    }
}
