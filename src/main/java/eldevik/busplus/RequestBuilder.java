/*
 * Mutable builder for RequestData whose setters return this, so calls can be chained. build copies
 * the current field values into a new RequestData and adds a fixed set of constants.
 */
package eldevik.busplus;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class RequestBuilder {
    /**
     * Until a setter replaces them, extras and scopes are the empty objects created with this
     * builder.
     */
    public Bundle extras = new Bundle();
    public List<String> scopes = new ArrayList<>();
    /**
     * Set by setFlag; false unless changed.
     */
    public boolean preservePageCache = false;
    /**
     * Starts at -1, as does mode.
     */
    public int priority = -1;
    /**
     * The final Bundles and Lists have no setters; they can only be filled through the public
     * fields.
     */
    public final Bundle additionalParams = new Bundle();
    public final Bundle headers = new Bundle();
    public final List<String> tags = new ArrayList<>();
    public int mode = -1;
    public String token = null;
    public final List<String> labels = new ArrayList<>();
    /**
     * Defaults to 60000 milliseconds.
     */
    public int timeoutMs = 60000;

    public final RequestData build() {
        // The fixed arguments, such as 8, -1L, the false flags and the nulls, are the same on
        // every build; only the fields of this builder vary.
        return new RequestData(8, -1L, extras, -1, scopes, preservePageCache, priority, false, null, null, null, null, additionalParams, headers, tags, null, null, false, null, mode, token, labels, timeoutMs, null);
    }

    public final RequestBuilder setExtras(Bundle value) {
        extras = value;
        return this;
    }

    /**
     * Stores the given list as it is.
     */
    public final RequestBuilder setScopes(List<String> value) {
        scopes = value;
        return this;
    }

    public final RequestBuilder setFlag(boolean value) {
        preservePageCache = value;
        return this;
    }

    public final RequestBuilder setPriority(int value) {
        priority = value;
        return this;
    }

    public final RequestBuilder setMode(int value) {
        mode = value;
        return this;
    }

    public final RequestBuilder setToken(String value) {
        token = value;
        return this;
    }

    public final RequestBuilder setTimeoutMs(int value) {
        timeoutMs = value;
        return this;
    }
}
