/*
 * Extends GeneratedBuilder, passing SettingsMessage's default instance to the superclass
 * constructor.
 */
package eldevik.busplus;

public final class ResultHolder2 extends GeneratedBuilder<SettingsMessage, ResultHolder2>
    implements MessageOrBuilder{
  public ResultHolder2(final ExtensionRegistry eR) {
    super(SettingsMessage.getDefaultInstance());
  }
}
