// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a client that holds its remote side.
package eldevik.busplus;

public class RemoteServiceClient {
    public RemoteResultSink remote;

    public static RemoteResultSink getRemote(RemoteServiceClient client) {
        return client.remote;
    }
}
