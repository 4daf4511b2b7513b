/*
 * Lets an AsyncTask subclass do its background work with a JSON source. When the work completes,
 * onPostExecute casts the result to String and hands the task itself to an optional listener.
 */
package eldevik.busplus;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class JsonAsyncTask extends AsyncTask {
    public final JsonSource source;
    public ResultListener listener;

    public interface JsonSource {
        void consumeJson(JSONObject json);

        JSONObject provideJson();
    }

    public interface ResultListener {
        void onResult(JsonAsyncTask task);
    }

    public JsonAsyncTask(JsonSource jsonSource) {
        this.source = jsonSource;
    }

    public void setResultListener(ResultListener resultListener) {
        this.listener = resultListener;
    }

    /**
     * The listener receives this task, not the string, and nothing happens when no listener has
     * been set.
     */
    public void deliverResult(String str) {
        ResultListener resultListener = this.listener;
        if (resultListener != null) {
            resultListener.onResult(this);
        }
    }

    public void runOnExecutor(ThreadPoolExecutor threadPoolExecutor) {
        executeOnExecutor(threadPoolExecutor);
    }

    /**
     * Runs on the UI thread. The background result must be a String or null, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onPostExecute(Object obj) {
        deliverResult((String) obj);
    }
}
