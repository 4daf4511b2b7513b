/*
 * Empty final class with no members, so it holds no state or behavior.
 */
package eldevik.busplus;

public final class Placeholder3
{
}
