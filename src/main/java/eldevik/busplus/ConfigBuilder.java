/*
 * Protobuf-lite builder for ConfigRecord that starts from the record's default instance.
 */
package eldevik.busplus;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ConfigBuilder extends GeneratedMessageLite.Builder<ConfigRecord, ConfigBuilder> implements MessageLiteOrBuilder {
    public ConfigBuilder() {
        super(ConfigRecord.getDefaultInstance());
    }

    public final ConfigBuilder setOrigin(BusRequest val) {
        // After build() the instance may be shared, so it is copied before the first change and
        // the flag is reset.
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        ConfigRecord.setOrigin((ConfigRecord) this.instance, val);
        return this;
    }

    /**
     * The token is ignored; this builds the same as the no-argument constructor.
     */
    public ConfigBuilder(EmptyPlaceholder token) {
        super(ConfigRecord.getDefaultInstance());
    }
}
