/*
 * Scroll view whose top overscroll allowance is full while a finger drags and then shrinks to zero
 * over a short animation. init reads the limits, overScrollBy works out the allowance on each call
 * and reports it to the listener, and dispatchNestedFling keeps unconsumed flings in this view.
 */
package eldevik.busplus.libs;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import eldevik.busplus.AppUtils;

public class OverScrollView extends ScrollView {

	public OnOverScrollListener scrollListener;
	public long overScrollStartTime;
	public int animationDuration;
	public TimeInterpolator interpolator;
	public int maxOverScroll;

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public final void init() {
		maxOverScroll = AppUtils.dpToPixelSize(150, getContext());
		animationDuration = getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime);
		interpolator = new DecelerateInterpolator();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		// When overscroll is always allowed and no child consumed the fling, this view flings
		// itself vertically and reports it as handled.
		if (getOverScrollMode() == OVER_SCROLL_ALWAYS && !consumed) {
			fling((int) velocityY);
			return true;
		}
		return super.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean overScrollBy(int deltaX, int deltaY,
	                               int scrollX, int scrollY,
	                               int scrollRangeX, int scrollRangeY,
	                               int maxOverScrollX, int maxOverScrollY,
	                               boolean isTouchEvent) {
		int max = maxOverScroll;

		if (isTouchEvent) {
			// Each drag step restarts the clock, so the decay below counts from the last one.
			overScrollStartTime = AnimationUtils.currentAnimationTimeMillis();
		}
		else {
			long timeSinceEndOverScroll = AnimationUtils.currentAnimationTimeMillis() - overScrollStartTime;
			float animationProgress = interpolator.getInterpolation((float) timeSinceEndOverScroll / animationDuration);
			animationProgress = animationProgress > 1 ? 1 : animationProgress;
			// Example: maxOverScroll 450 px, duration 400 ms, 200 ms elapsed. The decelerate curve
			// gives 1-(0.5)^2 = 0.75, so max = (int)(450-337.5) = 112. Before any drag the start
			// time is 0, so progress clamps to 1 and max is 0.
			max = (int) (max - animationProgress * max);

			if (max < 0) {
				max = 0;
			}
		}

		if (scrollListener != null) {
			scrollListener.onOverScrolled(scrollY, isTouchEvent);
		}

		// The decaying max applies only at or above the top (scrollY <= 0). Elsewhere the
		// allowance is 5 dp, and horizontal overscroll is always 0.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				0, scrollY > 0 ? AppUtils.dpToPixelSize(5, getContext()) : max, isTouchEvent);
	}

	public void setOnOverScrollListener(OnOverScrollListener onOverScrollListener) {
		scrollListener = onOverScrollListener;
	}

	public interface OnOverScrollListener {
		void onOverScrolled(int scrollY, boolean isTouchEvent);
	}
}
