/*
 * Creates the renderer array for a player from a handler plus event outputs.
 */
package eldevik.busplus;

import android.os.Handler;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Creates the renderers for the given handler and outputs.
 */
public interface RendererFactory {
    /**
     * Arguments arrive in type order: video listener, audio listener, text output and metadata
     * output, whatever their parameter names say.
     */
    Renderer[] createRenderers(Handler handler, VideoRendererEventListener renderSource, AudioRendererEventListener renderConfig, TextOutput renderCache, MetadataOutput renderLogger);
}
