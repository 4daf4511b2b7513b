/*
 * Declares the contract for an audio output that takes ExoPlayer Format descriptions and byte
 * buffers and plays them, reusing ExoPlayer's own listener and exception types. A caller
 * configures a format, feeds data through handleBuffer, controls playback with play, pause, flush
 * and reset, and finishes with playToEndOfStream and release.
 */
package eldevik.busplus;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioSink.ConfigurationException;
import com.google.android.exoplayer2.audio.AudioSink.InitializationException;
import com.google.android.exoplayer2.audio.AudioSink.Listener;
import com.google.android.exoplayer2.audio.AudioSink.WriteException;
import com.google.android.exoplayer2.audio.AuxEffectInfo;

import java.nio.ByteBuffer;

public interface AudioSink {

    PlaybackParameters getPlaybackParameters();

    void configure(Format format, int size, int[] channels) throws ConfigurationException;

    void flush();

    void play();

    long getCurrentPositionUs(boolean ended);

    int getFormatSupport(Format format);

    boolean handleBuffer(ByteBuffer buffer, long timeUs, int count) throws InitializationException, WriteException;

    void pause();

    /**
     * Draining the remaining data is declared to throw WriteException, so ending a stream can fail
     * in the same way as handleBuffer.
     */
    void playToEndOfStream() throws WriteException;

    void release();

    void reset();

    void setAudioAttributes(AudioAttributes attributes);

    void setAuxEffectInfo(AuxEffectInfo effectInfo);

    void setListener(Listener listener);

    void setPlaybackParameters(PlaybackParameters parameters);

    void setSessionId(int sessionId);

    void setSkipSilence(boolean skipSilence);

    void setVolume(float volume);

    boolean supportsFormat(Format format);

    boolean isEnded();

    boolean hasPendingData();
}
