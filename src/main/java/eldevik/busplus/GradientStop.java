/*
 * Holds a width and horizontal and vertical scale factors, each set once.
 */
package eldevik.busplus;

public class GradientStop {
    public final int width;
    public final float scaleX;
    public final float scaleY;

    public GradientStop(int width, float scaleX, float scaleY) {
        this.width = width;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
