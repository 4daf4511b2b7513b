/*
 * Draws one vertical timeline segment at a fixed x near the right edge: a stem split into upper
 * and lower gradient lines, optional half-circle dots at the top and bottom edges, and a center
 * marker that is either a tinted drawable or a small filled circle. updateLayout stores the
 * configuration with the view size and rebuilds the dot paths, touch regions and gradients, which
 * onDraw then paints. Up to three speech bubbles, one per anchor (top dot, center marker, bottom
 * dot), list the car numbers of the matching inner item list. updateItem builds a bubble from its
 * anchor region's center, so updateLayout must run first. onTouchAt tests bubbles before anchors,
 * toggles bubbles and reports the tapped list, while reset suspends drawing and touch handling
 * until the next updateLayout.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import eldevik.busplus.AppUtils;
import eldevik.busplus.OnCarNoClickListener;
import eldevik.busplus.R;
import androidx.core.content.ContextCompat;
import eldevik.busplus.TimelineStop.TimelineItem;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All state is held in fields shared by layout, drawing and touch handling; the single Paint is
 * reconfigured (style, shader, color, text size) by each step, so every step sets what it needs
 * before drawing or measuring.
 */
public class TimelineView extends View {

    /**
     * Receives the item list of a tapped bubble or anchor; it may be null, and every call site
     * checks that first.
     */
    public OnCarNoClickListener clickListener;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Fill paths for the top dot, the small center circle (built only when topMode is false) and
     * the bottom dot; updateLayout resets and rebuilds them.
     */
    public Path topPath = new Path();
    public Path middlePath = new Path();
    public Path bottomPath = new Path();

    /**
     * Touch areas around the three anchors, padded by touchPadding; an empty region (0,0,0,0)
     * means the anchor is absent and never matches. Their bounds centers also serve as the bubble
     * anchor points.
     */
    public Region topRegion = new Region();
    public Region middleRegion = new Region();
    public Region bottomRegion = new Region();

    /**
     * Per-bubble state indexed 0 top, 1 middle, 2 bottom, matching the three inner lists of items.
     * itemDirty means the path and region must be rebuilt before use; itemVisible means the bubble
     * is drawn and hit-tested.
     */
    public Path[] itemPaths = {new Path(), new Path(), new Path()};
    public Region[] itemRegions = {new Region(), new Region(), new Region()};
    public boolean[] itemDirty = {true, true, true};
    public boolean[] itemVisible = new boolean[3];

    /**
     * Pixel sizes converted from dp or sp once in initDimensions.
     */
    public float circleRadius;
    public float largeRadius;
    public float smallRadius;
    public float strokeWidth;
    public float gap;
    public float touchPadding;

    /**
     * Sets the stem's x, which is getWidth() - rightMargin - largeRadius in both updateLayout and
     * onDraw.
     */
    public float rightMargin;

    public Bitmap accessibleBitmap;
    public float iconSize;
    public float textSize;
    public float horizontalPadding;
    public float cornerRadius;
    public float verticalOffset;
    public float arrowWidth;
    public float itemSpacing;

    /**
     * Layout flags, written only by updateLayout and compared there to skip redundant work.
     */
    public boolean topMode;
    public boolean sideFlag;
    public boolean extraFlag;
    public boolean bottomEnabled;
    public boolean topEnabled;
    /**
     * When the two offsets differ, the center marker and the stem ends meeting it move down by
     * half their difference, e.g. 20 and 8 move them 6 px; equal offsets give no shift.
     */
    public float primaryOffset;
    public float secondaryOffset;
    public boolean topDisabled;
    public boolean bottomDisabled;
    public boolean stemHidden;
    public boolean topInverted;
    /**
     * Loaded on the first topMode layout and tinted with colors[1] at that moment only; later
     * layouts reuse it as is.
     */
    public Drawable icon;

    /**
     * colors[1] fills the dots and tints the icon, colors[0] fills the small center circle, and
     * the gradients blend between the two.
     */
    public int[] colors = new int[2];

    /**
     * View size at the last full layout, compared in updateLayout to detect an unchanged call.
     */
    public float cachedHeight;
    public float cachedWidth;
    /**
     * Scratch objects reused by path building and text measuring to avoid allocation.
     */
    public RectF tempRect = new RectF();
    public Rect textBounds = new Rect();
    /**
     * Expected to hold exactly three lists (top, middle, bottom), any of which may be null; any
     * other size keeps every bubble hidden.
     */
    public List<List<TimelineItem>> items = new ArrayList<>();
    /**
     * Set by reset and cleared by updateLayout; while true onDraw paints nothing and onTouchAt
     * ignores touches.
     */
    public boolean suspended = false;
    /**
     * Built in updateLayout with endpoints equal to the line endpoints computed in onDraw, so the
     * two computations must change together.
     */
    public Shader topGradient;
    public Shader bottomGradient;

    /**
     * Only sizes are resolved here; geometry waits for updateLayout or onSizeChanged.
     */
    public TimelineView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    /**
     * Hides every bubble and marks it for rebuilding; paths and regions stay, but suspended blocks
     * drawing and touches until updateLayout is called again.
     */
    public void reset() {
        Arrays.fill(itemVisible, false);
        Arrays.fill(itemDirty, true);
        suspended = true;
        invalidate();
    }

    /**
     * Draws a bubble's rows from the last item upward so the list's last item sits just above the
     * arrow. The widest-row computation matches buildBubblePath, so the text lands inside the
     * bubble drawn from the same anchor; centerX is first moved right by half that width and then
     * subtracted back, leaving each row centered on the anchor x.
     */
    public final void drawLabels(Canvas canvas, float centerX, float centerY, List<TimelineItem> items) {
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        // Float.MIN_VALUE is the smallest positive float, so an empty list leaves maxWidth close
        // to zero.
        float maxWidth = Float.MIN_VALUE;
        for (TimelineItem item : items) {
            float w = paint.measureText(item.carNo) + (item.hasIcon ? iconSize : 0) + itemSpacing;
            if (w > maxWidth) {
                maxWidth = w;
            }
        }
        maxWidth /= 2.0f;
        centerX += maxWidth;

        // After the shift, centerX + 2 * horizontalPadding is the bubble's right edge, the same
        // test buildBubblePath applies; past getWidth() xOffset becomes the negative overflow,
        // e.g. an edge at 310 in a 300 px view gives -10 and moves every row left by 10.
        float xOffset = 0;
        // 重新定位
        if (centerX + 0 + horizontalPadding + xOffset + horizontalPadding > getWidth()) {
            // 如果 X 超出右侧
            xOffset = getWidth() - (centerX + 0 + horizontalPadding + xOffset + horizontalPadding);
        }

        // Sum of the heights and spacings of rows already drawn, which lifts each earlier item
        // above the later ones.
        float reduceHeight = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            TimelineItem item = items.get(i);
            paint.getTextBounds(item.carNo, 0, item.carNo.length(), textBounds);
            // A row is as tall as the larger of its text and its icon.
            float itemHeight = Math.max(textBounds.height(), item.hasIcon ? iconSize : 0);
            float textX = centerX - maxWidth - paint.measureText(item.carNo) / 2.0f - textBounds.left + xOffset;
            // drawText takes a baseline, so subtracting textBounds.bottom puts the text's bottom
            // edge at the bubble's inner bottom (anchor minus arrow height and padding) minus the
            // rows below.
            float textY = centerY - verticalOffset - horizontalPadding - textBounds.bottom - reduceHeight;
            // A row with an icon shifts the text right by half the icon plus spacing, and lifts it
            // by half the extra height when the icon is taller, centering the text vertically in
            // the row.
            canvas.drawText(item.carNo,
                    textX + (item.hasIcon ? (iconSize + itemSpacing) / 2.0f : 0),
                    textY - (itemHeight - textBounds.height()) / 2.0f,
                    paint);
            // The icon takes the slot to the left of the text and is centered in the row's height.
            if (item.hasIcon) {
                canvas.drawBitmap(accessibleBitmap,
                        textX - (iconSize + itemSpacing) / 2.0f,
                        textY - (itemHeight - iconSize) / 2.0f - iconSize,
                        paint);
            }
            // Rows are separated by itemSpacing, matching the height buildBubblePath reserves.
            reduceHeight += itemHeight + itemSpacing;
        }
    }

    /**
     * Each bubble is filled and labeled only when visible, already built (not dirty), the items
     * list has three entries, that entry is non-null and its anchor is still enabled, the same
     * conditions updateItem uses to show it. Labels use the same anchor center as the path so they
     * line up.
     */
    public final void drawSelected(Canvas canvas) {
        if (itemVisible[0] || itemVisible[1] || itemVisible[2]) {
            paint.setStyle(Paint.Style.FILL);
            if (itemVisible[0] && items.size() == 3 && items.get(0) != null && itemPaths[0] != null && !itemDirty[0] && topEnabled && !topDisabled) {
                paint.setColor(0xff048acc);
                canvas.drawPath(itemPaths[0], paint);
                drawLabels(canvas, topRegion.getBounds().centerX(), topRegion.getBounds().centerY(), items.get(0));
            }
            if (itemVisible[1] && items.size() == 3 && items.get(1) != null && itemPaths[1] != null && !itemDirty[1] && topMode) {
                paint.setColor(0xff048acc);
                canvas.drawPath(itemPaths[1], paint);
                drawLabels(canvas, middleRegion.getBounds().centerX(), middleRegion.getBounds().centerY(), items.get(1));
            }
            if (itemVisible[2] && items.size() == 3 && items.get(2) != null && itemPaths[2] != null && !itemDirty[2] && bottomEnabled && !bottomDisabled) {
                paint.setColor(0xff048acc);
                canvas.drawPath(itemPaths[2], paint);
                drawLabels(canvas, bottomRegion.getBounds().centerX(), bottomRegion.getBounds().centerY(), items.get(2));
            }
        }
    }

    /**
     * Converts all fixed sizes once per view; the three radii are for the end dots, the icon
     * marker and the small center circle.
     */
    public final void initDimensions(Context context) {
        // 设置绘图直径尺寸 (dp)
        circleRadius = AppUtils.dpToPx(5, context);
        largeRadius = AppUtils.dpToPx(12, context);
        smallRadius = AppUtils.dpToPx(7, context);

        // 设置绘图尺寸 (dp)
        strokeWidth = AppUtils.dpToPx(2, context);
        gap = AppUtils.dpToPx(2, context);
        touchPadding = AppUtils.dpToPx(8, context);

        // 设置 站牌图片尺寸 (dp)
        rightMargin = AppUtils.dpToPx(19, context);

        // White icon drawn beside car numbers whose item has hasIcon set.
        accessibleBitmap = AppUtils.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.ic_accessible_white_14dp));

        // 设置 ItemView尺寸
        iconSize = AppUtils.dpToPx(14, getContext());
        textSize = AppUtils.spToPx(12, context);
        horizontalPadding = AppUtils.dpToPx(8, context);
        cornerRadius = AppUtils.dpToPx(4, context);
        verticalOffset = AppUtils.dpToPx(6, context);
        arrowWidth = AppUtils.dpToPx(8, context);
        itemSpacing = AppUtils.dpToPx(2, getContext());

        // In the layout editor a sample configuration is applied so the preview shows a stem and
        // marker.
        if (isInEditMode()) {
            updateLayout(true, true, true, true, true, 0, 0, false, false, false, false,
                    new int[]{0xff54646d, 0xff35ba9d},
                    new ArrayList<List<TimelineItem>>(), true);
        }
    }

    public boolean isTopMode() {
        return topMode;
    }

    /**
     * The bottom dot and bubble exist only when bottomEnabled is true and bottomDisabled is false.
     */
    public boolean isBottomVisible() {
        return bottomEnabled && !bottomDisabled;
    }

    /**
     * Stores the configuration and rebuilds geometry. A call that changes nothing returns early; a
     * call that changes only items keeps the geometry and rebuilds just the visible bubbles; any
     * other change rebuilds the paths, regions and gradients. active chooses whether bubbles are
     * hidden or kept.
     */
    public void updateLayout(boolean topMode, boolean sideFlag, boolean extraFlag, boolean bottomEnabled,
                             boolean topEnabled, float primaryOffset, float secondaryOffset,
                             boolean topDisabled, boolean bottomDisabled, boolean stemHidden,
                             boolean topInverted, int[] colors,
                             List<List<TimelineItem>> items, boolean active) {
        suspended = false;
        boolean needRedraw = true;
        // Early exit happens only when size, every flag and the colors match the cached state.
        if (getHeight() == cachedHeight && getWidth() == cachedWidth && topMode == this.topMode && sideFlag == this.sideFlag
                && extraFlag == this.extraFlag
                && bottomEnabled == this.bottomEnabled && topEnabled == this.topEnabled && primaryOffset == this.primaryOffset
                && secondaryOffset == this.secondaryOffset && topDisabled == this.topDisabled && bottomDisabled == this.bottomDisabled
                && stemHidden == this.stemHidden && topInverted == this.topInverted && Arrays.equals(colors, this.colors)) {
            // Items are equal when the outer sizes match, nulls sit in the same slots and each
            // non-null pair is equal by List.equals, which compares elements with
            // TimelineItem.equals.
            boolean equals = items.size() == this.items.size();
            for (int i = 0; i < items.size() && equals; i++) {
                if ((items.get(i) == null && this.items.get(i) != null) || (items.get(i) != null && this.items.get(i) == null)) {
                    equals = false;
                } else if (!(items.get(i) == null || this.items.get(i) == null) && !items.get(i).equals(this.items.get(i))) {
                    equals = false;
                }
            }
            if (equals) {
                // Nothing changed, so the view is not invalidated.
                return;
            }
            // 仅列表变化，无需重建路径
            needRedraw = false;
        }
        this.topMode = topMode;
        this.sideFlag = sideFlag;
        this.extraFlag = extraFlag;
        this.bottomEnabled = bottomEnabled;
        this.topEnabled = topEnabled;
        this.primaryOffset = primaryOffset;
        this.secondaryOffset = secondaryOffset;
        this.topDisabled = topDisabled;
        this.bottomDisabled = bottomDisabled;
        this.stemHidden = stemHidden;
        this.topInverted = topInverted;
        // The caller's array is kept as the palette and later compared with Arrays.equals.
        this.colors = colors;
        // The outer list is copied; the inner lists are the caller's own objects.
        this.items.clear();
        this.items.addAll(items);

        // Before the first layout pass the size is zero, so values are only stored; onSizeChanged
        // replays them once a size exists.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // Cached only after a real size is known, so the early-exit test never matches a layout
        // done at size zero.
        cachedHeight = getHeight();
        cachedWidth = getWidth();

        // An active update hides all bubbles and marks their paths for rebuilding; a passive one,
        // as from onSizeChanged, marks the paths for rebuilding and rebuilds only the bubbles
        // already showing once the anchors are set, so they follow the new anchors.
        if (active) {
            Arrays.fill(itemVisible, false);
            Arrays.fill(itemDirty, true);
            for (Region region : itemRegions) {
                region.set(0, 0, 0, 0);
            }
        } else {
            Arrays.fill(itemDirty, true);
        }

        // Only items changed: the anchors stay, and each visible bubble is rebuilt from the new
        // items at its existing anchor.
        if (!needRedraw) {
            rebuildVisibleItems();
            invalidate();
            return;
        }

        topPath.reset();
        middlePath.reset();
        bottomPath.reset();

        // Offsets that are equal produce no shift anywhere below.
        boolean assignOffsets = primaryOffset != secondaryOffset;

        // 初始x坐标 (站牌的编号)
        float initX = getWidth() - rightMargin - largeRadius;

        // 路线编号区 背景
        if (!stemHidden) {
            // In topMode the center marker is a 2 * largeRadius square holding the icon and is
            // tappable through middleRegion; otherwise a small circle is drawn and middleRegion is
            // emptied, so the center is neither tappable nor a bubble anchor.
            if (topMode) {
                tempRect.set(initX - largeRadius,
                        getHeight() / 2.0f - largeRadius + (assignOffsets ? primaryOffset - secondaryOffset : 0) / 2.0f,
                        initX + largeRadius,
                        getHeight() / 2.0f + largeRadius + (assignOffsets ? primaryOffset - secondaryOffset : 0) / 2.0f);
                // Rounded and padded on every side, e.g. a 24 px marker with 8 px padding becomes
                // a 40 px square.
                middleRegion.set(Math.round(tempRect.left - touchPadding),
                        Math.round(tempRect.top - touchPadding),
                        Math.round(tempRect.right + touchPadding),
                        Math.round(tempRect.bottom + touchPadding));
                if (icon == null) {
                    icon = ContextCompat.getDrawable(getContext(), 2131231214);
                    if (icon != null) {
                        // mutate gives this drawable its own state, so the tint does not change
                        // other drawables from the same resource.
                        icon.mutate();
                        icon.setFilterBitmap(true);
                        DrawableCompat.setTint(icon, colors[1]);
                    }
                }
                if (icon != null) {
                    icon.setBounds((int) tempRect.left,
                            (int) tempRect.top,
                            (int) tempRect.right,
                            (int) tempRect.bottom);
                }
            } else {
                tempRect.set(initX - smallRadius,
                        getHeight() / 2.0f - smallRadius + (assignOffsets ? primaryOffset - secondaryOffset : 0) / 2.0f,
                        initX + smallRadius,
                        getHeight() / 2.0f + smallRadius + (assignOffsets ? primaryOffset - secondaryOffset : 0) / 2.0f);
                // Two 180-degree arcs around the same rectangle form a full circle.
                middlePath.moveTo(tempRect.left, tempRect.centerY());
                middlePath.arcTo(tempRect, 180, 180);
                middlePath.arcTo(tempRect, 0, 180);
                middlePath.close();
                middleRegion.set(0, 0, 0, 0);
            }
        } else {
            middleRegion.set(0, 0, 0, 0);
        }

        // 路线编号区 顶端小圆点
        if (topEnabled && !topDisabled && !topInverted) {
            // The dot's rectangle is centered on y = 0, and the arc from 180 degrees with a -180
            // sweep traces only the lower half, the part inside the view.
            tempRect.set(initX - circleRadius, -circleRadius, initX + circleRadius, circleRadius);
            topPath.moveTo(tempRect.left, tempRect.centerY());
            topPath.arcTo(tempRect, 180, -180);
            topPath.close();
            topRegion.set(Math.round(tempRect.left - touchPadding),
                    Math.round(tempRect.top - touchPadding),
                    Math.round(tempRect.right + touchPadding),
                    Math.round(tempRect.bottom + touchPadding));
        } else {
            topRegion.set(0, 0, 0, 0);
        }

        // 路线编号区 底部小圆点
        if (bottomEnabled && !bottomDisabled && !stemHidden) {
            // Centered on y = getHeight(); the arc from 180 with a +180 sweep traces the upper
            // half, the part inside the view.
            tempRect.set(initX - circleRadius, getHeight() - circleRadius, initX + circleRadius, getHeight() + circleRadius);
            bottomPath.moveTo(tempRect.left, tempRect.centerY());
            bottomPath.arcTo(tempRect, 180, 180);
            bottomPath.close();
            // Padding makes the touch area reach past the view edge, as the top region does above
            // y = 0.
            bottomRegion.set(Math.round(tempRect.left - touchPadding),
                    Math.round(tempRect.top - touchPadding),
                    Math.round(tempRect.right + touchPadding),
                    Math.round(tempRect.bottom + touchPadding));
        } else {
            bottomRegion.set(0, 0, 0, 0);
        }

        // The upper line runs from the top dot (or y = 0) to just inside the icon square in
        // topMode, to gap above the small circle otherwise, or over the full height when the stem
        // is hidden. Start colors follow the flags, e.g. in topMode with topEnabled and sideFlag
        // both false the gradient runs from colors[0] to colors[1].
        if (!topDisabled) {
            if (!stemHidden) {
                // 上方 路线区 到 站牌编号区 的线条渐变色
                if (topMode) {
                    topGradient = new LinearGradient(
                            initX, topEnabled && !topInverted ? circleRadius - gap / 4.0f : 0,
                            initX, getHeight() / 2.0f - largeRadius + gap / 4.0f + (assignOffsets ? primaryOffset - secondaryOffset : 0) / 2.0f,
                            new int[]{colors[!topEnabled && !sideFlag ? 0 : 1], colors[1]},
                            new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
                } else {
                    topGradient = new LinearGradient(
                            initX, topEnabled && !topInverted ? circleRadius - gap / 4.0f : 0,
                            initX, getHeight() / 2.0f - smallRadius - gap + (assignOffsets ? primaryOffset - secondaryOffset : 0) / 2.0f,
                            new int[]{colors[topEnabled && !topInverted ? 1 : 0], colors[0]},
                            new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
                }
            } else {
                // 上方 路线区 到 站牌编号区 的线条渐变色
                topGradient = new LinearGradient(
                        initX, topEnabled ? circleRadius - gap / 4.0f : 0,
                        initX, getHeight(),
                        new int[]{colors[!topEnabled && (!sideFlag || !extraFlag) ? 0 : 1], colors[extraFlag && (topEnabled || sideFlag) ? 1 : 0]},
                        new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
            }
        }

        // The lower line runs from the center marker to just inside the bottom dot, or to the
        // bottom edge when that dot is off; in topMode it ends in colors[0] only when
        // bottomEnabled and extraFlag are both false.
        if (!bottomDisabled && !stemHidden) {
            // 下方 路线区 到 站牌编号区 的线条渐变色
            if (topMode) {
                bottomGradient = new LinearGradient(
                        initX, getHeight() / 2.0f + largeRadius - gap / 4.0f + (assignOffsets ? primaryOffset - secondaryOffset : 0) / 2.0f,
                        initX, bottomEnabled ? getHeight() - circleRadius + gap / 4.0f : getHeight(),
                        new int[]{colors[1], colors[!bottomEnabled && !extraFlag ? 0 : 1]},
                        new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
            } else {
                bottomGradient = new LinearGradient(
                        initX, getHeight() / 2.0f + smallRadius + gap + (assignOffsets ? primaryOffset - secondaryOffset : 0) / 2.0f,
                        initX, bottomEnabled ? getHeight() - circleRadius + gap / 4.0f : getHeight(),
                        new int[]{colors[0], colors[bottomEnabled ? 1 : 0]},
                        new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
            }
        }

        // Bubbles are rebuilt after the anchor regions so they attach to the new anchor centers.
        rebuildVisibleItems();
        invalidate();
    }

    /**
     * Each visible bubble goes through updateItem(i, true); since itemDirty is set beforehand its
     * path is rebuilt, and one whose anchor is now disabled or whose list is null becomes hidden.
     */
    private void rebuildVisibleItems() {
        for (int i = 0; i < 3; i++) {
            if (itemVisible[i]) {
                updateItem(i, true);
            }
        }
    }

    /**
     * Outlines a rounded rectangle above the anchor with a downward arrow whose tip is the anchor
     * point, tracing from the tip along the bottom edge to the right, up, across the top and back
     * down the left side. The body spans anchorX ± (half width + horizontalPadding) + xOffset
     * horizontally and rises from anchorY - verticalOffset by the text height plus twice
     * horizontalPadding.
     */
    public final void buildBubblePath(Path path, float anchorX, float anchorY, List<TimelineItem> items) {
        path.reset();

        paint.setShader(null);
        // Same text size as drawLabels, so measured rows agree with the drawn rows.
        paint.setTextSize(textSize);

        float width = Float.MIN_VALUE;
        float height = 0;
        for (TimelineItem item : items) {
            paint.getTextBounds(item.carNo, 0, item.carNo.length(), textBounds);
            height += Math.max(textBounds.height(), item.hasIcon ? iconSize : 0);
            float w = paint.measureText(item.carNo) + (item.hasIcon ? iconSize : 0) + itemSpacing;
            if (w > width) {
                width = w;
            }
        }

        // Height is the sum of the row heights plus spacing between rows, e.g. rows of 20 and 14
        // px with 2 px spacing give 36; width is the widest row, halved to extend equally on both
        // sides of anchorX.
        height += itemSpacing * (items.size() - 1);
        width /= 2.0f;

        // 防止气泡跑出范围
        float xOffset = 0;
        // Only the right edge is corrected; the body shifts left while the arrow stays on the
        // anchor.
        if (anchorX + width + horizontalPadding + xOffset + horizontalPadding > getWidth()) {
            // 如果 X 超出右侧
            xOffset = getWidth() - (anchorX + width + horizontalPadding + xOffset + horizontalPadding);
        }

        path.moveTo(anchorX, anchorY);
        // The arrow is arrowWidth wide at its base and verticalOffset tall.
        path.lineTo(anchorX + arrowWidth / 2.0f, anchorY - verticalOffset); // 右下箭咀

        path.lineTo(anchorX + width - cornerRadius + horizontalPadding + xOffset, anchorY - verticalOffset);
        path.arcTo(new RectF(anchorX + width - cornerRadius * 2.0f + horizontalPadding + xOffset,
                anchorY - verticalOffset - cornerRadius * 2.0f,
                anchorX + width + horizontalPadding + xOffset,
                anchorY - verticalOffset), 90, -90); // 右下角

        path.lineTo(anchorX + width + horizontalPadding + xOffset, anchorY - verticalOffset - horizontalPadding * 2.0f - height + cornerRadius);
        path.arcTo(new RectF(anchorX + width - cornerRadius * 2.0f + horizontalPadding + xOffset,
                anchorY - verticalOffset - horizontalPadding * 2.0f - height,
                anchorX + width + horizontalPadding + xOffset,
                anchorY - verticalOffset - horizontalPadding * 2.0f - height + cornerRadius * 2.0f), 0, -90); // 右上角

        path.lineTo(anchorX - width + cornerRadius - horizontalPadding + xOffset, anchorY - verticalOffset - horizontalPadding * 2.0f - height);
        path.arcTo(new RectF(anchorX - width - horizontalPadding + xOffset,
                anchorY - verticalOffset - horizontalPadding * 2.0f - height,
                anchorX - width + cornerRadius * 2.0f - horizontalPadding + xOffset,
                anchorY - verticalOffset - horizontalPadding * 2.0f - height + cornerRadius * 2.0f), -90, -90); // 左上角

        path.lineTo(anchorX - width - horizontalPadding + xOffset, anchorY - verticalOffset - cornerRadius);
        path.arcTo(new RectF(anchorX - width - horizontalPadding + xOffset,
                anchorY - verticalOffset - cornerRadius * 2.0f,
                anchorX - width + cornerRadius * 2.0f - horizontalPadding + xOffset,
                anchorY - verticalOffset), 180, -90); // 左下角

        path.lineTo(anchorX - arrowWidth / 2.0f, anchorY - verticalOffset); // 左下箭咀
        path.close();
    }

    /**
     * active true shows the bubble for index, building its path and hit region if dirty; active
     * false hides it. Nothing happens before the view has a size, and a missing anchor or null
     * item list hides the bubble instead.
     */
    public void updateItem(int index, boolean active) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // Without exactly three lists no bubble can be matched to an anchor.
        if (items.size() != 3) {
            itemVisible[index] = false;
            invalidate();
            return;
        }

        if (active) {
            if (index == 0) {
                if (items.get(0) == null || !topEnabled || topDisabled) {
                    itemVisible[index] = false;
                } else {
                    itemVisible[index] = true;
                    if (itemDirty[index]) {
                        itemDirty[index] = false;
                        buildBubblePath(itemPaths[index], topRegion.getBounds().centerX(), topRegion.getBounds().centerY(), items.get(0));
                        itemPaths[index].computeBounds(tempRect, true);
                        // The hit region drops the bottom verticalOffset pixels, so only the body,
                        // not the arrow, is tappable.
                        itemRegions[index].set(Math.round(tempRect.left), Math.round(tempRect.top),
                                Math.round(tempRect.right), Math.round(tempRect.bottom - verticalOffset));
                    }
                }
            } else if (index == 1) {
                if (items.get(1) == null || !topMode) {
                    itemVisible[index] = false;
                } else {
                    itemVisible[index] = true;
                    if (itemDirty[index]) {
                        itemDirty[index] = false;
                        buildBubblePath(itemPaths[index], middleRegion.getBounds().centerX(), middleRegion.getBounds().centerY(), items.get(1));
                        itemPaths[index].computeBounds(tempRect, true);
                        itemRegions[index].set(Math.round(tempRect.left), Math.round(tempRect.top),
                                Math.round(tempRect.right), Math.round(tempRect.bottom - verticalOffset));
                    }
                }
            } else if (index == 2) {
                if (items.get(2) == null || !bottomEnabled || bottomDisabled) {
                    itemVisible[index] = false;
                } else {
                    itemVisible[index] = true;
                    if (itemDirty[index]) {
                        itemDirty[index] = false;
                        buildBubblePath(itemPaths[index], bottomRegion.getBounds().centerX(), bottomRegion.getBounds().centerY(), items.get(2));
                        itemPaths[index].computeBounds(tempRect, true);
                        itemRegions[index].set(Math.round(tempRect.left), Math.round(tempRect.top),
                                Math.round(tempRect.right), Math.round(tempRect.bottom - verticalOffset));
                    }
                }
            }
        } else {
            itemVisible[index] = false;
        }
        invalidate();
    }

    /**
     * Paints in order: gradient lines, dots, center marker, then bubbles, so bubbles cover
     * everything else.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (suspended) {
            return;
        }

        // x坐标 (站牌的编号)
        float initX = getWidth() - rightMargin - largeRadius;
        boolean assignOffsets = primaryOffset != secondaryOffset;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // With a shader set the line takes its colors from the gradient; the opaque paint color
        // keeps the line fully opaque.
        paint.setColor(0xff000000);
        // 上方 路线区 到 站牌编号区 的连接线
        if (!topDisabled) {
            paint.setShader(topGradient);
            if (!stemHidden) {
                if (topMode) {
                    canvas.drawLine(initX,
                            topEnabled && !topInverted ? circleRadius - gap / 4.0f : 0,
                            initX,
                            getHeight() / 2.0f - largeRadius + gap / 4.0f + (assignOffsets ? primaryOffset - secondaryOffset : 0) / 2.0f,
                            paint);
                } else {
                    canvas.drawLine(initX,
                            topEnabled && !topInverted ? circleRadius - gap / 4.0f : 0,
                            initX,
                            getHeight() / 2.0f - smallRadius - gap + (assignOffsets ? primaryOffset - secondaryOffset : 0) / 2.0f,
                            paint);
                }
            } else {
                // With the stem hidden a single line spans from the top dot (or y = 0) to the
                // bottom edge.
                canvas.drawLine(initX, topEnabled ? circleRadius - gap / 4.0f : 0, initX, getHeight(), paint);
            }
        }

        // 下方 路线区 到 站牌编号区 的连接线
        if (!bottomDisabled && !stemHidden) {
            paint.setShader(bottomGradient);
            if (topMode) {
                canvas.drawLine(initX,
                        getHeight() / 2.0f + largeRadius - gap / 4.0f + (assignOffsets ? primaryOffset - secondaryOffset : 0) / 2.0f,
                        initX, bottomEnabled ? getHeight() - circleRadius + gap / 4.0f : getHeight(),
                        paint);
            } else {
                canvas.drawLine(initX,
                        getHeight() / 2.0f + smallRadius + gap + (assignOffsets ? primaryOffset - secondaryOffset : 0) / 2.0f,
                        initX, bottomEnabled ? getHeight() - circleRadius + gap / 4.0f : getHeight(),
                        paint);
            }
        }

        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colors[1]);
        // 路线编号区 顶端小圆点
        if (!topDisabled && !topInverted) {
            canvas.drawPath(topPath, paint);
        }

        // 路线编号区 底端小圆点
        if (!bottomDisabled && !stemHidden) {
            canvas.drawPath(bottomPath, paint);
        }

        // 绘画路线编号区
        if (!stemHidden) {
            if (topMode) {
                if (icon != null) {
                    icon.draw(canvas);
                }
            } else {
                // The small circle uses colors[0], unlike the dots.
                paint.setColor(colors[0]);
                canvas.drawPath(middlePath, paint);
            }
        }

        try {
            // Drawn last so bubbles sit on top of the stem and markers.
            drawSelected(canvas);
        } catch (Exception ignore) {
        }
    }


    /**
     * Replays the stored configuration for the new size with active false, so visible bubbles
     * survive and move with their anchors. Fresh copies are required: passing this.items itself
     * would be emptied by clear() before addAll copies it.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout(topMode, sideFlag, extraFlag, bottomEnabled, topEnabled, primaryOffset,
                secondaryOffset, topDisabled, bottomDisabled, stemHidden, topInverted,
                new int[]{colors[0], colors[1]}, new ArrayList<>(items), false);
    }

    @Override
    public boolean performClick() {
        // Any click handling comes from super; the result is false either way.
        super.performClick();
        return false;
    }

    public void setOnCarNoClickListener(OnCarNoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns true when the point hits a visible bubble or an enabled anchor; state changes and
     * listener calls happen only when active is false. Bubbles are tested first because they
     * overlap the anchors: tapping a bubble hides it, tapping an anchor shows its bubble, and both
     * report that slot's item list.
     */
    public boolean onTouchAt(int x, int y, boolean active) {
        if (suspended) {
            return false;
        }

        // 气泡
        if (itemRegions[0].contains(x, y) && itemVisible[0]) {
            if (!active && !topDisabled) {
                updateItem(0, active);
                if (clickListener != null) {
                    clickListener.onClick(items.get(0));
                }
            }
            return true;
        }

        if (itemRegions[1].contains(x, y) && itemVisible[1]) {
            if (!active) {
                updateItem(1, active);
                if (clickListener != null) {
                    clickListener.onClick(items.get(1));
                }
            }
            return true;
        }

        if (itemRegions[2].contains(x, y) && itemVisible[2]) {
            if (!active && !bottomDisabled) {
                updateItem(2, active);
                if (clickListener != null) {
                    clickListener.onClick(items.get(2));
                }
            }
            return true;
        }

        // 小圆点
        if (topRegion.contains(x, y) && topEnabled) {
            if (!active && !topDisabled) {
                updateItem(0, true);
                // The listener runs only when three lists exist and can receive null when that
                // slot is null, even though updateItem then leaves the bubble hidden.
                if (clickListener != null && items.size() == 3) {
                    clickListener.onClick(items.get(0));
                }
            }
            return true;
        }

        // middleRegion is empty outside topMode, so only the icon marker can be tapped.
        if (middleRegion.contains(x, y) && topMode) {
            if (!active) {
                updateItem(1, true);
                if (clickListener != null && items.size() == 3) {
                    clickListener.onClick(items.get(1));
                }
            }
            return true;
        }

        if (bottomRegion.contains(x, y) && bottomEnabled) {
            if (!active && !bottomDisabled) {
                updateItem(2, true);
                if (clickListener != null && items.size() == 3) {
                    clickListener.onClick(items.get(2));
                }
            }
            return true;
        }
        return false;
    }

}
