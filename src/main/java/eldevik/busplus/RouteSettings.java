/*
 * Protobuf-lite message holding three settings, two booleans and an int count, each with its own
 * presence bit in bitField0. A single default instance is created and registered in the static
 * block, and both newBuilder and dynamicMethod work from it.
 */
package eldevik.busplus;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class RouteSettings extends GeneratedMessageLite<RouteSettings, SettingsBuilder2> implements MessageLiteOrBuilder {

    private static final RouteSettings DEFAULT_INSTANCE;

    private int bitField0;
    private boolean enabled;
    private boolean active;
    private int count;


    static {
        DEFAULT_INSTANCE = new RouteSettings();
        GeneratedMessageLite.registerDefaultInstance(RouteSettings.class, DEFAULT_INSTANCE);
    }

    public static SettingsBuilder2 newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke i, Object obj, Object obj2) {
        int i3 = i.ordinal();
        switch (i3) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] obj3 = new Object[]{"", "", "", ""};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", obj3);
            case 3:
                return new RouteSettings();
            case 4:
                return new SettingsBuilder2(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static RouteSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setEnabled(RouteSettings routeSettings, boolean value) {

        // The setters mark presence with bits 1, 2 and 4 for enabled, active and count, and they
        // change the passed message in place.
        routeSettings.bitField0 |= 1;
        routeSettings.enabled = (value);

    }

    public static void setActive(RouteSettings routeSettings, boolean value) {

        routeSettings.bitField0 |= 2;
        routeSettings.active = (value);

    }

    public static void setCount(RouteSettings routeSettings, int value) {

        routeSettings.bitField0 |= 4;
        routeSettings.count = (value);
    }

}
