/*
 * Defers one call: when run, it fetches the owner's processor through RequestOwner.getProcessor
 * and hands it the stored request.
 */
package eldevik.busplus;

public final class OwnerRunnable implements Runnable {
    public final RequestOwner owner;
    public final PendingRequest request;

    public OwnerRunnable(RequestOwner owner, PendingRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        RequestOwner.getProcessor(this.owner).process(this.request);
    }
}
