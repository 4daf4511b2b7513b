package eldevik.busplus;

/**
 * Home-screen grid cells: a widget n cells wide or high is at least 70 * n - 30 dp.
 */
public class WidgetCellUtils {

    /**
     * How many cells a widget's size in dp (its minimum width or height option) spans.
     */
    public static int getCellCount(int size) {
        // The result is never below 1. For example, 110 dp gives 2 cells and 109 dp gives 1.
        int n = 2;
        while (70 * n - 30 <= size) {
            ++n;
        }
        return n - 1;
    }
}
