package eldevik.busplus;

import com.google.android.gms.common.internal.Preconditions;

/**
 * A name and version pair.
 */
public class ComponentVersion {

    public final String name;
    public final String version;

    /**
     * The constructor does no checks; only create rejects null or empty arguments.
     */
    public ComponentVersion(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Creates a name and version pair.
     *
     * @param name    The name, never null or empty.
     * @param version The version, never null or empty.
     */
    public static ComponentVersion create(String name, String version) {
        Preconditions.checkNotEmpty(name, "Name is null or empty");
        Preconditions.checkNotEmpty(version, "Version is null or empty");
        return new ComponentVersion(name, version);
    }

    /**
     * Gets the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the version.
     */
    public String getVersion() {
        return version;
    }
}
