/*
 * Each test builds MainActivity, reaches SettingsFragment through the drawer and drives it with
 * clicks. It then checks preferences through PrefUtil, rows through LitePal, and the toasts and
 * dialogs. The static helpers drain the main looper before reading the UI, because clicks post
 * their work instead of running it at once. The @After method restores the "default" language and
 * reapplies the locale, so the zh-TW choice does not leak into later tests. The database tests
 * wait on background work through BackendRule.await.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.WebActivity;
import eldevik.busplus.base.BusApplication;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.PredictionModel;
import eldevik.busplus.models.SuggestionModel;

import java.io.File;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab as MainActivity shows it: language, refresh frequency, search history,
 * FAQ, and the manual route-list update with its forced reset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void systemLanguage() {
        PrefUtil.putString(app, "pref_language", "default");
        BusApplication.applyLocale(app);
    }

    /** Opens the settings tab from the drawer, as a user does. */
    static SettingsFragment openSettings(MainActivity main) {
        main.drawerBinding.settingsDrawer.performClick();
        // The drawer click switches tabs through posted work. Without idling, findFragmentByTag
        // would still return null.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settings");
    }

    static AlertDialog latestDialog() {
        // Idles first so that a dialog shown by posted work is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // The position doubles as the row id. Idling afterwards lets the item handler's effects
        // land before the caller asserts.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void frequencySearchHistoryAndFaq() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment settings = openSettings(main);
        assertEquals(MainActivity.TAB_SETTINGS, main.currentTab);
        // The real Play update check answers: no update here.
        assertEquals("1.0 (1)", settings.binding.textViewVersionContent.getText().toString());
        // The hidden dot means the update check found nothing newer.
        assertEquals(View.GONE, settings.binding.viewVersionDot.getVisibility());
        new File("target/screens").mkdirs();
        StartApp.save(main, "target/screens/settings.png");

        settings.binding.viewFrequency.performClick();
        // Item 3 of the frequency list stores 30. The default of 15 in getInt would only appear if
        // nothing had been stored.
        pick(latestDialog(), 3);
        assertEquals(30, PrefUtil.getInt(app, "pref_freq", 15));
        assertEquals("Every 30 seconds", settings.binding.textViewFrequencyContent.getText().toString());

        // One empty row in each table gives the clear action something to remove. The sum below
        // counts both tables.
        new SuggestionModel().save();
        new PredictionModel().save();
        settings.binding.textViewClearSearchHistory.performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion and the toast the confirm button posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, LitePal.count(SuggestionModel.class) + LitePal.count(PredictionModel.class));
        assertEquals(app.getString(R.string.cleared_search_history), ShadowToast.getTextOfLatestToast());

        settings.binding.textViewFaq.performClick();
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        // The test builds WebActivity from the captured intent to check which page it loads.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, faq).setup().get();
        assertEquals("file:///android_asset/faq.html", shadowOf(web.webView).getLastLoadedUrl());
        assertTrue(AssetUtils.read(app.getAssets().open("faq.html")).contains("<h2>"));
        assertEquals("FAQ", web.getTitle().toString());
    }

    @Test
    public void languageChangeRecreatesTheScreenInTheNewLanguage() throws Exception {
        // The controller is kept because recreation swaps the activity it holds, so
        // controller.get() later returns the new instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SettingsFragment settings = openSettings(controller.get());
        assertEquals("Language", settings.binding.textViewLanguage.getText().toString());

        settings.binding.textViewLanguage.performClick();
        AlertDialog dialog = latestDialog();
        // Checking item 1 selects zh-TW without applying it. The positive button applies the
        // choice.
        dialog.getListView().setItemChecked(1, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("zh-TW", PrefUtil.getString(app, "pref_language", null));
        MainActivity recreated = controller.get();
        SettingsFragment after = (SettingsFragment) recreated.getSupportFragmentManager().findFragmentByTag("settings");
        // A new fragment instance proves the screen was recreated, not just relabelled.
        assertNotSame(settings, after);
        assertEquals("語言", after.binding.textViewLanguage.getText().toString());
        assertEquals("設定", recreated.bottomBar.getMenu().getItem(MainActivity.TAB_SETTINGS).getTitle().toString());
        assertEquals("首頁", recreated.bottomBar.getMenu().getItem(MainActivity.TAB_HOME).getTitle().toString());
        StartApp.save(recreated, "target/screens/settings-zh.png");
    }

    @Test
    public void updateDbListsTheChangedRoutesAndALongPressRebuildsTheDatabase() throws Exception {
        // Fills the database with the full bundled route list before two routes are taken out.
        XmlAssetLoader.load(app);
        // The app last saw a list without routes 6000 and 6060.
        JSONArray cache = new JSONArray(AssetUtils.readAsset(app, "update_routes_cache.txt"));
        // Copies the cached route list without 6000 and 6060, so the update reports them as
        // changed.
        JSONArray old = new JSONArray();
        for (int i = 0; i < cache.length(); i++) {
            String id = cache.getJSONObject(i).getString("routeId");
            if (!id.equals("6000") && !id.equals("6060")) {
                old.put(cache.getJSONObject(i));
            }
        }
        AssetUtils.writeFile(app, "update_routes_cache.txt", old.toString());
        // Removes the rows too, so the update has to add them back. The count of 1 below confirms
        // it did.
        LitePal.deleteAll(BusRouteModel.class, "ZROUTE_ID = ? or ZROUTE_ID = ?", "6000", "6060");
        // Home checked the route list an hour ago, so its daily check doesn't run beside this one.
        long checked = System.currentTimeMillis() - 3600000;
        PrefUtil.putLong(app, "pref_update_routes_timestamp", checked);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment settings = openSettings(main);
        settings.binding.textViewUpdateDb.performClick();
        // The progress dialog shows as soon as the click is handled, before any background work
        // finishes.
        assertTrue("the progress dialog shows", settings.progressDialog.isShowing());
        // Waits for the result dialog from the background update.
        BackendRule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog changed = latestDialog();
        assertFalse(settings.progressDialog.isShowing());
        String message = ((TextView) changed.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(app.getString(R.string.update_routes_prefix)));
        // The message names the changed routes in English with their region.
        assertTrue(message, message.contains("60 (Kaohsiung)") && message.contains("0 South (Kaohsiung)"));
        assertEquals(1, LitePal.where("ZROUTE_ID = ?", "6000").count(BusRouteModel.class));
        // The stored timestamp must be newer than the value set an hour back, which proves the
        // update stamped it.
        assertTrue(PrefUtil.getLong(app, "pref_update_routes_timestamp", 0L) > checked);
        changed.dismiss();

        // A long press offers the rebuild from the bundled asset.
        LitePal.deleteAll(BusRouteModel.class, "ZROUTE_ID = ?", "6000");
        PrefUtil.putInt(app, "pref_db_version", 0);
        settings.binding.textViewUpdateDb.performLongClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // DbInitTask holds its listener weakly: the result must survive a collection.
        System.gc();
        // The rebuild is done once the stored version is back at 68, the value StartTest also
        // expects after the splash.
        BackendRule.await(() -> PrefUtil.getInt(app, "pref_db_version", 0) == 68);
        assertEquals(app.getString(R.string.force_reset_database_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, LitePal.where("ZROUTE_ID = ?", "6000").count(BusRouteModel.class));
    }

    @Test
    public void withNoServerTheUpdateSaysItFailed() throws Exception {
        // With the server down, the update must close the progress dialog and show the failure
        // message.
        backend.serverDown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment settings = openSettings(main);
        settings.binding.textViewUpdateDb.performClick();
        BackendRule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(settings.progressDialog.isShowing());
        assertEquals(app.getString(R.string.update_routes_fail),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // The default of true means this passes only if the flag was explicitly stored as false
        // after the failure.
        assertFalse(PrefUtil.getBoolean(app, "pref_is_updating_db", true));
    }
}
