/*
 * Holds a description and a label as two public mutable strings.
 */
package eldevik.busplus;

public final class LabelPair {

    public String description;
    public String label;
}
