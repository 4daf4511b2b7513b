/*
 * Gives access to a primary source and a secondary source.
 */
package eldevik.busplus;

public interface DualSourceProvider {
    PrimarySource getPrimary();

    SecondarySource getSecondary();
}
