/*
 * Reads both stations and the Gson-encoded trains from the intent into fields that the booking
 * fragments read back through the getters, then shows a one-way or round-trip fragment in the
 * container, chosen by the tabs. The fragments call back in: onReturnTrainSelected copies the
 * picked return train, and onBookFinished and retry set the result and finish. The ID-number menu
 * clears the remembered number and tells whichever fragment is showing. Bookmarks are
 * TrainBookModel rows saved and counted through LitePal, keyed by train id, date and station
 * booking codes. When booking opens is worked out from the train's open date, and while that is
 * still ahead the tabs are hidden.
 */
package eldevik.busplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import eldevik.busplus.BaseActivity;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.R;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.TrainBookFragment;
import eldevik.busplus.TrainBookFragment2;
import eldevik.busplus.models.TrainBookModel;
import eldevik.busplus.models.TrainModel;

import java.util.Calendar;

import org.litepal.LitePal;

/**
 * Books a train (extras dept, deptEn, deptCode, deptKey, dest, destEn, destCode, destKey and the
 * Gson trainModel): one way in TrainBookFragment, or a round trip in TrainBookFragment2, whose
 * return train is picked there or comes as returnTrainModel. Booked: RESULT_OK; otherwise the
 * result says whether the train is bookmarked now (trainId, hasBookmark).
 */
public class TrainBookActivity extends BaseActivity {
    public String deptName, deptNameEn, deptCode, deptKey;
    public String destName, destNameEn, destCode, destKey;
    public TrainModel trainModel;
    public TrainModel returnTrainModel;
    public ThemeHelper.ThemeStyle theme;
    public TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_book);
        theme = ThemeHelper.getThemeStyle(this);

        Intent intent = getIntent();
        deptName = intent.getStringExtra("dept");
        deptNameEn = intent.getStringExtra("deptEn");
        deptCode = intent.getStringExtra("deptCode");
        deptKey = intent.getStringExtra("deptKey");
        destName = intent.getStringExtra("dest");
        destNameEn = intent.getStringExtra("destEn");
        destCode = intent.getStringExtra("destCode");
        destKey = intent.getStringExtra("destKey");
        // Gson.fromJson returns null for a null string, so returnTrainModel stays null when the
        // extra is absent, and that null is what marks a one-way start.
        trainModel = new Gson().fromJson(intent.getStringExtra("trainModel"), TrainModel.class);
        returnTrainModel = new Gson().fromJson(intent.getStringExtra("returnTrainModel"), TrainModel.class);

        findViewById(R.id.app_bar).setBackground(theme.createGradientDrawable());
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.train_book_title);
        }

        // A round trip needs booking open for the outbound train; the return leg is picked later.
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.train_book_one_way));
        // The second argument selects the round-trip tab at once when a return train came with the
        // intent, so the selected tab matches the fragment shown below.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.train_book_round_trip), returnTrainModel != null);
        tabLayout.setSelectedTabIndicatorColor(theme.getWindowBackground());
        // While booking is not open the tabs are hidden, so the trip type can't be switched and
        // the fragment chosen from the intent stays.
        tabLayout.setVisibility(isBookingNotOpen() ? View.GONE : View.VISIBLE);
        // The listener is attached after both tabs are added, so selecting the round-trip tab
        // above fires nothing; the first fragment comes from the explicit call below.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showBooking(tab.getPosition() == 1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // After recreation the fragment manager brings back the fragment that was showing, so a
        // new one is put in only on the first start.
        if (savedInstanceState == null) {
            showBooking(returnTrainModel != null);
        }
    }

    /**
     * commitNow swaps the fragment at once, so findFragmentById in the menu handler and in
     * onReturnTrainSelected sees the new fragment straight away; each call builds a fresh fragment
     * instance.
     */
    public final void showBooking(boolean roundTrip) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, roundTrip ? new TrainBookFragment2() : new TrainBookFragment())
                .commitNow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // The booking screens' ID menu: forget the remembered ID number.
        if (item.getItemId() == R.id.train_book_forget_id_number) {
            // Only the stored value is removed; the fragment on screen is then told to update its
            // controls, and a fragment of any other type is left alone.
            PrefUtil.remove(this, "pref_train_id_number");
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof TrainBookFragment) {
                ((TrainBookFragment) fragment).resetRememberButton();
            } else if (fragment instanceof TrainBookFragment2) {
                ((TrainBookFragment2) fragment).hideMenuButton();
            }
            Toast.makeText(this, R.string.train_forgot_id_number, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves the booking screen from a result dialog. An ID number that booked is remembered, and
     * the timetable closes too; otherwise it learns whether the train is bookmarked now.
     */
    public void retry(String idNumber, boolean booked) {
        if (booked) {
            // Stored so that getVerifyFocusMode finds a number on the next booking and moves focus
            // to the code field.
            PrefUtil.putString(this, "pref_train_id_number", idNumber);
            setResult(RESULT_OK);
        } else {
            Intent data = new Intent();
            // The caller gets the train id and a fresh bookmark check, so it can update that
            // train's bookmark state without its own query; trainModel must be non-null here.
            data.putExtra("trainId", trainModel.getTrainId());
            data.putExtra("hasBookmark", isBookmarked(trainModel));
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }

    public void onBookFinished(String idNumber, boolean anyBooked, boolean allBooked) {
        // anyBooked alone decides the result, passed on as the booked flag of retry.
        retry(idNumber, anyBooked);
    }

    public void onReturnTrainSelected() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof TrainBookFragment2) {
            // Kept here as well as in the fragment, so getReturnTrainModel returns the latest
            // pick.
            returnTrainModel = ((TrainBookFragment2) fragment).getReturnTrain();
        }
    }

    /**
     * Saves a bookmark of the train (and its return train) to book when booking opens. A return
     * train bookmarked alone runs the other way.
     */
    public void addBookmark(TrainModel train, TrainModel returnTrain, boolean isReturn) {
        // For isReturn the four station fields swap, dept taking the dest values and dest the dept
        // ones, while the times, id, price and codes still come from train.
        TrainBookModel book = new TrainBookModel();
        book.setDept(isReturn ? destName : deptName);
        book.setDeptEn(isReturn ? destNameEn : deptNameEn);
        book.setDeptCode(isReturn ? destCode : deptCode);
        book.setDeptKey(isReturn ? destKey : deptKey);
        book.setDest(isReturn ? deptName : destName);
        book.setDestEn(isReturn ? deptNameEn : destNameEn);
        book.setDestCode(isReturn ? deptCode : destCode);
        book.setDestKey(isReturn ? deptKey : destKey);
        book.setDate(train.getDate());
        book.setDepartureTime(train.getDepartureTime());
        book.setDestinationTime(train.getDestinationTime());
        book.setTrainId(train.getTrainId());
        book.setCustomTrainTypeCode(train.getCustomTrainTypeCode());
        book.setTravelRouteType(train.getTravelRouteType());
        book.setPrice(train.getPrice());
        book.setDepartureStationBookingCode(train.getDepartureStationBookingCode());
        book.setDestinationStationBookingCode(train.getDestinationStationBookingCode());
        book.setAvailableForBookDate(train.getAvailableForBookDate());
        // A one-way bookmark leaves the return fields unset, so it can't match
        // isRoundTripBookmarked, which compares the return id and date.
        if (returnTrain != null) {
            book.setReturnDate(returnTrain.getDate());
            book.setReturnDepartureTime(returnTrain.getDepartureTime());
            book.setReturnDestinationTime(returnTrain.getDestinationTime());
            book.setReturnTrainId(returnTrain.getTrainId());
            book.setReturnCustomTrainTypeCode(returnTrain.getCustomTrainTypeCode());
            book.setReturnTravelRouteType(returnTrain.getTravelRouteType());
            book.setReturnPrice(returnTrain.getPrice());
            book.setReturnDepartureStationBookingCode(returnTrain.getDepartureStationBookingCode());
            book.setReturnDestinationStationBookingCode(returnTrain.getDestinationStationBookingCode());
        }
        book.save();
    }

    public boolean isBookmarked(TrainModel train) {
        // A row counts when id, date and both booking codes match, so a round-trip bookmark whose
        // outbound leg is this train counts too.
        return LitePal.where("trainId = ? and date = ? and departureStationBookingCode = ? and destinationStationBookingCode = ?",
                train.getTrainId(), train.getDate(), train.getDepartureStationBookingCode(),
                train.getDestinationStationBookingCode()).count(TrainBookModel.class) > 0;
    }

    public boolean isRoundTripBookmarked(TrainModel train, TrainModel returnTrain) {
        // Compares both legs' ids and dates only; the stations are not part of the match.
        return LitePal.where("trainId = ? and date = ? and returnTrainId = ? and returnDate = ?", train.getTrainId(),
                train.getDate(), returnTrain.getTrainId(), returnTrain.getDate()).count(TrainBookModel.class) > 0;
    }

    /**
     * Booking opens at midnight of the train's open date ("yyyy/MM/dd").
     */
    public long getCountdownEndTime() {
        // Only the text before the first space is used, and its parts split on "/" are read as
        // year, month and day; fewer than three parts or a non-number makes this throw.
        String[] date = trainModel.getAvailableForBookDate().split(" ")[0].split("/");
        Calendar open = Calendar.getInstance();
        // Calendar months start at 0, hence the minus one; the time is midnight in the device's
        // default time zone.
        open.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]), 0, 0, 0);
        // set(y, m, d, h, min, s) keeps the milliseconds from getInstance(), so they are zeroed
        // here to land exactly on midnight.
        open.set(Calendar.MILLISECOND, 0);
        return open.getTimeInMillis();
    }

    public boolean isBookingNotOpen() {
        // A null or empty open date counts as open, and because of the short-circuit
        // getCountdownEndTime is then not called.
        return !TextUtils.isEmpty(trainModel.getAvailableForBookDate()) && System.currentTimeMillis() < getCountdownEndTime();
    }

    /**
     * With a remembered ID number the code is all that is left to type, so its field takes the
     * focus (mode 1); else the ID field keeps it (mode 0).
     */
    public int getVerifyFocusMode() {
        // Any non-empty stored number gives mode 1; a missing or empty one gives 0.
        return TextUtils.isEmpty(PrefUtil.getString(this, "pref_train_id_number", null)) ? 0 : 1;
    }

    /**
     * A national ID or resident certificate number: a letter, 1, 2, 8 or 9, seven digits and a
     * check digit that makes the weighted sum a multiple of ten.
     */
    public boolean isValidIdNumber(String idNumber) {
        // The pattern fixes the length at ten characters, so every charAt below is in range and
        // positions 1 to 9 hold digits 0 to 9.
        if (idNumber == null || !idNumber.matches("[A-Z][1289]\\d{8}")) {
            return false;
        }
        // The letter's place in this table plus 10 gives a two-digit value from 10 to 35, whose
        // tens digit counts once and units digit nine times; a letter at index 0 gives 10, adding
        // 1 + 0 × 9 = 1.
        int letter = "ABCDEFGHJKLMNPQRSTUVXYWZIO".indexOf(idNumber.charAt(0)) + 10;
        int sum = letter / 10 + letter % 10 * 9 + (idNumber.charAt(9) - '0');
        // Positions 1 to 8 carry weights 8 down to 1 (position 1 adds its digit × 8, position 8
        // its digit × 1), and the check digit at 9 was already added once.
        for (int i = 1; i < 9; i++) {
            sum += (idNumber.charAt(i) - '0') * (9 - i);
        }
        return sum % 10 == 0;
    }

    public TrainModel getTrainModel() {
        return trainModel;
    }

    public TrainModel getReturnTrainModel() {
        return returnTrainModel;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDeptNameEn() {
        return deptNameEn;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public String getDeptKey() {
        return deptKey;
    }

    public String getDestName() {
        return destName;
    }

    public String getDestNameEn() {
        return destNameEn;
    }

    public String getDestCode() {
        return destCode;
    }

    public String getDestKey() {
        return destKey;
    }
}
