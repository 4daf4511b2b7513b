package eldevik.busplus;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public class StatusPendingResult extends BasePendingResult {
    public StatusPendingResult(ApiClient client) {
        super(client);
    }

    @Override
    public final ApiResult d(Status status) {
        return status;
    }
}
