/*
 * Builds BusModel protobuf-lite messages: each setter changes the builder's current instance
 * through BusModel's static setters and returns the builder, so calls can be chained.
 */
package eldevik.busplus;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class BusModelBuilder extends GeneratedMessageLite.Builder<BusModel, BusModelBuilder> implements MessageLiteOrBuilder {

    public BusModelBuilder() {
        super(BusModel.getDefaultInstance());
    }

    /**
     * If build() has already returned the current instance, the instance is copied first and the
     * flag cleared, so the built message keeps its values; setIndex follows the same steps.
     */
    public final BusModelBuilder setEnabled(boolean z) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        BusModel.setEnabled((BusModel) this.instance, z);
        return this;
    }

    public final BusModelBuilder setIndex(int i) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        BusModel.setIndex((BusModel) this.instance, i);
        return this;
    }

    /**
     * The marker argument is ignored, so this gives the same builder as the no-argument
     * constructor.
     */
    public BusModelBuilder(EmptyPlaceholder marker) {
        super(BusModel.getDefaultInstance());
    }
}
