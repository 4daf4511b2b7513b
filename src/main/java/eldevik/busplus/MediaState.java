/*
 * Immutable state value: an integer type code from 0 to 5, plus a width and height that only the
 * sized code 1 sets. fromConfig picks the code from an AdLoaderCallback, and each predicate tests
 * a single code.
 */
package eldevik.busplus;

public final class MediaState {
    /**
     * The checks run in order, so a callback that is both interstitial and fluid gets type 3. Its
     * width and height are used only when none of the three flags is set.
     */
    public static MediaState fromConfig(AdLoaderCallback callback) {
        if (callback.isInterstitial) {
            return new MediaState(3, 0, 0);
        }
        if (callback.isFluid) {
            return new MediaState(2, 0, 0);
        }
        if (callback.isInvisible) {
            return createEmpty();
        }
        return createSized(callback.width, callback.height);
    }

    public static MediaState createEmpty() {
        return new MediaState(0, 0, 0);
    }

    public static MediaState createSized(int width, int height) {
        return new MediaState(1, width, height);
    }

    public static MediaState createFinished() {
        return new MediaState(4, 0, 0);
    }

    public static MediaState createDismissed() {
        return new MediaState(5, 0, 0);
    }

    public final int type;
    public final int width;
    public final int height;

    public MediaState(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    /**
     * Type 2 is the code fromConfig returns for fluid callbacks.
     */
    public final boolean isLocked() {
        return type == 2;
    }

    /**
     * Type 3 is the code fromConfig returns for interstitial callbacks.
     */
    public final boolean isEnded() {
        return type == 3;
    }

    public final boolean isEmpty() {
        return type == 0;
    }

    public final boolean isDone() {
        return type == 4;
    }

    public final boolean isDismissed() {
        return type == 5;
    }
}
