package eldevik.busplus;

import android.os.RemoteException;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Exposes a reward item delegate as a {@link RewardItem}.
 */
public final class RewardItemWrapper implements RewardItem {

    /**
     * Delegate to forward RewardItem calls to.
     */
    public final RewardItemDelegate rewardItem;

    /**
     * The delegate may be null; both getters then return their fallback values.
     */
    public RewardItemWrapper(final RewardItemDelegate delegate) {
        rewardItem = delegate;
    }

    /**
     * Gets the amount of reward this instance represents.
     *
     * @return The amount of reward. Returns 0 when there is no delegate or the call fails.
     */
    @Override
    public final int getAmount() {
        if (rewardItem != null) {
            try {
                return rewardItem.getAmount();
            } catch (RemoteException e) {
                // The RemoteException is logged and swallowed, so callers receive 0 instead of an
                // exception.
                AdLogger.logError("Could not forward getAmount to RewardItem", e);
            }
        }

        return 0;
    }

    /**
     * Gets the type of reward this instance represents.
     *
     * @return The type name of the reward, or null when there is no delegate or the call fails.
     */
    @Override
    public final String getType() {
        if (rewardItem != null) {
            try {
                return rewardItem.getType();
            } catch (RemoteException e) {
                // The failure is logged only, and callers receive null.
                AdLogger.logError("Could not forward getType to RewardItem", e);
            }
        }

        return null;
    }
}
