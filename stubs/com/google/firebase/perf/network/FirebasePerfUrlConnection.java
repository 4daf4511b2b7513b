/*
 * Stand-in for Firebase Performance's FirebasePerfUrlConnection (not served): it measures nothing
 * and hands the connection and the stream on as they are.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
