/*
 * Task source whose get returns a new LabelPair on every call, while getInstance returns the
 * factory held by ExtensionRegistry2.
 */
package eldevik.busplus;

public final class ExtensionFactory implements TaskSource {
                      @Override
                      public final Object get() {
                                    return new LabelPair();
                                    }

                      public static ExtensionFactory getInstance() {
                                    return ExtensionRegistry2.getFactory();
                                    }
                      }
