package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.backend.ArrivalEndpoint;
import eldevik.busplus.backend.BackendServer;
import eldevik.busplus.backend.BusData;
import eldevik.busplus.models.ArrivalNoticeModel;
import eldevik.busplus.models.BusRouteModel;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The on-bus arrival notice. The bus's Bluetooth LE beacon is a scan result put in
 * Robolectric's LE scanner; the car numbers are the plates of the backend stand-in's buses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ArrivalNoticeTest {
    @Rule
    public BackendRule backend = new BackendRule().at("2024-05-06T08:00:00");

    /**
     * Application context that onBus and the screen tests use for system services, preferences and
     * activity intents.
     */
    public final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the static messaging instance, so a test does not start with one left by an
        // earlier test in the same JVM.
        FirebaseMessaging.instance = null;
        // With frames paused, animations advance only when TimelineTest.frames or an await helper
        // runs the looper.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Every fake device gets the same hardware address and differs only in its advertised name,
     * which is what parseCarNumber reads.
     */
    public static BluetoothDevice device(String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * A phone with Bluetooth LE on and location allowed, on the bus with this car number.
     */
    public void onBus(String car) {
        // LE support is declared and the adapter is switched on before the scanner is taken from
        // that adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Fine location is granted, and location is switched on with the GPS provider enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The beacon name is CARNUM, then the plate's length, then the plate: a plate "123-AB" of
        // 6 characters gives "CARNUM6123-AB". Signal strength is -60 and the timestamp is 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device("CARNUM" + car.length() + car), null, -60, 0L));
    }

    @Test
    public void aNoticeForAStopOfTheBusFoundNearbyIsSavedShownAndCancelled() throws Exception {
        BusData.Route served = BackendServer.running.bus.route("1", "10912");
        List<BusData.Bus> buses = BusData.buses(served, 0);
        // the bus that left last, with the most stops ahead
        String car = buses.get(buses.size() - 1).plate;
        onBus(car);
        // The route is saved to LitePal before the timeline opens.
        BusRouteModel route = TimelineTest.route(1, "10912", "忠孝幹線", 1);
        route.save();
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, TimelineActivity.createIntent(
                app, route, 0, null, 0, 0, 0, 0, false)).setup().get();
        // The arrival button is tapped only after the notice container is on screen.
        TimelineTest.await(() -> timeline.binding.noticeContainer.isShown());

        // the scan finds the bus, whose stops ahead are offered
        timeline.binding.arrivalButton.performClick();
        // Waits until the scan has found the bus and its stops have been offered as items.
        TimelineTest.await(() -> ArrivalNoticeHelper.arrivalItems.size() > 2);
        assertEquals(car, ArrivalNoticeHelper.carNumber);
        ArrivalNoticeHelper.arrivalDialog.findViewById(R.id.textView_stop).performClick();
        // Item 3 becomes the expected stop; the picker row at adapter position 3, tapped below,
        // should be this entry, and the assertions after saving compare stop ids with it.
        ArrivalNoticeModel stop = (ArrivalNoticeModel) ArrivalNoticeHelper.arrivalItems.get(3);
        RecyclerView stops = ArrivalNoticeHelper.pickerDialog.findViewById(R.id.recyclerView);
        // The row has to be bound before it can be saved as a picture or clicked.
        TimelineTest.await(() -> stops.findViewHolderForAdapterPosition(3) != null);
        StartApp.save(ArrivalNoticeHelper.pickerDialog.getWindow().getDecorView(), "target/screens/arrival-1-picker.png");
        stops.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Runs 30 frames so the sheet shows the chosen stop before it is saved as a picture.
        TimelineTest.frames(30);
        StartApp.save(ArrivalNoticeHelper.arrivalDialog.getWindow().getDecorView(), "target/screens/arrival-2-sheet.png");
        ArrivalNoticeHelper.arrivalDialog.findViewById(R.id.button_finish).performClick();

        // saved here and on the server, and shown over the map
        ArrivalEndpoint server = BackendServer.running.arrival;
        // Saving to the server and showing the notice on the timeline both happen asynchronously,
        // so the test waits for both.
        TimelineTest.await(() -> server.notices.size() == 1 && timeline.pendingNotice != null);
        // There is exactly one notice at this point, so the first value is the one just saved.
        ArrivalEndpoint.Notice notice = server.notices.values().iterator().next();
        assertEquals(stop.getStopId(), notice.stopId);
        assertEquals(car, notice.carNumber);
        // The notice is also kept in the local LitePal database.
        assertEquals(stop.getStopId(), LitePal.findAll(ArrivalNoticeModel.class).get(0).getStopId());
        assertEquals(stop.getStopNameEn(), timeline.binding.arrivalStopName.getText().toString());
        assertEquals(car, timeline.binding.plateNumber.getText().toString());
        StartApp.save(timeline, "target/screens/arrival-3-panel.png");

        // cancelled
        timeline.binding.cancelNoticeButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the cancel must remove the notice from the server and clear the timeline's
        // pending notice.
        TimelineTest.await(() -> server.notices.isEmpty() && timeline.pendingNotice == null);
    }

    @Test
    public void theCarNumberIsAsManyLastCharactersAsTheDigitAfterCarnumSays() {
        // The digit after CARNUM counts characters from the end: 3 in "CARNUM3XYZ123" keeps "123",
        // and 6 in "CARNUM6768-U1" keeps "768-U1". Each null case has a different fault: the wrong
        // prefix, no digit after the prefix, a count of 9 with one character left, nothing after
        // the prefix, or no name.
        assertEquals("123", ArrivalNoticeHelper.parseCarNumber(device("CARNUM3XYZ123")));
        assertEquals("768-U1", ArrivalNoticeHelper.parseCarNumber(device("CARNUM6768-U1")));
        assertNull(ArrivalNoticeHelper.parseCarNumber(device("BEACON3XYZ123")));
        assertNull(ArrivalNoticeHelper.parseCarNumber(device("CARNUMX123")));
        assertNull(ArrivalNoticeHelper.parseCarNumber(device("CARNUM9A")));
        assertNull(ArrivalNoticeHelper.parseCarNumber(device("CARNUM")));
        assertNull(ArrivalNoticeHelper.parseCarNumber(device(null)));
    }

    @Test
    public void anUnavailableMessageShowsInsteadOfTheNoticeAndNothingIsScanned() throws Exception {
        BusData.Route served = BackendServer.running.bus.route("1", "10912");
        onBus(BusData.buses(served, 0).get(0).plate);
        // The unavailable message is stored before the timeline opens.
        PrefUtil.putString(app, "pref_arrival_notice_unavailable_message", "Paused for maintenance");
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, TimelineActivity.createIntent(
                app, TimelineTest.route(1, "10912", "忠孝幹線", 1), 0, null, 0, 0, 0, 0, false)).setup().get();
        TimelineTest.await(() -> timeline.binding.noticeContainer.isShown());
        // While the message is set, the notice badge stays hidden.
        assertFalse(timeline.binding.arrivalBadge.isShown());

        timeline.binding.arrivalButton.performClick();
        TimelineTest.frames(30);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Paused for maintenance", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing is scanned: the LE scanner has no active scan.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void homeOpenedOnTheBusOffersItsRouteAndTheSavedNoticeOpensItsTimeline() throws Exception {
        List<BusData.Bus> buses = BusData.buses(BackendServer.running.bus.route("1", "10912"), 0);
        onBus(buses.get(buses.size() - 1).plate);
        TimelineTest.route(1, "10912", "忠孝幹線", 1).save();
        // The home screen opened on the bus shows the notice sheet without any tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TimelineTest.await(() -> ArrivalNoticeHelper.arrivalDialog != null && ArrivalNoticeHelper.arrivalDialog.isShowing()
                && ArrivalNoticeHelper.arrivalItems.size() > 3);
        assertEquals("10912", ArrivalNoticeHelper.routeId);
        // The stop is chosen by setting the helper's field directly rather than through the
        // picker.
        ArrivalNoticeHelper.selectedArrival = (ArrivalNoticeModel) ArrivalNoticeHelper.arrivalItems.get(3);
        ArrivalNoticeHelper.arrivalDialog.findViewById(R.id.button_finish).performClick();
        // This is a one-slot array because the lambda below cannot assign a local variable.
        Intent[] next = new Intent[1];
        TimelineTest.await(() -> {
            // Drains the started intents one at a time and skips those for other activities until
            // one opens TimelineActivity.
            for (Intent started; next[0] == null && (started = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (TimelineActivity.class.getName().equals(started.getComponent().getClassName())) {
                    next[0] = started;
                }
            }
            return next[0] != null;
        });
        // The timeline receives the chosen stop's id under the "sid" extra.
        assertEquals(ArrivalNoticeHelper.selectedArrival.getStopId(), next[0].getStringExtra("sid"));
    }

    /**
     * After closing the sheet opened for a bus found nearby, tapping the notice button on a timeline
     * shows the scanning progress again, not the stops of the bus found before.
     */
    @Test
    public void reopeningTheNoticeByHandScansAgainInsteadOfReusingTheBusFoundBefore() throws Exception {
        List<BusData.Bus> buses = BusData.buses(BackendServer.running.bus.route("1", "10912"), 0);
        String car = buses.get(buses.size() - 1).plate;
        onBus(car);
        BusRouteModel route = TimelineTest.route(1, "10912", "忠孝幹線", 1);
        route.save();
        Robolectric.buildActivity(MainActivity.class).setup();
        TimelineTest.await(() -> ArrivalNoticeHelper.arrivalDialog != null && ArrivalNoticeHelper.arrivalDialog.isShowing()
                && ArrivalNoticeHelper.arrivalItems.size() > 3);
        // The first sheet is kept so the loop below can tell it apart from the sheet the button
        // opens.
        BottomSheetDialog found = ArrivalNoticeHelper.arrivalDialog;
        found.findViewById(R.id.button_cancel).performClick();
        TimelineTest.await(() -> !found.isShowing());

        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, TimelineActivity.createIntent(
                app, route, 0, null, 0, 0, 0, 0, false)).setup().get();
        TimelineTest.await(() -> timeline.binding.noticeContainer.isShown());
        timeline.binding.arrivalButton.performClick();
        // the sheet as it opens, frame by frame, before the new scan reports
        for (long end = System.currentTimeMillis() + 30000;
                ArrivalNoticeHelper.arrivalDialog == found && System.currentTimeMillis() < end; ) {
            TimelineTest.frames(1);
        }
        BottomSheetDialog sheet = ArrivalNoticeHelper.arrivalDialog;
        assertTrue(sheet.isShowing());
        assertTrue(sheet.findViewById(R.id.progressBar).isShown());
        assertFalse(sheet.findViewById(R.id.textView_stop).isShown());
        // The car number found earlier has been cleared, so the bus found before is not reused.
        assertNull(ArrivalNoticeHelper.carNumber);
    }
}
