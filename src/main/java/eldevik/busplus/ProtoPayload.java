/*
 * Defines a protocol buffer message holding a bit field, a settings submessage and two byte-string
 * fields, built on a shared message base. A single default instance is created and registered when
 * the class loads, and parsing and builder creation start from it. The base calls dynamicMethod
 * with numeric codes to get instances, builders and schema info. The static setters write fields
 * of a given instance directly.
 */
package eldevik.busplus;

import com.google.android.gms.internal.ads.zzggm;

public final class ProtoPayload extends ProtoMessageBase<ProtoPayload, ProtoPayloadBuilder> implements ProtoMessageView {

    private int bitField;
    private PayloadSettings settings;
    private ProtoByteString firstBytes = ProtoByteString.EMPTY;
    private ProtoByteString secondBytes = ProtoByteString.EMPTY;

    private static final ProtoPayload DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ProtoPayload();
        ProtoMessageBase.registerDefaultInstance(ProtoPayload.class, DEFAULT_INSTANCE);
    }

    public static ProtoPayload parseFrom(ProtoByteString data, ProtoExtensionRegistry extensionRegistry) throws zzggm {
        return ProtoMessageBase.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ProtoPayloadBuilder newBuilder() {
        return (ProtoPayloadBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int method, Object arg2, Object arg3) {
        // Codes handled: 1 returns the byte 1, 3 builds message info, 4 a fresh instance, 5 a
        // builder, 6 the shared default; any other code yields null.
        switch (method) {
            case 1:
                return (byte) 1;
            case 3:
                Object[] objs = {"", "", "", ""};
                Object object = ProtoMessageBase.newMessageInfo(DEFAULT_INSTANCE, "", objs);
                return object;
            case 4:
                return new ProtoPayload();
            case 5:
                return new ProtoPayloadBuilder(null);
            case 6:
                return DEFAULT_INSTANCE;
        }
        return null;
    }

    public static ProtoPayload getDefaultInstance() {
        return  DEFAULT_INSTANCE;
    }

    public static ProtoPayload getDefaultInstanceCopy() {
        // Returns the shared default instance itself, not a new object.
        return DEFAULT_INSTANCE;
    }

    public final int getBitField() {
        return this.bitField;
    }

    public static void clearBitField(ProtoPayload instance, int bitField) {
        instance.bitField = 0;
    }

    public final ProtoByteString getFirstBytes() {
        return this.firstBytes;
    }

    public static void setFirstBytes(ProtoPayload instance, ProtoByteString firstBytes) {
        instance.firstBytes = firstBytes;
    }

    public final ProtoByteString getSecondBytes() {
        return this.secondBytes;
    }

    public static void setSecondBytes(ProtoPayload instance, ProtoByteString secondBytes) {
        instance.secondBytes = secondBytes;
    }

    public final PayloadSettings getSettings() {
        PayloadSettings settings = this.settings;
        // An unset submessage reads as the settings default instead of null.
        return (settings == null) ? PayloadSettings.getDefaultInstance() : settings;
    }

    public static void setSettings(ProtoPayload instance, PayloadSettings protoPayloadSettings){
        // getClass() throws NullPointerException on null, so a null argument is rejected before
        // the field changes.
        protoPayloadSettings.getClass();
        instance.settings = protoPayloadSettings;
    }
}
