/*
 * Builds a new three-element array {1, 2, 3} on each call.
 */
package eldevik.busplus;

public final class ArrayDefaults {

    public static int[] defaultValues() {
        int[] result = new int[3];
        result[0] = 1;
        result[1] = 2;
        result[2] = 3;
        return result;
    }
}
