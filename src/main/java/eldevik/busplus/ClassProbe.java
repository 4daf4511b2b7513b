package eldevik.busplus;

/**
 * Works out once, when the class loads, whether libcore.io.Memory can be loaded and Robolectric
 * cannot, and treats that pair as running on an Android runtime.
 */
public final class ClassProbe {
    public static final Class<?> memoryClass = loadClass("libcore.io.Memory");
    public static final boolean robolectricPresent = (Class) loadClass("org.robolectric.Robolectric") != null;

    public static <T> Class<T> loadClass(String name) {
        // Any Throwable, including linkage errors, gives null instead of being thrown.
        try {
            return (Class<T>) Class.forName(name);
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isAndroidRuntime() {
        return memoryClass != null && !robolectricPresent;
    }

    public static Class<?> getMemoryClass() {
        return memoryClass;
    }
}
