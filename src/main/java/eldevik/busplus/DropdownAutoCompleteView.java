/*
 * An AutoCompleteTextView meant to sit inside a TextInputLayout. It owns a separate
 * ListPopupWindow that replaces the built-in dropdown while touch exploration is on. The popup
 * follows the view's adapter through setAdapter, and picking an item sets the text and forwards
 * the click to the view's own item listener. Hint lookup and width measurement search up the
 * parents for the enclosing TextInputLayout. Under an AT_MOST width, the view widens to fit up to
 * 15 measured items plus popup padding and the end icon.
 */
package eldevik.busplus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.internal.ManufacturerUtils;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class DropdownAutoCompleteView extends AppCompatAutoCompleteTextView {
    public final AccessibilityManager accessibilityManager;
    public final ListPopupWindow dropdownPopup;
    public final Rect paddingRect = new Rect();

    public DropdownAutoCompleteView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoCompleteTextViewStyle);
    }

    public DropdownAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped with the Material theme overlay first, so getContext() below
        // returns the wrapped context. That context is used for the attributes, the accessibility
        // service and the popup.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        Context context1 = this.getContext();
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context1, attrs, ResourceIds.autoCompleteTextView, defStyleAttr,
                R.style.Widget_AppCompat_AutoCompleteTextView);
        // An inputType set explicitly to 0 (none) removes the key listener, making the field
        // non-editable. A missing attribute leaves the field editable.
        if (a.hasValue(ResourceIds.autoCompleteTextViewInputType) && a.getInt(ResourceIds.autoCompleteTextViewInputType, 0) == 0) {
            this.setKeyListener(null);
        }

        this.accessibilityManager = (AccessibilityManager) context1.getSystemService(Context.ACCESSIBILITY_SERVICE);
        this.dropdownPopup = new ListPopupWindow(context1);
        this.dropdownPopup.setModal(true);
        this.dropdownPopup.setAnchorView(this);
        // Mode 2 is ListPopupWindow.INPUT_METHOD_NOT_NEEDED, so the popup does not need the soft
        // keyboard.
        this.dropdownPopup.setInputMethodMode(2);
        // getAdapter() may still be null here. The setAdapter override keeps the popup in step
        // once an adapter is set.
        this.dropdownPopup.setAdapter(this.getAdapter());
        this.dropdownPopup.setOnItemClickListener((parent, v, position, id) -> {
            // A negative position falls back to the popup's current selection instead of reading
            // the adapter.
            Object selectedItem = position < 0 ? dropdownPopup.getSelectedItem() : DropdownAutoCompleteView.this.getAdapter().getItem(position);
            setTextFromItem(selectedItem);
            AdapterView.OnItemClickListener iListener = getOnItemClickListener();
            if (iListener != null) {
                View mSelectedView = v;
                int mSelectedPosition = position;
                long mSelectedRowId = id;
                // The same fallback supplies the view, position and id handed to the listener when
                // no view or a negative position arrives.
                if (v == null || position < 0) {
                    mSelectedView = dropdownPopup.getSelectedView();
                    mSelectedPosition = dropdownPopup.getSelectedItemPosition();
                    mSelectedRowId = dropdownPopup.getSelectedItemId();
                }

                iListener.onItemClick(dropdownPopup.getListView(), mSelectedView, mSelectedPosition, mSelectedRowId);
            }

            // The popup closes after every pick, whether or not a listener is set.
            dropdownPopup.dismiss();
        });
        a.recycle();
    }

    @Override
    public CharSequence getHint() {
        TextInputLayout textInputLayout = getTextInputLayout();
        // When the enclosing TextInputLayout provides the hint, its hint is reported instead of this
        // view's own.
        if (textInputLayout != null && textInputLayout.isProvidingHint()) {
            return textInputLayout.getHint();
        }

        return super.getHint();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TextInputLayout textInputLayout = this.getTextInputLayout();
        // On devices DeviceQuirks flags, a view with no hint gets an empty one while the layout
        // provides the hint.
        if (textInputLayout != null && textInputLayout.isProvidingHint() && super.getHint() == null && ManufacturerUtils.isMeizuDevice()) {
            setHint("");
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only an AT_MOST width widens the view: the result is the larger of the default and
        // content widths, capped at the spec size. Example: measured 200, content 320 and limit
        // 300 give 300.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            int contentWidth = measureContentWidth();
            this.setMeasuredDimension(Math.min(Math.max(this.getMeasuredWidth(), contentWidth), MeasureSpec.getSize(widthMeasureSpec)), this.getMeasuredHeight());
        }

    }

    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        super.setAdapter(adapter);
        this.dropdownPopup.setAdapter(this.getAdapter());
    }

    @Override
    public void showDropDown() {
        // With touch exploration on, the custom popup is shown; otherwise the built-in dropdown is
        // used.
        if (this.accessibilityManager != null && this.accessibilityManager.isTouchExplorationEnabled()) {
            this.dropdownPopup.show();
        } else {
            super.showDropDown();
        }
    }

    public final TextInputLayout getTextInputLayout() {
        // Walks every ancestor, not only the direct parent, and returns the nearest
        // TextInputLayout or null.
        for (ViewParent parent = this.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof TextInputLayout) {
                return (TextInputLayout) parent;
            }
        }

        return null;
    }

    /**
     * Returns 0 when there is no adapter or no enclosing layout. Otherwise it measures a window of
     * at most 15 items near the popup's selection and takes the widest.
     */
    public final int measureContentWidth() {
        ListAdapter adapter = this.getAdapter();
        TextInputLayout textInputLayout = this.getTextInputLayout();
        if (adapter != null && textInputLayout != null) {
            int width = 0;
            View itemView = null;
            int itemType = 0;
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
            // Start at the selection (or 0), clip the end to the item count, then pull the start
            // back so the window stays 15 wide where possible. Example: 20 items with selection 12
            // give end 20 and start 5.
            int start = Math.max(0, dropdownPopup.getSelectedItemPosition());
            int end = Math.min(adapter.getCount(), start + 15);
            start = Math.max(0, end - 15);

            for (int i = start; i < end; ++i) {
                int positionType = adapter.getItemViewType(i);
                // A change of view type drops the recycled view, since getView may only reuse a
                // view of the same type.
                if (positionType != itemType) {
                    itemType = positionType;
                    itemView = null;
                }

                itemView = adapter.getView(i, itemView, textInputLayout);
                if (itemView.getLayoutParams() == null) {
                    // -2 is WRAP_CONTENT, so items without layout params measure to their natural
                    // size.
                    itemView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
                }

                itemView.measure(widthMeasureSpec, heightMeasureSpec);
                width = Math.max(width, itemView.getMeasuredWidth());
            }

            Drawable background = dropdownPopup.getBackground();
            if (background != null) {
                background.getPadding(this.paddingRect);
                width += this.paddingRect.left + this.paddingRect.right;
            }

            // The end icon's measured width is added so the result covers the icon as well as the
            // item text.
            width += textInputLayout.findViewById(R.id.text_input_end_icon).getMeasuredWidth();
            return width;
        } else {
            return 0;
        }
    }

    public final <T extends ListAdapter & Filterable> void setTextFromItem(Object item) {
        // From API 17, setText(text, false) sets the text without filtering. Older versions get
        // the same effect by detaching the adapter while setting the text, then reattaching it,
        // which also resets the popup's adapter.
        if (Build.VERSION.SDK_INT >= 17) {
            setText(this.convertSelectionToString(item), false);
        } else {
            ListAdapter previousAdapter = this.getAdapter();
            this.setAdapter(null);
            this.setText(this.convertSelectionToString(item));
            this.setAdapter((T) previousAdapter);
        }

    }
}
