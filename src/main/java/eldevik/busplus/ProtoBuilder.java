/*
 * Builds a ProtoMessage starting from the default instance. If the message has already been built,
 * each setter first copies it, so results built earlier are not changed. The setter then writes
 * its field and returns this for chaining.
 */
package eldevik.busplus;

public final class ProtoBuilder extends ProtoBuilderBase<ProtoMessage, ProtoBuilder> implements ProtoMessageOrBuilder {
    public ProtoBuilder() {
        super(ProtoMessage.getDefaultInstance());
    }

    // The argument is ignored; the version is always set to 0
    public final ProtoBuilder setVersion(int n) {
        // The copy must come before the write. Clearing isBuilt stops the next setter from copying
        // again.
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        ProtoMessage.setVersion((ProtoMessage)this.instance, 0);
        return this;
    }

    public final ProtoBuilder setPayload(ProtoPayload payload) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        ProtoMessage.setPayload((ProtoMessage)this.instance, payload);
        return this;
    }

    public final ProtoBuilder setExtension(ByteData extension) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        ProtoMessage.setExtension((ProtoMessage)this.instance, extension);
        return this;
    }
}
