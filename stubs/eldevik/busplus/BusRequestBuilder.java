// Stand-in for the builder of BusRequest, a play-services-ads protobuf-lite message (the SDK isn't served):
// the message hands it out for NEW_BUILDER and newBuilder(); a protobuf-javalite builder over BusRequest.
package eldevik.busplus;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class BusRequestBuilder extends GeneratedMessageLite.Builder<BusRequest, BusRequestBuilder> implements MessageLiteOrBuilder {
    public BusRequestBuilder(EmptyPlaceholder token) {
        super(BusRequest.getDefaultInstance());
    }
}
