/*
 * Callback for view actions: onViewAction receives the view and an ExtrasHolder whose subclass
 * names the kind of action and which can carry a Bundle.
 */
package eldevik.busplus;

import android.os.Bundle;
import android.view.View;

public interface ViewActionHandler {

  boolean onViewAction(View view, ExtrasHolder extrasHolder);

  /**
   * Extras stay null until setExtras is called.
   */
  abstract class ExtrasHolder {
    public Bundle extras;

    public void setExtras(Bundle extras) {
      this.extras = extras;
    }
  }

  final class ClickAction extends ExtrasHolder {}

  final class SwipeAction extends ExtrasHolder {}

  final class DragAction extends ExtrasHolder {}

  final class TapAction extends ExtrasHolder {}

  final class ScrollAction extends ExtrasHolder {}

  final class DismissAction extends ExtrasHolder {}

  final class SelectAction extends ExtrasHolder {}
}
