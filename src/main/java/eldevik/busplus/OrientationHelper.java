/*
 * Lets RecyclerView layout code measure and move child views along one axis without knowing
 * whether that axis is horizontal or vertical. The two factories return anonymous subclasses that
 * map each abstract method to the layout manager's width-side or height-side calls. Margins are
 * added so that the results cover the space a child really takes. mLastMeasured holds the total
 * space from the last recordTotalSpace call, and the bounding-box methods reuse mTmpRect so that
 * those calls allocate nothing.
 */
package eldevik.busplus;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OrientationHelper {

    /**
     * Marks that no total space has been recorded yet.
     */
    private static final int INVALID_SIZE = Integer.MIN_VALUE;

    public int mLastMeasured;

    public final Rect mTmpRect;

    public final RecyclerView.LayoutManager a;

    public OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.mLastMeasured = INVALID_SIZE;
        this.mTmpRect = new Rect();
        this.a = layoutManager;
    }

    public static OrientationHelper createOrientationHelper(RecyclerView.LayoutManager layoutManager,
                                                            int orientation) {
        // 0 is horizontal, 1 is vertical
        switch (orientation) {
            case 0:
                return createHorizontalHelper(layoutManager);
            case 1:
                return createVerticalHelper(layoutManager);
        }
        throw new IllegalArgumentException("invalid orientation");
    }

    public static OrientationHelper createHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        return new OrientationHelper(layoutManager) {
            @Override
            public int getEnd() {
                return this.a.getWidth();
            }

            @Override
            public void offsetChildren(int amount) {
                this.a.offsetChildrenHorizontal(amount);
            }

            @Override
            public int j() {
                return this.a.getPaddingRight();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Margins are added to the decorated size: a child 100 px wide with 8 px left and
                // 12 px right margins measures 120.
                return this.a.getDecoratedMeasuredWidth(view) + params.leftMargin
                        + params.rightMargin;
            }

            @Override
            public int getDecoratedMeasurementInOther(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return this.a.getDecoratedMeasuredHeight(view) + params.topMargin
                        + params.bottomMargin;
            }

            @Override
            public int getDecoratedEnd(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The end edge lies past the decorated right side by the right margin, matching
                // the margin added in getDecoratedMeasurement.
                return this.a.getDecoratedRight(view)
                        + params.rightMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return this.a.getDecoratedLeft(view) - params.leftMargin;
            }

            @Override
            public int i() {
                // End of the usable area: a manager 1080 px wide with 16 px right padding gives
                // 1064.
                return this.a.getWidth()
                        - this.a.getPaddingRight();
            }

            @Override
            public int p(View view) {
                // The box includes decoration insets and any view transform; the shared rect is
                // overwritten on each call, so only the returned edge should be kept.
                this.a.getTransformedBoundingBox(view, true, this.mTmpRect);
                return this.mTmpRect.right;
            }

            @Override
            public int q(View view) {
                this.a.getTransformedBoundingBox(view, true, this.mTmpRect);
                return this.mTmpRect.left;
            }

            @Override
            public int m() {
                return this.a.getPaddingLeft();
            }

            @Override
            public int k() {
                // k reports the measure mode of this helper's own axis and l reports that of the
                // other axis; the vertical helper swaps them.
                return this.a.getWidthMode();
            }

            @Override
            public int l() {
                return this.a.getHeightMode();
            }

            @Override
            public int n() {
                // Space between the two paddings: 1080 - 16 - 16 = 1048 with 16 px on each side.
                return this.a.getWidth() - this.a.getPaddingLeft()
                        - this.a.getPaddingRight();
            }
        };
    }

    public static OrientationHelper createVerticalHelper(
            RecyclerView.LayoutManager layoutManager) {
        return new OrientationHelper(layoutManager) {
            @Override
            public int getEnd() {
                // The vertical counterparts read height, top and bottom where the horizontal ones
                // read width, left and right.
                return this.a.getHeight();
            }

            @Override
            public void offsetChildren(int amount) {
                this.a.offsetChildrenVertical(amount);
            }

            @Override
            public int j() {
                return this.a.getPaddingBottom();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return this.a.getDecoratedMeasuredHeight(view) + params.topMargin
                        + params.bottomMargin;
            }

            @Override
            public int getDecoratedMeasurementInOther(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return this.a.getDecoratedMeasuredWidth(view) + params.leftMargin
                        + params.rightMargin;
            }

            @Override
            public int getDecoratedEnd(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return this.a.getDecoratedBottom(view)
                        + params.bottomMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return this.a.getDecoratedTop(view) - params.topMargin;
            }

            @Override
            public int i() {
                return this.a.getHeight()
                        - this.a.getPaddingBottom();
            }

            @Override
            public int p(View view) {
                this.a.getTransformedBoundingBox(view, true, this.mTmpRect);
                return this.mTmpRect.bottom;
            }

            @Override
            public int q(View view) {
                this.a.getTransformedBoundingBox(view, true, this.mTmpRect);
                return this.mTmpRect.top;
            }

            @Override
            public int m() {
                return this.a.getPaddingTop();
            }

            @Override
            public int k() {
                return this.a.getHeightMode();
            }

            @Override
            public int l() {
                return this.a.getWidthMode();
            }

            @Override
            public int n() {
                return this.a.getHeight() - this.a.getPaddingTop()
                        - this.a.getPaddingBottom();
            }
        };
    }

    /**
     * Zero until recordTotalSpace has run; after 1048 is recorded, a current total of 1000 gives
     * -48.
     */
    public int getTotalSpaceChange() {
        return INVALID_SIZE == this.mLastMeasured ? 0 : n()
                - this.mLastMeasured;
    }

    /**
     * Must run before getTotalSpaceChange can report any change.
     */
    public void recordTotalSpace() {
        this.mLastMeasured = n();
    }

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getDecoratedStart(View view);

    public abstract int getEnd();

    /**
     * Implemented as the end coordinate minus the end padding.
     */
    public abstract int i();

    /**
     * Implemented as the end-side padding.
     */
    public abstract int j();

    public abstract int k();

    public abstract int l();

    /**
     * Implemented as the start-side padding.
     */
    public abstract int m();

    /**
     * Total space inside both paddings, which is the value recordTotalSpace stores.
     */
    public abstract int n();

    /**
     * End edge of the transformed bounding box; q returns its start edge.
     */
    public abstract int p(View view);

    public abstract int q(View view);

    /**
     * Shifts every child along the axis by amount pixels through the layout manager.
     */
    public abstract void offsetChildren(int amount);
}
