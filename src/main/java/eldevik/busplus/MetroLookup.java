package eldevik.busplus;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Rules the metro screens share for line badges and distances.
 */
public class MetroLookup {

    /**
     * A light line colour (such as the Circular line's yellow) takes dark text.
     */
    public static boolean isLightColor(int color) {
        // Weighted RGB: yellow 0xFFFF00 gives 0.886 and takes dark text; pure blue gives 0.114.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6;
    }

    /**
     * A line code (letters only, as "R", "BL", "V") is drawn as a filled badge; a service or branch
     * label (as "R22A") as an outlined one.
     */
    public static boolean isLineCode(String code) {
        // matches needs the whole string to fit: "BL" is a line code, but "R22A", "r" and "ABC"
        // are not.
        return !TextUtils.isEmpty(code) && code.matches("[A-Z]{1,2}");
    }

    /**
     * A train that starts on another line than the one it ends on shows its route beside its
     * destination.
     */
    public static boolean needsRoute(String originId, String destinationId) {
        if (TextUtils.isEmpty(originId) || TextUtils.isEmpty(destinationId)) {
            return false;
        }
        // Only the capitals are compared: "R22" and "BL12" give R and BL, so the result is true.
        return !originId.replaceAll("[^A-Z]", "").equals(destinationId.replaceAll("[^A-Z]", ""));
    }

    /**
     * The walk from the station to a point, in metres rounded to ten ("0" when they are the same
     * place); mode is the metro system (1 Taipei, 6 Kaohsiung).
     */
    public static String getDistance(Context context, int mode, LatLng from, LatLng to) {
        // A walk of 1234 m is shown as "1230".
        return Long.toString(Math.round(GeoUtils.distanceBetween(from, to) / 10) * 10);
    }
}
