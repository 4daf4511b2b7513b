/*
 * Accessibility delegate for a RecyclerView. It lets the base delegate act first and then hands
 * events, node info and actions to the layout manager, unless shouldIgnore reports true or no
 * layout manager is set. The nested ItemDelegate serves the item views: it forwards each callback
 * to the delegate a view had before, if saveOriginalDelegate recorded one, and otherwise to the
 * base behaviour. Node info and actions for items also go through the layout manager. Both
 * delegates share the outer object's RecyclerView and its shouldIgnore check.
 */
package eldevik.busplus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

public class RecyclerViewAccessibilityDelegate extends AccessibilityDelegateBase {
    public final RecyclerView recyclerView;
    public final ItemDelegate itemDelegate;

    public RecyclerViewAccessibilityDelegate(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // getItemDelegate can be overridden: a result that is an ItemDelegate is reused, and
        // anything else leads to a new one tied to this delegate. In this class the field is still
        // unassigned at this point, so the call yields null.
        final AccessibilityDelegateBase itemDelegate = getItemDelegate();
        if (itemDelegate == null || !(itemDelegate instanceof ItemDelegate)) {
            this.itemDelegate = new ItemDelegate(this);
        } else {
            this.itemDelegate = (ItemDelegate) itemDelegate;
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(@NonNull View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        // The host is checked to be a RecyclerView because this callback receives a plain View;
        // the event goes to the host's own layout manager, not to the stored recyclerView's.
        if (host instanceof RecyclerView && !shouldIgnore()) {
            final RecyclerView rv = (RecyclerView) host;
            if (rv.getLayoutManager() != null) {
                rv.getLayoutManager().L0(event);
            }
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoWrapper info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // The base info is filled first, and then N0 is called on the layout manager with the same
        // info object.
        if (!shouldIgnore() && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().N0(info);
        }
    }

    @Override
    public boolean performAccessibilityAction(@NonNull View host, int action, Bundle args) {
        // An action that the base delegate handles is never passed on to the layout manager.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        if (!shouldIgnore() && recyclerView.getLayoutManager() != null) {
            return recyclerView.getLayoutManager().h1(action, args);
        }
        return false;
    }

    public AccessibilityDelegateBase getItemDelegate() {
        return itemDelegate;
    }

    /**
     * Every layout-manager call in both delegates is skipped while recyclerView.q0() returns true.
     */
    public boolean shouldIgnore() {
        return recyclerView.q0();
    }

    /**
     * Per-item delegate keyed by view: each forwarding callback uses the original delegate saved
     * for that host if there is one, and the base implementation otherwise.
     */
    public static class ItemDelegate extends AccessibilityDelegateBase {
        public final RecyclerViewAccessibilityDelegate recyclerViewDelegate;
        /**
         * Weak keys let entries for views that are no longer referenced elsewhere drop out without
         * removeDelegate being called.
         */
        public Map<View, AccessibilityDelegateBase> originalDelegates = new WeakHashMap();

        public ItemDelegate(@NonNull RecyclerViewAccessibilityDelegate recyclerViewDelegate) {
            this.recyclerViewDelegate = recyclerViewDelegate;
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(@NonNull View host, AccessibilityEvent event) {
            final AccessibilityDelegateBase delegate = originalDelegates.get(host);
            if (delegate != null) {
                return delegate.dispatchPopulateAccessibilityEvent(host, event);
            } else {
                return super.dispatchPopulateAccessibilityEvent(host, event);
            }
        }

        @Override
        public AccessibilityNodeProviderWrapper getAccessibilityNodeProvider(@NonNull View host) {
            final AccessibilityDelegateBase delegate = originalDelegates.get(host);
            if (delegate != null) {
                return delegate.getAccessibilityNodeProvider(host);
            } else {
                return super.getAccessibilityNodeProvider(host);
            }
        }

        @Override
        public void onInitializeAccessibilityEvent(@NonNull View host, AccessibilityEvent event) {
            final AccessibilityDelegateBase delegate = originalDelegates.get(host);
            if (delegate != null) {
                delegate.onInitializeAccessibilityEvent(host, event);
            } else {
                super.onInitializeAccessibilityEvent(host, event);
            }
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoWrapper info) {
            // The layout manager's P0 fills the info first and the original or base delegate runs
            // after it, so that delegate can add to or change what P0 set. When ignored, only the
            // base runs.
            if (!recyclerViewDelegate.shouldIgnore()
                    && recyclerViewDelegate.recyclerView.getLayoutManager() != null) {
                recyclerViewDelegate.recyclerView.getLayoutManager().P0(host, info);
                final AccessibilityDelegateBase delegate = originalDelegates.get(host);
                if (delegate != null) {
                    delegate.onInitializeAccessibilityNodeInfo(host, info);
                } else {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                }
            } else {
                super.onInitializeAccessibilityNodeInfo(host, info);
            }
        }

        @Override
        public void onPopulateAccessibilityEvent(@NonNull View host, @NonNull AccessibilityEvent event) {
            final AccessibilityDelegateBase delegate = originalDelegates.get(host);
            if (delegate != null) {
                delegate.onPopulateAccessibilityEvent(host, event);
            } else {
                super.onPopulateAccessibilityEvent(host, event);
            }
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(@NonNull ViewGroup host, @NonNull View child,
                @NonNull AccessibilityEvent event) {
            // The lookup uses the parent host, not the child, so a delegate saved for the child is
            // not consulted here.
            final AccessibilityDelegateBase delegate = originalDelegates.get(host);
            if (delegate != null) {
                return delegate.onRequestSendAccessibilityEvent(host, child, event);
            } else {
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        }

        @Override
        public boolean performAccessibilityAction(@NonNull View host, int action, Bundle args) {
            // When not ignored, the original delegate or the base is asked first, and the layout
            // manager's j1 is the fallback whose result is returned. When ignored, only the base
            // is asked, even if an original delegate is saved.
            if (!recyclerViewDelegate.shouldIgnore()
                    && recyclerViewDelegate.recyclerView.getLayoutManager() != null) {
                final AccessibilityDelegateBase delegate = originalDelegates.get(host);
                if (delegate != null) {
                    if (delegate.performAccessibilityAction(host, action, args)) {
                        return true;
                    }
                } else {
                    if (super.performAccessibilityAction(host, action, args)) {
                        return true;
                    }
                }
                return recyclerViewDelegate.recyclerView.getLayoutManager()
                        .j1(host, action, args);
            }
            return super.performAccessibilityAction(host, action, args);
        }

        @Override
        public void sendAccessibilityEvent(@NonNull View host, int eventType) {
            final AccessibilityDelegateBase delegate = originalDelegates.get(host);
            if (delegate != null) {
                delegate.sendAccessibilityEvent(host, eventType);
            } else {
                super.sendAccessibilityEvent(host, eventType);
            }
        }

        @Override
        public void sendAccessibilityEventUnchecked(@NonNull View host, @NonNull AccessibilityEvent event) {
            final AccessibilityDelegateBase delegate = originalDelegates.get(host);
            if (delegate != null) {
                delegate.sendAccessibilityEventUnchecked(host, event);
            } else {
                super.sendAccessibilityEventUnchecked(host, event);
            }
        }

        /**
         * Returns the removed delegate, or null when none was saved for the view.
         */
        public AccessibilityDelegateBase removeDelegate(View view) {
            return originalDelegates.remove(view);
        }

        /**
         * Remembers the delegate currently set on the view, unless there is none or it is
         * this item delegate.
         *
         * @param view The view whose current delegate is saved.
         */
        public void saveOriginalDelegate(View view) {
            final AccessibilityDelegateBase delegate = ViewUtils.getAccessibilityDelegate(view);
            // Storing this delegate would make every forwarding method call itself on the same
            // host without end.
            if (delegate == null || delegate == this) {
                return;
            }
            originalDelegates.put(view, delegate);
        }
    }
}
