/*
 * Draws a route summary as a wrapping row of step icons: every step after the first gets an arrow,
 * each step gets a mode icon, and each non-walking step gets its line name in the line's color.
 * Walking steps instead show the first word of their duration in small text over the icon's
 * corner. setSteps stores the steps, pre-tints one subway badge per distinct line color, and asks
 * for a new layout and redraw. onMeasure repeats the same width and wrap arithmetic as onDraw
 * without drawing, so the two must be changed together. In the layout editor, a fixed style and
 * sample steps are used.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import eldevik.busplus.R;
import eldevik.busplus.RouteInfo;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StepView extends View {
    public float iconSize;
    public float iconSpacing;
    public ThemeHelper.ThemeStyle themeColors;
    public Drawable walkIcon;
    public Drawable arrowIcon;
    public Drawable ferryIcon;
    public Drawable busIcon;
    public Drawable railIcon;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public List<RouteInfo.RouteStep> steps = new ArrayList<>();
    /**
     * Keyed by the line color string, with "primary" holding the badge for steps that have no
     * color; filled only by setSteps.
     */
    public HashMap<String, Drawable> badgeIcons = new HashMap<>();
    /**
     * Reused across draws so the digit fallback does not allocate a new builder every frame.
     */
    public StringBuilder numberBuilder = new StringBuilder();

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Walking and arrow icons are tinted with the divider overlay color, and vehicle icons with
     * the first gradient color. This runs again from setSteps whenever the theme has changed.
     */
    public final void initialize(Context context) {
        if (isInEditMode()) {
            this.themeColors = ThemeHelper.createStyle(context, ThemeHelper.ThemeMode.WHITE, ThemeHelper.ColorTheme.ORIGINAL);
        } else {
            this.themeColors = ThemeHelper.getThemeStyle(context);
        }

        walkIcon = AppUtils.getTintedDrawable(context, R.drawable.ic_directions_walk_white_24dp, themeColors.getDividerOverlay());
        arrowIcon = AppUtils.getTintedDrawable(context, R.drawable.ic_keyboard_arrow_right_white_24dp, themeColors.getDividerOverlay());
        ferryIcon = AppUtils.getTintedDrawable(context, R.drawable.ic_directions_boat_black_24dp, themeColors.getGradientColor0());
        busIcon = AppUtils.getTintedDrawable(context, R.drawable.ic_directions_bus_white_24dp, themeColors.getGradientColor0());
        railIcon = AppUtils.getTintedDrawable(context, R.drawable.ic_directions_railway_white_24dp, themeColors.getGradientColor0());
        paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        iconSize = AppUtils.dpToPx(24.0F, context);
        iconSpacing = AppUtils.dpToPx(4.0F, context);

        // The walking step is added at both ends, so the preview reads walk, eight transit lines,
        // walk.
        if (isInEditMode()) {
            List<RouteInfo.RouteStep> data = new ArrayList<>();
            RouteInfo.RouteStep step0 = new RouteInfo.RouteStep();
            step0.travelMode = "WALKING";
            RouteInfo.RouteStep step1 = new RouteInfo.RouteStep();
            step1.travelMode = "TRANSIT";
            step1.vehicleType = "SUBWAY";
            step1.lineName = "文湖線";
            step1.lineColor = "#c48c31";
            RouteInfo.RouteStep step2 = new RouteInfo.RouteStep();
            step2.travelMode = "TRANSIT";
            step2.vehicleType = "SUBWAY";
            step2.lineName = "淡水信義線";
            step2.lineColor = "#e3002c";
            RouteInfo.RouteStep step3 = new RouteInfo.RouteStep();
            step3.travelMode = "TRANSIT";
            step3.vehicleType = "SUBWAY";
            step3.lineName = "新北投支線";
            step3.lineColor = "#fd92a3";
            RouteInfo.RouteStep step4 = new RouteInfo.RouteStep();
            step4.travelMode = "TRANSIT";
            step4.vehicleType = "SUBWAY";
            step4.lineName = "松山新店線";
            step4.lineColor = "#008659";
            RouteInfo.RouteStep step5 = new RouteInfo.RouteStep();
            step5.travelMode = "TRANSIT";
            step5.vehicleType = "SUBWAY";
            step5.lineName = "小碧潭支線";
            step5.lineColor = "#cfdb00";
            RouteInfo.RouteStep step6 = new RouteInfo.RouteStep();
            step6.travelMode = "TRANSIT";
            step6.vehicleType = "SUBWAY";
            step6.lineName = "中和新蘆線";
            step6.lineColor = "#f8b61c";
            RouteInfo.RouteStep step7 = new RouteInfo.RouteStep();
            step7.travelMode = "TRANSIT";
            step7.vehicleType = "SUBWAY";
            step7.lineName = "板南線";
            step7.lineColor = "#0070bd";
            RouteInfo.RouteStep step8 = new RouteInfo.RouteStep();
            step8.travelMode = "TRANSIT";
            step8.vehicleType = "GONDOLA_LIFT";
            step8.lineName = "貓空纜車";
            step8.lineColor = "#77bc1f";
            data.add(step0);
            data.add(step1);
            data.add(step2);
            data.add(step3);
            data.add(step4);
            data.add(step5);
            data.add(step6);
            data.add(step7);
            data.add(step8);
            data.add(step0);
            setSteps(data);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float offsetX = 0.0F;
        float offsetY = 0.0F;
        // The width estimate counts the arrow (after the first step), the icon, and for transit
        // the text plus one spacing. With 48 px icons, a 100 px name and 8 px spacing, step 2
        // needs 204 px; at offsetX 500 in a 600 px view it wraps, and offsetY grows by 48 px plus
        // the 8 dp gap.
        for (int i = 0; i < steps.size(); i++) {
            float lineWidth = (i > 0 ? iconSize : 0.0F) + iconSize;
            RouteInfo.RouteStep routeStep = steps.get(i);
            if (!routeStep.travelMode.equals("WALKING")) {
                // The size is reset on each step because the walking branch below shrinks it to 11
                // dp and changes the letter spacing.
                paint.setTextSize(AppUtils.spToPx(15.0F, getContext()));
                paint.setLetterSpacing(0.0F);
                lineWidth += paint.measureText(routeStep.lineName) + iconSpacing;
            }
            if (lineWidth + offsetX > getWidth()) {
                offsetY += iconSize + AppUtils.dpToPx(8.0F, getContext());
                offsetX = 0.0F;
            }
            if (i > 0) {
                arrowIcon.setBounds((int) offsetX, (int) offsetY, (int) (offsetX + iconSize), (int) (offsetY + iconSize));
                arrowIcon.draw(canvas);
                offsetX += iconSize;
            }
            // Any non-walking step must have a non-null vehicleType, or these equals calls throw.
            // Types not matched below fall through to the rail icon.
            if (routeStep.travelMode.equals("WALKING")) {
                walkIcon.setBounds((int) offsetX, (int) offsetY, (int) (offsetX + iconSize), (int) (offsetY + iconSize));
                walkIcon.draw(canvas);
            } else if (routeStep.vehicleType.equals("FERRY")) {
                ferryIcon.setBounds((int) offsetX, (int) offsetY, (int) (offsetX + iconSize), (int) (offsetY + iconSize));
                ferryIcon.draw(canvas);
            } else if (routeStep.vehicleType.equals("METRO_RAIL")
                    || routeStep.vehicleType.equals("SUBWAY")
                    || routeStep.vehicleType.equals("TRAM")
                    || routeStep.vehicleType.equals("GONDOLA_LIFT")) {
                // The badge is looked up by the same key setSteps stored it under; if none is
                // found, the icon is left out but the space is still taken.
                String formatKey = TextUtils.isEmpty(routeStep.lineColor) ? "primary" : routeStep.lineColor;
                Drawable drawable = badgeIcons.get(formatKey);
                if (drawable != null) {
                    drawable.setBounds((int) offsetX, (int) offsetY, (int) (offsetX + iconSize), (int) (offsetY + iconSize));
                    drawable.draw(canvas);
                }
            } else if (routeStep.vehicleType.equals("BUS")
                    || routeStep.vehicleType.equals("INTERCITY_BUS")
                    || routeStep.vehicleType.equals("TROLLEYBUS")) {
                busIcon.setBounds((int) offsetX, (int) offsetY, (int) (offsetX + iconSize), (int) (offsetY + iconSize));
                busIcon.draw(canvas);
            } else {
                railIcon.setBounds((int) offsetX, (int) offsetY, (int) (offsetX + iconSize), (int) (offsetY + iconSize));
                railIcon.draw(canvas);
            }
            offsetX += iconSize;
            if (!routeStep.travelMode.equals("WALKING")) {
                String text = routeStep.lineName;
                float textX = offsetX + iconSpacing;
                // The ascent is negative, so with ascent -28 and descent 7 this is 21; with a 48
                // px icon the baseline lands 34.5 px down, which puts the text box (6.5 to 41.5)
                // centered on the icon's middle.
                float textOffsetY = -(paint.ascent() + paint.descent());
                float textY = offsetY + textOffsetY + (iconSize - textOffsetY) / 2.0F;
                // Color.parseColor throws on a malformed string; setSteps parses the same colors
                // first, so a bad value fails there before drawing.
                paint.setColor(TextUtils.isEmpty(routeStep.lineColor) ? themeColors.getGradientColor0() : Color.parseColor(routeStep.lineColor));
                canvas.drawText(text, textX, textY, paint);
                // Spacing is added on both sides of the text here, though the wrap check above
                // counts it once.
                offsetX += paint.measureText(text) + iconSpacing * 2.0F;
            } else if (!TextUtils.isEmpty(routeStep.durationText)) {
                String text = "";
                paint.setTextSize(AppUtils.dpToPx(11.0F, getContext()));
                paint.setColor(themeColors.getDividerOverlay());
                paint.setLetterSpacing(-0.02F);
                try {
                    text = routeStep.durationText.split(" ")[0];
                } catch (Exception ignore) {
                    // Fall back to the leading digits of the text
                    if (numberBuilder.length() > 0) {
                        numberBuilder.delete(0, numberBuilder.length());
                    }
                    // Collects the digits up to the first non-digit, so "15min" gives "15"; text
                    // that starts with a non-digit gives an empty string.
                    for (int index = 0; index < routeStep.durationText.length(); index++) {
                        if (TextUtils.isDigitsOnly(routeStep.durationText.substring(index, index + 1))) {
                            numberBuilder.append(routeStep.durationText.substring(index, index + 1));
                        } else {
                            break;
                        }
                    }
                    text = numberBuilder.toString();
                }
                canvas.drawText(text, offsetX - AppUtils.dpToPx(5.0F, getContext()), offsetY + iconSize - AppUtils.dpToPx(1.2F, getContext()), paint);
            }
        }
    }

    /**
     * The text size is set once because nothing in this loop changes it. The height is the last
     * row's top plus one icon, so two rows of 48 px icons with a 16 px gap give 112 px, and an
     * empty list still reserves one row.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        float offsetX = 0.0F;
        float offsetY = 0.0F;
        paint.setTextSize(AppUtils.spToPx(15.0F, getContext()));
        paint.setLetterSpacing(0.0F);
        for (int i = 0; i < steps.size(); i++) {
            float lineWidth = (i > 0 ? iconSize : 0.0F) + iconSize;
            RouteInfo.RouteStep routeStep = steps.get(i);
            if (!routeStep.travelMode.equals("WALKING")) {
                lineWidth += paint.measureText(routeStep.lineName) + iconSpacing;
            }
            if (lineWidth + offsetX > width) {
                offsetY += iconSize + AppUtils.dpToPx(8.0F, getContext());
                offsetX = 0.0F;
            }
            if (i > 0) {
                offsetX += iconSize;
            }
            offsetX += iconSize;
            // This mirrors the advance in onDraw; walking durations add no width there either.
            if (!routeStep.travelMode.equals("WALKING")) {
                offsetX += paint.measureText(routeStep.lineName) + iconSpacing * 2.0F;
            }
        }
        setMeasuredDimension(width, (int) (offsetY + iconSize));
    }

    /**
     * Re-running initialize when the theme style no longer matches re-tints the icons before
     * badges are built from themeColors. The steps are copied into the view's own list.
     */
    public void setSteps(List<RouteInfo.RouteStep> data) {
        ThemeHelper.ThemeStyle themeSettings;
        if (isInEditMode()) {
            themeSettings = ThemeHelper.createStyle(getContext(), ThemeHelper.ThemeMode.WHITE, ThemeHelper.ColorTheme.ORIGINAL);
        } else {
            themeSettings = ThemeHelper.getThemeStyle(getContext());
        }
        if (!themeSettings.equals(themeColors)) {
            initialize(getContext());
        }
        steps.clear();
        steps.addAll(data);
        badgeIcons.clear();
        badgeIcons.put("primary", AppUtils.getTintedDrawable(getContext(), R.drawable.ic_directions_subway_white_24dp, themeColors.getGradientColor0()));
        for (RouteInfo.RouteStep routeStep : data) {
            // Each distinct non-empty color gets a tinted badge once; repeated colors reuse the
            // first entry.
            if (!TextUtils.isEmpty(routeStep.lineColor) && !badgeIcons.containsKey(routeStep.lineColor)) {
                badgeIcons.put(routeStep.lineColor, AppUtils.getTintedDrawable(getContext(), R.drawable.ic_directions_subway_white_24dp, Color.parseColor(routeStep.lineColor)));
            }
        }
        // requestLayout is needed because new steps can change the number of rows and so the
        // height; invalidate redraws the icons.
        requestLayout();
        invalidate();
    }
}
