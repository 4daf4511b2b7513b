package eldevik.busplus;

import com.google.android.gms.internal.ads.zzdr;
import com.google.android.gms.internal.ads.zzds;
import com.google.android.gms.internal.ads.zzdv;

import java.nio.ByteBuffer;

/**
 * Output stage that receives audio buffers and reports playback position and state.
 */
public interface AudioSink {

    o22 getPlaybackParameters();

    void configure(f12 format, int size, int[] channels) throws zzdr;

    void flush();

    void play();

    /**
     * Position in microseconds, as the name suffix states.
     */
    long getCurrentPositionUs(boolean ended);

    int getFormatSupport(f12 format);

    /**
     * timeUs is in microseconds. May throw either declared exception while the buffer is written.
     */
    boolean handleBuffer(ByteBuffer buffer, long timeUs, int count) throws zzds, zzdv;

    void pause();

    void playToEndOfStream() throws zzdv;

    void release();

    void reset();

    void setAudioAttributes(nb6 attributes);

    void setAuxEffectInfo(km4 effectInfo);

    void setListener(xn6 listener);

    void setPlaybackParameters(o22 parameters);

    void setSessionId(int sessionId);

    void setSkipSilence(boolean skipSilence);

    void setVolume(float volume);

    boolean supportsFormat(f12 format);

    boolean isEnded();

    boolean hasPendingData();
}
