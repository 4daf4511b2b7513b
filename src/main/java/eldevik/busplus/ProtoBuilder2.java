/*
 * Builder for ProtoMessage that gives GeneratedBuilder ProtoMessage's default instance as its
 * starting message.
 */
package eldevik.busplus;

public final class ProtoBuilder2 extends eldevik.busplus.GeneratedBuilder<ProtoMessage, eldevik.busplus.ProtoBuilder2> implements eldevik.busplus.ProtoMessageOrBuilder {
    public ProtoBuilder2(BuilderToken token) {
        super(ProtoMessage.getDefaultInstance());

    }

}
