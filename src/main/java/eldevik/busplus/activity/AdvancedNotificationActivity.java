/*
 * Shows the reminder's route and stop from the launching intent. The user picks the minutes ahead
 * on a 1-to-30 picker and a begin and end time, and the choice is returned in the result. Both
 * time dialogs and showTimes share beginDate and endDate. Each pick changes one calendar in place,
 * then showTimes moves endDate onto the begin's day, pushes it forward a day when needed, and
 * redraws both labels. done copies every incoming extra into the result before overwriting the
 * three chosen values.
 */
package eldevik.busplus.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.NumberPicker;
import android.widget.TextView;

import eldevik.busplus.Analytics2;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.DateUtils;
import eldevik.busplus.R;
import eldevik.busplus.ThemeHelper;

import java.util.Calendar;
import java.util.Locale;

/**
 * A reminder's minutes ahead and the time window it pushes in. Started for a result with the
 * reminder's extras (a new one: notifyInterval, area, routeId, routeName, stopId, stopName,
 * direction, destination; an existing one: id, notifyInterval, routeName, stopId, stopName,
 * destination); the result carries the same extras with the chosen notifyInterval, beginDate and
 * endDate. A window that ends before it begins ends the next day.
 */
public class AdvancedNotificationActivity extends BaseActivity {
    public NumberPicker numberPicker;
    public TextView textViewBegin;
    public TextView textViewEnd;
    /**
     * Both calendars carry a full date, not just a time. showTimes re-derives endDate's date from
     * beginDate each time it runs, so only endDate's hour and minute ever carry over.
     */
    public Calendar beginDate;
    public Calendar endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeHelper.getThemeStyle(this).getAdvancedNotificationLayout());
        setTitle(R.string.notification_advanced_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // An empty or absent destination shows the plain route name. Otherwise the route name and
        // destination are combined through notification_route_description.
        String destination = intent.getStringExtra("destination");
        ((TextView) findViewById(R.id.textView_route)).setText(TextUtils.isEmpty(destination)
                ? intent.getStringExtra("routeName")
                : getString(R.string.notification_route_description, intent.getStringExtra("routeName"), destination));
        ((TextView) findViewById(R.id.textView_stop)).setText(intent.getStringExtra("stopName"));

        numberPicker = findViewById(R.id.numberPicker);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(30);
        // An intent without notifyInterval starts the picker at 3 minutes.
        numberPicker.setValue(intent.getIntExtra("notifyInterval", 3));

        // Seconds are cleared but milliseconds are not. endDate is a clone, so both share the same
        // milliseconds, and an equal hour and minute compare as exactly equal in showTimes.
        beginDate = Calendar.getInstance();
        beginDate.set(Calendar.SECOND, 0);
        endDate = (Calendar) beginDate.clone();
        endDate.add(Calendar.HOUR_OF_DAY, 1);
        textViewBegin = findViewById(R.id.textView_begin);
        textViewEnd = findViewById(R.id.textView_end);
        textViewBegin.setOnClickListener(v -> pickTime(beginDate));
        textViewEnd.setOnClickListener(v -> pickTime(endDate));
        // Also normalises the default end. With a begin of 23:40, the end of 00:40 tomorrow is
        // first moved to today, then pushed back to tomorrow.
        showTimes();

        findViewById(R.id.button_done).setOnClickListener(v -> done());
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(this, "Advanced Notification Screen");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public final void pickTime(Calendar calendar) {
        // Uses a 24-hour dialog that writes only the hour and minute into the calendar it was
        // given. Because showTimes re-derives the end afterwards, editing the begin can change the
        // end's day.
        new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            showTimes();
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    /**
     * The end is kept within the day after the begin.
     */
    public final void showTimes() {
        // Example: begin 22:30 with end 01:00 first becomes 01:00 on the begin's day, which is not
        // after 22:30, so a day is added. Begin and end both at 09:00 compare equal and also give
        // a full 24-hour window.
        endDate.set(beginDate.get(Calendar.YEAR), beginDate.get(Calendar.MONTH), beginDate.get(Calendar.DAY_OF_MONTH));
        if (!endDate.after(beginDate)) {
            endDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        // %tH:%tM prints the zero-padded 24-hour hour and minute, e.g. 07:05.
        textViewBegin.setText(String.format(Locale.getDefault(), "%1$tH:%1$tM", beginDate));
        textViewEnd.setText(String.format(Locale.getDefault(), "%1$tH:%1$tM", endDate));
    }

    public final void done() {
        Intent result = new Intent();
        // Extras such as id, area and routeId pass through unchanged, alongside the three values
        // set below. getExtras is null for an intent with no extras, which the check skips.
        if (getIntent().getExtras() != null) {
            result.putExtras(getIntent().getExtras());
        }
        result.putExtra("notifyInterval", numberPicker.getValue());
        result.putExtra("beginDate", DateUtils.format(beginDate));
        result.putExtra("endDate", DateUtils.format(endDate));
        // Leaving through the up button instead finishes without setting a result, which the
        // caller receives as cancelled.
        setResult(RESULT_OK, result);
        finish();
    }
}
