package eldevik.busplus;

public final class ConfigBuilder extends GeneratedBuilder<ConfigRecord, ConfigBuilder> implements MessageView {
    public ConfigBuilder() {
        super(ConfigRecord.getDefaultInstance());
    }

    public final ConfigBuilder setOrigin(BusRequest val) {
        if (this.isBuilt) {
            this.copyOnWrite();
            this.isBuilt = false;
        }
        ConfigRecord.setOrigin((ConfigRecord) this.instance, val);
        return this;
    }

    public ConfigBuilder(ConfigBuilderToken token) {
        super(ConfigRecord.getDefaultInstance());
    }
}
