// Stand-in for the play-services-ads holder of socket options that BufferedSocketFactory reads (the SDK
// isn't served): a receive buffer size and a read timeout, each applied only when set (> 0).
package eldevik.busplus;

import java.net.Socket;
import java.net.SocketException;

public final class SocketSettings {
    public int receiveBufferSize;
    public int readTimeoutMs;

    public SocketSettings(int receiveBufferSize, int readTimeoutMs) {
        this.receiveBufferSize = receiveBufferSize;
        this.readTimeoutMs = readTimeoutMs;
    }

    public static int getReceiveBufferSize(SocketSettings settings) {
        return settings.receiveBufferSize;
    }

    public static void applyTo(SocketSettings settings, Socket socket) throws SocketException {
        if (settings.readTimeoutMs > 0) {
            socket.setSoTimeout(settings.readTimeoutMs);
        }
    }
}
