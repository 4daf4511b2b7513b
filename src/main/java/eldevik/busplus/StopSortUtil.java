package eldevik.busplus;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * Orders and shows a stop's time as the lists hold it (BusDataHelper.formatArrivalTime): the
 * minutes ("5"), a clock time ("15:40"), or a status text ("進站中", "將到站", "未發車",
 * "交管不停", "末班已過").
 */
public class StopSortUtil {

    /**
     * Minutes until the bus comes, or -1 when none is expected (not departed, ended, no data).
     */
    public static int getMinutes(String time, Calendar now) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        if (time.equals("進站中")) {
            return 0;
        }
        if (time.equals("將到站")) {
            return 1;
        }
        // Only bare digits count as minutes; any other text falls through to -1.
        if (time.matches("\\d+")) {
            return Integer.parseInt(time);
        }
        if (time.matches("\\d{1,2}:\\d{2}")) {
            String[] parts = time.split(":");
            // "15:40" at 15:30 gives 10. "08:00" at 23:00 gives -900, and adding 1440 makes it
            // 540.
            int minutes = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])
                    - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE);
            // A clock time earlier than now is tomorrow's.
            return minutes < 0 ? minutes + 24 * 60 : minutes;
        }
        return -1;
    }

    /**
     * A higher rank sorts first: the sooner a bus comes, the higher; a stop with no bus coming
     * is last. Between equal times a collected stop goes first.
     */
    public static int getTimeRank(Context context, String time, boolean isCollected, Calendar now) {
        int minutes = getMinutes(time, now);
        // Doubling leaves the odd number free for a collected stop. 5 minutes ranks 5750, or 5751
        // when collected. No bus coming ranks 0, or 1 when collected.
        int rank = minutes == -1 ? 0 : (2 * 24 * 60 - minutes) * 2;
        return isCollected ? rank + 1 : rank;
    }

    /**
     * The time as shown in the round progress: [0] the text, [1] its colour, [2] the ring's
     * colour. A bus at the stop or about to come is red, one within 5 minutes in the accent
     * colour, no bus coming greyed.
     */
    public static Object[] formatTime(Context context, ThemeHelper.ThemeStyle theme, String time) {
        int minutes = getMinutes(time, Calendar.getInstance());
        // Unlike in getMinutes, time must not be null here, since it is matched directly.
        CharSequence text = time.matches("\\d+") ? context.getString(R.string.minutes_short, time) : time;
        int color;
        if (minutes == -1) {
            color = theme.getDisabledText();
        } else if (minutes <= 2 && !time.contains(":")) {
            color = theme.getAccentRed();
        } else if (minutes <= 5 && !time.contains(":")) {
            color = theme.getAccentColor();
        } else {
            color = theme.getWindowBackground();
        }
        // The text and the ring always get the same colour.
        return new Object[]{text, color, color};
    }
}
