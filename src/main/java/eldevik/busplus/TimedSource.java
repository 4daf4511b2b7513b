/*
 * Source that also reports a time in milliseconds and an integer size.
 */
package eldevik.busplus;

public interface TimedSource extends SourceBase {
    long getTimeMillis();

    int getSize();
}
