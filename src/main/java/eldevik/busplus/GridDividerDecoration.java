package eldevik.busplus;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lines between the cells of a grid: each cell keeps a gap of the width on its right (but in the
 * last column) and below, where the grid's background shows.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    public final int width;
    public final int spanCount;

    public GridDividerDecoration(float width, int spanCount) {
        // Whole pixels, never below 1: a width of 0.4 rounds to 0 and becomes 1.
        this.width = Math.max(1, Math.round(width));
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // No right gap in the last column: with spanCount 3, position 5 gives 5 % 3 == 2.
        outRect.set(0, 0, position % spanCount == spanCount - 1 ? 0 : width, width);
    }
}
