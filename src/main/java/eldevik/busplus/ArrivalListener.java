package eldevik.busplus;

import eldevik.busplus.models.ArrivalNoticeModel;

/**
 * The arrival notice's events: a stop's estimate from the server (onUpdated, onError), and what
 * the screens show (the notice added, updated or ended).
 */
public class ArrivalListener {
    /**
     * All methods do nothing. A listener overrides only the events it shows.
     */
    public void onUpdated(ArrivalNoticeModel arrival) {
    }

    public void onError() {
    }

    public void onArrival(ArrivalNoticeResult result) {
    }

    public void onNoticeUpdated(ArrivalNoticeModel notice) {
    }

    public void onNoticeHidden() {
    }

    public void onNoticeRefresh() {
    }
}
