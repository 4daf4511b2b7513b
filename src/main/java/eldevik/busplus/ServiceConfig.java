/*
 * Wraps a single ConfigValues, built directly or through the chainable Builder. DEFAULT holds a
 * null config, because the Builder's config starts as null.
 */
package eldevik.busplus;

public final class ServiceConfig {

    public final ConfigValues config;

    public ServiceConfig(ConfigValues config) {
        this.config = config;
    }
    public static final ServiceConfig DEFAULT = new ServiceConfig.Builder().build();
    public static ServiceConfig.Builder newBuilder() {
        return new ServiceConfig.Builder();
    }

    @FieldTag(tag = 1)
    public ConfigValues getConfig() {
        return config;
    }


    /**
     * Each build call creates a new ServiceConfig from the config currently set. Calling setConfig
     * again afterwards does not change configs that were already built.
     */
    public static final class Builder {
        public ConfigValues config = null;

        public ServiceConfig.Builder setConfig(ConfigValues value) {
            this.config = value;
            return this;
        }

        public ServiceConfig build() {
            return new ServiceConfig(this.config);
        }
    }
}
