package eldevik.busplus;

/**
 * A metro map asks its parent to show another map page (the page index in ButtonType.tabOrder),
 * as when the light-rail badge on the Taipei map is tapped.
 */
public interface MetroListener {
    /**
     * index is a tab position, so it moves if tabOrder is reordered.
     */
    void onButtonClick(int index);
}
