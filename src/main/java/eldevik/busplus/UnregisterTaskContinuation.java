package eldevik.busplus;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class UnregisterTaskContinuation implements TaskContinuation {
    @Override
    public final Object then(wc8 task) throws Exception {
        if ((Boolean) task.n()) {
            return null;
        }
        throw new ApiException(new Status(13, "listener already unregistered"));
    }
}
