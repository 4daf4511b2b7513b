/*
 * Reads and writes a view's alpha, preferring the transition alpha and falling back to the regular
 * alpha property. The static flag is shared, so once a transition method throws NoSuchMethodError,
 * every instance goes straight to getAlpha or setAlpha. saveAlpha and restoreAlpha do nothing
 * here.
 */
package eldevik.busplus;

import android.annotation.SuppressLint;
import android.view.View;

public class ViewAlphaHelper extends ViewPropertyImpl {
   // Cleared once the transition alpha methods turn out to be unavailable
   public static boolean useTransitionAlpha = true;

   public ViewAlphaHelper() {
   }

   @Override
   @SuppressLint({"NewApi"})
   public float getAlpha(View view) {
      if (useTransitionAlpha) {
         try {
            return view.getTransitionAlpha();
         } catch (NoSuchMethodError error) {
            // Execution then falls through to getAlpha in the same call, so the first failure
            // still returns a value.
            useTransitionAlpha = false;
         }
      }

      return view.getAlpha();
   }

   @Override
   @SuppressLint({"NewApi"})
   public void setAlpha(View view, float alpha) {
      if (useTransitionAlpha) {
         try {
            view.setTransitionAlpha(alpha);
            return;
         } catch (NoSuchMethodError error) {
            // The value is still applied below through setAlpha, so the failing call does not lose
            // the update.
            useTransitionAlpha = false;
         }
      }

      view.setAlpha(alpha);
   }

   @Override
   public void saveAlpha(View view) {
   }

   @Override
   public void restoreAlpha(View view) {
   }
}
