/*
 * Cursor for a RecyclerView layout pass: currentPosition moves through the adapter in steps of
 * itemDirection, and hasMore keeps it within zero to item count.
 */
package eldevik.busplus;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutState
{

    public boolean recycle;
    public int available;
    public int currentPosition;
    public int itemDirection;
    public int layoutDirection;
    public int startLine;
    public int endLine;
    public boolean infinite;
    public boolean active;

    public LayoutState()
    {
        recycle = true;
        startLine = 0;
        endLine = 0;
    }

    public boolean hasMore(RecyclerView.State state)
    {
        return currentPosition >= 0 && currentPosition < state.getItemCount();
    }

    public View nextView(RecyclerView.Recycler recycler)
    {
        // The view is fetched before the position moves, so with itemDirection -1 at position 0
        // this returns item 0 and leaves -1, which hasMore rejects.
        View view = recycler.getViewForPosition(currentPosition);
        currentPosition += itemDirection;
        return view;
    }

    @Override
    public String toString()
    {
        return (new StringBuilder("LayoutState{mAvailable=")).append(available).append(", mCurrentPosition=").append(currentPosition).append(", mItemDirection=").append(itemDirection).append(", mLayoutDirection=").append(layoutDirection).append(", mStartLine=").append(startLine).append(", mEndLine=").append(endLine).append('}').toString();
    }
}
