/*
 * Empty final class with no fields, methods or behavior.
 */
package eldevik.busplus;

public final class Placeholder4 {}
