package eldevik.busplus;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class PendingIntentFlags {

  /**
   * Holds PendingIntent.FLAG_IMMUTABLE on S and later and on S previews, otherwise 0.
   */
  public static final int FLAG_IMMUTABLE_COMPAT;

  static {
    int sdkInt = Build.VERSION.SDK_INT;
    int flag = PendingIntent.FLAG_IMMUTABLE;
    if (sdkInt < Build.VERSION_CODES.S) {
      if (sdkInt >= Build.VERSION_CODES.R) {
        // Previews of S report API level 30 with a single-letter codename from S to Z.
        String codename = Build.VERSION.CODENAME;
        if (codename.length() != 1 || codename.charAt(0) < 'S' || codename.charAt(0) > 'Z') {
          flag = 0;
        }
      } else {
        flag = 0;
      }
    }
    FLAG_IMMUTABLE_COMPAT = flag;
  }

  /**
   * Returns a broadcast PendingIntent for the given request code, intent and flags.
   */
  public static PendingIntent getBroadcastPendingIntent(
      Context context, int requestCode, Intent intent, int flags) {
    return PendingIntent.getBroadcast(context, requestCode, intent, flags);
  }
}
