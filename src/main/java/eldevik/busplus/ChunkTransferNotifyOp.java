/*
 * Remote task that sends a requestBundle call to the chunk-transfer service through the client's
 * connection, carrying a chunk's index, upload id, name and size. The reply arrives through a
 * ChunkTransferCallback that wraps the monitor completion. The constructor's callback goes to the
 * RemoteTask superclass instead.
 */
package eldevik.busplus;

import android.os.RemoteException;

public final class ChunkTransferNotifyOp extends RemoteTask {
    /**
     * Holds the monitor argument, not the callback passed to super.
     */
    public final TaskCompletion callback;
    public final String chunkName;
    public final int chunkIndex;
    public final String uploadId;
    public final int chunkSize;
    public final ChunkTransferClient transfer;

    public ChunkTransferNotifyOp(ChunkTransferClient transfer, TaskCompletion callback, int chunkIndex, String uploadId, String chunkName, int chunkSize, TaskCompletion monitor) {
        super(callback);
        this.transfer = transfer;
        this.chunkIndex = chunkIndex;
        this.uploadId = uploadId;
        this.chunkName = chunkName;
        this.chunkSize = chunkSize;
        this.callback = monitor;
    }

    @Override
    public final void execute() {
        try {
            ((ChunkTransferService) ChunkTransferClient.getConnection(this.transfer).getService()).requestBundle(ChunkTransferClient.getClientId(this.transfer), ChunkTransferClient.buildChunkArgs(this.chunkIndex, this.uploadId, this.chunkName, this.chunkSize), ChunkTransferClient.buildDefaultArgs(), new ChunkTransferCallback(this.transfer, this.callback));
        } catch (RemoteException e) {
            // A RemoteException is logged under this tag and not rethrown, so execute returns
            // normally.
            ChunkTransferClient.getLogger().error(e, "notifyChunkTransferred");
        }

    }
}
