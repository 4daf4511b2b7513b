/*
 * A protobuf-lite message with two bytes fields that start as ByteString.EMPTY. Each field is set
 * through a static setter that also sets a presence bit in bitField0. dynamicMethod is the hook
 * through which the protobuf runtime asks for the memoized flag, the message info, new instances,
 * a builder or the shared default instance.
 */
package eldevik.busplus;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class BusRequest extends GeneratedMessageLite<BusRequest, BusRequestBuilder> implements MessageLiteOrBuilder {
    private static final BusRequest DEFAULT_INSTANCE = new BusRequest();
    private int bitField0;
    /**
     * Starts at 2. Case 0 returns it, and the default branch overwrites it with 1 when arg1 is
     * non-null and 0 when arg1 is null.
     */
    private byte memoizedIsInitialized = 2;
    private ByteString field1;
    private ByteString field2;

    static {
        // Registers the default instance when the class loads, so the runtime can look it up by
        // class.
        GeneratedMessageLite.registerDefaultInstance(BusRequest.class, DEFAULT_INSTANCE);
    }

    public BusRequest() {
        this.field1 = ByteString.EMPTY;
        this.field2 = ByteString.EMPTY;
    }

    public static BusRequestBuilder newBuilder() {
        return (BusRequestBuilder)DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg1, Object arg2) {
        // Ordinals 1 and any ordinal not listed below fall to the default branch, which returns
        // null.
        switch (method.ordinal()) {
            case 0:
                return memoizedIsInitialized;
            case 2:
                Object[] objects = {"", "", ""};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new BusRequest();
            case 4:
                return new BusRequestBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                memoizedIsInitialized = arg1 == null ? (byte) 0 : (byte) 1;
                return null;
        }
    }

    public static BusRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setField1(BusRequest message, ByteString value) {
        // Bit 1 records that field1 was set explicitly; bit 2 records the same for field2.
        message.bitField0 |= 1;
        message.field1 = value;
    }

    public static void setField2(BusRequest message, ByteString value) {
        message.bitField0 |= 2;
        message.field2 = value;
    }
}
