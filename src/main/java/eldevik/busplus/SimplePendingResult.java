package eldevik.busplus;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class SimplePendingResult<R extends ApiResult> extends BasePendingResult<R> {
    public final R result;

    public SimplePendingResult(ApiClient client, R r) {
        super(client);
        this.result = r;
    }

    // The same result is returned whatever the status.
    @Override
    public final R createFailedResult(Status status) {
        return this.result;
    }
}
