/*
 * Pending result for a GoogleApiClient that carries one result object given at construction.
 */
package eldevik.busplus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class SimplePendingResult<R extends Result> extends BasePendingResult<R> {
    /**
     * Also the value handed back when the result is created as a failure.
     */
    public final R result;

    public SimplePendingResult(GoogleApiClient client, R r) {
        super(client);
        this.result = r;
    }

    // The same result is returned whatever the status.
    @Override
    public final R createFailedResult(Status status) {
        return this.result;
    }
}
