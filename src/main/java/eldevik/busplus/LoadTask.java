/*
 * Runs a Loadable's blocking load on the Loader's download executor and reports the result to a
 * LoadCallback on this Handler's looper thread. start registers the task with the loader and
 * either submits it at once or sends delayed message 0. run then posts 2 on success, 3 with an
 * exception or 4 with an Error. handleMessage turns these messages into callback calls and retries
 * through start, while cancel and run coordinate across threads through the volatile canceled and
 * loadThread fields.
 */
package eldevik.busplus;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.google.android.gms.internal.ads.zzaum;

import java.io.IOException;

/** Runnable that loads data for a {@link Loadable}. */
@SuppressLint("HandlerLeak")
public final class LoadTask<T extends Loadable> extends Handler implements Runnable {

  public final Loader loader;
  public final T loadable;
  public final LoadCallback<T> callback;
  public final int minRetryCount;

  /**
   * Set once and not reset on retries, so every duration passed to the callback counts from the
   * first attempt.
   */
  public final long startTimeMs;

  public IOException loadError;
  public int errorCount;
  public volatile boolean canceled;
  public volatile Thread loadThread;

  public LoadTask(
      Loader loader,
      Looper looper,
      T loadable,
      LoadCallback<T> callback,
      int minRetryCount,
      long startTimeMs) {
    super(looper);
    this.loader = loader;
    this.loadable = loadable;
    this.callback = callback;
    this.minRetryCount = minRetryCount;
    this.startTimeMs = startTimeMs;
  }

  /**
   * Throws only after more errors than minRetryCount; with minRetryCount 3, the fourth failure is
   * the first to throw.
   */
  public final void maybeThrowLoadError(int minRetryCount) throws IOException {
    if (loadError != null && errorCount > minRetryCount) {
      throw loadError;
    }
  }

  public final void start(long delayMillis) {
    // Only one task may be registered per loader; handleMessage clears the registration before a
    // retry calls start, so the check passes on retries.
    Assertions.checkState(Loader.getLoadingTask(loader) == null);
    Loader.setLoadingTask(loader, this);
    if (delayMillis > 0) {
      sendEmptyMessageDelayed(0, delayMillis);
    } else {
      execute();
    }
  }

  /**
   * With released false, canceled stays false, so the follow-up message is still handled and
   * reports onLoadCanceled with false; with released true, the callback is told directly with true
   * and later messages are ignored.
   */
  public final void cancel(boolean released) {
    canceled = released;
    loadError = null;
    if (hasMessages(0)) {
      removeMessages(0);
      if (!released) {
        sendEmptyMessage(1);
        return;
      }
    } else {
      // The load is queued or running, so it is stopped and its thread interrupted; unless
      // released, run's own final message reports the cancel, because handleMessage checks
      // isLoadCanceled before the switch.
      loadable.cancelLoad();
      if (loadThread != null) {
        loadThread.interrupt();
      }
      if (!released) {
        return;
      }
    }
    Loader.setLoadingTask(loader, null);
    long nowMs = SystemClock.elapsedRealtime();
    callback.onLoadCanceled(loadable, nowMs, nowMs - startTimeMs, true);
  }

  public final void execute() {
    loadError = null;
    Loader.getDownloadExecutor(loader).execute(Loader.getLoadingTask(loader));
  }

  @Override
  public final void handleMessage(Message msg) {
    if (canceled) {
      return;
    }
    // 0 starts the load, 4 carries a fatal error to rethrow.
    if (msg.what == 0) {
      execute();
      return;
    }
    if (msg.what == 4) {
      // Rethrows the worker's Error so it also surfaces on the looper thread.
      throw (Error) msg.obj;
    }
    Loader.setLoadingTask(loader, null);

    long nowMs = SystemClock.elapsedRealtime();
    long durationMs = nowMs - startTimeMs;
    if (loadable.isLoadCanceled()) {
      callback.onLoadCanceled(loadable, nowMs, durationMs, false);
      return;
    }

    switch (msg.what) {
      case 1:
        callback.onLoadCanceled(loadable, nowMs, durationMs, false);
        break;
      case 2:
        callback.onLoadCompleted(loadable, nowMs, durationMs);
        break;
      case 3:
        loadError = (IOException) msg.obj;
        int retryAction = callback.onLoadError(loadable, nowMs, durationMs, loadError);
        // 3 is fatal, 2 gives up, 1 retries with a reset error count, anything else retries.
        if (retryAction == 3) {
          Loader.setFatalError(loader, loadError);
        } else if (retryAction != 2) {
          errorCount = retryAction == 1 ? 1 : errorCount + 1;
          // errorCount 1 gives delay 0 and runs at once, 2 waits 1000 ms, 3 waits 2000 ms, and
          // from 6 on the wait stays at 5000 ms.
          start(
              Math.min((errorCount - 1) * 1000, 5000));
        }
        break;
      default:
        break;
    }
  }

  @Override
  public final void run() {
    try {
      loadThread = Thread.currentThread();
      if (!loadable.isLoadCanceled()) {
        String simpleClassName = loadable.getClass().getSimpleName();
        TraceUtil.beginSection("load:" + simpleClassName);
        try {
          loadable.load();
        } finally {
          TraceUtil.endSection();
        }
      }
      if (!canceled) {
        sendEmptyMessage(2);
      }
    } catch (IOException e) {
      if (!canceled) {
        obtainMessage(3, e).sendToTarget();
      }
    } catch (InterruptedException e) {
      // The load was canceled.
      Assertions.checkState(loadable.isLoadCanceled());
      // An interrupt counts as a cancel: message 2 is posted, but handleMessage reports it through
      // onLoadCanceled because the loadable is canceled.
      if (!canceled) {
        sendEmptyMessage(2);
      }
    } catch (Exception e) {
      if (!canceled) {
        obtainMessage(3, new zzaum(e)).sendToTarget();
      }
    } catch (OutOfMemoryError e) {
      if (!canceled) {
        obtainMessage(3, new zzaum(e)).sendToTarget();
      }
    } catch (Error e) {
      if (!canceled) {
        obtainMessage(4, e).sendToTarget();
      }
      throw e;
    }
  }
}
