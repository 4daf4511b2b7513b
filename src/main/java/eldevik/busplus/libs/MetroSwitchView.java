/*
 * Draws a switch-like label whose rounded fill, glow and text color follow the activated state and
 * the current theme style. initView loads the theme, blur filter, radius and ripple background.
 * setActivated and refreshTheme recolor the text, and draw paints the fill beneath the inherited
 * background and text.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import eldevik.busplus.AppUtils;
import eldevik.busplus.CustomTextView;
import eldevik.busplus.R;
import androidx.core.content.ContextCompat;
import eldevik.busplus.ThemeHelper;

// 模拟 MetroSwitch 样式文字
public class MetroSwitchView extends CustomTextView {

	public Paint paint;
	public float cornerRadius;
	public BlurMaskFilter blurFilter;
	public ThemeHelper.ThemeStyle theme;

	public MetroSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		initView(context);
	}

	@Override
	public void draw(Canvas canvas) {

		// The fill color is picked again on every draw, so a new theme or state shows on the next
		// frame.
		paint.setColor(isActivated() ? theme.getGradientColor0() : theme.getPrimaryLight());

		// 绘制阴影
		if (isActivated()) {
			// When activated, a blurred copy at alpha 184 of 255 is drawn first as a glow. The
			// filter and full alpha are then reset so the body drawn on top is sharp.
			paint.setAlpha(184);
			paint.setMaskFilter(blurFilter);
			canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, paint);
			paint.setMaskFilter(null);
			paint.setAlpha(255);
		}

		// 绘制本体
		canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, paint);

		// The superclass draws last, so its background and text sit over the filled rectangle.
		super.draw(canvas);
	}

	public final void initView(Context context) {

		if (isInEditMode()) {
			// The editor preview gets a fixed theme and the activated look. theme is assigned
			// before setActivated because the override reads it.
			theme = ThemeHelper.createStyle(context, ThemeHelper.ThemeMode.WHITE, ThemeHelper.ColorTheme.ORIGINAL);
			setActivated(true);
		}
		else {
			theme = ThemeHelper.getThemeStyle(context);
		}

		blurFilter = new BlurMaskFilter(AppUtils.dpToPx(12, context), BlurMaskFilter.Blur.NORMAL);

		cornerRadius = AppUtils.dpToPx(8, context);

		setBackground(AppUtils.createDualRippleDrawable(
				cornerRadius,
				0,
				theme.getRippleBgColor(),
				0,
				ContextCompat.getColor(context, R.color.ripple_light)));

	}
	
	/**
	 * Only the text color and the fill picked in draw follow the new theme; the background built
	 * in initView keeps its colors.
	 */
	public void refreshTheme() {
		theme = ThemeHelper.getThemeStyle(getContext());
		setTextColor(isActivated() ? ContextCompat.getColor(getContext(), R.color.white_text) : theme.getDividerOverlay());
		invalidate();
	}
	
	@Override
	public void setActivated(boolean activated) {
		setTextColor(activated ? ContextCompat.getColor(getContext(), R.color.white_text) : theme.getDividerOverlay());
		super.setActivated(activated);
	}


}
