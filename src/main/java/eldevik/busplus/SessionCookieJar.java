package eldevik.busplus;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The backend's cookies (the session token of the signed-in user among them), kept in the app's
 * PersistentCookieStore, so that a login outlasts the app's process (TrainApi.getCookieToken reads
 * it, SessionManager.clearSession clears it). The application context is set by BusApplication.
 */
public class SessionCookieJar implements CookieJar {
    public static Context context;

    /**
     * Both methods are synchronized, so a save and a load on different threads never interleave on
     * the store.
     */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        // Each call builds the store from context, so context must be set before the first
        // request.
        PersistentCookieStore store = new PersistentCookieStore(context);
        for (Cookie cookie : list) {
            BasicClientCookie kept = new BasicClientCookie(cookie.name(), cookie.value());
            kept.setDomain(cookie.domain());
            kept.setPath(cookie.path());
            // A cookie without an expiry date never counts as expired here, so a session cookie is
            // also kept after the process ends.
            if (cookie.persistent()) {
                kept.setExpiryDate(new Date(cookie.expiresAt()));
            }
            store.addCookie(kept);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (cz.msebera.android.httpclient.cookie.Cookie kept : new PersistentCookieStore(context).getCookies()) {
            // A stored cookie goes out only when its domain is exactly the request host, and only
            // until its expiry date.
            if (url.host().equals(kept.getDomain()) && !kept.isExpired(new Date())) {
                cookies.add(new Cookie.Builder().name(kept.getName()).value(kept.getValue())
                        .domain(kept.getDomain()).path(kept.getPath()).build());
            }
        }
        return cookies;
    }
}
