/*
 * Builds DefaultSettings from an int value, which is 0 unless setValue is called, and the fixed
 * SettingsMode.DEFAULT.
 */
package eldevik.busplus;

public final class SettingsBuilder {
    public final SettingsMode defaultMode;
    public int value;

    public SettingsBuilder() {
        this.defaultMode = SettingsMode.DEFAULT;
    }

    public final SettingsBuilder setValue(int value) {
        this.value = value;
        return this;
    }

    public final Settings build() {
        return new DefaultSettings(this.value, defaultMode);
    }
}
