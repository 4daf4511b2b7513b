package eldevik.busplus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The backend's session cookie, kept while the app runs, so that the user's requests (the saved
 * addresses) belong to one session.
 */
public class SessionCookieJar implements CookieJar {
    public final Map<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        List<Cookie> kept = new ArrayList<>(cookies.getOrDefault(url.host(), new ArrayList<>()));
        for (Cookie cookie : list) {
            kept.removeIf(old -> old.name().equals(cookie.name()));
            kept.add(cookie);
        }
        cookies.put(url.host(), kept);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return new ArrayList<>(cookies.getOrDefault(url.host(), new ArrayList<>()));
    }
}
