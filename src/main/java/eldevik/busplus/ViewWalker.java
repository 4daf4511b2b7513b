package eldevik.busplus;

import android.view.View;

import org.json.JSONObject;

public interface ViewWalker {

    /**
     * Walks the view hierarchy starting from topView.
     *
     * @param topView View hierarchy root
     */
    void walk(final View topView, final JSONObject viewData, final ViewWalker.Visitor visitor,
                      final boolean includeInvisibleViews);

    JSONObject getViewData(final View view);

    interface Visitor {
        void visit(final View view, final ViewWalker walker, final JSONObject obj);
    }
}
