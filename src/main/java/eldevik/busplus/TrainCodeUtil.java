/*
 * Static helpers for train listings. One checks the LitePal database for a saved booking of a
 * train on a date between two station codes. Others build booking-form station codes and map
 * numeric train types and line strings to display names and colours. Names are chosen in Chinese
 * or English by whatever LocaleUtils reports.
 */
package eldevik.busplus;

import cz.msebera.android.httpclient.util.TextUtils;

import eldevik.busplus.models.TrainBookModel;
import eldevik.busplus.models.TrainModel;

import java.util.Locale;

import org.litepal.LitePal;

public class TrainCodeUtil {

    public static boolean isBooked(TrainModel model, String departureCode, String destinationCode) {
        // All four values must match: departure code, destination code, train id and date. Any
        // number of matching TrainBookModel rows, duplicates included, counts as booked.
        return LitePal.where("deptCode = ? and destCode = ? and trainId = ? and date = ?", departureCode,
                        destinationCode, model.getTrainId(), model.getDate())
                .count(TrainBookModel.class) > 0;
    }

    public static String formatLabel(final String key, final String time) {
        return String.format(Locale.getDefault(), "", key, time);
    }

    /**
     * The station as the railway's booking form names it: the station's v4 id, a dash and its
     * name, e.g. "1000-臺北".
     */
    public static String getBookingCode(String stationIdV4, String stationName) {
        return stationIdV4 + "-" + stationName;
    }

    /**
     * Types 8 and 10, and any code not listed, such as 0 or 3, all give the local-train name.
     */
    public static String getTrainTypeName(int type) {
        if (type == 2) {
            return LocaleUtils.isChinese() ? "自強" : "Tze-Chiang";
        } else if (type == 9) {
            return LocaleUtils.isChinese() ? "復興" : "Fu-Hsing";
        } else if (type == 1) {
            return LocaleUtils.isChinese() ? "莒光" : "Chu-Kuang";
        } else if (type == 6) {
            return LocaleUtils.isChinese() ? "普悠瑪" : "Puyuma";
        } else if (type == 4) {
            return LocaleUtils.isChinese() ? "太魯閣" : "Taroko";
        } else if (type == 5) {
            return LocaleUtils.isChinese() ? "區間快" : "Fast Local Train";
        } else if (type == 7) {
            return LocaleUtils.isChinese() ? "普快" : "Ordinary Express Train";
        } else if (type == 8) {
            return LocaleUtils.isChinese() ? "區間" : "Local Train";
        } else if (type == 10) {
            return LocaleUtils.isChinese() ? "區間" : "Local Train";
        } else if (type == 11) {
            return LocaleUtils.isChinese() ? "普通" : "Ordinary Train";
        }

        return LocaleUtils.isChinese() ? "區間" : "Local Train";
    }

    public static String getTrainClassName(String trainClass) {
        // Only the two line names are translated, and only when the locale is not Chinese; null,
        // empty or other values are returned unchanged.
        if (!TextUtils.isEmpty(trainClass) && !LocaleUtils.isChinese()) {
            if (trainClass.equals("山線")) {
                return "Mountain";
            }
            if (trainClass.equals("海線")) {
                return "Coast";
            }
        }

        return trainClass;
    }

    /**
     * These are opaque ARGB colours. Types 2 and 4 share one, and every other unlisted type, such
     * as 9 or 11, gets the default at the end.
     */
    public static int getTrainColor(int type) {
        if (type == 2) {
            return 0xFFFD6D63;
        } else if (type == 4) {
            return 0xFFFD6D63;
        } else if (type == 1) {
            return 0xFFFD8B63;
        } else if (type == 6) {
            return 0xFFCD4854;
        } else {
            return 0xFF4C8ECD;
        }
    }
}
