/*
 * Singleton provider whose get returns AppContextModule.provideValue, passed through
 * NullChecks.checkNotNull so a null value fails with the given message.
 */
package eldevik.busplus;

public final class StringProvidesFactory implements TaskResultListener<String> {
  /**
   * Holder idiom: the JVM creates INSTANCE once, when this nested class is first used.
   */
  public static final class InstanceHolder {
    public static final StringProvidesFactory INSTANCE = new StringProvidesFactory();

    public static StringProvidesFactory instance() {
      return INSTANCE;
    }
  }

  @Override
  public String get() {
    return provideString();
  }

  public static StringProvidesFactory create() {
    return InstanceHolder.instance();
  }

  public static String provideString() {
    String str = AppContextModule.provideValue();
    return NullChecks.checkNotNull(str, "Cannot return null from a non-@Nullable @Provides method");
  }
}
