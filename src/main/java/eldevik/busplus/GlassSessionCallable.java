package eldevik.busplus;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Creates a {@link GlassSession} for the given context, tagged with "GLAS" when the flag is set.
 */
public final class GlassSessionCallable implements Callable {
    public final Context context;
    public final boolean glass;

    /**
     * @param context the context.
     * @param glass   whether the session gets the "GLAS" tag.
     */
    public GlassSessionCallable(Context context, boolean glass) {
        super();
        this.context = context;
        this.glass = glass;
    }

    @Override
    public final Object call() {
        Context context = this.context;
        // true != glass is !glass, so the tag is empty unless glass is set.
        String tag = true != glass ? "" : "GLAS";
        // The third argument is always null from this callable.
        return new GlassSession(context, tag, null);
    }
}
