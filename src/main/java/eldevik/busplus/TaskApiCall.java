/*
 * Runs a non-null API method against the client from an ApiConnection. Failure statuses and
 * runtime exceptions both become a failed result on that method, and any IllegalStateException
 * from setFailedResult is swallowed. registerWith passes the method to a PendingCallTracker.
 */
package eldevik.busplus;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Status;

/**
 * Runs an API method and reports failures to it as a status.
 */
public final class TaskApiCall<A extends ApiMethod<? extends ApiResult, ApiDefinition.Client>>
        extends BaseApiCall {


    public final A method;


    public TaskApiCall(int methodId, A method) {
        super(methodId);
        this.method = (A) Checks.checkNotNull(method, "Null methods are not runnable.");
    }

    @Override
    public final void onFailure(Status status) {
        try {
            method.setFailedResult(status);
        } catch (IllegalStateException unused) {
            // ignored
        }
    }

    @Override
    public final void onException(Exception exception) {
        String exceptionClassName = exception.getClass().getSimpleName();
        String localizedMessage = exception.getLocalizedMessage();
        int length = exceptionClassName.length();
        // Capacity is the class name length, plus 2 for the separator, plus the message length; a
        // null message counts as the four characters "null", as append writes it. An IOException
        // with message "closed" gives "IOException: closed".
        StringBuilder message = new StringBuilder(length + 2
                + String.valueOf(localizedMessage).length());
        message.append(exceptionClassName).append(": ").append(localizedMessage);
        Status status = new Status(10, message.toString());
        try {
            method.setFailedResult(status);
        } catch (IllegalStateException unused) {
            // ignored
        }
    }

    @Override
    public final void run(ApiConnection<?> runner) throws DeadObjectException {
        // Only runtime exceptions are caught; DeadObjectException is declared and reaches the
        // caller.
        try {
            method.execute(runner.getClient());
        } catch (RuntimeException e) {
            onException(e);
        }
    }

    @Override
    public final void registerWith(PendingCallTracker notifier, boolean allowCachingStatuses) {
        notifier.track(method, allowCachingStatuses);
    }

}
