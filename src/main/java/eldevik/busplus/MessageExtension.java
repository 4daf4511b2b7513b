/*
 * Empty generic type pairing an extendable message type with a value type.
 */
package eldevik.busplus;

import com.google.protobuf.GeneratedMessageLite.ExtendableMessage;

public class MessageExtension<ContainingType extends ExtendableMessage, Type> {
}
