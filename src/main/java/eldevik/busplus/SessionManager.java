package eldevik.busplus;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

/**
 * Signs out: the session cookie and what was kept of the account (profile, backup status) go; the
 * local collections stay.
 */
public class SessionManager {
    public static void clearSession(Context context) {
        // This clears every stored cookie, not only the session one.
        new PersistentCookieStore(context).clear();
        // Only these three keys go; every other preference stays.
        PrefUtil.remove(context, "pref_profile");
        PrefUtil.remove(context, "pref_backup_status");
        PrefUtil.remove(context, "pref_backup_fail");
    }
}
