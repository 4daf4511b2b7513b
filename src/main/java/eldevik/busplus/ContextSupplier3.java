/*
 * Supplies a Context through the TaskSource interface by reading it from a ContextHolder3 and
 * passing it through NullChecks.checkNotNull before returning it.
 */
package eldevik.busplus;

import android.content.Context;

public final class ContextSupplier3 implements TaskSource {
   public final ContextHolder3 contextHolder;

   public ContextSupplier3(ContextHolder3 contextHolder) {
      this.contextHolder = contextHolder;
   }

   public final Context getContext() {
      Context context = this.contextHolder.getContext();
      NullChecks.checkNotNull(context);
      return context;
   }

   @Override
   public final Object get() {
      return this.getContext();
   }
}
