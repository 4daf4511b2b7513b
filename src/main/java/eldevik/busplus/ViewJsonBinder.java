/*
 * Declares a contract for binding a View to a JSON object and reading a view's JSON back, with a
 * nested callback for reporting view events.
 */
package eldevik.busplus;

import android.view.View;

import org.json.JSONObject;

public interface ViewJsonBinder {
   void bindView(View view, JSONObject json, ViewJsonBinder.ViewEventCallback callback, boolean flag);

   JSONObject getViewJson(View view);

   public interface ViewEventCallback {
      void onViewEvent(View view, ViewJsonBinder binder, JSONObject json);
   }
}
