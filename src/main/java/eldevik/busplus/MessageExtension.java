package eldevik.busplus;

public class MessageExtension<ContainingType extends ExtendableMessage, Type> {
}
