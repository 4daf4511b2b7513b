package eldevik.busplus;

/**
 * The user started to drag a zoomed-in metro map.
 */
public interface DragListener {
    /**
     * No point is passed, unlike DragHelper's start listener.
     */
    void onDrag();
}
