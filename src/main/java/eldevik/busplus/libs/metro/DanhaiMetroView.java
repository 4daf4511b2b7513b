/*
 * Draws a zoomable diagram of a two-branch light rail system on a Canvas and lets the user pick a
 * station. Static tables hold names, geographic coordinates and ids, each indexed as
 * [line][station]. Instance tables hold positions on a 1323 by 1904 design layout, which
 * initLayout scales by densityScale and centres horizontally with offsetX. A DragHelper owns pan
 * and zoom and pushes its matrix in through setImageMatrix; onDraw, tap hit tests and the
 * isOnScreen culling all work through that matrix. Selecting a station zooms toward it, loads its
 * fare row from an asset, restarts a repeating pulse animation and notifies the listener; onDraw
 * then prints the fares on the other stations.
 */
package eldevik.busplus.libs.metro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.model.LatLng;

import eldevik.busplus.LocaleUtils;
import eldevik.busplus.DragHelper;
import eldevik.busplus.AttacherHost;
import eldevik.busplus.MetroListener;
import eldevik.busplus.DragListener;
import eldevik.busplus.MetroSelectedListener;
import eldevik.busplus.GeoUtils;
import eldevik.busplus.models.MetroPredictionModel;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.AppUtils;
import eldevik.busplus.AssetUtils;
import androidx.core.graphics.PathParser;
import eldevik.busplus.ButtonType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements AttacherHost so the DragHelper created in initLayout can hand its transform back
 * through setImageMatrix.
 */
public class DanhaiMetroView extends View implements AttacherHost {

	public static final String[][][] stationNamesZh = {
			{{"\u7d05\u6a39\u6797"}, //
					{"\u7aff\u84c1\u6797"}, //
					{"\u6de1\u91d1\u9127\u516c"}, //
					{"\u6de1\u6c5f\u5927\u5b78"}, //
					{"\u6de1\u91d1\u5317\u65b0"}, //
					{"\u65b0\u5e02\u4e00\u8def"}, //
					{"\u6de1\u6c34\u884c\u653f\u4e2d\u5fc3"}, //
					{"\u6ff1\u6d77\u7fa9\u5c71"}, //
					{"\u6ff1\u6d77\u6c99\u5d19"}, //
					{"\u6de1\u6d77\u65b0\u5e02\u93ae"}, //
					{"\u5d01\u9802"}}, //
			{{"\u53f0\u5317\u6d77\u6d0b\u5927\u5b78"}, //
					{"\u6c99\u5d19"}, //
					{"\u6de1\u6c34\u6f01\u4eba\u78bc\u982d"}} //
	};
	/**
	 * Parts are drawn as separate label lines, so index [1][0] takes two lines. When joined, a
	 * space follows each part that does not end in "/", which leaves a trailing space on every
	 * joined English name.
	 */
	public static final String[][][] stationNamesEn = {
			{{"Hongshulin"}, //
					{"Ganzhenlin"}, //
					{"Danjin Denggong"}, //
					{"Tamkang University"}, //
					{"Danjin Beixin"}, //
					{"Xinshi 1st Rd."}, //
					{"Tamsui District Office"}, //
					{"Binhai Yishan"}, //
					{"Binhai Shalun"}, //
					{"Danhai New Town"}, //
					{"Kanding"}}, //
			{{"Taipei University of", "Marine Technology"}, //
					{"Shalun"}, //
					{"Tamsui", "Fisherman\u2019s Wharf"}} //
	};

	// Latitude and longitude of each station
	public static final float[][][] stationCoordinates = new float[][][]{ //
			{ //
					{25.155018F, 121.45675F}, //
					{25.161774F, 121.454216F}, //
					{25.169022F, 121.458275F}, //
					{25.175163F, 121.449326F}, //
					{25.180819F, 121.45027F}, //
					{25.183336F, 121.44527F}, //
					{25.188036F, 121.44155F}, //
					{25.189602F, 121.43525F}, //
					{25.190348F, 121.42932F}, //
					{25.194365F, 121.43005F}, //
					{25.199974F, 121.43207F}}, //
			{ //
					{25.191145F, 121.42419F}, //
					{25.18749F, 121.41511F}, //
					{25.18145F, 121.41612F}} //
	};

	/**
	 * Created once in initLayout; until then getAttacher returns null.
	 */
	public DragHelper attacher;
	public ThemeHelper.ThemeStyle theme;
	/**
	 * Set in onSizeChanged. initLayout uses viewWidth for offsetX, but getWidth and getHeight for
	 * the scale.
	 */
	public float viewWidth, viewHeight;
	/**
	 * Set in initLayout to the smaller of the width fit and the height fit, so the whole layout
	 * fits in both directions.
	 */
	public float densityScale; // map units to pixels
	/**
	 * offsetY stays 0 and offsetX centres the scaled layout. A design point (x, y) becomes
	 * (x*densityScale+offsetX, y*densityScale+offsetY) before imageMatrix is applied.
	 */
	public float offsetY, offsetX;
	/**
	 * Replaced by every startPulseAnimation call after the previous instance is cancelled.
	 */
	public ValueAnimator pulseAnimator;
	public MetroListener metroListener;
	public MetroSelectedListener metroSelectedListener;
	public DragListener dragListener;

	// Paint, paths
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Built in initLayout already scaled and offset, so onDraw only has to apply imageMatrix to
	 * them.
	 */
	public Path[] lineAPaths = new Path[0];
	public Path[] stationIconPaths = new Path[0];
	public Path[] dashedPaths = new Path[0];
	public Path[] ringPaths = new Path[0];
	/**
	 * Shared scratch rectangle: isOnScreen reads it, so each caller must load and map its bounds
	 * into it just before calling.
	 */
	public final RectF tempRectF = new RectF();
	public final Rect tempRect = new Rect();

	// Default colors
	public final int[] lineColors = new int[]{-1348515, -1348515};
	public final int[] ringStrokeColors = new int[]{-1348515, -1348515};
	/**
	 * One colour per entry of iconPathStrings, in the same order; the six entries match six paths.
	 */
	public final int[] iconColorsLight = new int[]{-1348515, -610628, -1, -610628, -610628, -610628};
	public final int[] iconColorsDark = new int[]{-1348515, -10679518, -16775143, -10679518, -10679518, -10679518};
	/**
	 * One colour per dashed path; onDraw indexes these by dashed path index, alongside
	 * strokeWidths and dashEffects.
	 */
	public final int[] dashColorsLight = new int[]{-9079435, -610628, -610628};
	public final int[] dashColorsDark = new int[]{-9079435, -10679518, -10679518};
	public final int[] ringColorsLight = new int[]{-610628};
	public final int[] ringColorsDark = new int[]{-10679518};
	/**
	 * Sized from the colour table, so initLayout can build at most three dashed paths without
	 * overflowing it.
	 */
	public final DashPathEffect[] dashEffects = new DashPathEffect[dashColorsLight.length];
	/**
	 * Stroke widths per dashed path in design units, multiplied by densityScale when drawn.
	 */
	public final int[] strokeWidths = new int[]{10, 16, 16};
	/**
	 * Centres of the station circles in design units, indexed exactly like the name tables.
	 */
	public final float[][][] stationPositions = new float[][][]{ // x0, y0
			{ //
					{950f, 1425f}, //
					{950f, 1281f}, //
					{950f, 1137f}, //
					{950f, 993f}, //
					{950f, 849f}, //
					{950f, 705f}, //
					{808f, 573f}, //
					{652f, 573f}, //
					{496f, 573f}, //
					{363f, 399f}, //
					{363f, 264f}}, //
			{ //
					{286f, 573f}, //
					{160f, 705f}, //
					{160f, 849f}} //
	};
	/**
	 * Left x and baseline y of each label part; a station needs one position per name part in the
	 * same locale.
	 */
	public final float[][][][] labelPositionsZh = new float[][][][]{ // x0, y0
			{ //
					{{998f, 1437f}}, // Hongshulin
					{{998f, 1294f}}, // Ganzhenlin
					{{998f, 1150f}}, // Danjin Denggong
					{{998f, 1007f}}, // Tamkang University
					{{998f, 862.5f}}, // Danjin Beixin
					{{998f, 718f}}, // Xinshi 1st Rd.
					{{715f, 518f}}, // Tamsui District Office
					{{593f, 651f}}, // Binhai Yishan
					{{431f, 518f}}, // Binhai Shalun
					{{411f, 413f}}, // Danhai New Town
					{{411f, 277f}}}, // Kanding
			{ //
					{{126f, 518f}}, // Taipei University of Marine Technology
					{{208f, 721f}}, // Shalun
					{{208f, 864f}}} // Tamsui Fisherman's Wharf
	};
	/**
	 * Two-part English names get two positions 32 units apart vertically, for example 495 and 527
	 * for index [1][0].
	 */
	public final float[][][][] labelPositionsEn = new float[][][][]{ // x0, y0
			{ //
					{{998f, 1437f}}, // Hongshulin
					{{998f, 1293f}}, // Ganzhenlin
					{{998f, 1149f}}, // Danjin Denggong
					{{998f, 1005f}}, // Tamkang University
					{{998f, 861f}}, // Danjin Beixin
					{{998f, 717f}}, // Xinshi 1st Rd.
					{{665.90466f, 518f}}, // Tamsui District Office
					{{566.28125f, 651f}}, // Binhai Yishan
					{{411f, 518f}}, // Binhai Shalun
					{{411f, 411f}}, // Danhai New Town
					{{411f, 276f}}}, // Kanding
			{ //
					{{61.071877f, 495f}, {59f, 527f}}, // Taipei University of Marine Technology
					{{208f, 717f}}, // Shalun
					{{208f, 846f}, {208f, 878f}}} // Tamsui Fisherman's Wharf
	};

	// System titles, brands, and their positions
	public final String[][] systemTitlesZh = new String[][]{ //
			{"\u6de1\u6d77\u8f15\u8ecc\u8def\u7dda\u5716"}, //
			{"\u8cc7\u6599\u4f86\u6e90\uff1a\u65b0\u5317\u6377\u904b\u6709\u9650\u516c\u53f8"}, //
			{"\u7d05\u6a39\u6797"}, //
			{"\u6de1\u6c34"}, //
			{"\u6de1\u6d77\u8f15\u8ecc"}};
	/**
	 * Row n is drawn with titleSizes, titleColors and titlePositions at the same row index, so all
	 * these tables must keep the same row count.
	 */
	public final String[][] systemTitlesEn = new String[][]{ //
			{"Danhai LRT Map"}, //
			{"Data source: New Taipei Metro Co."}, //
			{"Hongshulin"}, //
			{"Tamsui"}, //
			{"Danhai LRT"}};
	/**
	 * Row i is centred inside ringPaths[i], so there can be no more brand rows than ring paths.
	 */
	public final String[][] brandNameZh = new String[][]{ //
			{"\u53f0\u5317\u6377\u904b"}};
	public final String[][] brandNameEn = new String[][]{ //
			{"Taipei MRT"}};
	/**
	 * Left x and baseline y in design units, one entry per text in the matching title row.
	 */
	public final float[][][] titlePositionsZh = new float[][][]{ // x0, y0
			{{672f, 161.5f}}, //
			{{930f, 209.5f}}, //
			{{686f, 1441f}}, //
			{{618f, 1336f}}, //
			{{743.5f, 268f}}};
	public final float[][][] titlePositionsEn = new float[][][]{ // x0, y0
			{{676f, 159.5f}}, //
			{{899.5f, 204.5f}}, //
			{{622.90625f, 1440f}}, //
			{{579.97815f, 1335f}}, //
			{{745.5f, 267.5f}}};
	/**
	 * Text sizes in design units; onDraw multiplies them by densityScale.
	 */
	public final int[] titleSizesZh = {74, 20, 32, 32, 24};
	public final int[] titleSizesEn = {74, 20, 32, 32, 24};
	public final int[] brandSizesZh = {40};
	public final int[] brandSizesEn = {40};
	/**
	 * onDraw swaps any entry equal to -16775143 for the theme's window background colour.
	 */
	public final int[] titleColorsLight = new int[]{-16775143, -6710109, -6710109, -6710109, -16775143};
	public final int[] titleColorsDark = new int[]{-16775143, -8023914, -8023914, -8023914, -16775143};
	public final int[] brandColorsLight = new int[]{-1};
	public final int[] brandColorsDark = new int[]{-16775143};

	// Highlight markers
	public final float[][][] markerPositions = new float[0][][];
	/**
	 * Stroke colours per marker row, indexed in parallel with markerPositions.
	 */
	public final int[] markerStrokeLight = new int[0];
	public final int[] markerStrokeDark = new int[0];
	/**
	 * {-1, -1} means no selection. Any value with a -1 makes updatePulse stop the animator and
	 * makes onDraw skip the pulse and the fares.
	 */
	public int[] selectedStation = new int[]{-1, -1};

	/**
	 * Eased pulse progress in [0, 1], written by updatePulse and read by onDraw to size and fade
	 * the ring.
	 */
	public float animationFraction = 0f;
	/**
	 * Records whether the last pulse frame asked for a redraw, so one extra invalidate can clear
	 * the ring once the pulse stops or leaves the screen.
	 */
	public boolean redrawPending = true;
	/**
	 * Set when a drag begins and cleared when a zoom animation starts; a drag that begins
	 * mid-animation cancels the zoom.
	 */
	public boolean dragging = false;
	/**
	 * Null until the DragHelper first calls setImageMatrix. selectStation waits for it, and the
	 * drawing and tap code map bounds through it.
	 */
	public Matrix imageMatrix = null;
	/**
	 * Set on every matrix update and cleared when a touch ends; restoreZoom does nothing while it
	 * is true.
	 */
	public boolean userTouching = false;
	/**
	 * View rectangle in pixels, compared with mapped bounds by isOnScreen.
	 */
	public final RectF viewBounds = new RectF();
	/**
	 * Horizontal scale from the current matrix. It enlarges the culling margin and the pulse
	 * rectangle used for visibility.
	 */
	public float matrixScale = 1f;
	/**
	 * Fares from the selected station, as [line][station][fare kind]; it is empty when nothing is
	 * loaded or parsing failed.
	 */
	public int[][][] fareTable = new int[0][][];
	/**
	 * Chooses the fare kind, which is the last index into fareTable.
	 */
	public int type = 0;

	/**
	 * getWidth and getHeight are still 0 here, so the scale computed now is replaced when
	 * onSizeChanged runs initLayout with the real size.
	 */
	public DanhaiMetroView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initLayout(context);
	}

	/**
	 * Runs on every pulse frame. It stops the animator once the selection is cleared, and
	 * otherwise invalidates only while a visible pulse is mid-cycle, plus one last time to erase
	 * it.
	 */
	private void updatePulse(ValueAnimator animator) {
		if (selectedStation[0] == -1 || selectedStation[1] == -1) {
			animator.cancel();
			redrawPending = false;
			invalidate();
			return;
		}

		// Adjust areas for animation
		animationFraction = (float) animator.getAnimatedValue();

		// Radius of a station circle in pixels before the matrix is applied.
		float smallCircleR_View = 32f * densityScale;

		float[] coords = stationPositions[selectedStation[0]][selectedStation[1]];
		tempRectF.set(coords[0] * densityScale + offsetX - smallCircleR_View, coords[1] * densityScale + offsetY - smallCircleR_View,
				coords[0] * densityScale + offsetX + smallCircleR_View, coords[1] * densityScale + offsetY + smallCircleR_View);
		imageMatrix.mapRect(tempRectF);
		// The pulse radius grows from 22 to 110 design units. With densityScale 1, fraction 0
		// gives 22 and fraction 0.5 gives 66.
		float nowBigCircleR_ViewFactored = (animationFraction * 88f + 22f) * densityScale;
		// Multiplying by matrixScale approximates the radius after zoom; isOnScreen checks the
		// rectangle built from it against viewBounds.
		float nowBigCircleR_ViewFactored_Real = nowBigCircleR_ViewFactored * matrixScale;
		tempRectF.set(coords[0] * densityScale + offsetX - nowBigCircleR_ViewFactored_Real, coords[1] * densityScale + offsetY - nowBigCircleR_ViewFactored_Real,
				coords[0] * densityScale + offsetX + nowBigCircleR_ViewFactored_Real, coords[1] * densityScale + offsetY + nowBigCircleR_ViewFactored_Real);

		// Now redraw
		if (isOnScreen() && (0 < animationFraction && animationFraction < 1)) {
			redrawPending = true;
			invalidate();
		} else if (redrawPending) {
			// Ensures one redraw after the last visible pulse frame, so the faded ring does not
			// stay on screen.
			redrawPending = false;
			invalidate();
		}
	}

	/**
	 * Takes latitude as x and longitude as y and scans every station linearly. Only stations whose
	 * GeoUtils distance is at most 1000 qualify; the strict comparison keeps the first of two
	 * equally near stations. Returns {-1, -1} when none qualifies.
	 */
	public static int[] findNearestStation(double x, double y) {
		LatLng current = new LatLng(x, y);
		int[] min = new int[]{-1, -1};
		double dist = Double.MAX_VALUE;
		for (int i = 0; i < stationCoordinates.length; i++) {
			for (int j = 0; j < stationCoordinates[i].length; j++) {
				double d = GeoUtils.distanceBetween(current, new LatLng(stationCoordinates[i][j][0], stationCoordinates[i][j][1]));
				if (d <= 1000 && d < dist) {
					min = new int[]{i, j};
					dist = d;
				}
			}
		}
		return min;
	}

	/**
	 * Builds the table on each call and returns a one-element colour array. Indices outside 0..1
	 * for the line, or past that line's station count, throw.
	 */
	public static int[] defaultColor(int lineIndex, int stationIndex) {
		int[][][] tc = new int[][][]{
				// line
				{ // station
						{-1348515}, {-1348515}, {-1348515}, {-1348515}, {-1348515}, {-1348515}, {-1348515}, {-1348515}, {-1348515}, {-1348515}, {-1348515}}, //
				{ // station
						{-1348515}, {-1348515}, {-1348515}}}; //
		return tc[lineIndex][stationIndex];
	}

	private static String[][][] getIds() {
		String[][][] ids = new String[][][]{ //
				{{"V\n01"}, {"V\n02"}, {"V\n03"}, {"V\n04"}, {"V\n05"}, //
						{"V\n06"}, {"V\n07"}, {"V\n08"}, {"V\n09"}, {"V\n10"}, //
						{"V\n11"}}, {//
				{"V\n28"}, {"V\n27"}, {"V\n26"}}, //
		};
		return ids;
	}

	/**
	 * getIds builds a fresh table on every call, so a caller changing the returned array does not
	 * affect later calls.
	 */
	public static String[] getStationIdsAt(int lineIndex, int stationIndex) {
		return getIds()[lineIndex][stationIndex];
	}

	/**
	 * Matches the joined Chinese name exactly and returns the first hit, or {-1, -1}.
	 */
	public static int[] findStationPosition(String stationName) {
		for (int i = 0; i < stationNamesZh.length; i++) {
			for (int j = 0; j < stationNamesZh[i].length; j++) {
				StringBuilder snBuilder = new StringBuilder();
				for (String n : stationNamesZh[i][j])
					snBuilder.append(n);
				if (snBuilder.toString().equals(stationName))
					return new int[]{i, j};
			}
		}
		return new int[]{-1, -1};
	}

	/**
	 * Bad indices are caught and give null. Otherwise the static inner array itself is returned,
	 * so writing to it changes the table.
	 */
	public static float[] getStationCoordinates(int lineIndex, int stationIndex) {
		try {
			return stationCoordinates[lineIndex][stationIndex];
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns {Chinese, English}, built with the same joining rules that selectStation and
	 * searchStations use; bad indices give null.
	 */
	public static String[] getStationNames(int lineIndex, int stationIndex) {
		try {
			StringBuilder snBuilder = new StringBuilder();
			for (String n : stationNamesZh[lineIndex][stationIndex])
				snBuilder.append(n);
			String zhName = snBuilder.toString();

			snBuilder = new StringBuilder();
			for (String n : stationNamesEn[lineIndex][stationIndex]) {
				snBuilder.append(n);
				if (!n.endsWith("/"))
					snBuilder.append(" ");
			}
			String enName = snBuilder.toString();

			return new String[]{zhName, enName};
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Snaps a barely zoomed view back to 1: a scale of 1.1 animates to 1.0, while 1.2 or 1.0 is
	 * left unchanged. It does nothing while a finger is down.
	 */
	private void restoreZoom() {
		if (1f < getAttacher().getScale() && getAttacher().getScale() <= 1.15f) {
			if (!userTouching)
				getAttacher().setScale(1.0f, true);
		}
	}

	/**
	 * Only reports a drag to the listener when the map is zoomed in past scale 1.
	 */
	private void onDragStart(float x, float y) {
		dragging = true;
		if (dragListener != null && matrixScale > 1)
			dragListener.onDrag();
	}

	/**
	 * Tests the brand badge first; a hit there reports a button click and skips station picking.
	 * Otherwise it selects the station whose mapped centre is nearest the tap, within reach.
	 */
	private void onSingleTap(View view, float x, float y) {
		// Tap on the brand badge
		boolean stopAll = false;
		for (int i = 0; i < ringPaths.length && !stopAll; i++) {
			if (ringPaths[i] == null) {
				continue;
			}
			ringPaths[i].computeBounds(tempRectF, true);
			imageMatrix.mapRect(tempRectF);
			// Only ring 0 acts as a button; the bounds come from the pre-matrix path and are
			// mapped into view pixels first.
			if (tempRectF.contains(x, y) && i == 0) {
				if (metroListener != null)
					metroListener.onButtonClick(ButtonType.tabOrder.indexOf(0));
				stopAll = true;
			}
		}

		int[] targetIndex = new int[]{-1, -1};
		double dist = Double.MAX_VALUE;
		// Same 32 unit circle radius that onDraw uses.
		float smallCircleR_View = 32f * densityScale;
		for (int i = 0; i < stationPositions.length && !stopAll; i++) {
			for (int j = 0; j < stationPositions[i].length; j++) {
				float[] coords = stationPositions[i][j];
				tempRectF.set(coords[0] * densityScale + offsetX - smallCircleR_View, coords[1] * densityScale + offsetY - smallCircleR_View,
						coords[0] * densityScale + offsetX + smallCircleR_View, coords[1] * densityScale + offsetY + smallCircleR_View);
				imageMatrix.mapRect(tempRectF);

				double curDist = Math.sqrt(Math.pow(tempRectF.centerX() - x, 2) + Math.pow(tempRectF.centerY() - y, 2));
				// With densityScale and matrix scale both 1, the mapped circle is 64 px wide, so a
				// tap within 96 px of a centre qualifies and the nearest centre wins.
				if (curDist < dist && curDist <= tempRectF.width() * 1.5f) {
					dist = curDist;
					targetIndex = new int[]{i, j};
				}
			}
		}

		// A tap selects with both the zoom animation and haptic feedback.
		if (targetIndex[0] != -1 || targetIndex[1] != -1) {
			selectStation(targetIndex[0], targetIndex[1], true, true);
		}
	}

	/**
	 * Indices of -1 clear the selection. Before the first matrix arrives, the call is deferred.
	 * Otherwise it moves the view to the station, either animated or at once, then stores the
	 * selection, loads its fares, restarts the pulse and notifies the listener.
	 */
	public void selectStation(final int index0, final int index1, boolean zoom, boolean vibrate) {
		if (index0 == -1 || index1 == -1) {
			selectedStation = new int[]{-1, -1};
			invalidate();
			return;
		}

		if (imageMatrix == null) {
			// Wait for the first matrix, then select on the main thread
			new Thread(() -> {
				// Polls every 100 ms on a background thread until the DragHelper has supplied a
				// matrix, then reposts the same call to the main thread.
				while (imageMatrix == null) {
					try {
						Thread.sleep(100);
					} catch (Exception ignored) {
					}
				}
				new Handler(Looper.getMainLooper()).post(() -> selectStationNow(index0, index1, zoom, vibrate));
			}).start();
			return;
		}

		// Snapshot of the starting matrix, used as the start point of the zoom interpolation.
		float[] matrixValues = new float[9];
		imageMatrix.getValues(matrixValues);
		// Station centre in pre-matrix pixels; the target translation is computed from this.
		float xBase = stationPositions[index0][index1][0] * densityScale + offsetX;
		float yBase = stationPositions[index0][index1][1] * densityScale + offsetY;

		if (zoom) {
			dragging = false;
			ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.setDuration(400);
			animator.addUpdateListener((animation) -> onZoomAnimationUpdate(matrixValues, 1.5f, xBase, yBase, animation));
			animator.start();
		} else {
			// Scale 1.5 with the station centred horizontally and 48 dp above the vertical centre.
			// The translation is clamped to [-(scale-1)*size, 0] so no map edge comes into view.
			// With width 1000 and xBase 300, x = -450+500 = 50, which clamps to 0; with xBase 900
			// it is -850, which clamps to -500.
			float scale = 1.5f;
			float x = -xBase * scale + getWidth() / 2f;
			float y = -yBase * scale + getHeight() / 2f - AppUtils.dpToPx(48, getContext());
			x = Math.max(Math.min(x, 0), -getWidth() * (scale - 1));
			y = Math.max(Math.min(y, 0), -getHeight() * (scale - 1));

			getAttacher().setMatrixValues(new float[]{scale, 0, x, 0, scale, y, 0, 0, 1});
		}

		if (vibrate)
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		// The selection is stored only after the matrix has changed, and the fares are loaded
		// before invalidate so the next onDraw shows them.
		selectedStation = new int[]{index0, index1};
		loadFareTable(index0, index1);
		invalidate();

		startPulseAnimation();

		// Same joining as getStationNames, so the English name ends in a space.
		String zhName = "";
		for (String n : stationNamesZh[index0][index1])
			zhName += n;
		String enName = "";
		for (String n : stationNamesEn[index0][index1]) {
			enName += n;
			if (!n.endsWith("/"))
				enName += " ";
		}
		if (metroSelectedListener != null)
			metroSelectedListener.onMetroSelected(index0, index1, zhName, enName);
	}

	private void selectStationNow(final int index0, final int index1, boolean zoom, boolean vibrate) {
		selectStation(index0, index1, zoom, vibrate);
	}

	/**
	 * Moves linearly from the snapshot toward the clamped target by the eased factor. Both axes
	 * use the snapshot's horizontal scale. A drag cancels the animation, but the current frame is
	 * still applied.
	 */
	private void onZoomAnimationUpdate(float[] matrixValues, float scale, float xBase, float yBase, ValueAnimator animation) {
		if (dragging)
			animation.cancel();

		float factor = (float) animation.getAnimatedValue();
		float finalSx = matrixValues[0] + (scale - matrixValues[0]) * factor;
		// Uses the same target and clamp as the direct branch of selectStation, so both branches
		// end at the same view.
		float finalCx = matrixValues[2] + (Math.max(Math.min(-xBase * scale + getWidth() / 2f, 0), -getWidth() * (scale - 1)) - matrixValues[2]) * factor;
		float finalCy = matrixValues[5] + (Math.max(Math.min(-yBase * scale + getHeight() / 2f - AppUtils.dpToPx(48,
				getContext()), 0), -getHeight() * (scale - 1)) - matrixValues[5]) * factor;

		getAttacher().setMatrixValues(new float[]{finalSx, 0, finalCx, 0, finalSx, finalCy, 0, 0, 1});
	}

	/**
	 * Runs three passes: Chinese substring, English case-insensitive substring, then id. A station
	 * is added only by the first pass that matches it, so results list Chinese matches first. An
	 * empty query matches every station in the first pass.
	 */
	public List<MetroPredictionModel> searchStations(String query) {
		List<MetroPredictionModel> results = new ArrayList<>();
		List<String> addedPositionStrings = new ArrayList<>();
		String[][][] ids = getIds();
		for (int i = 0; i < stationNamesZh.length; i++) {
			for (int j = 0; j < stationNamesZh[i].length; j++) {
				StringBuilder stationNameBuilder = new StringBuilder();
				for (String n : stationNamesZh[i][j])
					stationNameBuilder.append(n);

				// Integer-to-string concatenation gives the dedup key: i=1, j=2 gives "100002",
				// and i=0, j=10 gives "010".
				String positionString = i * 10000 + Integer.toString(j);
				// Tries the query with each variant character replaced by the other, so either
				// spelling finds the station.
				if ((stationNameBuilder.toString().contains(query.replace("台", "臺")) || stationNameBuilder.toString().contains(query.replace("臺", "台")))
						&& !addedPositionStrings.contains(positionString)) {
					addedPositionStrings.add(positionString);
					MetroPredictionModel station = new MetroPredictionModel();
					station.setName(stationNameBuilder.toString());
					StringBuilder enSb = new StringBuilder();
					for (String n : stationNamesEn[i][j]) {
						enSb.append(n);
						if (!n.endsWith("/"))
							enSb.append(" ");
					}
					station.setNameEn(enSb.toString());
					// The model gets its own copy of the id array, wrapped as a list.
					String[] copy = Arrays.copyOf(ids[i][j], ids[i][j].length);
					station.getIds().clear();
					station.getIds().addAll(Arrays.asList(copy));
					station.getPosition().clear();
					station.getPosition().add(i);
					station.getPosition().add(j);
					results.add(station);
				}
			}
		}
		for (int i = 0; i < stationNamesEn.length; i++) {
			for (int j = 0; j < stationNamesEn[i].length; j++) {
				StringBuilder stationNameBuilder = new StringBuilder();
				for (String n : stationNamesEn[i][j]) {
					stationNameBuilder.append(n);
					if (!n.endsWith("/"))
						stationNameBuilder.append(" ");
				}

				String positionString = i * 10000 + Integer.toString(j);
				if (stationNameBuilder.toString().toLowerCase().contains(query.toLowerCase()) && !addedPositionStrings.contains(positionString)) {
					addedPositionStrings.add(positionString);
					MetroPredictionModel station = new MetroPredictionModel();
					station.setNameEn(stationNameBuilder.toString());
					StringBuilder enSb = new StringBuilder();
					for (String n : stationNamesZh[i][j])
						enSb.append(n);
					station.setName(enSb.toString());
					String[] copy = Arrays.copyOf(ids[i][j], ids[i][j].length);
					station.getIds().clear();
					station.getIds().addAll(Arrays.asList(copy));
					station.getPosition().clear();
					station.getPosition().add(i);
					station.getPosition().add(j);
					results.add(station);
				}
			}
		}
		for (int i = 0; i < ids.length; i++) {
			for (int j = 0; j < ids[i].length; j++) {
				String positionString = i * 10000 + Integer.toString(j);
				for (int k = 0; k < ids[i][j].length; k++) {
					// The newline is removed before comparing, so the query "v03" matches the id
					// "V\n03".
					if (ids[i][j][k].replace("\n", "").toLowerCase().contains(query.toLowerCase())) {
						// The station was already added by an earlier pass or id, so the remaining
						// ids are skipped.
						if (addedPositionStrings.contains(positionString))
							break;
						addedPositionStrings.add(positionString);
						MetroPredictionModel station = new MetroPredictionModel();
						StringBuilder stationNameBuilder = new StringBuilder();
						for (String n : stationNamesZh[i][j])
							stationNameBuilder.append(n);
						station.setName(stationNameBuilder.toString());
						StringBuilder enSb = new StringBuilder();
						for (String n : stationNamesEn[i][j]) {
							enSb.append(n);
							if (!n.endsWith("/"))
								enSb.append(" ");
						}
						station.setNameEn(enSb.toString());
						String[] copy = Arrays.copyOf(ids[i][j], ids[i][j].length);
						station.getIds().clear();
						station.getIds().addAll(Arrays.asList(copy));
						station.getPosition().clear();
						station.getPosition().add(i);
						station.getPosition().add(j);
						results.add(station);
						// Stops after the first matching id, so a station yields at most one
						// model.
						break;
					}
				}
			}
		}
		return results;
	}

	/**
	 * Reads and parses the whole asset on each call, then keeps the [line][station] entry as a
	 * three-level int array. A JSONException leaves an empty table, which fails the length check
	 * in onDraw, so no fares are shown.
	 */
	public final void loadFareTable(int lineIndex, int stationIndex) {
		try {
			JSONArray table = (new JSONArray(AssetUtils.readAsset(getContext(), "metro_danhai_fare_time.json"))).getJSONArray(lineIndex)
					.getJSONArray(stationIndex);
			fareTable = new int[table.length()][][];
			for (int i = 0; i < table.length(); i++) {
				JSONArray subArrayI = table.getJSONArray(i);
				fareTable[i] = new int[subArrayI.length()][];
				for (int j = 0; j < subArrayI.length(); j++) {
					JSONArray subArrayJ = subArrayI.getJSONArray(j);
					fareTable[i][j] = new int[subArrayJ.length()];
					for (int k = 0; k < subArrayJ.length(); k++) {
						fareTable[i][j][k] = subArrayJ.getInt(k);
					}
				}
			}
			invalidate();
		} catch (JSONException e) {
			fareTable = new int[0][][];
		}
	}

	/**
	 * Reloads the theme style; onDraw reads it on every colour choice.
	 */
	public void refreshTheme() {
		theme = ThemeHelper.getThemeStyle(getContext());
		invalidate();
	}

	/**
	 * Cancelling the previous animator also fires its end listener. The new one repeats every 1000
	 * ms with a cubic ease-out: input 0.5 gives 1 - 0.5^3 = 0.875. Since it repeats forever, its
	 * end listener runs only after a cancel.
	 */
	public final void startPulseAnimation() {
		if (pulseAnimator != null)
			pulseAnimator.cancel();
		animationFraction = 0;

		pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
		pulseAnimator.setDuration(1000);
		pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
		pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
		// Cubic ease-out
		pulseAnimator.setInterpolator(input -> (float) (1 - Math.pow(1 - input, 3)));
		pulseAnimator.addUpdateListener(this::updatePulse);
		pulseAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				pulseAnimator.setStartDelay(500);
				if (redrawPending) {
					redrawPending = false;
					invalidate();
				}
			}
		});
		pulseAnimator.start();
	}

	/**
	 * Compares tempRectF with viewBounds using a margin of 20 design units times densityScale
	 * times matrixScale; densityScale 2 and matrixScale 1.5 give 60 px.
	 */
	public final boolean isOnScreen() {
		float expand = 20f * densityScale;
		expand *= matrixScale;
		return viewBounds.left < tempRectF.right + expand //
				&& tempRectF.left - expand < viewBounds.right //
				&& viewBounds.top < tempRectF.bottom + expand //
				&& tempRectF.top - expand < viewBounds.bottom;
	}

	/**
	 * On finger up or cancel, it clears the touching flag and checks the zoom 100 ms later through
	 * restoreZoom.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			userTouching = false;
			postDelayed(this::restoreZoom, 100);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Measures the text with the current paint, treats x0 as its left edge and y1 as its baseline,
	 * and draws it only if the mapped box is on screen.
	 */
	public final void drawLabel(Canvas canvas, String text, float x0, float y1) {
		paint.getTextBounds(text, 0, text.length(), tempRect);
		tempRectF.set(x0, y1 - tempRect.height(), x0 + tempRect.width(), y1);
		imageMatrix.mapRect(tempRectF);
		if (isOnScreen()) {
			canvas.drawText(text, x0, y1, paint);
		}
	}

	/**
	 * Returns the attacher that drives this view's matrix.
	 */
	public DragHelper getAttacher() {
		return attacher;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the [line][station] timetable rows as strings, or an empty array if the asset does
	 * not parse.
	 */
	public String[][] loadTimetable(int lineIndex, int stationIndex) {
		try {
			JSONArray table = (new JSONArray(AssetUtils.readAsset(getContext(), "metro_danhai_timetable.json"))).getJSONArray(lineIndex)
					.getJSONArray(stationIndex);
			String[][] timetable = new String[table.length()][];
			for (int i = 0; i < timetable.length; i++) {
				JSONArray subArray = table.getJSONArray(i);
				timetable[i] = new String[subArray.length()];
				for (int j = 0; j < timetable[i].length; j++) {
					timetable[i][j] = subArray.getString(j);
				}
			}
			return timetable;
		} catch (JSONException e) {
			return new String[0][];
		}
	}

	/**
	 * Safe to call repeatedly: the theme, typeface, scale and every path are rebuilt each time,
	 * while the DragHelper is created only once. Below API level P the view uses a software layer.
	 */
	public final void initLayout(Context context) {
		if (!AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.P))
			setLayerType(LAYER_TYPE_SOFTWARE, null);

		if (isInEditMode())
			theme = ThemeHelper.createStyle(context, ThemeHelper.ThemeMode.WHITE, ThemeHelper.ColorTheme.ORIGINAL);
		else
			theme = ThemeHelper.getThemeStyle(context);
		if (getAttacher() == null) {
			attacher = new DragHelper(this);
			getAttacher().setMediumScale(1.5f);
			getAttacher().setMaximumScale(2.5f);
			getAttacher().setAllowParentInterceptOnEdge(false);
			getAttacher().setZoomable(true);
			getAttacher().setOnDragListener(this::onDragStart);
			getAttacher().setOnViewTapListener(this::onSingleTap);
		}

		if (LocaleUtils.isChinese())
			paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
		else
			paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
		paint.setStrokeJoin(Paint.Join.ROUND);

		// The map is laid out on a 1323 x 1904 canvas
		float heightScale = getHeight() / AppUtils.dpToPx(1904f, context);
		// 16 dp of the width is held back before fitting the 1323 unit layout width.
		float widthScale = (getWidth() - AppUtils.dpToPx(16f, context)) / AppUtils.dpToPx(1323f, context);
		// The smaller fit wins. If the height fit is 0.95 and the width fit is 0.78, densityScale
		// is 0.78; since offsetY is 0, the leftover height falls below the map.
		densityScale = Math.min(AppUtils.getDisplayMetrics(context).densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * heightScale,
				AppUtils.getDisplayMetrics(context).densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * widthScale);

		Matrix matrix = new Matrix();
		matrix.setScale(densityScale, densityScale);
		offsetY = 0;
		// Centres the scaled layout: viewWidth 1080 and densityScale 0.78 give (1080 - 1031.94) /
		// 2, about 24 px.
		offsetX = (viewWidth - densityScale * 1323f) / 2f;

		// Path data in design units, scaled and offset the same way as the station positions so
		// that both line up.
		String[] linePathStrings = { //
				"M363,241L363,473C363,528.23 407.77,573 463,573L850,573C905.23,573 950,617.77 950,673L950,1425L950,1425", //
				"M741,573L260,573C204.77,573 160,617.77 160,673L160,849L160,849", //
		};

		lineAPaths = new Path[linePathStrings.length];
		for (int i = 0; i < linePathStrings.length; i++) {
			Path path = PathParser.createPathFromPathData(linePathStrings[i]);
			if (path != null) {
				path.transform(matrix);
				path.offset(offsetX, offsetY);
				lineAPaths[i] = path;
			}
		}

		// Order matters, because onDraw colours entry i with iconColorsLight[i] or
		// iconColorsDark[i].
		String[] iconPathStrings = { //
				"M719.5,246.5L719.5,246.5A12,12 0,0 1,731.5 258.5L731.5,258.5A12,12 0,0 1,719.5 270.5L719.5,270.5A12,12 0,0 1,707.5 258.5L707.5,258.5A12,12 0,0 1,719.5 246.5z", //
				"M645,1227L669,1227A24,24 0,0 1,693 1251L693,1275A24,24 0,0 1,669 1299L645,1299A24,24 0,0 1,621 1275L621,1251A24,24 0,0 1,645 1227z", //
				"M652.99,1252.58L652.99,1261.51L658.24,1261.51C661.26,1261.51 663.02,1259.82 663.02,1257.04C663.02,1254.33 661.16,1252.58 658.18,1252.58L652.99,1252.58ZM652.99,1265.75L652.99,1276L647,1276L647,1248L658.82,1248C665.4,1248 669.17,1251.4 669.17,1256.93C669.17,1260.52 667.26,1263.62 663.97,1264.88L670,1276L663.22,1276L657.89,1265.75L652.99,1265.75Z", //
				"M792,1659l60,0l-30,30z", //
				"M822,1425m-24,0a24,24 0,1 1,48 0a24,24 0,1 1,-48 0", //
				"M718,1321m-24,0a24,24 0,1 1,48 0a24,24 0,1 1,-48 0", //
		};
		stationIconPaths = new Path[iconPathStrings.length];
		for (int i = 0; i < iconPathStrings.length; i++) {
			Path path = PathParser.createPathFromPathData(iconPathStrings[i]);
			if (path != null) {
				path.transform(matrix);
				path.offset(offsetX, offsetY);
				stationIconPaths[i] = path;
			}
		}

		String[] dashedPathStrings = { //
				"M849.88,1425.35L910.63,1425.5", //
				"M822,1615L822,1674", //
				"M718,1321l104,103.55l0,86.45", //
		};
		// On and off lengths in design units; an "on" of 0 means a solid stroke with no effect.
		// The first entry at densityScale 0.78 gives 7.8 px on and 4.68 px off.
		int[][] dashIntervals = new int[][]{ // on, off
				{10, 6}, //
				{0, 0}, //
				{0, 0} //
		};
		dashedPaths = new Path[dashedPathStrings.length];
		for (int i = 0; i < dashedPathStrings.length; i++) {
			Path path = PathParser.createPathFromPathData(dashedPathStrings[i]);
			if (path != null) {
				path.transform(matrix);
				path.offset(offsetX, offsetY);
				dashedPaths[i] = path;
			}
			if (dashIntervals[i][0] == 0) {
				dashEffects[i] = null;
			} else {
				dashEffects[i] = new DashPathEffect(new float[]{dashIntervals[i][0] * densityScale, dashIntervals[i][1] * densityScale}, 0);
			}
		}

		// The single ring is the brand badge: taps on it count as a button, and the brand text is
		// centred in its bounds.
		String[] ringPathStrings = { //
				"M702,1519L942,1519A16,16 0,0 1,958 1535L958,1591A16,16 0,0 1,942 1607L702,1607A16,16 0,0 1,686 1591L686,1535A16,16 0,0 1,702 1519z", //
		};
		ringPaths = new Path[ringPathStrings.length];
		for (int i = 0; i < ringPathStrings.length; i++) {
			Path path = PathParser.createPathFromPathData(ringPathStrings[i]);
			if (path != null) {
				path.transform(matrix);
				path.offset(offsetX, offsetY);
				ringPaths[i] = path;
			}
		}

		invalidate();
	}

	/**
	 * Layers are painted in order, each later one over the earlier: dashed connectors, icons,
	 * markers, badge, tracks, stations, titles, brand, station names, credit, then the selection
	 * pulse and fares. Each element is skipped unless its mapped bounds pass isOnScreen.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Replaces the canvas transform with the pan and zoom matrix, so every coordinate below is
		// in pre-matrix pixels; restore at the end undoes it.
		canvas.setMatrix(imageMatrix);

		// Dashed connectors
		paint.setStyle(Paint.Style.STROKE);
		// Each dashed path takes its own width, colour and effect from the tables at the same
		// index.
		for (int i = 0; i < dashedPaths.length; i++) {
			paint.setStrokeWidth(strokeWidths[i] * densityScale);
			int strokeColor = theme.isWhiteTheme()
					? dashColorsLight[i]
					: dashColorsDark[i];
			paint.setColor(strokeColor);
			paint.setPathEffect(dashEffects[i]);
			dashedPaths[i].computeBounds(tempRectF, true);
			imageMatrix.mapRect(tempRectF);
			if (isOnScreen())
				canvas.drawPath(dashedPaths[i], paint);
		}
		// Clears the dash effect so that later strokes are solid.
		paint.setPathEffect(null);

		// Icons
		paint.setStyle(Paint.Style.FILL);
		// Icons are filled shapes, coloured by index for the current theme.
		for (int i = 0; i < stationIconPaths.length; i++) {
			paint.setColor(theme.isWhiteTheme() ? iconColorsLight[i] : iconColorsDark[i]);
			stationIconPaths[i].computeBounds(tempRectF, true);
			imageMatrix.mapRect(tempRectF);
			if (isOnScreen())
				canvas.drawPath(stationIconPaths[i], paint);
		}

		// Highlight markers
		paint.setStrokeWidth(10 * densityScale);
		float size_View = 32 * densityScale;
		// Markers use the same fill and ring style as stations, drawn at a 32 unit radius.
		for (int i = 0; i < markerPositions.length; i++) {
			for (int j = 0; j < markerPositions[i].length; j++) {
				float[] coords = markerPositions[i][j];
				tempRectF.set(coords[0] * densityScale + offsetX - size_View, coords[1] * densityScale + offsetY - size_View,
						coords[0] * densityScale + offsetX + size_View, coords[1] * densityScale + offsetY + size_View);
				imageMatrix.mapRect(tempRectF);
				if (isOnScreen()) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(theme.isWhiteTheme() ? theme.getPrimaryDarkAlt() : theme.getPrimaryDark());
					canvas.drawCircle(coords[0] * densityScale + offsetX, coords[1] * densityScale + offsetY, size_View, paint);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(theme.isWhiteTheme()
							? markerStrokeLight[i]
							: markerStrokeDark[i]);
					canvas.drawCircle(coords[0] * densityScale + offsetX, coords[1] * densityScale + offsetY, size_View, paint);
				}
			}
		}

		// Brand badge
		paint.setStyle(Paint.Style.FILL);
		// The badge is filled before the tracks and station circles are drawn, so those appear
		// over it.
		for (int i = 0; i < ringPaths.length; i++) {
			paint.setColor(theme.isWhiteTheme() ? ringColorsLight[i] : ringColorsDark[i]);
			ringPaths[i].computeBounds(tempRectF, true);
			imageMatrix.mapRect(tempRectF);
			if (isOnScreen())
				canvas.drawPath(ringPaths[i], paint);
		}

		// Lines
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(16 * densityScale);
		// Tracks are stroked 16 design units wide in their line colour.
		for (int i = 0; i < lineAPaths.length; i++) {
			paint.setColor(lineColors[i]);
			lineAPaths[i].computeBounds(tempRectF, true);
			imageMatrix.mapRect(tempRectF);
			if (isOnScreen())
				canvas.drawPath(lineAPaths[i], paint);
		}

		// Stations
		paint.setStrokeWidth(10 * densityScale);
		size_View = 32 * densityScale;
		// Each station is a filled disc plus a 10 unit ring in its line's colour.
		for (int i = 0; i < stationPositions.length; i++) {
			for (int j = 0; j < stationPositions[i].length; j++) {
				float[] coords = stationPositions[i][j];
				tempRectF.set(coords[0] * densityScale + offsetX - size_View, coords[1] * densityScale + offsetY - size_View,
						coords[0] * densityScale + offsetX + size_View, coords[1] * densityScale + offsetY + size_View);
				imageMatrix.mapRect(tempRectF);
				if (isOnScreen()) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(theme.isWhiteTheme() ? theme.getPrimaryDarkAlt() : theme.getPrimaryDark());
					canvas.drawCircle(coords[0] * densityScale + offsetX, coords[1] * densityScale + offsetY, size_View, paint);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(ringStrokeColors[i]);
					canvas.drawCircle(coords[0] * densityScale + offsetX, coords[1] * densityScale + offsetY, size_View, paint);
				}
			}
		}

		// Draw system titles
		paint.setStyle(Paint.Style.FILL);
		// The locale picks the text, size and position tables together, so all of them must share
		// row counts.
		String[][] systemTitles = LocaleUtils.isChinese()
				? systemTitlesZh
				: systemTitlesEn;
		for (int formatI = 0; formatI < systemTitles.length; formatI++) {
			int currentTextSize = LocaleUtils.isChinese()
					? titleSizesZh[formatI]
					: titleSizesEn[formatI];
			paint.setTextSize(currentTextSize * densityScale);

			int currentTextColor = theme.isWhiteTheme()
					? titleColorsLight[formatI]
					: titleColorsDark[formatI];

			// This placeholder color resolves to the theme's text color
			if (currentTextColor == -16775143) {
				currentTextColor = theme.getWindowBackground();
			}
			paint.setColor(currentTextColor);

			for (int idx = 0; idx < systemTitles[formatI].length; idx++) {
				float x0, y1;
				if (LocaleUtils.isChinese()) {
					float[] pos = titlePositionsZh[formatI][idx];
					x0 = pos[0] * densityScale + offsetX;
					y1 = pos[1] * densityScale + offsetY;
				} else {
					float[] pos = titlePositionsEn[formatI][idx];
					x0 = pos[0] * densityScale + offsetX;
					y1 = pos[1] * densityScale + offsetY;
				}
				String text = systemTitles[formatI][idx];
				int textLen = text.length();
				paint.getTextBounds(text, 0, textLen, tempRect);
				tempRectF.set(x0, y1 - tempRect.height(), x0 + tempRect.width(), y1);
				imageMatrix.mapRect(tempRectF);
				if (isOnScreen())
					canvas.drawText(text, x0, y1, paint);
			}
		}

		// Draw brand names, centered in the brand badge
		String[][] brands = LocaleUtils.isChinese()
				? brandNameZh
				: brandNameEn;
		for (int i = 0; i < brands.length; i++) {
			int currentTextSize = LocaleUtils.isChinese()
					? brandSizesZh[i]
					: brandSizesEn[i];
			paint.setTextSize(currentTextSize * densityScale);
			int brandColor = theme.isWhiteTheme()
					? brandColorsLight[i]
					: brandColorsDark[i];
			paint.setColor(brandColor);

			// The bounds are taken before mapping and used as drawing coordinates, since the
			// canvas itself applies the matrix.
			ringPaths[i].computeBounds(tempRectF, true);
			float x0 = tempRectF.left;
			float y0 = tempRectF.top;
			float height = tempRectF.height();
			float width = tempRectF.width();

			float horizontalOffset = AppUtils.dpToPx(1.5f, getContext());
			float subVerticalOffset = 0;
			for (int j = 0; j < brands[i].length; j++) {
				// Ascent is negative, so an ascent of -30 and a descent of 8 give 22. The loop
				// sums these heights, plus the gap after the first line, into the block height.
				float lineHeight = -(paint.ascent() + paint.descent());
				subVerticalOffset += lineHeight;
				if (j > 0)
					subVerticalOffset += horizontalOffset;
			}
			// Centres the text block vertically: a badge 88 units tall with one 22 unit line
			// leaves 33 above it.
			float verticalOffset = (height - subVerticalOffset) / 2f;

			for (int j = 0; j < brands[i].length; j++) {
				float lineWidth = paint.measureText(brands[i][j]);
				float lineHeight = -(paint.ascent() + paint.descent());

				float xOffset = (width - lineWidth) / 2f;
				float x1 = xOffset + x0;
				// Baseline of line j; verticalOffset then advances by one line height plus the
				// gap.
				float y1 = y0 + verticalOffset + lineHeight;
				tempRectF.set(x1, y1 - lineHeight, lineWidth + x1, y1);
				imageMatrix.mapRect(tempRectF);
				if (isOnScreen())
					canvas.drawText(brands[i][j], x1, y1, paint);
				verticalOffset += lineHeight + horizontalOffset;
			}
		}

		// Draw station names
		paint.setTextSize(32 * densityScale);
		// Station names use the theme's window background colour.
		paint.setColor(theme.getWindowBackground());
		String[][][] stationNames = LocaleUtils.isChinese()
				? stationNamesZh
				: stationNamesEn;
		for (int i = 0; i < stationNames.length; i++) {
			for (int j = 0; j < stationNames[i].length; j++) {
				// One draw call per name part, each at its own position in the locale's table.
				for (int k = 0; k < stationNames[i][j].length; k++) {
					float[] coords;
					if (LocaleUtils.isChinese()) {
						coords = labelPositionsZh[i][j][k];
					} else {
						coords = labelPositionsEn[i][j][k];
					}
					String text = stationNames[i][j][k];

					float x0 = coords[0] * densityScale + offsetX;
					float y1 = coords[1] * densityScale + offsetY;

					drawLabel(canvas, text, x0, y1);
				}
			}
		}

		// Illustration credit
		paint.setTextSize(20 * densityScale);
		paint.setColor(-6710109);
		// Credit position in design units, placed below the badge.
		float icX = 1066.5f * densityScale;
		float icY = densityScale * 1770f;
		drawLabel(canvas, "Illustration by Transo Ltd.", icX + offsetX, icY + offsetY);

		// Draw user selection
		if (selectedStation.length == 2 && selectedStation[0] > -1 && selectedStation[1] > -1) {
			// Animated pulse
			float smallCircleR_View = 32f * densityScale;

			// The culling rectangle is built exactly as in updatePulse, so both agree on when the
			// pulse is visible.
			float[] coords = stationPositions[selectedStation[0]][selectedStation[1]];
			tempRectF.set(coords[0] * densityScale + offsetX - smallCircleR_View, coords[1] * densityScale + offsetY - smallCircleR_View,
					coords[0] * densityScale + offsetX + smallCircleR_View, coords[1] * densityScale + offsetY + smallCircleR_View);
			imageMatrix.mapRect(tempRectF);
			// Drawn radius without matrixScale, because the canvas matrix already applies the
			// zoom.
			float nowBigCircleR_ViewFactored = (animationFraction * 88f + 22f) * densityScale;
			float nowBigCircleR_ViewFactored_Real = nowBigCircleR_ViewFactored * matrixScale;
			tempRectF.set(coords[0] * densityScale + offsetX - nowBigCircleR_ViewFactored_Real, coords[1] * densityScale + offsetY - nowBigCircleR_ViewFactored_Real,
					coords[0] * densityScale + offsetX + nowBigCircleR_ViewFactored_Real, coords[1] * densityScale + offsetY + nowBigCircleR_ViewFactored_Real);

			// Now the actual drawing
			if (isOnScreen()) {
				// The fading ring is drawn only strictly between the start and the end of a cycle.
				if (0 < animationFraction && animationFraction < 1) {
					paint.setStyle(Paint.Style.FILL);
					// Fill alpha fades from 102 to 0; fraction 0.5 gives 51.
					paint.setColor(AppUtils.withAlpha(theme.getAccentColor(), Math.round((1 - animationFraction) * 102f)));
					canvas.drawCircle(coords[0] * densityScale + offsetX, coords[1] * densityScale + offsetY, nowBigCircleR_ViewFactored, paint);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(AppUtils.withAlpha(theme.getAccentColor(), Math.round((1 - animationFraction) * 255f)));
					// The stroke thickens as the pulse grows. Drawing at the radius minus half the
					// width keeps the outer edge on the pulse radius.
					float ringWidth = densityScale * 1.8333334f * animationFraction;
					paint.setStrokeWidth(ringWidth);
					canvas.drawCircle(coords[0] * densityScale + offsetX, coords[1] * densityScale + offsetY, nowBigCircleR_ViewFactored - ringWidth / 2,
							paint);
				}

				paint.setStyle(Paint.Style.FILL);
				paint.setColor(theme.getAccentColor());
				// A solid accent dot of 22 units marks the station on every frame.
				canvas.drawCircle(coords[0] * densityScale + offsetX, coords[1] * densityScale + offsetY, densityScale * 22, paint);
			}

			// Fares from the selected station
			if (fareTable.length == stationPositions.length) {
				paint.setTextSize(28 * densityScale);
				paint.setColor(theme.getWindowBackground());
				for (int i = 0; i < stationPositions.length; i++) {
					for (int j = 0; j < stationPositions[i].length; j++) {
						if (i == selectedStation[0] && j == selectedStation[1])
							continue;

						coords = stationPositions[i][j];
						// Each station's fare array needs more entries than the current type
						// value.
						int price = fareTable[i][j][getType()];
						String text = Integer.toString(price);
						float width = paint.measureText(text);
						float height = -(paint.ascent() + paint.descent());
						// Centres the number on the station circle horizontally and vertically: a
						// width of 40 and a height of 20 put its left edge 20 px left of the
						// centre and its baseline 10 px below it.
						float x0 = coords[0] * densityScale + offsetX - width / 2f;
						float y1 = coords[1] * densityScale + offsetY + height / 2f;
						tempRectF.set(x0, y1 - height, width + x0, y1);
						imageMatrix.mapRect(tempRectF);
						if (isOnScreen())
							canvas.drawText(text, x0, y1, paint);
					}
				}
			}
		}

		canvas.restore();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The size is stored before initLayout, because offsetX reads viewWidth.
		viewWidth = w;
		viewHeight = h;
		viewBounds.set(0, 0, viewWidth, viewHeight);

		initLayout(getContext());
	}

	@Override
	public void setImageMatrix(Matrix scaleMatrix) {
		// Keeps the DragHelper's Matrix object itself and marks the user as touching on every
		// update. restoreZoom therefore waits until a touch-up clears the flag.
		imageMatrix = scaleMatrix;
		userTouching = true;
		float[] matrixValues = new float[9];
		imageMatrix.getValues(matrixValues);
		// Scale X from the matrix values, used for both axes of the culling margin.
		float matrixScale = matrixValues[0];
		this.matrixScale = matrixScale;
		invalidate();
	}

	// Misc set/get
	public void setMetroListener(MetroListener metroListener) {
		this.metroListener = metroListener;
	}

	public void setOnDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setOnMetroSelectedListener(MetroSelectedListener metroSelectedListener) {
		this.metroSelectedListener = metroSelectedListener;
	}

	public void setType(int type) {
		// Redraws so the fares shown switch to the new kind.
		this.type = type;
		invalidate();
	}
}
