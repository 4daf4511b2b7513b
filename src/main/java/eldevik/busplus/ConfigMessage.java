/*
 * Protobuf-lite message holding a header, settings, a version and a list of ConfigItem. One shared
 * default instance is registered when the class loads, and dynamicMethod answers the runtime's
 * numbered requests.
 */
package eldevik.busplus;

public final class ConfigMessage extends LiteMessage<ConfigMessage, ConfigMessageBuilder> implements MessageView {
    private static final ConfigMessage DEFAULT_INSTANCE = new ConfigMessage();
    private int bitField;
    private ConfigHeader header;
    private ConfigSettings settings;
    private int version;
    private ProtoList<ConfigItem> items = LiteMessage.emptyList();

    public static ConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method, Object args, Object object) {
        // The switch runs on method minus one. Method 1 reports initialized (byte 1) and 2 returns
        // null. Method 3 builds schema info from descriptor objects that include ConfigItem and
        // ConfigValueVerifier. Methods 4, 5 and 6 return a new message, a new builder and the
        // default instance, and any other number returns null.
        switch (method + -1) {
            case 0: {
                return (byte) 1;
            }
            case 1:
                break;
            case 2: {
                Object[] objects = new Object[]{"", "", "", ConfigItem.class, "", ConfigValueVerifier.INSTANCE, ""};
                return LiteMessage.buildMessageInfo(DEFAULT_INSTANCE, "", objects);
            }
            case 3: {
                return new ConfigMessage();
            }
            case 4: {
                return new ConfigMessageBuilder(null);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
        }
        return null;
    }

    static {
        // Registering at class load lets the runtime look up the default instance by class.
        LiteMessage.registerDefault(ConfigMessage.class, DEFAULT_INSTANCE);
    }
}
