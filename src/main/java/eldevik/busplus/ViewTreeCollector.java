/*
 * View walker that, instead of descending from a given view, gathers the visible root views of the
 * views registered with CallbackRegistry and hands each root to the visitor in ascending z order.
 * The wrapped delegate walker is passed along with each root, so deeper levels follow its rules.
 */
package eldevik.busplus;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

public class ViewTreeCollector implements ViewWalker {
    @Override
    public JSONObject getViewData(View v) {
        // This walker gives every view bounds of 0,0,0,0.
        return JsonViewUtils.createBoundsJson(0, 0, 0, 0);
    }

    @Override
    public void walk(View rootView, JSONObject contextData, ViewWalker.Visitor visitor, boolean subregionsOnly) {
        for (View view : this.collectRootViews()) {
            visitor.visit(view, this.delegate, contextData);
        }
    }

    public ViewTreeCollector(ViewWalker walker) {
        this.delegate = walker;
    }

    public ArrayList<View> collectRootViews() {
        ArrayList<View> rootViews = new ArrayList<>();
        CallbackRegistry registry = CallbackRegistry.getInstance();
        if (registry != null) {
            Collection<RegisteredListener> handlers = registry.getActiveListeners();
            // The IdentityHashMap works as a set keyed by object identity, so a root shared by
            // several registered views is added only once.
            IdentityHashMap<View, View> visitedRoots = new IdentityHashMap<>(handlers.size() * 2 + 3);

            for (RegisteredListener handler : handlers) {
                View view = handler.getView();
                if (view != null && ViewUtils.isViewVisible(view)) {
                    View rootView = view.getRootView();
                    if (rootView != null && !visitedRoots.containsKey(rootView)) {
                        visitedRoots.put(rootView, rootView);
                        float z = ViewUtils.getZ(rootView);
                        int rootCount = rootViews.size();

                        // Keep the root views ordered by ascending z
                        while (rootCount > 0 && ViewUtils.getZ(rootViews.get(rootCount - 1)) > z) {
                            --rootCount;
                        }

                        // Only a strictly greater z moves the insert point back, so roots with
                        // equal z keep their registration order; for example, with z values 0 and
                        // 2 already listed, a new root with z 1 goes between them.
                        rootViews.add(rootCount, rootView);
                    }
                }
            }
        }

        return rootViews;
    }

    public final ViewWalker delegate;
}
