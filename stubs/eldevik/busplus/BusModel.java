// Stand-in for a play-services-ads protobuf-lite message (the SDK isn't served) that BusModelBuilder fills:
// an enabled flag (field 1) and an index (field 2), each with its has-bit, as protobuf-javalite messages are.
package eldevik.busplus;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class BusModel extends GeneratedMessageLite<BusModel, BusModelBuilder> implements MessageLiteOrBuilder {
    private static final BusModel DEFAULT_INSTANCE = new BusModel();
    private int bitField0_;
    private boolean enabled_;
    private int index_;

    static {
        GeneratedMessageLite.registerDefaultInstance(BusModel.class, DEFAULT_INSTANCE);
    }

    public static BusModel getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setEnabled(BusModel message, boolean value) {
        message.bitField0_ |= 1;
        message.enabled_ = value;
    }

    public static void setIndex(BusModel message, int value) {
        message.bitField0_ |= 2;
        message.index_ = value;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case BUILD_MESSAGE_INFO:
                // proto2 schema: field 1 bool, field 2 int32, has-bits 0 and 1 of bitField0_.
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1007\u0000\u0002\u1004\u0001",
                        new Object[]{"bitField0_", "enabled_", "index_"});
            case NEW_MUTABLE_INSTANCE:
                return new BusModel();
            case NEW_BUILDER:
                return new BusModelBuilder();
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                return new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            default:
                return null;
        }
    }
}
