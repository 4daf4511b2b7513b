package eldevik.busplus;

/**
 * A message builder for SettingsProto that starts from its default instance. The parent argument
 * is not kept.
 */
public final class OptionsBuilder extends AbstractMessageBuilder<SettingsProto, OptionsBuilder> implements SettingsOrBuilder {
    public OptionsBuilder(BuilderParent parent) {
        super(SettingsProto.getDefaultInstance());
    }
}
