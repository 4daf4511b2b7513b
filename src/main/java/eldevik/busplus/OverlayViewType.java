/*
 * Enumerates three view kinds: parent, obstruction and underlying view.
 */
package eldevik.busplus;

public enum OverlayViewType {
    PARENT_VIEW,

    OBSTRUCTION_VIEW,

    UNDERLYING_VIEW
}
