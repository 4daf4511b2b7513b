/*
 * Protocol Buffers lite builder for RouteSettings whose setters each write one value into instance
 * and return the builder for chaining. Before writing, a setter that finds isBuilt set calls
 * copyOnWrite and clears the flag, so a message already returned by build is left unchanged.
 * setVisible stores its value through RouteSettings.setActive.
 */
package eldevik.busplus;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class SettingsBuilder2 extends GeneratedMessageLite.Builder<RouteSettings, SettingsBuilder2>
        implements MessageLiteOrBuilder {
    public final SettingsBuilder2 setEnabled(boolean value) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        RouteSettings.setEnabled((RouteSettings) this.instance, value);
        return this;
    }

    public final SettingsBuilder2 setVisible(boolean value) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        RouteSettings.setActive((RouteSettings) this.instance, value);
        return this;
    }

    public final SettingsBuilder2 setCount(int value) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        RouteSettings.setCount((RouteSettings) this.instance, value);
        return this;
    }

    /**
     * Both constructors start from the default RouteSettings instance, and the placeholder
     * argument is not used.
     */
    public SettingsBuilder2() {
        super(RouteSettings.getDefaultInstance());
    }

    public SettingsBuilder2(EmptyPlaceholder placeholder) {
        super(RouteSettings.getDefaultInstance());
    }
}
