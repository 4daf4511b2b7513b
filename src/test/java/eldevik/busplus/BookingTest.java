package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;

import eldevik.busplus.activity.RailwayActivity;
import eldevik.busplus.activity.RailwayExpiredActivity;
import eldevik.busplus.activity.TrainActivity;
import eldevik.busplus.activity.TrainBookActivity;
import eldevik.busplus.activity.TrainBookRecordActivity;
import eldevik.busplus.activity.TrainPickReturnActivity;
import eldevik.busplus.activity.TrainRecaptchaActivity;
import eldevik.busplus.backend.BookingEndpoint;
import eldevik.busplus.models.TrainBookResultModel;
import eldevik.busplus.models.TrainModel;

import java.io.FileOutputStream;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class BookingTest {
    /**
     * An ID number that the app's own check accepts; the wrong-ID test changes only its last
     * character.
     */
    static final String ID = "A123456789";
    @Rule
    public final BackendRule backend = new BackendRule();
    /**
     * The application whose preferences, started activities and strings the tests read.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Each test starts with a railway whose trains are empty and that has no orders. */
    @After
    public void emptyTrains() {
        // Clears seats and orders after each test, so the next test starts with empty trains and
        // no orders.
        BookingEndpoint.instance.seats.clear();
        BookingEndpoint.instance.orders.clear();
    }

    /** The train screen from Taipei to the station, tomorrow from 08:00, as the railway screen opens it. */
    TrainActivity timetable(String area, String station) throws Exception {
        // Stores a subscription list holding "ads_free" before the railway screen opens.
        PrefUtil.putString(app, "pref_subscribe", "[\"ads_free\"]");
        RailwayActivity railway = Robolectric.buildActivity(RailwayActivity.class).setup().get();
        RailwayTest.pickStation(railway, false, area, station);
        railway.binding.timeButton.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((WheelView) sheet.findViewById(R.id.wheelView_date)).setCurrentItem(1);
        ((WheelView) sheet.findViewById(R.id.wheelView_hour)).setCurrentItem(8);
        ((WheelView) sheet.findViewById(R.id.wheelView_min)).setCurrentItem(0);
        sheet.findViewById(R.id.button).performClick();
        railway.binding.scheduleButton.performClick();
        TrainActivity trains = Robolectric.buildActivity(TrainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        BackendRule.await(() -> !trains.getTrains().isEmpty());
        return trains;
    }

    /** Taps the book button of the first bookable train of the list; answers the booking screen. */
    TrainBookActivity book(TrainActivity trains) {
        // The list inside the first page of the view pager.
        RecyclerView list = trains.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        List<TrainModel> shown = RailwayTest.trainsOf(trains, list);
        // Taps the first row with an enabled book button, skipping rows that have none or a
        // disabled one.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.button_book) != null && row.findViewById(R.id.button_book).isEnabled()) {
                row.findViewById(R.id.button_book).performClick();
                break;
            }
        }
        assertFalse(shown.isEmpty());
        // Builds the booking screen from the intent that was started for a result.
        return Robolectric.buildActivity(TrainBookActivity.class, started(trains, TrainBookActivity.class)).setup().get();
    }

    /** The intent of the latest start of an activity of the type, null when there was none. */
    static Intent started(Activity activity, Class<?> type) {
        Intent found = null;
        // Consumes every queued started-for-result intent and keeps the last one of the type. A
        // second call therefore sees only starts made after the first.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent().getClassName().equals(type.getName())) {
                found = next.intent;
            }
        }
        return found;
    }

    static <T extends Fragment> T fragment(TrainBookActivity activity) {
        // The cast is unchecked, so asking for the wrong fragment type fails with a
        // ClassCastException where the result is assigned.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Ticks the reCAPTCHA page's box as a person would: the page asks the check for its token and hands it over. */
    static void passRecaptcha(TrainRecaptchaActivity recaptcha, String cookie) throws Exception {
        String page = shadowOf(recaptcha.binding.webView).getLastLoadedUrl();
        String completeToken = android.net.Uri.parse(page).getQueryParameter("completeToken");
        String verify = page.substring(0, page.indexOf('?')) + "/verify?completeToken=" + completeToken;
        // The booking cookie is sent along, and the "token" field of the JSON answer is handed to
        // the page's "recaptcha" JavaScript bridge as a ticked box would.
        try (Response response = TrainApi.getClient().newCall(new Request.Builder().url(verify).header("Cookie", cookie).build()).execute()) {
            String token = TrainApi.gson.fromJson(response.body().string(), JsonObject.class).get("token").getAsString();
            ((TrainRecaptchaActivity.RecaptchaBridge) shadowOf(recaptcha.binding.webView).getJavascriptInterface("recaptcha")).onToken(token);
        }
    }

    /** Runs the one-way booking screen from the book button to the answer of the booking service. */
    static void startBooking(TrainBookActivity activity, String idNumber) throws Exception {
        TrainBookFragment fragment = fragment(activity);
        fragment.binding.idNumberInput.setText(idNumber);
        // A progress dialog must appear; waiting ends when it closes or another dialog replaces it
        // as the latest.
        fragment.binding.bookButton.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        BackendRule.await(() -> !progress.isShowing() || ShadowDialog.getLatestDialog() != progress);
    }

    /** Passes the reCAPTCHA check the booking screen opened; the check's result goes back after the moment given. */
    static void finishRecaptcha(TrainBookActivity activity, Runnable meanwhile) throws Exception {
        // The reCAPTCHA screen is built from the intent the booking screen started for a result.
        Intent next = started(activity, TrainRecaptchaActivity.class);
        TrainRecaptchaActivity recaptcha = Robolectric.buildActivity(TrainRecaptchaActivity.class, next).setup().get();
        passRecaptcha(recaptcha, next.getStringExtra("cookie"));
        // Idling lets the token reach the screen, which must then be finishing with its result
        // set.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(recaptcha.isFinishing());
        // Runs between the finished check and delivery of its result. The expired-session test
        // moves the clock at this point.
        meanwhile.run();
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, shadowOf(recaptcha).getResultIntent());
        // Waits for the result or failure alert that follows the booking answer.
        BackendRule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    static void saveDialog(String path) throws Exception {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The latest dialog must already be laid out; a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void bookOneTicketOneWayThenSeeCancelTheRecord() throws Exception {
        new java.io.File("target/screens").mkdirs();
        TrainActivity trains = timetable("Hsinchu", "Hsinchu");
        TrainBookActivity booking = book(trains);
        TrainModel train = booking.getTrainModel();
        // The train starts from the station the timetable was opened from.
        assertTrue(train.getDepartureStationBookingCode().endsWith("-臺北"));
        StartApp.save(booking, "target/screens/booking-1-TrainBookActivity.png");

        startBooking(booking, ID);
        finishRecaptcha(booking, () -> { });
        TextView orderCode = ShadowDialog.getLatestDialog().findViewById(R.id.textView_orderCode);
        // The order code is seven digits, and the same code is saved on the phone with the ID
        // number.
        assertTrue(orderCode.getText().toString().matches("\\d{7}"));
        saveDialog("target/screens/booking-2-result.png");
        List<TrainBookResultModel> saved = LitePal.findAll(TrainBookResultModel.class);
        assertEquals(1, saved.size());
        assertEquals(orderCode.getText().toString(), saved.get(0).getOrderCode());
        assertEquals(ID, saved.get(0).getIdNumber());

        // done: the ID number is remembered and the timetable closes too
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        // Closing the result ends the booking screen with RESULT_OK, and the ID number is
        // remembered in preferences.
        assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());
        assertEquals(ID, PrefUtil.getString(app, "pref_train_id_number", null));

        // the railway screen lists the booking; its card opens the record
        RailwayActivity railway = Robolectric.buildActivity(RailwayActivity.class).setup().get();
        assertEquals(1, railway.bookingResults.size());
        StartApp.save(railway, "target/screens/booking-3-RailwayActivity.png");
        RecyclerView list = railway.binding.sheet.recyclerView;
        // Lays the list out 1080 px wide and up to 20000 px tall, so every row gets a view holder
        // that can be found by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        // Section 2 starts with the booking card, which opens the record.
        list.findViewHolderForAdapterPosition(railway.adapter.sectionStarts[2]).itemView.performClick();
        Intent next = shadowOf(railway).getNextStartedActivity();
        TrainBookRecordActivity record = Robolectric.buildActivity(TrainBookRecordActivity.class, next).setup().get();
        BackendRule.await(() -> record.binding.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.train_payment), record.binding.actionButton.getText().toString());
        assertEquals(1, takenSeats(train));
        StartApp.save(record, "target/screens/booking-4-TrainBookRecordActivity.png");

        // cancel: the seat goes back on sale and the record shows the booking canceled
        record.binding.cancelButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the record to turn canceled, then checks that the seat is free again and the
        // order's status on the server.
        BackendRule.await(() -> record.model.isCanceled());
        assertEquals(0, takenSeats(train));
        assertEquals("canceled", BookingEndpoint.instance.orders.get(saved.get(0).getOrderCode()).status);
        // The local record is marked canceled as well.
        assertTrue(LitePal.findAll(TrainBookResultModel.class).get(0).isCanceled());
        assertEquals(app.getString(R.string.train_canceled), record.binding.statusTextView.getText().toString());
        StartApp.save(record, "target/screens/booking-5-TrainBookRecordActivity.png");
    }

    /** The seats of the train on its date that the booking service holds taken. */
    static int takenSeats(TrainModel train) {
        int taken = 0;
        // Seats are keyed by train id, a space, and the date with slashes changed to dashes: train
        // "123" on "2024/05/07" gives "123 2024-05-07". The train must already have an entry in
        // the map.
        for (boolean seat : BookingEndpoint.instance.seats.get(train.getTrainId() + " " + train.getDate().replace('/', '-'))) {
            taken += seat ? 1 : 0;
        }
        return taken;
    }

    @Test
    public void bookARoundTripWithTheReturnTrainPickedAndTheCodeReadFromThePicture() throws Exception {
        new java.io.File("target/screens").mkdirs();
        TrainBookActivity booking = book(timetable("Hsinchu", "Hsinchu"));
        // Tab 1 is the round-trip form, shown by TrainBookFragment2.
        booking.tabLayout.getTabAt(1).select();
        TrainBookFragment2 fragment = fragment(booking);

        // the return train: the day after tomorrow from 17:00, Hsinchu to Taipei
        fragment.binding.pickReturnLayout.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((WheelView) sheet.findViewById(R.id.wheelView_date)).setCurrentItem(2);
        ((WheelView) sheet.findViewById(R.id.wheelView_hour)).setCurrentItem(17);
        sheet.findViewById(R.id.button).performClick();
        Intent pick = started(booking, TrainPickReturnActivity.class);
        // The return search starts where the outbound train arrives.
        assertEquals(booking.getDestCode(), pick.getStringExtra("deptCode"));
        TrainPickReturnActivity picker = Robolectric.buildActivity(TrainPickReturnActivity.class, pick).setup().get();
        BackendRule.await(() -> !picker.trains.isEmpty());
        StartApp.save(picker, "target/screens/booking-6-TrainPickReturnActivity.png");
        // Same layout step as for the railway list, so that row 0 has a holder to click.
        picker.binding.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        picker.binding.recyclerView.layout(0, 0, 1080, 20000);
        picker.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker's result is delivered to the booking screen by hand, as the system would
        // after it finishes.
        shadowOf(booking).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TrainModel back = fragment.getReturnTrain();
        assertEquals(picker.trains.get(0).getTrainId(), back.getTrainId());
        // The return train departs from the outbound train's destination.
        assertEquals(booking.getTrainModel().getDestinationStationBookingCode(), back.getDepartureStationBookingCode());

        // the ID number, then the code in the picture
        fragment.binding.idNumberEditText.setText(ID);
        fragment.binding.bookButton.performClick();
        BackendRule.await(() -> fragment.binding.captchaImageView.getVisibility() == View.VISIBLE);
        StartApp.save(booking, "target/screens/booking-7-TrainBookActivity.png");
        // a wrong code is refused and a new picture comes
        String code = BookingEndpoint.instance.verifications.get(fragment.verifyToken).code;
        fragment.binding.verifyCodeEditText.setText(code.equals("0000") ? "1111" : "0000");
        fragment.binding.bookButton.performClick();
        // Waits until the refusal toast has appeared and a new code is stored for the token.
        BackendRule.await(() -> BookingEndpoint.instance.verifications.get(fragment.verifyToken).code != null
                && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.train_book_verification_error), ShadowToast.getTextOfLatestToast());
        // The code is read again, because the refusal replaced it.
        code = BookingEndpoint.instance.verifications.get(fragment.verifyToken).code;
        fragment.binding.verifyCodeEditText.setText(code);
        fragment.binding.bookButton.performClick();
        BackendRule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog result = ShadowDialog.getLatestDialog();
        // Both legs get a seven-digit order code; two records are saved, and one seat is taken on
        // the return train.
        assertTrue(((TextView) result.findViewById(R.id.textView_order_code)).getText().toString().matches("\\d{7}"));
        assertTrue(((TextView) result.findViewById(R.id.textView_return_order_code)).getText().toString().matches("\\d{7}"));
        saveDialog("target/screens/booking-8-round-trip-result.png");
        assertEquals(2, LitePal.findAll(TrainBookResultModel.class).size());
        assertEquals(1, takenSeats(back));
    }

    /** All seats of the train on its date are taken. */
    static void sellOut(TrainModel train) {
        BookingEndpoint booking = BookingEndpoint.instance;
        // Creates the seat array of cars times seats per car when the train has none yet, then
        // marks every seat taken.
        java.util.Arrays.fill(booking.seats.computeIfAbsent(train.getTrainId() + " " + train.getDate().replace('/', '-'),
                key -> new boolean[booking.cars * booking.seatsPerCar]), true);
    }

    static String failure() {
        // The error text of the latest dialog, which must contain that view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_error)).getText().toString();
    }

    @Test
    public void aSoldOutTrainIsNotBookedAndOffersItsBookmark() throws Exception {
        TrainBookActivity booking = book(timetable("Hsinchu", "Hsinchu"));
        sellOut(booking.getTrainModel());
        startBooking(booking, ID);
        // A sold-out train fails with the no-ticket message before any reCAPTCHA screen starts,
        // and nothing is saved.
        assertEquals(app.getString(R.string.train_book_no_ticket), failure());
        new java.io.File("target/screens").mkdirs();
        saveDialog("target/screens/booking-9-sold-out.png");
        assertNull(started(booking, TrainRecaptchaActivity.class));
        assertTrue(LitePal.findAll(TrainBookResultModel.class).isEmpty());

        ShadowDialog.getLatestDialog().findViewById(R.id.textView_bookmark).performClick();
        assertTrue(booking.isBookmarked(booking.getTrainModel()));
        // Tapping bookmark in the failure dialog bookmarks the train and ends the screen canceled,
        // with "hasBookmark" set to true.
        Intent result = shadowOf(booking).getResultIntent();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(booking).getResultCode());
        assertTrue(result.getBooleanExtra("hasBookmark", false));
    }

    @Test
    public void aWrongIdNumberIsRefusedByTheAppAndByTheRailway() throws Exception {
        TrainBookActivity booking = book(timetable("Hsinchu", "Hsinchu"));
        // The app's check accepts ID, so the refusal below comes from the one changed character.
        assertTrue(booking.isValidIdNumber(ID));
        TrainBookFragment fragment = fragment(booking);
        fragment.binding.idNumberInput.setText("A123456780");
        fragment.binding.bookButton.performClick();
        assertEquals(app.getString(R.string.train_id_number_error), ShadowToast.getTextOfLatestToast());
        // The refused number opens no progress dialog, so no request is sent.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // the railway checks the number too
        TrainModel train = booking.getTrainModel();
        String[] answer = new String[1];
        TrainApi.requestVerifyToken("A123456780", train.getDepartureStationBookingCode(), train.getDestinationStationBookingCode(),
                train.getDate(), train.getTrainId(), 1, train.getDate(), "118", 1, new BookingCallback() {
                    @Override
                    public void onError() {
                        answer[0] = "refused";
                    }
                });
        BackendRule.await(() -> answer[0] != null);
        assertEquals("refused", answer[0]);
    }

    @Test
    public void aSessionThatExpiredBeforeTheSubmitIsNotBooked() throws Exception {
        java.time.LocalDateTime now = java.time.LocalDateTime.now(java.time.ZoneId.of("Asia/Taipei"));
        backend.at(now.toString());
        TrainBookActivity booking = book(timetable("Hsinchu", "Hsinchu"));
        startBooking(booking, ID);
        // The clock jumps one minute past the session length after the check passes and before its
        // result reaches the screen.
        finishRecaptcha(booking, () -> backend.at(now.plusMinutes(BookingEndpoint.SESSION_MINUTES + 1).toString()));
        assertEquals(app.getString(R.string.train_book_timeout), failure());
        // The expired session leaves no seat taken.
        assertEquals(0, takenSeats(booking.getTrainModel()));
    }

    @Test
    public void performanceModeKeepsBookingOnTheRailwaysSite() throws Exception {
        TrainActivity trains = timetable("Hsinchu", "Hsinchu");
        // The preference is set after the list has opened and before the book button is tapped.
        PrefUtil.putBoolean(app, "pref_train_performance_mode", true);
        RecyclerView list = trains.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        RailwayTest.trainsOf(trains, list);
        list.getChildAt(0).findViewById(R.id.button_book).performClick();
        // No booking screen starts; a dialog shows the performance-mode message instead.
        assertNull(started(trains, TrainBookActivity.class));
        assertEquals(app.getString(R.string.train_book_failed_performance),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** Taps the item of the popup menu the railway screen shows. */
    static void tapMenuItem(int itemId) {
        // The latest popup window the application shows, searched for its list.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = findList(popup.getContentView());
        // Clicks every adapter item whose menu id matches, passing no view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
            }
        }
    }

    static android.widget.ListView findList(View view) {
        // Depth-first search: the first ListView found in child order is returned, and null if
        // there is none. Views that are not groups end the loop at once.
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void theRailwayCardsOpenABookmarkedTrainsBookingAndCancelAnOpenOrder() throws Exception {
        TrainBookActivity booking = book(timetable("Hsinchu", "Hsinchu"));
        TrainModel train = booking.getTrainModel();
        // The train is bookmarked without opening anything.
        booking.addBookmark(train, null, false);
        // an open order at the railway, and its record on the phone
        JsonObject order = BookingEndpoint.instance.book(BookingEndpoint.instance.leg(ID, train.getDepartureStationBookingCode(),
                train.getDestinationStationBookingCode(), train.getDate(), train.getTrainId(), 2));
        TrainBookResultModel record = TrainApi.gson.fromJson(order.get("result"), TrainBookResultModel.class);
        record.setIdNumber(ID);
        record.setTrainId(train.getTrainId());
        record.setDate(train.getDate());
        record.setDepartureTime(train.getDepartureTime());
        record.setDestinationTime(train.getDestinationTime());
        record.setDept(booking.getDeptName());
        record.setDeptEn(booking.getDeptNameEn());
        record.setDest(booking.getDestName());
        record.setDestEn(booking.getDestNameEn());
        record.save();
        assertEquals(2, takenSeats(train));
        // The copy is made through a Gson round trip; clearing its saved state makes save() insert
        // a second row, dated in the past, instead of updating the first.
        TrainBookResultModel past = TrainApi.gson.fromJson(TrainApi.gson.toJson(record), TrainBookResultModel.class);
        past.clearSavedState();
        past.setDate("2020/01/02");
        past.save();

        RailwayActivity railway = Robolectric.buildActivity(RailwayActivity.class).setup().get();
        RecyclerView list = railway.binding.sheet.recyclerView;
        // Lays every row out so the section cards can be found by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        // the bookmark opens the train's booking
        list.findViewHolderForAdapterPosition(railway.adapter.sectionStarts[1]).itemView.performClick();
        Intent open = shadowOf(railway).getNextStartedActivity();
        assertEquals(TrainBookActivity.class.getName(), open.getComponent().getClassName());
        TrainModel opened = TrainApi.gson.fromJson(open.getStringExtra("trainModel"), TrainModel.class);
        assertEquals(train.getDepartureStationBookingCode(), opened.getDepartureStationBookingCode());
        assertEquals(train.getTrainId(), opened.getTrainId());

        // past bookings are listed apart
        list.findViewHolderForAdapterPosition(railway.adapter.sectionStarts[2] + 1).itemView.findViewById(R.id.button_record).performClick();
        open = shadowOf(railway).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("mode", 0));
        RailwayExpiredActivity expired = Robolectric.buildActivity(RailwayExpiredActivity.class, open).setup().get();
        // Only the past copy is listed there.
        assertEquals(1, expired.records.size());
        assertEquals("2020/01/02", ((TrainBookResultModel) expired.records.get(0)).getDate());

        // the order's menu cancels it once confirmed
        list.findViewHolderForAdapterPosition(railway.adapter.sectionStarts[2]).itemView.findViewById(R.id.imageView_more).performClick();
        tapMenuItem(R.id.railway_book_result_cancel);
        BackendRule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The query also filters by the train's date, because the past copy shares the order code.
        BackendRule.await(() -> LitePal.where("orderCode = ? and date = ?", record.getOrderCode(), train.getDate())
                .find(TrainBookResultModel.class).get(0).isCanceled());
        assertEquals("canceled", BookingEndpoint.instance.orders.get(record.getOrderCode()).status);
        assertEquals(0, takenSeats(train));
    }
}
