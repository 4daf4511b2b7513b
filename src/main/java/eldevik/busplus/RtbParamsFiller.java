/*
 * Writes its stored token into a Bundle under the "rtb" key.
 */
package eldevik.busplus;

import android.os.Bundle;

public final class RtbParamsFiller implements BundleWriter {
    public final String rtbToken;

    public RtbParamsFiller(String rtbToken) {
        this.rtbToken = rtbToken;
    }

    /**
     * The params argument must be a Bundle, or the cast throws ClassCastException.
     */
    @Override
    public final void fillBundle(Object params) {
        ((Bundle) params).putString("rtb", this.rtbToken);
    }
}
