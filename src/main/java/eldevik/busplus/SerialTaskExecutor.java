/*
 * Runs JsonAsyncTask instances one at a time, in the order they were enqueued. enqueue registers
 * this executor as each task's result listener and queues the task. Each onResult call then starts
 * the next queued task on a single-thread pool.
 */
package eldevik.busplus;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SerialTaskExecutor implements JsonAsyncTask.ResultListener {
    public final ArrayDeque<JsonAsyncTask> pendingTasks = new ArrayDeque<>();
    public JsonAsyncTask currentTask = null;
    public final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, queue);

    @Override
    public void onResult(JsonAsyncTask executedTask) {
        // Clearing currentTask first means an empty queue leaves this executor idle, so the next
        // enqueue starts its task at once.
        currentTask = null;
        this.runNext();
    }

    public final void runNext() {
        currentTask = pendingTasks.poll();
        if (currentTask != null) {
            currentTask.runOnExecutor(executor);
        }
    }

    public void enqueue(JsonAsyncTask task) {
        task.setResultListener(this);
        pendingTasks.add(task);

        // A non-null currentTask means a task is still running, so the new task waits for that
        // task's onResult.
        if (currentTask == null) {
            this.runNext();
        }
    }
}
