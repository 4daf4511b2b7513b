/*
 * Stand-in for LitePal's FluentQuery (org.litepal): a query built by LitePal.where/limit and run
 * by find, findFirst or count, or in the background by findAsync/findFirstAsync, whose listener is
 * called on the main thread.
 */
package org.litepal;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * LitePal's FluentQuery also chains select, where, order, limit and offset; this stub only holds
 * conditions and a limit.
 */
public class FluentQuery {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public String[] conditions = new String[0];
    public String limit;

    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, conditions, limit);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> models = LitePal.query(modelClass, conditions, "1");
        return models.isEmpty() ? null : models.get(0);
    }

    public int count(Class<?> modelClass) {
        return LitePal.count(modelClass, conditions);
    }

    public <T> AsyncExecutor<List<T>> findAsync(final Class<T> modelClass) {
        return new AsyncExecutor<List<T>>() {
            @Override
            public List<T> run() {
                return find(modelClass);
            }
        };
    }

    public <T> AsyncExecutor<T> findFirstAsync(final Class<T> modelClass) {
        return new AsyncExecutor<T>() {
            @Override
            public T run() {
                return findFirst(modelClass);
            }
        };
    }

    public interface Callback<T> {
        void onFinish(T result);
    }

    /**
     * The query runs on a background thread once a listener is set; the listener gets the
     * result on the main thread.
     */
    public abstract static class AsyncExecutor<T> {

        public abstract T run();

        public void listen(final Callback<T> callback) {
            executor.execute(() -> {
                final T result = run();
                new Handler(Looper.getMainLooper()).post(() -> callback.onFinish(result));
            });
        }
    }
}
