/*
 * Message type whose default instance is registered with the LiteMessage runtime when the class
 * loads. The runtime calls dynamicMethod with an operation number to get the parts it needs:
 * message info, new instances, a builder or the default instance.
 */
package eldevik.busplus;

public final class ClientInfo extends LiteMessage<ClientInfo, ClientInfoBuilder> implements MessageContract {
    /**
     * Declared above the static block, so it already exists when that block registers it.
     */
    private static final ClientInfo DEFAULT_INSTANCE = new ClientInfo();
    /**
     * Starts at 1000 in every new instance, including the default one.
     */
    private int timeoutMillis_ = 1000;
    private ClientSettings settings_;
    private ClientNetwork network_;
    private ClientDevice device_;
    private int bitField0_;

    static {
        LiteMessage.registerDefault(ClientInfo.class, DEFAULT_INSTANCE);
    }

    public static ClientInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Dispatches the message runtime's requests by operation number.
    @Override
    public final Object dynamicMethod(int methodToDispatch, Object arg0, Object arg1) {
        // Subtracting one maps operation 1 to case 0 and so on. Operation 2 (case 1) and any
        // number outside the cases fall to the default and return null.
        switch (methodToDispatch - 1) {
            case 0:
                // A byte 1 is returned, not a Boolean.
                return (byte) 1;
            case 2: {
                // Six entries in a fixed order, one of them ValueVerifier.INSTANCE, passed with
                // the default instance to buildMessageInfo.
                Object[] objects = new Object[6];
                objects[0] = "";
                objects[1] = "";
                objects[2] = "";
                objects[3] = ValueVerifier.INSTANCE;
                objects[4] = "";
                objects[5] = "";
                return LiteMessage.buildMessageInfo(
                        DEFAULT_INSTANCE,
                        "",
                        objects);
            }
            case 3:
                return new ClientInfo();
            case 4:
                // Each call returns a new builder.
                return new ClientInfoBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
