package eldevik.busplus;

import android.os.Handler;

/**
 * Creates the renderers for the given handler and outputs.
 */
public interface RendererFactory {
    /**
     * Returns an array, so one call can yield several renderers.
     */
    MediaRenderer[] createRenderers(Handler handler, RenderSource renderSource, RenderConfig renderConfig, RenderCache renderCache, RenderLogger renderLogger);
}
