package eldevik.busplus;

import java.io.IOException;

/**
 * Delivers one load error to a listener. The references are fixed at construction. windowIndex and
 * mediaPeriodId are read from the dispatcher only when run executes, so they reflect its state at
 * that time.
 */
public final class ReportErrorTask implements Runnable {
    public final MediaEventDispatcher request;
    public final MediaEventListener handler;
    public final LoadInfo loadEventInfo;
    public final LoadedMediaData mediaLoadData;
    public final IOException error;
    public final boolean wasCanceled;

    public ReportErrorTask(MediaEventDispatcher request, MediaEventListener handler, LoadInfo loadEventInfo, LoadedMediaData mediaLoadData, IOException error, boolean wasCanceled) {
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
        final MediaEventListener taskHandler = handler;
        final LoadInfo taskLoadEventInfo = loadEventInfo;
        final LoadedMediaData taskMediaLoadData = mediaLoadData;
        final IOException taskException = error;
        // wasCanceled goes through unchanged as the listener's last argument.
        final boolean shouldSurpressThrowable = wasCanceled;
        taskHandler.onLoadError(taskRequest.windowIndex, taskRequest.mediaPeriodId, taskLoadEventInfo, taskMediaLoadData, taskException, shouldSurpressThrowable);
    }
}
