/*
 * Watches system settings for changes. On each change it recomputes the music stream's volume
 * through the supplied calculator and passes the result to the listener only when it differs from
 * the last value seen. register seeds that value and notifies the listener once before observing
 * starts; unregister stops observation.
 */
package eldevik.busplus;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class HandlerService extends ContentObserver {

    public final Context context;
    public final AudioManager audioManager;
    public final EventCallback volumeCalculator;
    public final ContextHolder listener;

    public float lastVolume;

    public HandlerService(Handler handler, Context context, EventCallback calculator,
            ContextHolder changeListener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volumeCalculator = calculator;
        this.listener = changeListener;
    }

    public void register() {
        // lastVolume is seeded before registering so that the first onChange compares against the
        // real level instead of the default 0.
        lastVolume = getCurrentVolume();
        notifyListener();

        context.getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public final boolean hasChanged(float currentVolume) {
        // Uses an exact float comparison, so any difference in the calculated value counts as a
        // change.
        return currentVolume != lastVolume;
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    public final float getCurrentVolume() {
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The calculator receives the current level and the stream's maximum level.
        return volumeCalculator.calculate(current, max);
    }

    public final void notifyListener() {
        listener.update(lastVolume);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        float currentVolume = getCurrentVolume();
        if (hasChanged(currentVolume)) {
            lastVolume = currentVolume;
            notifyListener();
        }
    }
}
