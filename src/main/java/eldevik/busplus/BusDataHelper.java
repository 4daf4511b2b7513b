package eldevik.busplus;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Arrival texts as the servers give them: "5分", "進站中", "將到站", "未發車", "交管不停",
 * "末班已過", or a clock time.
 */
public class BusDataHelper {

    /**
     * The minutes of a "5分" text. Statuses: 0 a bus is at the stop, -5 one comes soon, -1 not yet
     * departed, -2 traffic control, -3 service ended; anything else (a clock time) gives 0.
     */
    public static int parseArrivalMinutes(String text) {
        // A null text throws NullPointerException. "進站中" falls to the default and gives 0, the
        // same as a clock time.
        switch (text) {
            case "將到站":
                return -5;
            case "未發車":
                return -1;
            case "交管不停":
                return -2;
            case "末班已過":
                return -3;
            default:
                // "05分" parses to 5; a digit run too long for an int throws NumberFormatException.
                return text.matches("\\d+分") ? Integer.parseInt(text.replace("分", "")) : 0;
        }
    }

    /**
     * A stop's time as lists show it: under an hour the minutes alone ("5"), an hour or more the
     * clock time the bus comes ("15:40"), any other text as it is.
     */
    public static String formatArrivalTime(Context context, String text) {
        // Statuses and clock times are returned unchanged, and so is null or empty text.
        if (TextUtils.isEmpty(text) || !text.matches("\\d+分")) {
            return text;
        }
        int minutes = parseArrivalMinutes(text);
        // For example, "59分" gives "59", and "75分" at 14:25 gives "15:40".
        if (minutes < 60) {
            return Integer.toString(minutes);
        }
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time.getTime());
    }
}
