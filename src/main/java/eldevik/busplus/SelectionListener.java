package eldevik.busplus;

/**
 * The segment picked in an AmazingSwitch.
 */
public interface SelectionListener {
    /**
     * index is the position of the picked segment in the switch.
     */
    void onSelectionChanged(int index);
}
