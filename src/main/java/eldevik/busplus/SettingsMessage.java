/*
 * Message type with an int bitfield, three int fields, an int that defaults to 1000 and a nested
 * ProtoMessage; one default instance is registered with GeneratedMessageLite when the class loads.
 */
package eldevik.busplus;

public final class SettingsMessage extends GeneratedMessageLite<SettingsMessage, ResultHolder2> implements aj6 {
    private static final SettingsMessage DEFAULT_INSTANCE = new SettingsMessage();
    private int bitField0;
    private int flags_;
    private int mode_;
    private int priority_;
    private int refreshIntervalMs_ = 1000;
    private ProtoMessage rules_;

    static {
        GeneratedMessageLite.B(SettingsMessage.class, DEFAULT_INSTANCE);
    }

    public SettingsMessage() {
    }

    public static SettingsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object D(int method, Object arg1, Object arg2) {
        // The code is shifted down by one: 1 returns byte 1, 3 returns the C result, 4 a new
        // message, 5 a new ResultHolder2, 6 the default instance, and 2 or any other code returns
        // null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return GeneratedMessageLite.C(DEFAULT_INSTANCE, "", new Object[]{"", "", SettingsFieldVerifier.INSTANCE, "", "", "", ""});
            case 3:
                return new SettingsMessage();
            case 4:
                return new ResultHolder2(null);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
