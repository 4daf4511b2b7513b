/*
 * Abstract RequestCallback whose subclasses receive text through writeText.
 */
package eldevik.busplus;

public abstract class AbstractTextWriter extends RequestCallback {
    public abstract void writeText(String text);
}
