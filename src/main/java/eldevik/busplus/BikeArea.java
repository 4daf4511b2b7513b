package eldevik.busplus;

import java.util.Arrays;
import java.util.List;

/**
 * The bus areas that have public-bike stations.
 */
public class BikeArea {
    public static final List<Integer> AREAS = Arrays.asList(1, 2, 3, 4, 5, 6, 8, 10, 11, 13, 16);

    public static boolean isBikeArea(int area) {
        // contains compares boxed values by equals, so large area numbers match too.
        return AREAS.contains(area);
    }
}
