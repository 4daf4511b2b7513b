/*
 * Marks one key as ready on an AdapterStatusTracker when an active event arrives, then republishes
 * the tracker's current status with the same name, version and description plus true. A settings
 * flag decides whether the update runs under this listener's lock and skips events when there is
 * no current status.
 */
package eldevik.busplus;

public final class ConfigUpdateListener implements ConfigListener {
    public final String key;
    public final AdapterStatusTracker owner;

    @Override
    public final void onEvent(CameraEvent event) {
        // The lock is this listener instance, not the owner, so it orders only events delivered to
        // the same listener.
        if (SettingsProvider.getInstance().get(Flags.SYNCHRONIZED_STATUS_UPDATES).booleanValue()) {
            synchronized (this) {
                // Inactive events change nothing on either path.
                if (event.active) {
                    // Without a current status there is nothing to republish, so the ready flag is
                    // not set either.
                    if (AdapterStatusTracker.getCurrentStatus(this.owner) == null) return;
                    AdapterStatusTracker.getReadyFlags(this.owner).put(key, Boolean.TRUE);
                    this.owner.updateStatus(AdapterStatusTracker.getCurrentStatus(this.owner).getName(), AdapterStatusTracker.getCurrentStatus(this.owner).getVersion(), AdapterStatusTracker.getCurrentStatus(this.owner).getDescription(), true);
                }
            }
            return;
        }

        if (event.active) {
            AdapterStatusTracker.getReadyFlags(this.owner).put(key, Boolean.TRUE);
            this.owner.updateStatus(AdapterStatusTracker.getCurrentStatus(this.owner).getName(), AdapterStatusTracker.getCurrentStatus(this.owner).getVersion(), AdapterStatusTracker.getCurrentStatus(this.owner).getDescription(), true);
        }
    }

    public ConfigUpdateListener(AdapterStatusTracker owner, String key) {
        this.owner = owner;
        this.key = key;
    }
}
