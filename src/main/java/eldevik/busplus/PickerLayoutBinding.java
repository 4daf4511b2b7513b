/*
 * View binding for R.layout.dialog_arrival_notice. inflate creates the layout and can add it to a
 * container, then hands the root to bind. bind looks up six required child views by id and throws
 * if any one is missing. The field names differ from the ids they are bound to.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

public final class PickerLayoutBinding {
  public final ConstraintLayout rootView;

  /**
   * Bound to R.id.button_back.
   */
  public final MaterialButton cancelButton;

  /**
   * Bound to R.id.button_empty.
   */
  public final MaterialButton refreshButton;

  public final ProgressBar progressBar;

  public final RecyclerView recyclerView;

  /**
   * Bound to R.id.textView_empty.
   */
  public final TextView emptyHint;

  /**
   * Bound to R.id.view_top_divider.
   */
  public final View shadowView;

  public PickerLayoutBinding(ConstraintLayout rootView, MaterialButton cancelButton,
      MaterialButton refreshButton, ProgressBar progressBar,
      RecyclerView recyclerView, TextView emptyHint, View shadowView) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.refreshButton = refreshButton;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.emptyHint = emptyHint;
    this.shadowView = shadowView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PickerLayoutBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent, so the result is never attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds its views.
   *
   * @param inflater  The inflater, non-null.
   * @param container The parent container, null or non-null.
   * @param attachToParent Whether to attach to parent or not.
   * @return A new binding, non-null.
   */
  public static PickerLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup container, boolean attachToParent) {
    // The layout is always inflated with attach false and added by hand afterwards, so bind
    // receives the layout root itself and not the container. Passing attachToParent true with a
    // null container fails at addView.
    View root = inflater.inflate(R.layout.dialog_arrival_notice, container, false);
    if (attachToParent) {
      container.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the views found under the root view.
   *
   * @param rootView rootView
   * @return viewBinding
   */
  public static PickerLayoutBinding bind(View rootView) {
    int id;
    // Each failed lookup leaves the block by break, with id still holding that view's id, so the
    // error names the first missing view.
    missingId: {
      id = R.id.button_back;
      MaterialButton backButton = (MaterialButton) rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.button_empty;
      MaterialButton emptyButton = (MaterialButton) rootView.findViewById(id);
      if (emptyButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textView_empty;
      TextView emptyText = (TextView) rootView.findViewById(id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.view_top_divider;
      View topDivider = rootView.findViewById(id);
      if (topDivider == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; any other type fails at this cast.
      return new PickerLayoutBinding((ConstraintLayout) rootView, backButton, emptyButton,
          progressBar, recyclerView, emptyText, topDivider);
    }
    // The id is turned into its resource name, for example "package:id/button_empty", for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
