/*
 * Builder for PayloadMessage that starts from its default instance.
 */
package eldevik.busplus;

public final class MessageBuilder extends GeneratedBuilder<PayloadMessage, MessageBuilder> implements
        ProtoMessageView {

    public MessageBuilder() {
        super(PayloadMessage.getDefaultInstance());
    }

    public final MessageBuilder setPayload(PayloadData value) {
        // Copies the instance once before the first change, and clearing the flag lets later
        // setters reuse that copy.
        if (needsCopy) {
            copyInstance();
            needsCopy = false;
        }
        PayloadMessage.setPayload((PayloadMessage) instance, value);
        return this;
    }

}
