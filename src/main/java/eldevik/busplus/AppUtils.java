/*
 * Collects stateless helpers used across the app: building drawables and color state lists for
 * themed views, converting units and reading screen sizes, controlling status bar and system UI
 * flags, and opening outside destinations such as custom tabs, the store, social pages and email,
 * each with a fallback when no app handles the intent. Several dialogs chain together.
 * showRouteNotFoundDialog hands off to showRouteDisappearedDialog when the route table is empty,
 * and that dialog leads to restoreDatabaseAsync. Version handling runs through toVersionNumber,
 * which isHugeVersionUpdate and isMinorVersionUpdate compare, and the update dialog combines
 * install source, analytics and skip preferences. No fields hold state; shared state lives in
 * preferences, the LitePal database and the system services each method queries.
 */
package eldevik.busplus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.common.GoogleApiAvailability;

import com.loopj.android.http.PersistentCookieStore;

import eldevik.busplus.activity.BikeActivity;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.RailwayActivity;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.ProfileModel;
import eldevik.busplus.widget.BikeWidgetProvider;
import eldevik.busplus.widget.BusWidgetProvider;
import eldevik.busplus.widget.TrainWidgetProvider;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.LitePal;

public class AppUtils {
    /**
     * A shared zero-length array that callers can pass or return instead of allocating a new empty
     * int array each time.
     */
    public static final int[] EMPTY_INTS = new int[0];

    @NonNull
    public static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Chooses between two dialogs by counting stored BusRouteModel rows. Zero rows means the route
     * table itself is empty, so the user is sent to showRouteDisappearedDialog and its restore
     * option. Otherwise only this route is missing, and the user can report it through
     * openMessenger or skip.
     */
    public static void showRouteNotFoundDialog(final Activity activity) {
        if (LitePal.count(BusRouteModel.class) == 0) {
            showRouteDisappearedDialog(activity);
        } else {
            new AlertDialog.Builder(activity, ThemeHelper.getThemeStyle(activity).getAlertDialogStyle())
                .setMessage(R.string.route_not_found)
                .setPositiveButton(R.string.route_not_found_report, (dialog, which) -> openMessenger(activity))
                .setNegativeButton(R.string.skip, null)
                .show();
        }
    }

    /**
     * Reads x from getScreenSize, so it is 0 when no WindowManager is available.
     */
    public static int getScreenWidth(@NonNull Context context) {
        return getScreenSize(context).x;
    }

    /**
     * The request runs 100 ms later through a Handler bound to the calling thread's Looper, so
     * this must be called on a thread that has one, such as the main thread. SHOW_IMPLICIT asks
     * for the keyboard without forcing it, and nothing happens when the input method service is
     * missing.
     */
    public static void showKeyboard(final Context context, final EditText editText) {
        new Handler().postDelayed(() -> {
            @SuppressLint("WrongConstant")
            InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    /**
     * Returns only the first run of consecutive digits, or null when the input is null, empty or
     * has no digit. Example: "Bus 12A, stop 3" gives "12", and "abc" gives null.
     */
    public static String extractDigits(String data) {
        String result = null;
        if (!TextUtils.isEmpty(data)) {
            Matcher m = Pattern.compile("\\d+").matcher(data);
            if (m.find()) {
                result = m.group();
            }
        }
        return result;
    }

    /**
     * Builds a non-cancelable update prompt whose text and buttons depend on two checks: whether
     * an installer package is recorded (isInstalledFromStore) and whether the version jump is huge
     * (isHugeVersionUpdate). The positive button logs the update, opens the store page and
     * finishes the activity. A skip button is added only for store installs, so for other installs
     * the update button is the only way out.
     */
    public static void showUpdateDialog(@NonNull final Activity activity, final int oldVersion, final int version) {
        boolean isInstalledFromStore = isInstalledFromStore(activity);
        boolean isHugeUpdate = isHugeVersionUpdate(oldVersion, version);

        // The label reads "low version" or "low huge version", and the old version code is the
        // value.
        Analytics2.logEvent(activity, "version",
            "low" + (isHugeUpdate ? " huge" : "") + " version",
            Integer.toString(oldVersion));

        // The symbol strings are passed as format arguments to the string resources, which decide
        // where they appear.
        String title = activity.getString(R.string.has_new_version_title, "\uD83D\uDE80");
        @SuppressLint("StringFormatMatches")
        String message = activity.getString(isHugeUpdate ? R.string.has_huge_new_version_message
                : R.string.has_new_version_message, "\uD83D\uDCAF");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getThemeStyle(activity).getAlertDialogStyle())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(isInstalledFromStore ? R.string.update : R.string.force_update,
                        (dialog, which) -> {
                            Analytics2.logEvent(activity, "version", "update", oldVersion + " -> " + version);
                            openPlayStore(activity);
                            activity.finish();
                        });

        // For installs with no installer package, the dialog gets no skip button and a "crack"
        // event is logged with the version name and device name, or with "Unknown Version" when
        // the package info lookup fails.
        if (!isInstalledFromStore(activity)) {
            try {
                synchronized (activity) {
                    Analytics2.logEvent(activity, "crack",
                        activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                        getDeviceName());
                }
            } catch (PackageManager.NameNotFoundException e) {
                Analytics2.logEvent(activity, "crack", "Unknown Version", getDeviceName());
            }
        } else {
            // Skipping stores the skipped version and the current time only for non-huge updates.
            // For a huge update the preferences keep their previous values.
            builder.setNegativeButton(R.string.skip, (dialog, which) -> {
                Analytics2.logEvent(activity, "version", "skip", Integer.toString(version));
                if (!isHugeUpdate) {
                    PrefUtil.putInt(activity, "pref_skip_this_update", version);
                    PrefUtil.putLong(activity, "pref_skip_this_update_timestamp", System.currentTimeMillis());
                }
            });
        }
        // setCancelable(false) keeps back presses and outside taps from closing the dialog without
        // a button choice.
        builder.setCancelable(false).show();
    }

    @Nullable
    public static ProfileModel getProfile(@NonNull Context context) {
        // Reads the ProfileModel stored under "pref_profile"; the result may be null.
        return (ProfileModel) PrefUtil.getObject(context, "pref_profile", ProfileModel.class);
    }

    public static boolean hasBluetoothLe(@NonNull Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    @NonNull
    public static Drawable createRoundedStrokeDrawable(float radius, float width, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke((int) width, color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * From API 23 the TextView applies the tint list itself. Below that, each non-null drawable
     * among the four compound positions is wrapped with DrawableCompat and tinted one by one, and
     * null positions are skipped.
     */
    public static void setCompoundDrawableTint(@NonNull TextView textView, @ColorInt int tint) {
        if (isApiLevelAtLeast(23)) {
            textView.setCompoundDrawableTintList(ColorStateList.valueOf(tint));
        } else {
            Drawable[] drawables = textView.getCompoundDrawables();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(wrappedDrawable, tint);
                }
            }
        }
    }

    @NonNull
    public static Drawable createRoundedRectDrawable(float radius, int color) {
        // GradientDrawable corner radii take eight values, an x and a y radius for each of the
        // four corners, so filling all eight with one radius gives equal circular corners.
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        return createRoundedDrawable(radii, color);
    }

    @SuppressLint("WrongConstant")
    public static void sendWidgetUpdateBroadcasts(@NonNull Context context) {
        Intent i = new Intent(context, BusWidgetProvider.class);
        i.setAction("eldevik.busplus.bus.APPWIDGET_UPDATE_ACTION");
        i.putExtra("updateData", true);
        context.sendBroadcast(i);

        i = new Intent(context, BikeWidgetProvider.class);
        i.setAction("eldevik.busplus.bike.APPWIDGET_UPDATE_ACTION");
        i.putExtra("updateData", true);
        context.sendBroadcast(i);

        i = new Intent(context, TrainWidgetProvider.class);
        i.setAction("eldevik.busplus.train.APPWIDGET_UPDATE_ACTION");
        context.sendBroadcast(i);
    }

    @NonNull
    public static Drawable createRoundedDrawable(float[] radii, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    /**
     * Starts an ACTION_VIEW intent without catching anything, so callers such as openFacebookPage
     * and openMessengerOrFallback rely on ActivityNotFoundException to trigger their fallbacks.
     */
    public static void openUri(@NonNull Context context, @NonNull String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    @NonNull
    public static Drawable createGradientRoundedDrawable(float radius, @NonNull int[] colors) {
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        return createGradientDrawable(radii, colors);
    }

    /**
     * Colors the tab toolbar with the theme's dark primary color. When no app can handle the
     * launch, a short toast is shown instead of letting the exception escape.
     */
    public static void openCustomTab(Activity activity, @NonNull Uri uri) {
        try {
            CustomTabsIntent.Builder intent = new CustomTabsIntent.Builder();
            intent.setToolbarColor(ThemeHelper.getThemeStyle(activity).getPrimaryDark());
            CustomTabsIntent customTabsIntent = intent.build();
            customTabsIntent.launchUrl(activity, uri);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(activity, R.string.can_not_open_link, Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    public static Drawable createGradientDrawable(float[] radii, int[] colors) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(colors);
        gd.setCornerRadii(radii);
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        return gd;
    }

    /**
     * Parses the string and hands it to openCustomTab, so it shares that method's toast fallback.
     */
    public static void openUrl(Activity activity, @NonNull String url) {
        openCustomTab(activity, Uri.parse(url));
    }

    @NonNull
    public static StateListDrawable createStateDrawable(@NonNull Context context,
                                                        int drawable,
                                                        @ColorInt int normalColor,
                                                        @ColorInt int pressedColor) {
        return createSelectorDrawable(
            getTintedDrawable(context, drawable, normalColor),
            getTintedDrawable(context, drawable, pressedColor));
    }

    // Reduces a version code to a comparable number built from selected digits
    public static int toVersionNumber(int ver) {
        // Takes ver / 100000 as hundreds, the thousands digit as tens and the tens digit as units.
        // Example: 1234567 gives 12*100 + 4*10 + 6 = 1246. The ten-thousands and units digits are
        // dropped, so 1204560 also maps to 1246.
        return ver / 100000 * 100 + ver % 10000 / 1000 * 10 + ver % 100 / 10;
    }

    @NonNull
    public static StateListDrawable createSelectorDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        return createStateListDrawable(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @NonNull
    public static StateListDrawable createStateListDrawable(Drawable normalDrawable, Drawable pressedDrawable, Drawable activatedDrawable) {
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        sld.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        sld.addState(new int[]{android.R.attr.state_activated}, activatedDrawable);
        sld.addState(new int[0], normalDrawable);
        return sld;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * the name is not found, and the height then stays 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @NonNull
    public static RippleDrawable createRippleSelector(@ColorInt int activatedColor, @ColorInt int normalColor) {
        return new RippleDrawable(
            new ColorStateList(
                new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[0]
                },
                new int[]{
                    withAlpha(activatedColor, 0x4d),
                    withAlpha(normalColor, 0x1f) }),
            null,
            null);
    }

    public static int getTabHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.tab_height);
    }

    public static float measureTextWidth(@NonNull Paint paint, @NonNull String text) {
        return paint.measureText(text);
    }

    /**
     * The first matching row wins. Checked and enabled gives activatedColor. Enabled but unchecked
     * gives white on dark themes and grey_400 otherwise. The final empty row, reached by disabled
     * views, gives grey_200 on dark themes and grey_800 otherwise.
     */
    public static ColorStateList createTextColorList(@NonNull Context context, @ColorInt int activatedColor, boolean isDark) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked, android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled},
                        new int[0]
                },
                new int[]{
                        activatedColor,
                        ContextCompat.getColor(context, isDark ? R.color.white : R.color.grey_400),
                        ContextCompat.getColor(context, isDark ? R.color.grey_200 : R.color.grey_800)
                }
        );
    }

    /**
     * Returns null when the resource yields no drawable. Otherwise it applies an SRC_IN filter,
     * which keeps the drawable's shape from its alpha and replaces its colors with the given
     * color, and then calls mutate.
     */
    public static Drawable getTintedDrawable(Context context, int id, int color) {
        Drawable d = ContextCompat.getDrawable(context, id);
        if (d != null) {
            d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            d.mutate();
        }
        return d;
    }

    @NonNull
    public static ColorStateList createColorStateList(
        @ColorInt int activatedColor, @ColorInt int normalColor, @ColorInt int pressedColor) {
        return new ColorStateList(
            new int[][]{
                new int[]{android.R.attr.state_checked, android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled},
                new int[0]
            },
            new int[]{
                withAlpha(activatedColor, 0x7f),
                normalColor,
                pressedColor
            }
        );
    }

    /**
     * The availability call returns a status code whose success value is 0, so any other status,
     * such as missing or outdated services, yields false.
     */
    public static boolean isGooglePlayServicesAvailable(@NonNull Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    /**
     * Counts the user as logged in when TrainApi finds a non-empty token among the cookies
     * persisted by PersistentCookieStore; a null or empty token means logged out.
     */
    public static boolean isLoggedIn(@NonNull Context context) {
        return !TextUtils.isEmpty(TrainApi.getCookieToken(new PersistentCookieStore(context)));
    }

    /**
     * Builds an email intent with the rfc822 type so the chooser offers mail apps, filled in with
     * the feedback address and a subject. When no app can take it, the fan page's message web
     * address is opened in a custom tab instead.
     */
    public static void sendFeedbackEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@app.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_report_subject));
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email)));
        } catch (ActivityNotFoundException ignored) {
            openUrl(activity, "https://www.facebook.com/messages/"
                + activity.getString(R.string.facebook_fan_page_id) + "?ref=android");
        }
    }

    public static void openFacebookPage(Activity activity) {
        String facebookPageId = activity.getString(R.string.facebook_fan_page_id);

        try {
            openUri(activity, "fb://page/" + facebookPageId);
        } catch (ActivityNotFoundException ignored) {
            openUrl(activity, "https://www.facebook.com/" + facebookPageId);
        }
    }

    public static void openMessenger(Activity activity) {
        // Passes the default message link, which openMessengerOrFallback accepts unchanged because
        // it has the expected prefix.
        openMessengerOrFallback(activity, "https://m.me/examplepage?ref=android");
    }

    /**
     * If either Messenger package is installed, it opens messengerUri when it starts with the
     * expected page message prefix, and the default link otherwise, so no other destination goes
     * through this path. With neither package installed, or when no activity handles the link, it
     * falls back to sendFeedbackEmail, which can fall back further to a web page.
     */
    public static void openMessengerOrFallback(Activity activity, @NonNull String messengerUri) {
        try {
            if (isPackageInstalled(activity, "com.facebook.orca")
                || isPackageInstalled(activity, "com.facebook.mlite")) {
                openUri(activity,
                    messengerUri.startsWith("https://m.me/examplepage?ref=")
                        ? messengerUri : "https://m.me/examplepage?ref=android");
            } else {
                sendFeedbackEmail(activity);
            }
        } catch (ActivityNotFoundException ignored) {
            sendFeedbackEmail(activity);
        }
    }

    /**
     * The store app handles the market: scheme. When no app takes it, the same package id is
     * opened as a web store page in a custom tab.
     */
    public static void openPlayStore(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
            openUrl(activity, "https://play.google.com/store/apps/details?id="
                + activity.getPackageName());
        }
    }

    @ColorInt
    public static int blendColors(@ColorInt int color0, @ColorInt int color1, float factor) {
        float factor0 = 1.0f - factor;

        return Color.argb(
            (int) (Color.alpha(color0) * factor + Color.alpha(color1) * factor0),
            (int) (Color.red(color0) * factor + Color.red(color1) * factor0),
            (int) (Color.green(color0) * factor + Color.green(color1) * factor0),
            (int) (Color.blue(color0) * factor + Color.blue(color1) * factor0));
    }

    /**
     * getApplicationInfo throws NameNotFoundException for unknown packages, which becomes false;
     * any lookup that returns means the package is installed.
     */
    public static boolean isPackageInstalled(@NonNull Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * TextUtils.isEmpty also treats null as empty, so both null and "" give "". Only the first
     * character can change: "hello world" becomes "Hello world", and "Hello" is returned as it is.
     */
    public static String capitalize(@NonNull String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Uses matches, so the whole string must fit the platform email pattern; surrounding spaces
     * make it fail.
     */
    public static boolean isValidEmail(@NonNull String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Hiding needs the window token of the focused view, so nothing is done when no view has
     * focus.
     */
    public static void hideKeyboard(@NonNull Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * An update counts as huge when toVersionNumber rises by 5 or more. Example: 1234567 maps to
     * 1246 and 1235517 maps to 1251, a difference of 5, so it is huge.
     */
    public static boolean isHugeVersionUpdate(int oldVersion, int newVersion) {
        return toVersionNumber(newVersion) - toVersionNumber(oldVersion) >= 5;
    }

    /**
     * Scales by densityDpi / 160, the baseline density, without rounding. Example: 10 dp at 480
     * dpi gives 30.0 px.
     */
    public static float dpToPx(float dp, @NonNull Context context) {
        return dp * ((float) getDisplayMetrics(context).densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Returns true whenever the ConnectivityManager reports an active network, and false when the
     * service or the active network is null; the network's connected state is not checked.
     */
    public static boolean isNetworkConnected(@NonNull Context context) {
        ConnectivityManager cm;
        NetworkInfo activeNetwork;
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    /**
     * Rounds the dpToPx value by adding 0.5 and truncating, but keeps small non-zero sizes from
     * vanishing. A positive value that rounds to 0 becomes 1, and a negative one becomes -1.
     * Example: 0.2 px gives (int) 0.7 = 0, so 1 is returned, while exactly 0 stays 0.
     */
    public static int dpToPixelSize(float dp, @NonNull Context context) {
        float value = dpToPx(dp, context);
        int res = (int) (value + 0.5f);
        if (res != 0) {
            return res;
        } else if (value == 0) {
            return 0;
        } else if (value > 0) {
            return 1;
        }
        return -1;
    }

    /**
     * Treats any non-empty installer package name as a store install, whichever installer it is. A
     * null or empty name, or any exception from the lookup, yields false. The method is
     * synchronized on the AppUtils class.
     */
    public static synchronized boolean isInstalledFromStore(@NonNull Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return !TextUtils.isEmpty(installer);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Uses the platform's scaled-pixel conversion, which follows the display metrics' scaled
     * density, and truncates the result to an int.
     */
    public static int spToPx(float sp, @NonNull Context context) {
        int unit = TypedValue.COMPLEX_UNIT_SP;
        return (int) TypedValue.applyDimension(unit, sp, getDisplayMetrics(context));
    }

    /**
     * Runs only on API 26 and later, where notification channels exist. Each channel is created
     * only when getNotificationChannel finds none with that id, so once both exist a repeat call
     * adds nothing. Notifications must name the ids "Bus+" or "Low priority" to post into these
     * channels.
     */
    public static void createNotificationChannels(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                NotificationChannel channel = manager.getNotificationChannel("Bus+");
                if (channel == null) {
                    channel = new NotificationChannel(
                        "Bus+", "High priority", NotificationManager.IMPORTANCE_HIGH);
                    channel.enableLights(true);
                    channel.enableVibration(true);
                    manager.createNotificationChannel(channel);
                }
                NotificationChannel channelLow = manager.getNotificationChannel("Low priority");
                if (channelLow == null) {
                    channelLow = new NotificationChannel("Low priority", "Low priority",
                        NotificationManager.IMPORTANCE_LOW);
                    manager.createNotificationChannel(channelLow);
                }
            }
        }
    }

    /**
     * Accepts null and swallows any exception thrown by dismiss, so callers do not need to check
     * the dialog's state first.
     */
    public static void dismissSafely(@Nullable Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignore) { }
        }
    }

    @NonNull
    public static Bitmap createIconBitmap(@NonNull Context context, int drawableRes, @NonNull String text, boolean isFavorite) {
        Bitmap bitmap = decodeMutableBitmap(context, drawableRes);
        Canvas canvas = new Canvas(bitmap);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        int textSize = isFavorite
            ? (text.length() == 1 ? 16 : (text.length() == 2 ? 14 : 12))
            : (text.length() == 1 ? 12 : (text.length() == 2 ? 10 : 8));
        textPaint.setTextSize(dpToPx(textSize, context));
        textPaint.setColor(0xFF26A69A);
        float textPadding = isFavorite
            ? (text.length() == 1 ? 18.0f : text.length() == 2 ? 22.0f : 24.5f)
            : (text.length() == 1 ? 13.5f : text.length() == 2 ? 15.5f : 17.0f);
        float padding = dpToPx(textPadding, context);
        // textPadding is reused here for the vertical baseline value, because its horizontal value
        // was already converted into padding above.
        textPadding = isFavorite
            ? (text.length() == 1 ? 18.5f : text.length() == 2 ? 18.0f : 17.5f)
            : (text.length() == 1 ? 13.0f : text.length() == 2 ? 12.0f : 11.5f);
        float paddingTop = dpToPx(textPadding, context);
        // With the paint's default left alignment, the x coordinate is where the text begins, so
        // the larger padding values start longer text further left.
        canvas.drawText(text, canvas.getWidth() - padding, paddingTop, textPaint);
        return bitmap;
    }

    /**
     * Resource decoding gives a bitmap that cannot be drawn on. Copying it as a mutable ARGB_8888
     * bitmap lets createIconBitmap wrap it in a Canvas.
     */
    public static Bitmap decodeMutableBitmap(@NonNull Context context, int drawableRes) {
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        return originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap drawableToBitmap(@NonNull Drawable drawable) {
        // Uses the drawable's intrinsic width and height as the target size.
        return drawableToBitmapSized(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * A BitmapDrawable returns its own bitmap object, and width and height are ignored. Other
     * drawables are rendered into a new ARGB_8888 bitmap, with bounds set to the full canvas so
     * they fill it.
     */
    public static Bitmap drawableToBitmapSized(@NonNull Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The height under the status bar and a toolbar, where content starts below a floating bar.
     */
    public static int getTopPadding(Context context) {
        // Either part is 0 when its lookup fails, so the sum can be a single height or 0.
        return getStatusBarHeight(context) + getActionBarHeight(context);
    }

    /**
     * Resolves the theme's actionBarSize attribute and converts its complex dimension to pixels;
     * the result is 0 when the theme does not resolve the attribute.
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getDisplayMetrics(context));
        }
        return actionBarHeight;
    }

    @NonNull
    public static StateListDrawable createSimpleSelector(@NonNull Drawable normal, @NonNull Drawable activated) {
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_activated}, activated);
        sld.addState(new int[0], normal);
        return sld;
    }

    /**
     * Counts API 29 and later, plus any build whose release string is exactly "10".
     */
    public static boolean isAndroid10() {
        return isApiLevelAtLeast(29) || Build.VERSION.RELEASE.equals("10");
    }

    @NonNull
    public static Drawable createRippleDrawable(float radius, int drawableColor, @ColorInt int rippleColor) {
        return new RippleDrawable(ColorStateList.valueOf(rippleColor),
            createRoundedRectDrawable(radius, drawableColor),
            createRoundedRectDrawable(radius, Color.BLACK));
    }

    public static boolean isApiLevelAtLeast(int apiLevel) {
        return android.os.Build.VERSION.SDK_INT >= apiLevel;
    }

    @NonNull
    public static Drawable createDualRippleDrawable(float radius, int normalDrawableColor, int normalRippleColor, int activatedDrawableColor, int activatedRippleColor) {
        RippleDrawable normal = new RippleDrawable(ColorStateList.valueOf(normalRippleColor),
            createRoundedRectDrawable(radius, normalDrawableColor),
            createRoundedRectDrawable(radius, Color.BLACK));
        RippleDrawable activated = new RippleDrawable(ColorStateList.valueOf(activatedRippleColor),
            createRoundedRectDrawable(radius, activatedDrawableColor),
            createRoundedRectDrawable(radius, Color.BLACK));
        return createSimpleSelector(normal, activated);
    }

    /**
     * Shows a loading dialog, then runs DbInitTask. Its callback first dismisses the dialog, so
     * the dialog closes on either outcome. On success it stores 68 as pref_db_version and shows a
     * toast; on failure it logs the result and offers to report through openMessenger.
     */
    public static void restoreDatabaseAsync(final Activity activity) {
        final ProgressDialog loadingDialog = ProgressDialogs.showLoading(activity, null, R.string.loading, 500L);
        new DbInitTask(activity, success -> {
            dismissSafely(loadingDialog);
            if (success) {
                Analytics2.logEvent(activity, "database", "database disappear restore", "success");
                PrefUtil.putInt(activity, "pref_db_version", 68);
                Toast.makeText(activity, R.string.restore_success, Toast.LENGTH_SHORT).show();
            } else {
                Analytics2.logEvent(activity, "database", "database disappear restore", "failed");
                // A failure that arrives after the activity has started finishing shows no dialog,
                // because the dialog would be attached to a window that is going away.
                if (activity.isFinishing()) {
                    return;
                }
                @SuppressLint("StringFormatMatches")
                String message = activity.getString(R.string.database_disappear_restore_failed, "\uD83D\uDE25");
                new AlertDialog.Builder(activity, ThemeHelper.getThemeStyle(activity).getAlertDialogStyle())
                    .setMessage(message)
                    .setPositiveButton(R.string.report, (dialog, which) -> openMessenger(activity))
                    .show();
            }
        }).execute();
    }

    @NonNull
    public static Drawable createGradientRipple(float radius, @NonNull int[] gradientColors, @ColorInt int rippleColor) {
        return new RippleDrawable(ColorStateList.valueOf(rippleColor),
            createGradientRoundedDrawable(radius, gradientColors),
            createRoundedRectDrawable(radius, Color.BLACK));
    }

    /**
     * Reads the old padding before setBackground, because setting a background can replace the
     * view's padding with the drawable's. The new padding is the old padding plus the drawable's
     * own. Example: a left padding of 8 with a drawable padding of 4 ends up as 12.
     */
    public static void setBackgroundKeepPadding(@NonNull View view, @NonNull Drawable drawable) {
        Rect r = new Rect();
        drawable.getPadding(r);
        int top = view.getPaddingTop() + r.top;
        int left = view.getPaddingLeft() + r.left;
        int right = view.getPaddingRight() + r.right;
        int bottom = view.getPaddingBottom() + r.bottom;
        view.setBackground(drawable);
        view.setPadding(left, top, right, bottom);
    }

    @NonNull
    public static Drawable createRippleRoundedDrawable(float[] radii, int drawableColor, @ColorInt int rippleColor) {
        return new RippleDrawable(ColorStateList.valueOf(rippleColor),
            createRoundedDrawable(radii, drawableColor),
            createRoundedDrawable(radii, Color.BLACK));
    }

    // Tints the overscroll glow by looking up the view's EdgeEffect fields through reflection
    public static void setEdgeGlowColor(@NonNull View view, @ColorInt int color) {
        // The names cover fields that different widget classes declare, and each name is looked up
        // on its own.
        String[] fields = {"mEdgeGlowTop", "mEdgeGlowBottom", "mEdgeGlowLeft", "mEdgeGlowRight",
                "mTopEdge", "mBottomEdge", "mLeftEdge", "mRightEdge"};
        for (String f : fields) {
            // For each name the search climbs the superclass chain. Any exception, whether the
            // field is not declared on this class, its value is null or it is not an EdgeEffect,
            // moves on to the superclass. A successful setColor breaks out. A name found nowhere
            // ends when clazz becomes null, so it is skipped without an error.
            Class clazz = view.getClass();
            while (clazz != null) {
                try {
                    Field field = clazz.getDeclaredField(f);
                    field.setAccessible(true);
                    EdgeEffect fieldObj = (EdgeEffect) field.get(view);
                    fieldObj.setColor(color);
                    break;
                } catch (Exception e) {
                    clazz = clazz.getSuperclass();
                }
            }
        }
    }

    /**
     * From API 28 the long version code is read; older platforms return the int versionCode
     * widened to long. A failed package lookup gives 0.
     */
    public static long getVersionCode(@NonNull Context context) {
        try {
            if (isApiLevelAtLeast(28)) {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .getLongVersionCode();
            }
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void setStatusBarColor(@NonNull Activity activity, @ColorInt int statusBarColor) {
        Window window = activity.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(statusBarColor);
    }

    /**
     * Returns null when the package info lookup fails.
     */
    public static String getVersionName(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void setupShortcuts(@NonNull Context context) {
        if (!isApiLevelAtLeast(25)) {
            return;
        }

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            return;
        }

        Intent bikeIntent = new Intent(context, BikeActivity.class);
        bikeIntent.setAction("shortcut");
        ShortcutInfo bikeShortcut = new ShortcutInfo.Builder(context, "Bike")
            .setShortLabel(ColorHelper.getLocalizedText(context, LocaleUtils.getLocale(), R.string.bike))
            .setLongLabel(ColorHelper.getLocalizedText(context, LocaleUtils.getLocale(), R.string.bike))
            .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_bike))
            .setIntent(bikeIntent)
            .build();

        Intent metroIntent = new Intent(context, MainActivity.class);
        metroIntent.setAction("shortcut");
        metroIntent.putExtra("page", "metro");
        ShortcutInfo metroShortcut = new ShortcutInfo.Builder(context, "Metro")
            .setShortLabel(ColorHelper.getLocalizedText(context, LocaleUtils.getLocale(), R.string.metro))
            .setLongLabel(ColorHelper.getLocalizedText(context, LocaleUtils.getLocale(), R.string.metro))
            .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_metro))
            .setIntent(metroIntent)
            .build();

        Intent railwayIntent = new Intent(context, RailwayActivity.class);
        railwayIntent.setAction("shortcut");
        ShortcutInfo railwayShortcut = new ShortcutInfo.Builder(context, "Railway")
            .setShortLabel(ColorHelper.getLocalizedText(context, LocaleUtils.getLocale(), R.string.train_title))
            .setLongLabel(ColorHelper.getLocalizedText(context, LocaleUtils.getLocale(), R.string.train_title))
            .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_railway))
            .setIntent(railwayIntent)
            .build();

        Intent stopMapIntent = new Intent(context, MainActivity.class);
        stopMapIntent.setAction("shortcut");
        stopMapIntent.putExtra("page", "stopMap");
        ShortcutInfo stopMapShortcut = new ShortcutInfo.Builder(context, "Nearby")
            .setShortLabel(ColorHelper.getLocalizedText(context, LocaleUtils.getLocale(), R.string.stop_map))
            .setLongLabel(ColorHelper.getLocalizedText(context, LocaleUtils.getLocale(), R.string.stop_map))
            .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_nearby))
            .setIntent(stopMapIntent)
            .build();

        shortcutManager.setDynamicShortcuts(Arrays.asList(stopMapShortcut, railwayShortcut, metroShortcut, bikeShortcut));
    }

    @ColorInt
    public static int withAlpha(@ColorInt int color, int alpha) {
        return Color.argb(alpha, (int) (float) Color.red(color),
            (int) (float) Color.green(color), (int) (float) Color.blue(color));
    }

    /**
     * A light status bar is set only on API 23 and later. Turning it on adds the flag to the
     * current flags. Turning it off writes 0, which clears every system UI flag, not only the
     * light one.
     */
    public static void setLightStatusBar(@NonNull Activity activity, boolean isLightStatusBar) {
        if (isApiLevelAtLeast(23)) {
            View decorView = activity.getWindow().getDecorView();
            if (isLightStatusBar) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(0);
            }
        }
    }

    /**
     * Passes activatedColor for both the pressed and the activated rows of
     * createCheckableColorStateList.
     */
    public static ColorStateList createTextColorStateList(
        @ColorInt final int normalColor, @ColorInt final int activatedColor) {
        return createCheckableColorStateList(normalColor, activatedColor, activatedColor);
    }

    /**
     * Builds the flag set from scratch and writes it, so any flag not requested here is cleared.
     * The light status bar flag is added only on API 23 and later.
     */
    public static void setSystemUiFlags(@NonNull Activity activity, boolean lowProfile, boolean isLightStatusBar) {
        int systemUiFlags = 0;
        if (lowProfile) {
            systemUiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        if (isLightStatusBar && isApiLevelAtLeast(23)) {
            systemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
    }

    /**
     * Rows are tried top to bottom. Pressed or focused together with activated gives
     * activatedColor. Pressed or focused alone gives pressedColor. Activated alone gives
     * activatedColor. The empty row gives normalColor. Because the combined rows come first, an
     * activated view keeps the activated color while pressed.
     */
    public static ColorStateList createCheckableColorStateList(
        @ColorInt final int normalColor, @ColorInt final int pressedColor, @ColorInt final int activatedColor) {
        return new ColorStateList(
            new int[][]{
                new int[]{android.R.attr.state_pressed, android.R.attr.state_activated},
                new int[]{android.R.attr.state_focused, android.R.attr.state_activated},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_activated},
                new int[0]
            },
            new int[]{
                activatedColor, activatedColor, pressedColor, pressedColor,
                activatedColor, normalColor
            }
        );
    }

    /**
     * Marks the dialog window not focusable while it is shown, copies the activity's system UI
     * flags onto the dialog's decor view, and then clears the flag so the dialog can take input
     * again. Showing it unfocusable keeps it from taking focus before the copied flags are in
     * place. A dialog with no window is simply shown.
     */
    public static void showDialogFullscreen(@NonNull Activity activity, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        }
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Leaves out the manufacturer when the model already starts with it, and adds the product name
     * in parentheses. Example: manufacturer "acme", model "X1", product "x1p" gives "Acme X1
     * (x1p)", and model "acme X1" gives the same result. The startsWith check is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return model.startsWith(manufacturer)
            ? AppUtils.capitalize(model) + " (" + Build.PRODUCT + ")"
            : AppUtils.capitalize(manufacturer) + " " + model + " (" + Build.PRODUCT + ")";
    }

    /**
     * An update counts as minor when toVersionNumber rises by 2 or more, so every huge update (5
     * or more) also counts as minor.
     */
    public static boolean isMinorVersionUpdate(int oldVersion, int newVersion) {
        return toVersionNumber(newVersion) - toVersionNumber(oldVersion) >= 2;
    }

    /**
     * Returns a zero-sized point when no WindowManager is available; otherwise it returns the
     * default display's size from Display.getSize.
     */
    @NonNull
    public static Point getScreenSize(@NonNull Context context) {
        Point size = new Point();
        WindowManager wmg = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wmg == null) {
            return size;
        }

        wmg.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK logs a "crack" event with the
     * version name, or with "Unknown Version" when the lookup fails, then opens the store page and
     * finishes the activity.
     */
    public static void showNotStoreVersionDialog(final Activity activity) {
        @SuppressLint("StringFormatMatches")
        final String message = activity.getString(R.string.not_store_version_content, "\uD83D\uDE20");
        new AlertDialog.Builder(activity, ThemeHelper.getThemeStyle(activity).getAlertDialogStyle())
            .setTitle(R.string.not_store_version_title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, (dialog, which) -> {
                try {
                    synchronized (activity) {
                        Analytics2.logEvent(activity, "crack",
                            activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                            getDeviceName());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Analytics2.logEvent(activity, "crack", "Unknown Version", getDeviceName());
                }

                openPlayStore(activity);
                activity.finish();
            })
            .setCancelable(false).show();
    }

    /**
     * Reads y from getScreenSize, so it is 0 when no WindowManager is available.
     */
    public static int getScreenHeight(@NonNull Context context) {
        return getScreenSize(context).y;
    }

    /**
     * Logs the event with the device name before showing the dialog. The dialog cannot be
     * cancelled, and its only button starts restoreDatabaseAsync.
     */
    public static void showRouteDisappearedDialog(final Activity activity) {
        Analytics2.logEvent(activity, "bug", "route disappear", getDeviceName());
        @SuppressLint("StringFormatMatches")
        final String message = activity.getString(R.string.route_disappear, "\uD83D\uDC7B");
        new AlertDialog.Builder(activity, ThemeHelper.getThemeStyle(activity).getAlertDialogStyle())
            .setMessage(message)
            .setPositiveButton(R.string.database_disappear_restore, (dialog, which) -> restoreDatabaseAsync(activity))
            .setCancelable(false).show();
    }
}
