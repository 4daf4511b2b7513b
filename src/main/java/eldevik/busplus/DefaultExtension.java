/*
 * Empty final subclass of ExtensionBase that declares no members of its own.
 */
package eldevik.busplus;

public final class DefaultExtension extends ExtensionBase {}
