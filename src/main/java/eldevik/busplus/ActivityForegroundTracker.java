/*
 * Tracks whether the app is in the background by listening to activity lifecycle callbacks on the
 * Application. Each change is pushed to every component in ComponentRegistry and to an optional
 * listener. An activity start means foreground. An activity stop means background only when the
 * process importance is not foreground and no visible component's view has window focus.
 * setBackground is where the state changes, and it notifies only while monitoring is on, which
 * start turns on and stop turns off. Call register with the Application, then start.
 */
package eldevik.busplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

/**
 * Watches activity lifecycle events to tell whether the app is in the background.
 */
public class ActivityForegroundTracker implements Application.ActivityLifecycleCallbacks {
    @SuppressLint("StaticFieldLeak")
    public static ActivityForegroundTracker instance = new ActivityForegroundTracker();

    /**
     * Whether changes are passed on to the components and the listener.
     */
    public boolean monitoring;

    /**
     * Last known state, where false means foreground; both start and stop reset it to false.
     */
    public boolean background;
    public ForegroundListener listener;

    /**
     * Returns the shared tracker.
     */
    public static ActivityForegroundTracker getInstance() {
        return instance;
    }

    /**
     * Only an Application context registers; any other context is ignored without error, so no
     * start or stop events ever arrive.
     */
    public void register(Context context) {
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
    }

    public void setListener(ForegroundListener listener) {
        this.listener = listener;
    }

    public final void setBackground(boolean background) {
        // A call with the current value does nothing, so a second activity start while already in
        // the foreground sends no notification.
        if (this.background != background) {
            this.background = background;

            if (monitoring) {
                notifyVisibilityChanged();

                if (listener != null) {
                    // The listener receives the foreground flag, which is the negation of
                    // background.
                    listener.onForegroundChanged(!background);
                }
            }
        }
    }

    public void start() {
        monitoring = true;
        background = false;
        // Components are notified even when background was already false, so each start brings
        // them in line.
        notifyVisibilityChanged();
    }

    public void stop() {
        monitoring = false;
        background = false;
        // After stop, setListener has to be called again before a later start if changes should
        // reach a listener.
        listener = null;
    }

    public ActivityManager.RunningAppProcessInfo getRunningAppProcessInfo() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in the importance of this process, which onActivityStopped
        // compares with IMPORTANCE_FOREGROUND.
        ActivityManager.getMyMemoryState(info);
        return info;
    }

    /**
     * Tells every registered component whether the app is in the foreground.
     */
    public final void notifyVisibilityChanged() {
        boolean isForeground = !background;
        for (ForegroundComponent component : ComponentRegistry.getInstance().getComponents()) {
            component.getLifecycle().setForeground(isForeground);
        }
    }

    /**
     * Only started and stopped events change the state; these callbacks are left empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setBackground(false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Before Jelly Bean, a stop never switches the app to the background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        boolean processInBackground = getRunningAppProcessInfo().importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Stays true while no visible component's view has window focus
        boolean foregroundActivities = true;

        for (ForegroundComponent component : ComponentRegistry.getInstance().getVisibleComponents()) {
            if (!component.isVisible()) continue;
            View view = component.getView();
            if (view != null && view.hasWindowFocus()) {
                foregroundActivities = false;
            }
        }
        // Example: importance not foreground and no focused view gives background true; one
        // focused view keeps it false.
        setBackground(processInBackground && foregroundActivities);
    }

    public interface ForegroundListener {
        /**
         * Called when the foreground state changed.
         */
        void onForegroundChanged(boolean foreground);
    }
}
