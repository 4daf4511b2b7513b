/*
 * Backs a RecyclerView with one item per calendar month from the config's start date to its end
 * date, each item a DayView that a subclass creates. The adapter keeps one SelectedDate and passes
 * it to every bind, and a DayView only gets a selected day when its year and month match it. A day
 * click goes through onDayClick and applySelection, which update the config first and then store
 * the date and rebind every month.
 */
package eldevik.busplus;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder> implements DayView.DayClickListener {

    public final CalendarConfig settings;
    /**
     * Replaced by reference in setSelected and never copied, so later changes to the passed object
     * show up on the next bind.
     */
    public SelectedDate selected;

    public MonthAdapter(CalendarConfig settings) {
        this.settings = settings;
        // initSelected gives a today-based value that the config's selected day replaces at once.
        initSelected();
        setSelected(settings.getSelectedDay());

        // Ids equal positions (see getItemId), and RecyclerView throws if this is set once
        // observers are attached, so it belongs in the constructor.
        setHasStableIds(true);
    }

    /**
     * Holds a year, a zero-based month as in Calendar.MONTH, and a day of month. Only setMillis
     * creates and uses calendar. The other constructors, set and copyFrom change only the three
     * ints, so calendar stays null or stale, and copyFrom keeps its own timeZone.
     */
    public static class SelectedDate {
        public TimeZone timeZone;
        public Calendar calendar;
        public int year;
        public int month;
        public int day;


        public SelectedDate(TimeZone timeZone) {
            this.timeZone = timeZone;
            setMillis(System.currentTimeMillis());
        }

        public SelectedDate(long millisInUtc, TimeZone timeZone) {
            this.timeZone = timeZone;
            setMillis(millisInUtc);
        }

        public SelectedDate(Calendar calendar, TimeZone timeZone) {
            this.timeZone = timeZone;
            this.year = calendar.get(Calendar.YEAR);
            this.month = calendar.get(Calendar.MONTH);
            this.day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        public SelectedDate(int year, int month, int day, TimeZone timeZone) {
            this.timeZone = timeZone;

            set(year, month, day);
        }

        public void set(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * The fields are read in timeZone, so one instant can give a different day in another
         * zone. The Calendar is created on first use and reused afterwards.
         */
        public final void setMillis(long timeInUtc) {
            if (calendar == null) {
                calendar = Calendar.getInstance(timeZone);
            }

            calendar.setTimeInMillis(timeInUtc);

            this.day = calendar.get(Calendar.DAY_OF_MONTH);
            this.month = calendar.get(Calendar.MONTH);
            this.year = calendar.get(Calendar.YEAR);
        }

        public void copyFrom(SelectedDate selectedDate) {
            this.year = selectedDate.year;
            this.month = selectedDate.month;
            this.day = selectedDate.day;
        }

    }

    public void initSelected() {
        selected = new SelectedDate(System.currentTimeMillis(), settings.getTimeZone());
    }

    @Override
    public void onBindViewHolder(MonthViewHolder holder, int position) {
        holder.bind(position, settings, selected);
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DayView day = createDayView(parent.getContext());

        // Each DayView fills its item slot in both directions.
        day.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        day.setClickable(true);
        day.setOnDayClickListener(this);

        return new MonthViewHolder(day);
    }

    public abstract DayView createDayView(Context context);



    @Override
    public void onDayClick(DayView view, SelectedDate selectedDate) {
        // A null date from a DayView is ignored and the selection stays unchanged.
        if (selectedDate != null) {
            applySelection(selectedDate);
        }
    }

    public void applySelection(SelectedDate day) {
        // The config is told before its date is overwritten, and then the adapter stores the same
        // object and rebinds all months.
        settings.onSelectionChanging();
        settings.setSelectedDate(day.year, day.month, day.day);

        setSelected(day);
    }

    @Override
    public int getItemCount() {
        Calendar maxCal = settings.getEndDate();
        Calendar minCal = settings.getStartDate();

        // Counts months inclusively through a year*12+month index. For example, November 2020
        // (24250) to February 2021 (24253) gives 4 items.
        int maxPos = maxCal.get(Calendar.YEAR) * 12 + maxCal.get(Calendar.MONTH);
        int minPos = minCal.get(Calendar.YEAR) * 12 + minCal.get(Calendar.MONTH);

        return maxPos - minPos + 1;
    }

    public void setSelected (SelectedDate selected) {
        this.selected = selected;

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public static class MonthViewHolder extends RecyclerView.ViewHolder {

        public MonthViewHolder(DayView itemView) {
            super(itemView);
        }

        public void bind(int position, CalendarConfig config, SelectedDate selectedDay) {
            // Month and year come from the start month plus the position. With start month 10
            // (November) and position 3, month is 13 % 12 = 1 (February), and 13 / 12 = 1 is added
            // to getMinYear().
            final int month = (config.getStartDate().get(Calendar.MONTH) + position) % 12;
            final int year = (position + config.getStartDate().get(Calendar.MONTH)) / 12 + config.getMinYear();

            // -1 tells the DayView that no day in this month is selected.
            int selectedDateDay = -1;

            if (isSelected(selectedDay, year, month)) {
                selectedDateDay = selectedDay.day;
            }

            ((DayView) itemView).setMonthParams(selectedDateDay, year, month, config.getFirstDayOfWeek());

            // Invalidate to redraw view using new bind-data
            itemView.invalidate();

        }


        public final boolean isSelected(SelectedDate selectedDate, int year, int month) {
            return selectedDate.year == year && selectedDate.month == month;
        }
    }
}
