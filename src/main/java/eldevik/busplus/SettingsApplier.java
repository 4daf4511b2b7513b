/*
 * Applies the stored flag and level: builds from fo2.F(), sets the flag only when it differs,
 * always sets the level, and passes the result to target.F.
 */
package eldevik.busplus;

public final class SettingsApplier implements hk2 {
    public final boolean enabled;
    public final int level;

    public SettingsApplier(boolean enabled, int level) {
        this.enabled = enabled;
        this.level = level;
    }

    @Override
    public final void a(xl2 target) {
        boolean enabled = this.enabled;
        int level = this.level;
        int ignored = op3.a;
        eo2 builder = fo2.F();
        if (builder.v() != enabled) {
            builder.w(enabled);
        }
        builder.x(level);
        target.F((fo2) builder.o());
    }
}
