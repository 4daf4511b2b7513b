/*
 * Tests the screen that finds bus routes between two stops and the stop database install it
 * depends on. setUp leaves the device as it is after first start: LitePal initialised, the bundled
 * database built by running DbInitTask's work directly, preferences naming the stop database URL
 * and version, and one saved stop. The main test goes from the drawer to the screen, through the
 * sign-up and download dialogs, then picks two stops in the picker and waits for routes with
 * estimates. The other two check that a failed download and a restore keep the saved stop row.
 */
package eldevik.busplus.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import eldevik.busplus.BackendRule;
import eldevik.busplus.DbInitTask;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.R;
import eldevik.busplus.StartApp;
import eldevik.busplus.backend.BusEndpoint;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.BusStopModel;
import eldevik.busplus.models.TerminiModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminiActivityTest {

    /**
     * The backend clock is fixed so the estimates it returns are the same on every run.
     */
    @Rule
    public BackendRule backend = new BackendRule().at("2024-05-06T10:00:00");

    private Context context;

    /**
     * The device as the start leaves it: the bundled route database (no stops), the remote config
     * values Splash stored, one saved stop.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        LitePal.initialize(context);
        DbInitTask.DbInitListener listener = result -> { };
        // doInBackground runs on the test thread, so the bundled database is in place before any
        // test starts; the listener is left empty.
        assertTrue(new DbInitTask(context, listener).doInBackground());
        PrefUtil.putInt(context, "pref_db_version", 68);
        PrefUtil.putString(context, "android_db_with_stop_location_v2", BusEndpoint.STOP_DB_URL);
        // This version is what the install later records under pref_db_with_stop_version, which
        // the first test checks.
        PrefUtil.putInt(context, "android_db_with_stop_version_v2", 3);
        // The one saved stop means the screen first asks a guest to sign up, and each test checks
        // that this row survives.
        BusStopCollectionModel stop = new BusStopCollectionModel();
        stop.collectionId = "all";
        stop.routeID = "10912";
        stop.stopID = "10912003";
        stop.area = "1";
        stop.save();
        new File("target/screens").mkdirs();
    }

    /**
     * Presses a button of the latest dialog, then idles the main looper so whatever the click
     * posts has run before the next step.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Picks a stop in the stop picker the way a user does: type the name, tap the first row.
     */
    private static void pick(TerminiActivity termini, View field, String name) throws Exception {
        field.performClick();
        // The field starts the picker for a result; its intent is reused to build the picker and
        // later to return the result.
        Intent intent = shadowOf(termini).getNextStartedActivityForResult().intent;
        TerminiPredictionActivity picker = Robolectric.buildActivity(TerminiPredictionActivity.class, intent).setup().get();
        // When the "type" extra is false, the picker loads its stops first, so the search waits
        // for stopsLoaded; otherwise it does not wait.
        BackendRule.await(() -> !picker.getIntent().getBooleanExtra("type", false) ? picker.stopsLoaded : true);
        picker.searchBinding.editTextSearch.setText(name);
        BackendRule.await(() -> picker.getVisibleStops().size() > 0 && picker.binding.recyclerView.getChildCount() > 0);
        StartApp.save(picker, "target/screens/termini-pick-" + name.replace(' ', '-') + ".png");
        // The first visible stop must match the typed name exactly, so the tap below picks that
        // stop.
        assertEquals(name, picker.getVisibleStops().get(0).name);
        picker.binding.recyclerView.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so the picker's
        // result code and intent are delivered to the screen here.
        shadowOf(termini).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void fromTheDrawerWithoutStopsItInstallsThemThenFindsTheRoutesBetweenTwoStopsWithEstimates() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.drawerBinding.termini.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        TerminiActivity termini = Robolectric.buildActivity(TerminiActivity.class, opened).setup().get();

        // No stop database: a guest with saved stops is asked to sign up first, then to download.
        click(DialogInterface.BUTTON_NEUTRAL);
        click(DialogInterface.BUTTON_POSITIVE);
        // Confirming the download shows a progress dialog that is still open at first.
        ProgressDialog progress = termini.progressDialog;
        assertTrue(progress.isShowing());
        BackendRule.await(() -> !progress.isShowing());
        // The dialog closes only after the download reaches 100.
        assertEquals(100, progress.getProgress());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.install_stop_success), ((android.widget.TextView) done.findViewById(android.R.id.message)).getText().toString());
        StartApp.save(termini, "target/screens/termini-installed.png");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(LitePal.count(BusStopModel.class) > 0);
        // Installing the stops leaves the one saved stop in place.
        assertEquals(1, LitePal.count(BusStopCollectionModel.class));
        assertEquals(3, PrefUtil.getInt(context, "pref_db_with_stop_version", 0));

        pick(termini, termini.actionBarBinding.textViewDeparture, "Zhongxiao Dunhua");
        BackendRule.await(() -> termini.binding.progressBar.getVisibility() == View.GONE);
        // With only a departure picked, the screen already lists at least three routes from that
        // stop.
        assertTrue(termini.termini.size() >= 3);

        pick(termini, termini.actionBarBinding.textViewDestination, "Taipei Main Station");
        // The wait needs the progress bar gone and an estimate on every row, because estimates can
        // arrive after the route list.
        BackendRule.await(() -> termini.binding.progressBar.getVisibility() == View.GONE && allTimed(termini.termini));
        List<String> names = new ArrayList<>();
        for (BusRouteModel route : termini.routes) {
            names.add(route.getZROUTE_NAME_ZH());
        }
        assertTrue(names.toString(), names.containsAll(List.of("忠孝幹線", "307", "0東")));
        for (TerminiModel model : termini.termini) {
            // Every row sits at the departure stop, stored under its Chinese name, with a distance
            // above zero.
            assertEquals("忠孝敦化", model.stopName);
            assertTrue(model.distance > 0);
        }
        RecyclerView list = termini.binding.recyclerView;
        BackendRule.await(() -> list.getChildCount() >= 3);
        StartApp.save(termini, "target/screens/termini-routes.png");
    }

    /**
     * A row without an estimate has a null time or the placeholder character. An empty list also
     * gives false, so waiting on this needs at least one row.
     */
    private static boolean allTimed(List<TerminiModel> termini) {
        for (TerminiModel model : termini) {
            if (model.time == null || model.time.equals("\uFF0D")) {
                return false;
            }
        }
        return !termini.isEmpty();
    }

    @Test
    public void aFailedDownloadKeepsTheOldDatabaseAndTheUserRows() {
        List<Boolean> results = new ArrayList<>();
        DbInitTask.InstallProgressListener listener = new DbInitTask.InstallProgressListener() {
            @Override
            public void onResult(boolean result) {
                results.add(result);
            }

            @Override
            public void onProgress(int progress) {
            }
        };
        // Pointing the task at a file that is not on the server makes the download fail, and
        // doInBackground returns false.
        DbInitTask task = new DbInitTask(context, BusEndpoint.STOP_DB_URL.replace(".db", "-gone.db"), listener);
        assertFalse(task.doInBackground());

        // The bundled offline routes, the still-empty stop table and the saved stop all show that
        // the failure left the database as it was.
        assertEquals(12, LitePal.where("ZIS_ONLINE = 0").count(BusRouteModel.class));
        assertEquals(0, LitePal.count(BusStopModel.class));
        assertEquals(1, LitePal.count(BusStopCollectionModel.class));
    }

    @Test
    public void restoringTheDatabaseKeepsTheSavedStops() throws Exception {
        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // Deleting every route first shows that the restore brings the routes back.
        LitePal.deleteAll(BusRouteModel.class);

        eldevik.busplus.AppUtils.restoreDatabaseAsync(activity);
        // The restore runs asynchronously, and its success toast marks the end.
        BackendRule.await(() -> context.getString(R.string.restore_success).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(12, LitePal.where("ZIS_ONLINE = 0").count(BusRouteModel.class));
        assertEquals(1, LitePal.count(BusStopCollectionModel.class));
    }
}
