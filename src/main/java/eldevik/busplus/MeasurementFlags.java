/*
 * Exposes one boolean flag, measurement.config.persist_last_modified, created once at class load
 * with true and the measurement content URI. getFlagValue reads it, and isEnabled always returns
 * true.
 */
package eldevik.busplus;

public final class MeasurementFlags implements FlagProvider {
   public static final Flag<Boolean> measurementPersistFlag;

   static {
      measurementPersistFlag = new FlagContext(FlagUriBuilder.getContentUri("com.google.android.gms.measurement")).createFlag("measurement.config.persist_last_modified", true);
   }

   @Override
   public final boolean getFlagValue() {
      return measurementPersistFlag.get();
   }

   @Override
   public final boolean isEnabled() {
      return true;
   }
}
