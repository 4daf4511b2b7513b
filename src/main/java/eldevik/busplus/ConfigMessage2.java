/*
 * Defines a message type with integer, long and nested-message fields, and builds and registers
 * its one default instance when the class loads. invokeMethod answers numbered requests by
 * returning that instance, a new instance, a builder or message info.
 */
package eldevik.busplus;

public final class ConfigMessage2 extends ProtoMessageBase<ConfigMessage2, ConfigMessage2Builder> implements ProtoMessageView {
    
    private static final ConfigMessage2 DEFAULT_INSTANCE;
    
    private int flags_;
    private ProtoMessage settings_;
    private int mode_;
    private int count_;
    private int timeoutMs_;
    private long timestampMs_;
    /**
     * Every new instance, the default one included, starts with status_ at 1000 rather than zero.
     */
    private int status_ = 1000;

    @Override
    public final Object invokeMethod(int methodToInvoke, Object arg1, Object arg2) {
        // The request number is shifted down by one, so request 1 reaches case 0. Requests 2, zero
        // or below, and 7 and up all return null.
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = new Object[]{
                    "",
                    "",
                    ConfigEnumVerifier.INSTANCE,
                    "",
                    "",
                    "",
                    "",
                    ""
                };
                return buildMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new ConfigMessage2();
            case 4:
                return new ConfigMessage2Builder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        ConfigMessage2 defaultInstance = new ConfigMessage2();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessageBase.registerDefault(ConfigMessage2.class, defaultInstance);
    }
    public static ConfigMessage2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
