/*
 * Maps a finished Task's Boolean result: true continues with null, and false fails the chain with
 * an ApiException carrying status code 13 and the message that the listener was already
 * unregistered.
 */
package eldevik.busplus;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class UnregisterTaskContinuation implements Continuation {
    @Override
    public final Object then(Task task) throws Exception {
        if ((Boolean) task.getResult()) {
            return null;
        }
        throw new ApiException(new Status(13, "listener already unregistered"));
    }
}
