/*
 * Builds SSL sockets from the platform's default SSL socket factory and applies settings from a
 * shared SocketSettings object before returning each one. Every createSocket overload hands the
 * new socket to configureSocket, so every socket built here gets the same settings. The
 * cipher-suite queries go straight to the default factory.
 */
package eldevik.busplus;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factory that creates SSL sockets with a configured buffer size.
 */
public final class BufferedSocketFactory extends SSLSocketFactory {
    /**
     * Obtained once per instance from SSLSocketFactory.getDefault and used for every socket built
     * here.
     */
    public final SSLSocketFactory delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();
    public final SocketSettings owner;

    public BufferedSocketFactory(SocketSettings owner) {
        this.owner = owner;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    public final Socket configureSocket(Socket socket) throws SocketException {
        // A size of zero or below leaves the socket's own receive buffer size unchanged; only
        // positive values are applied.
        if (SocketSettings.getReceiveBufferSize(owner) > 0) {
            socket.setReceiveBufferSize(SocketSettings.getReceiveBufferSize(owner));
        }
        // Applied after the buffer size, for every socket, whether or not a size was set.
        SocketSettings.applyTo(owner, socket);
        return socket;
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return configureSocket(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return configureSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        return configureSocket(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return configureSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Wraps an existing, already connected socket; the same settings are still applied to the
        // wrapping socket.
        return configureSocket(delegate.createSocket(socket, host, port, autoClose));
    }
}
