package eldevik.busplus;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * The base of the main screen's tab fragments: keeps the host activity, and hears its tab being
 * selected again (by default it scrolls to the top).
 */
public class BaseFragment2 extends BaseFragment {

    public FragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes every host is a FragmentActivity; attaching to any other context throws
        // ClassCastException.
        this.activity = (FragmentActivity) context;
    }

    /**
     * The tab is shown (true) or hidden (false) again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only show and hide transactions reach here; first display and resume do not call
        // onVisibilityChanged.
        onVisibilityChanged(!hidden);
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onTabReselected(boolean selectFirst) {
        scrollToTop(true);
    }

    public void scrollToTop(boolean smooth) {
    }

    /**
     * The user asked the tab to find where they are (the tab bar's locate button); viewCreated
     * tells whether the tab's view is up.
     */
    public void onLocationRequested(boolean viewCreated) {
    }
}
