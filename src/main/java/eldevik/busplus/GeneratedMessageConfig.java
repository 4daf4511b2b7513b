/*
 * Lite message with a bit field, a header, a footer and a timeout that defaults to 1000 ms.
 * dynamicMethod answers the runtime's requests by operation code, and a shared default instance is
 * registered when the class loads.
 */
package eldevik.busplus;

public final class GeneratedMessageConfig extends LiteMessage<GeneratedMessageConfig, GeneratedMessageConfigBuilder>
        implements MessageContract {
    private static final GeneratedMessageConfig DEFAULT_INSTANCE;
    private int bitField;
    private ProtoMessage header;
    private FooterMessage footer;

    private int timeoutMillis = 1000;

    @Override
    public final Object dynamicMethod(int operation, Object arg0,
            Object arg1) {
        // Codes are shifted down by one. Operation 1 returns byte 1, 3 the message info, 4 a new
        // instance, 5 a builder and 6 the default instance; 2 and any other code give null.
        int methodToInvoke = operation - 1;
        switch (methodToInvoke) {
            case 0 -> {
                return (byte) 1;
            }
            case 2 -> {
                Object[] objects = new Object[]{"", "", ConfigValueVerifier.INSTANCE, "", ""};
                return newMessageInfo(DEFAULT_INSTANCE, "", objects);
            }
            case 3 -> {
                return new GeneratedMessageConfig();
            }
            case 4 -> {
                return new GeneratedMessageConfigBuilder(null);
            }
            case 5 -> {
                return DEFAULT_INSTANCE;
            }
            default -> {
                return null;
            }
        }
    }

    public static GeneratedMessageConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        // The instance is built and registered once, in the static initializer, before any
        // getDefaultInstance call can return it.
        GeneratedMessageConfig defaultInstance = new GeneratedMessageConfig();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessage.registerDefaultInstance(GeneratedMessageConfig.class, defaultInstance);
    }
}
