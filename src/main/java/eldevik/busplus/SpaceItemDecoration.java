package eldevik.busplus;

import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space above each section header of a list but the first. The adapter tells the headers
 * (DecorationListener); the offsets are kept per position until reset, which a list whose items
 * changed calls before it invalidates its decorations.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final SparseIntArray offsets = new SparseIntArray();

    public interface DecorationListener {
        boolean isHeader(int position);
    }

    public void reset() {
        offsets.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no offset.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int index = offsets.indexOfKey(position);
        if (index < 0) {
            // Position 0 never gets space, even when it is a header. An adapter that is not a
            // DecorationListener gives no space anywhere.
            boolean header = position > 0 && parent.getAdapter() instanceof DecorationListener
                    && ((DecorationListener) parent.getAdapter()).isHeader(position);
            // The offset is cached per position and not worked out again, so after items move,
            // reset must run before the decorations are invalidated.
            offsets.put(position, header ? (int) AppUtils.dpToPx(12, view.getContext()) : 0);
            index = offsets.indexOfKey(position);
        }
        outRect.top = offsets.valueAt(index);
    }
}
