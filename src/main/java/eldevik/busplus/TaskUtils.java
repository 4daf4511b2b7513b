/*
 * Bridges a PendingOutcome to a PendingTask. toTask attaches a ResultForwarder holding the
 * completion source, the mapper and the shared DefaultResultConverter, then returns the task at
 * once, before any result arrives. toVoidTask does the same with a VoidMapper.
 */
package eldevik.busplus;

public class TaskUtils {
    public static final ResultConverter defaultScheduler = new DefaultResultConverter();

    public static <R extends ApiResult, T> PendingTask<T> toTask(PendingOutcome<R> pendingResult, ResultMapper<R, T> resultMapper) {
        ResultConverter scheduler = defaultScheduler;
        TaskCompletion taskCompletionSource = new TaskCompletion<>();
        pendingResult.addStatusListener(new ResultForwarder(pendingResult, taskCompletionSource, resultMapper, scheduler));
        return taskCompletionSource.getTask();
    }

    public static <R extends ApiResult> PendingTask<Void> toVoidTask(PendingOutcome<R> pendingResult) {
        return toTask(pendingResult, new VoidMapper());
    }

    public interface ResultMapper<R extends ApiResult, T> {
        T apply(R r);
    }
}
