package eldevik.busplus;

import java.util.List;

/**
 * The outcome of fetching a list of reminders.
 */
public abstract class FetchCallback {
    public void onSuccess(List<NotificationItem> result) {
    }

    public void onFail() {
    }
}
