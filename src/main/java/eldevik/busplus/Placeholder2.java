/*
 * Declares an empty final class with no fields or methods.
 */
package eldevik.busplus;

public final class Placeholder2 {}
