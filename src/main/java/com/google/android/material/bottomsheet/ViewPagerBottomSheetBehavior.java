/*
 * The base behavior drags with the view cached in nestedScrollingChildRef. findScrollingChild
 * fills that cache by a depth-first search that stops at the first nested-scrolling view and,
 * inside a pager, descends only into the page currentPage picks. invalidateScrollingChild reruns
 * that search on the sheet view. from fetches this behavior from a CoordinatorLayout child and
 * rejects any other view.
 */
package com.google.android.material.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

/**
 * A bottom sheet holding a ViewPager: the nested scrolling child it drags with is looked up in
 * the pager's current page, not in the first page. After a page change, invalidateScrollingChild
 * looks it up again.
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public ViewPagerBottomSheetBehavior() {
        super();
    }

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overrides BottomSheetBehavior's package-visible lookup, which is why this class sits in that
     * package.
     */
    @Override
    View findScrollingChild(View view) {
        // A view that itself scrolls nested is returned before its children are searched.
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            View current = currentPage(pager);
            // Only the current page is searched, so offscreen pages are skipped; if no page lines
            // up with the scroll position, the result is null.
            return current == null ? null : findScrollingChild(current);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched in index order, so the first nested-scrolling descendant found
            // wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = findScrollingChild(group.getChildAt(i));
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * The page view of the pager's current item: the one laid out where the pager has scrolled to.
     */
    public static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Decor views such as tab strips do not move with the pages and are skipped. Example:
            // with paddingLeft 0 and scrollX 1080, the page whose left edge is 1080 is current.
            if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                    && child.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return null;
    }

    public void invalidateScrollingChild() {
        // viewRef is set by the base behavior once the sheet is laid out; before that it is null
        // and the cached child is left unchanged.
        if (viewRef != null && viewRef.get() != null) {
            nestedScrollingChildRef = new WeakReference<>(findScrollingChild(viewRef.get()));
        }
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Throws IllegalArgumentException unless the view is a CoordinatorLayout child whose
        // behavior is this class.
        if (!(params instanceof androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        Object behavior = ((androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof ViewPagerBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with ViewPagerBottomSheetBehavior");
        }
        return (ViewPagerBottomSheetBehavior<V>) behavior;
    }
}
