/*
 * Builds a RequestProto that starts from its default instance and appends items one call at a
 * time.
 */
package eldevik.busplus;

public final class RtbRequestBuilder extends GeneratedBuilder<RequestProto, RtbRequestBuilder> implements ProtoMessageView {
    public RtbRequestBuilder() {
        super(RequestProto.defaultInstance());
    }

    /**
     * Returns this builder so calls can be chained, as in new
     * RtbRequestBuilder().addItem(a).addItem(b).
     */
    public final RtbRequestBuilder addItem(RequestItem requestItem) {
        // Copy the shared instance before the first change after a build
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        RequestProto.addItem((RequestProto) this.instance, requestItem);
        return this;
    }

    public RtbRequestBuilder(RequestProtoAccess access) {
        super(RequestProto.defaultInstance());
    }
}
