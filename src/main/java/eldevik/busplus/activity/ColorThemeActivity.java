/*
 * Builds one row per ColorTheme value once in onCreate, in enum order, and updateRows restyles
 * every row from the current theme. rows and the names array are both indexed by each theme's
 * ordinal. A theme is usable when it is the original one, when the user is not a free user, or
 * when its lower-cased name appears in the JSON string list stored under pref_iap. Choosing a
 * usable theme saves it, sends the widget update broadcasts and redraws the rows. Choosing a
 * locked theme opens the purchase page instead.
 */
package eldevik.busplus.activity;

import android.animation.ArgbEvaluator;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eldevik.busplus.Analytics2;
import eldevik.busplus.AppUtils;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.ItemColorThemeAllBinding;
import eldevik.busplus.NativeAdHelper;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.R;
import eldevik.busplus.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour themes, one row each (ItemColorThemeAllBinding): its colours, its name and whether it
 * can be used. The original theme is free; the others are for subscribers, or for those who bought
 * that theme (its name in "pref_iap"), as ThemeHelper.getColorTheme has it. A locked theme's button
 * leads to the subscription.
 */
public class ColorThemeActivity extends BaseActivity {

    /**
     * Reloaded on every updateRows, so the toolbar, list background and row text follow a theme
     * that was just saved.
     */
    public ThemeHelper.ThemeStyle theme;
    public Toolbar toolbar;
    public LinearLayout listView;
    /**
     * Filled in ColorTheme.values() order, which lets updateRows find each theme's row with
     * rows.get(ordinal). Adding rows in any other order would break that lookup.
     */
    public final List<ItemColorThemeAllBinding> rows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_theme);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.color_theme);
        }
        listView = findViewById(R.id.view_list);

        // Needs an entry for each ColorTheme, because names[ordinal] throws for a theme past the
        // end of the array.
        String[] names = getResources().getStringArray(R.array.colorThemeName);
        for (ThemeHelper.ColorTheme colorTheme : ThemeHelper.ColorTheme.values()) {
            // listView is passed only so the row gets its layout parameters. The row is attached
            // by the addView call below.
            ItemColorThemeAllBinding row = ItemColorThemeAllBinding.bind(LayoutInflater.from(this)
                    .inflate(R.layout.item_color_theme_all, listView, false));
            row.titleText.setText(names[colorTheme.ordinal()]);
            showColors(row, colorTheme.getGradientColors());
            // The lambda captures this iteration's colorTheme, so each button acts for its own
            // theme.
            row.button.setOnClickListener(v -> onThemeClick(colorTheme));
            listView.addView(row.root);
            rows.add(row);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(this, "Color Theme Screen");
        // A subscription bought meanwhile unlocks the rows.
        updateRows();
    }

    /**
     * The nine swatches run through the theme's five gradient colours, with a blend between each two.
     */
    public final void showColors(ItemColorThemeAllBinding row, int[] colors) {
        ImageView[] images = {row.image1, row.image2, row.image3, row.image4, row.image5, row.image6,
                row.image7, row.image8, row.image9};
        ArgbEvaluator evaluator = new ArgbEvaluator();
        for (int i = 0; i < images.length; i++) {
            // Even swatches take colors[i / 2], and odd ones take the halfway blend of the two
            // neighbours. For example, i = 3 blends colors[1] and colors[2], while i = 8 takes
            // colors[4], so the array needs at least five entries.
            int color = i % 2 == 0 ? colors[i / 2]
                    : (int) evaluator.evaluate(0.5f, colors[i / 2], colors[i / 2 + 1]);
            images[i].setBackgroundColor(color);
        }
    }

    public final boolean isUnlocked(ThemeHelper.ColorTheme colorTheme) {
        // pref_iap is read and parsed on every call, so a purchase stored meanwhile counts at
        // once. An absent pref makes Gson return null, which the check below handles.
        List<String> iapList = new Gson().fromJson(PrefUtil.getString(this, "pref_iap", null),
                new TypeToken<List<String>>() {
                }.getType());
        // Any one of the three conditions unlocks the theme, so a free user still gets a theme
        // whose lower-cased enum name is in the stored list.
        return colorTheme == ThemeHelper.ColorTheme.ORIGINAL || !NativeAdHelper.isFreeUser(this)
                || (iapList != null && iapList.contains(colorTheme.toString().toLowerCase()));
    }

    public final void updateRows() {
        theme = ThemeHelper.getThemeStyle(this);
        toolbar.setBackground(theme.createGradientDrawable());
        listView.setBackgroundColor(theme.getPrimaryDark());
        // The theme in use gets the visible badge, a disabled button and the in-use text.
        ThemeHelper.ColorTheme current = ThemeHelper.getColorTheme(this);
        for (ThemeHelper.ColorTheme colorTheme : ThemeHelper.ColorTheme.values()) {
            ItemColorThemeAllBinding row = rows.get(colorTheme.ordinal());
            boolean unlocked = isUnlocked(colorTheme);
            row.titleText.setTextColor(theme.getWindowBackground());
            row.contentText.setTextColor(theme.getDividerOverlay());
            // The original theme always reads as free. Other themes read unlocked or locked,
            // according to isUnlocked.
            row.contentText.setText(colorTheme == ThemeHelper.ColorTheme.ORIGINAL ? R.string.color_theme_free
                    : unlocked ? R.string.color_theme_unlocked : R.string.color_theme_locked);
            row.textView.setVisibility(colorTheme == current ? View.VISIBLE : View.GONE);
            row.textView.setTextColor(theme.getGradientColor0());
            row.button.setEnabled(colorTheme != current);
            row.button.setText(colorTheme == current ? R.string.color_theme_in_use
                    : unlocked ? R.string.color_theme_use : R.string.color_theme_subscribe);
            // Each button is tinted with its own row's first gradient colour, not the current
            // theme's colour.
            row.button.setBackgroundTintList(ColorStateList.valueOf(colorTheme.getGradientColors()[0]));
            row.divider.setBackgroundColor(theme.getSurfaceAlt());
        }
    }

    public final void onThemeClick(ThemeHelper.ColorTheme colorTheme) {
        // The event is logged before the lock check, so picks of both locked and unlocked themes
        // are counted.
        Analytics2.logEvent(this, "color theme", "select", colorTheme.toString());
        if (!isUnlocked(colorTheme)) {
            // Nothing is saved. The rows are recomputed by onResume when the activity is shown
            // again.
            NativeAdHelper.openPurchasePage(this);
            return;
        }
        ThemeHelper.saveColorTheme(this, colorTheme);
        // Sent after the theme is saved, so a widget redrawn from the broadcast reads the new
        // choice.
        AppUtils.sendWidgetUpdateBroadcasts(this);
        updateRows();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
