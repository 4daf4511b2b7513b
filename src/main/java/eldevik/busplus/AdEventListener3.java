/*
 * Turns ad callbacks into calls on one shared AdLogger. Plain events are logged as numeric codes,
 * and callbacks that carry an AdInfo or AdMetadata also log an action object wrapping it. Building
 * the listener logs a code, plus a second one when request info is given. The only mutable state
 * is adClicked, which lets the first click log a different code from later ones.
 */
package eldevik.busplus;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

public final class AdEventListener3
        implements AdEventsListener, AdClickedListener, AdImpressionListener, AdOpenListener, AdClickListener, AdLifecycleListener
{
    public final AdLogger logger;
    /**
     * Set by the first onAdClicked and never cleared, so each listener instance reports at most
     * one first click.
     */
    @GuardedBy("this")
    public boolean adClicked = false;

    public AdEventListener3(AdLogger logger, @Nullable AdRequestInfo requestInfo)
    {
        this.logger = logger;
        logger.logEvent(2);
        if (requestInfo != null)
        {
            logger.logEvent(1101);
        }
    }

    @Override
    public final synchronized void onAdClicked()
    {
        // The check and the set both run under the instance lock, so two concurrent clicks can't
        // both log the first-click code 7; every later click logs 8.
        if (!adClicked)
        {
            logger.logEvent(7);
            adClicked = true;
        } else
        {
            logger.logEvent(8);
        }
    }

    @Override
    public final void onAdLoaded()
    {
        logger.logEvent(3);
    }

    @Override
    public final synchronized void onAdShown()
    {
        logger.logEvent(6);
    }

    @Override
    public final void onFtlEvent(FtlEvent event)
    {
        // Types 1 through 7 each map to a fixed code (type 3 goes to 5, not to the 10x range), and
        // any other type falls through to 4.
        switch (event.type)
        {
            case 1:
                logger.logEvent(101);
                break;
            case 2:
                logger.logEvent(102);
                break;
            case 3:
                logger.logEvent(5);
                break;
            case 4:
                logger.logEvent(103);
                break;
            case 5:
                logger.logEvent(104);
                break;
            case 6:
                logger.logEvent(105);
                break;
            case 7:
                logger.logEvent(106);
                break;
            default:
                logger.logEvent(4);
                break;
        }
    }

    @Override
    public final void onPlaybackStateChanged(boolean playing)
    {
        // True logs 1105 and false logs 1106; mute state uses 1107 and 1108 in the same way.
        logger.logEvent(playing ? 1105 : 1106);
    }

    @Override
    public final void onMuteStateChanged(boolean muted)
    {
        logger.logEvent(muted ? 1107 : 1108);
    }

    @Override
    public final void onAdErrorInfo(AdErrorInfo info)
    {
    }

    @Override
    public final void onLoadInfo(AdInfo adInfo)
    {
        // The action is logged before the numeric code, so the two entries appear in that order;
        // the reward and impression callbacks follow the same pattern.
        logger.logAction(new LoadEventAction(adInfo));
        logger.logEvent(1104);
    }

    @Override
    public final void onMetadataReceived(AdMetadata metadata)
    {
        logger.logAction(new MetadataEventAction(metadata));
    }

    @Override
    public final void onRewardInfo(AdInfo adInfo)
    {
        logger.logAction(new RewardEventAction(adInfo));
        logger.logEvent(1102);
    }

    @Override
    public final void onAdCompleted()
    {
        logger.logEvent(1109);
    }

    @Override
    public final void onImpressionInfo(AdInfo adInfo)
    {
        logger.logAction(new ImpressionEventAction(adInfo));
        logger.logEvent(1103);
    }
}
