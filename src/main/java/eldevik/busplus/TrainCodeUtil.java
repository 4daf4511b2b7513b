package eldevik.busplus;

import cz.msebera.android.httpclient.util.TextUtils;

import eldevik.busplus.models.TrainBookModel;
import eldevik.busplus.models.TrainModel;

import java.util.Locale;

import org.litepal.LitePal;

public class TrainCodeUtil {

    public static boolean isBooked(TrainModel model, String departureCode, String destinationCode) {
        return LitePal.where("deptCode = ? and destCode = ? and trainId = ? and date = ?", departureCode,
                        destinationCode, model.getTrainId(), model.getDate())
                .count(TrainBookModel.class) > 0;
    }

    public static String formatLabel(final String key, final String time) {
        return String.format(Locale.getDefault(), "", key, time);
    }

    public static String getTrainTypeName(int type) {
        if (type == 2) {
            return LocaleUtils.isLocalized() ? "" : "Tze-Chiang";
        } else if (type == 9) {
            return LocaleUtils.isLocalized() ? "" : "Fu-Hsing";
        } else if (type == 1) {
            return LocaleUtils.isLocalized() ? "" : "Chu-Kuang";
        } else if (type == 6) {
            return LocaleUtils.isLocalized() ? "" : "Puyuma";
        } else if (type == 4) {
            return LocaleUtils.isLocalized() ? "" : "Taroko";
        } else if (type == 5) {
            return LocaleUtils.isLocalized() ? "" : "Fast Local Train";
        } else if (type == 7) {
            return LocaleUtils.isLocalized() ? "" : "Ordinary Express Train";
        } else if (type == 8) {
            return LocaleUtils.isLocalized() ? "" : "Local Train";
        } else if (type == 10) {
            return LocaleUtils.isLocalized() ? "" : "Local Train";
        } else if (type == 11) {
            return LocaleUtils.isLocalized() ? "" : "Ordinary Train";
        }

        return LocaleUtils.isLocalized() ? "" : "Local Train";
    }

    public static String getTrainClassName(String trainClass) {
        if (!TextUtils.isEmpty(trainClass) && !LocaleUtils.isLocalized()) {
            if (trainClass.equals("")) {
                return "Mountain";
            }
            if (trainClass.equals("")) {
                return "Coast";
            }
        }

        return trainClass;
    }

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
