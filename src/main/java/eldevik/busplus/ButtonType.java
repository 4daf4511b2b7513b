package eldevik.busplus;

import java.util.Arrays;
import java.util.List;

/**
 * The parent of the metro map pages: tabOrder holds each page's map (0 Taipei, 1 Kaohsiung, 3
 * Danhai, the areas of MetroPredictionModel) in page order.
 */
public interface ButtonType {
    /**
     * Page index maps to area through this list: page 2 shows area 3, so indexes and areas differ.
     */
    List<Integer> tabOrder = Arrays.asList(0, 1, 3);

    int getCurrentPage();

    /**
     * Shows the page at index.
     */
    void handleMetroEvent(int index);
}
