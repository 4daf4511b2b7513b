/*
 * Immutable pair of a name and a version string.
 */
package eldevik.busplus;

import com.google.android.gms.common.internal.Preconditions;

public class VersionInfo2 {
    public final String name;
    public final String version;

    public VersionInfo2(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * checkNotEmpty throws on a null or empty argument, so create returns only pairs with both
     * values set; the public constructor skips these checks.
     */
    public static VersionInfo2 create(String name, String version) {
        Preconditions.checkNotEmpty(name, "Name is null or empty");
        Preconditions.checkNotEmpty(version, "Version is null or empty");
        return new VersionInfo2(name, version);
    }

    public String getName() {
        return this.name;
    }

    public String getVersion() {
        return this.version;
    }
}
