package eldevik.busplus;

import android.text.TextUtils;

/**
 * The one setting that points the app at another server: the Java system property
 * "busplus.server" (for example http://127.0.0.1:8080). Unset, every URL the code builds stands as
 * it is. Set, each outside URL goes to that server instead, with the original host kept as the
 * first path segment: https://www.example.com:8443/a/b?c=1 becomes
 * http://127.0.0.1:8080/www.example.com/a/b?c=1.
 */
public class ServerUrl {

    public static final String PROPERTY = "busplus.server";

    public static String of(String url) {
        String server = System.getProperty(PROPERTY);
        // A null url, or one without "://", is returned as it is.
        int scheme = url == null ? -1 : url.indexOf("://");
        // The startsWith check keeps a URL that already points at the server from being wrapped a
        // second time.
        if (TextUtils.isEmpty(server) || scheme == -1 || url.startsWith(server)) {
            return url;
        }
        String rest = url.substring(scheme + 3);
        int end = rest.length();
        // The host ends at the first of '/', '?' or '#'; with none of them, the whole rest is the
        // host.
        for (char c : new char[]{'/', '?', '#'}) {
            if (rest.indexOf(c) != -1) {
                end = Math.min(end, rest.indexOf(c));
            }
        }
        String host = rest.substring(0, end).replaceAll(":\\d+$", "");
        return server + "/" + host + rest.substring(end);
    }
}
