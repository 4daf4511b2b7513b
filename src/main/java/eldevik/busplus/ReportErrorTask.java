package eldevik.busplus;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

/**
 * Runnable that holds all the data of one failed media load and delivers it once to a
 * MediaSourceEventListener. When run, it passes the stored event info, load data, error and
 * canceled state, along with the window index and media period id that it reads from the
 * dispatcher.
 */
public final class ReportErrorTask implements Runnable {
    /**
     * Only windowIndex and mediaPeriodId are read from this dispatcher.
     */
    public final MediaEventDispatcher request;
    public final MediaSourceEventListener handler;
    public final LoadEventInfo loadEventInfo;
    public final MediaLoadData mediaLoadData;
    public final IOException error;
    /**
     * Sent to the listener as the final onLoadError argument.
     */
    public final boolean wasCanceled;

    public ReportErrorTask(MediaEventDispatcher request, MediaSourceEventListener handler, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        this.request = request;
        this.handler = handler;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
        this.error = error;
        this.wasCanceled = wasCanceled;
    }

    /**
     * 运行上报错误信息
     */
    @Override
    public final void run() {
        final MediaEventDispatcher taskRequest = request;
        final MediaSourceEventListener taskHandler = handler;
        final LoadEventInfo taskLoadEventInfo = loadEventInfo;
        final MediaLoadData taskMediaLoadData = mediaLoadData;
        final IOException taskException = error;
        final boolean shouldSurpressThrowable = wasCanceled;
        // windowIndex and mediaPeriodId are read from the dispatcher when the task runs, not when
        // it is constructed.
        taskHandler.onLoadError(taskRequest.windowIndex, taskRequest.mediaPeriodId, taskLoadEventInfo, taskMediaLoadData, taskException, shouldSurpressThrowable);
    }
}
