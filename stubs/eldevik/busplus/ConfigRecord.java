// Stand-in for a play-services-ads protobuf-lite message (the SDK isn't served) that ConfigBuilder fills:
// one message field, the origin BusRequest (field 1, with its has-bit), as protobuf-javalite messages are.
package eldevik.busplus;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ConfigRecord extends GeneratedMessageLite<ConfigRecord, ConfigBuilder> implements MessageLiteOrBuilder {
    private static final ConfigRecord DEFAULT_INSTANCE = new ConfigRecord();
    private int bitField0_;
    private BusRequest origin_;

    static {
        GeneratedMessageLite.registerDefaultInstance(ConfigRecord.class, DEFAULT_INSTANCE);
    }

    public static ConfigRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setOrigin(ConfigRecord message, BusRequest value) {
        value.getClass();
        message.origin_ = value;
        message.bitField0_ |= 1;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case BUILD_MESSAGE_INFO:
                // proto2 schema: field 1 message, has-bit 0 of bitField0_.
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1009\u0000",
                        new Object[]{"bitField0_", "origin_"});
            case NEW_MUTABLE_INSTANCE:
                return new ConfigRecord();
            case NEW_BUILDER:
                return new ConfigBuilder();
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                return new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            default:
                return null;
        }
    }
}
