/*
 * Tests whether a character range of a sequence is accepted.
 */
package eldevik.busplus;

public interface CharacterFilter {
    boolean accept(CharSequence src, int start, int end);
}
