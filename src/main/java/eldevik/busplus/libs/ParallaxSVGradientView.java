/*
 * Draws a stack of SVG paths, each filled with its own two-color linear gradient, and shifts them
 * by how far the device has turned since its first rotation-vector reading. setData parses and
 * scales the paths, and it must run before startListening because it fetches the sensor manager.
 * Each sensor event passes through computeAngles and computeOffset, moves a copy of every path and
 * its gradient, and redraws. Paths with higher indices move farther, which gives the parallax
 * depth.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import eldevik.busplus.AppUtils;
import eldevik.busplus.Analytics2;
import androidx.core.graphics.PathParser;

import java.util.ArrayList;
import java.util.List;

// 依裝置旋轉平移的漸層 SVG 路徑
public class ParallaxSVGradientView extends View implements SensorEventListener {

	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public String[] pathData;
	/**
	 * Each entry is x0, y0, x1, y1 of a gradient, in unscaled path units.
	 */
	public float[][] gradientPoints;
	/**
	 * Each entry must hold exactly two colors, to match the two stop positions passed to
	 * LinearGradient.
	 */
	public int[][] gradientColors;

	/**
	 * originalPaths hold the scaled shapes and are never moved. transformedPaths are the ones
	 * drawn, rewritten from the originals on every event so offsets never build up.
	 */
	public List<Path> originalPaths = new ArrayList<>();
	public List<Path> transformedPaths = new ArrayList<>();
	public List<Shader> gradients = new ArrayList<>();

	public float scale = 1;
	public float tiltX;
	public float tiltY;

	public Interpolator interpolator = new DecelerateInterpolator();
	public SensorManager sensorManager;
	public float[] sensorValues;

	public float[] angleChange = new float[3];

	/**
	 * Once the first event has stored the reference orientation this stays true, and every later
	 * reading is measured against that reference.
	 */
	public boolean hasTarget = false;
	public float[] targetMatrix = new float[16];
	public float[] currentMatrix = new float[16];
	public float[] remappedMatrix = new float[16];

	public ParallaxSVGradientView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		pathData = new String[] {};
		gradientPoints = new float[][] {};
		gradientColors = new int[][] {};
	}

	private void setTargetVector(float[] vector) {
		SensorManager.getRotationMatrixFromVector(targetMatrix, vector);
		hasTarget = true;
	}

	// 計算移動距離
	public final float[] computeOffset(final int position) {
		// NaN or infinite tilt is reset to 0 before use.
		if (Float.isNaN(tiltX) || Float.isInfinite(tiltX)) {
			tiltX = 0;
		}
		if (Float.isNaN(tiltY) || Float.isInfinite(tiltY)) {
			tiltY = 0;
		}

		// A tilt of exactly 0 gives direction -1, but the interpolated magnitude is 0 then, so the
		// offset is still 0.
		int dirX = tiltX > 0 ? 1 : -1;
		int dirY = tiltY > 0 ? 1 : -1;

		// Example: a tilt of 0.25 gives 1-(0.75)^2 = 0.4375 on the decelerate curve, so path 0
		// moves 50 dp × 0.4375 ≈ 21.9 dp.
		return new float[] {
				dirX * getParallaxDistance(position) * interpolator.getInterpolation(Math.abs(tiltX)),
				dirY * getParallaxDistance(position) * interpolator.getInterpolation(Math.abs(tiltY)) };
	}

	public final float[] extractValues(SensorEvent event) {
		float[] values = event.values;

		// 只取前四個值
		if (values.length > 4) {
			if (sensorValues == null) {
				sensorValues = new float[4];
			}

			System.arraycopy(values, 0, sensorValues, 0, 4);

			values = sensorValues;
		}

		return values;
	}

	public final float[] computeAngles(Context context, SensorEvent event) {
		float[] values = null;

		if (event == null) {
			return null;
		}

		values = extractValues(event);

		// The first event only records the reference and yields no angles.
		if (!hasTarget) {
			setTargetVector(values);
			return null;
		}

		SensorManager.getRotationMatrixFromVector(currentMatrix, values);

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager == null) {
			return null;
		}

		Display display = windowManager.getDefaultDisplay();
		int rotation = display.getRotation();
		// The current matrix is remapped to the display rotation so the tilt axes stay aligned
		// with the screen. For ROTATION_0 the unmapped matrix is used.
		switch (rotation) {
		case Surface.ROTATION_0:
			break;
		case Surface.ROTATION_90:
			SensorManager.remapCoordinateSystem(currentMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,
					remappedMatrix);
			break;
		case Surface.ROTATION_180:
			SensorManager.remapCoordinateSystem(currentMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y,
					remappedMatrix);
			break;
		case Surface.ROTATION_270:
			SensorManager.remapCoordinateSystem(currentMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X,
					remappedMatrix);
			break;
		}

		if (rotation == Surface.ROTATION_0) {
			// getAngleChange fills azimuth, pitch and roll, in radians, relative to the reference.
			SensorManager.getAngleChange(angleChange, currentMatrix, targetMatrix);
		}
		else {
			SensorManager.getAngleChange(angleChange, remappedMatrix, targetMatrix);
		}

		for (int i = 0; i < angleChange.length; i++) {
			// Dividing by π and doubling maps ±π/2 to ±1, with clamping beyond that. For example,
			// π/8 rad becomes 0.25.
			angleChange[i] /= Math.PI;
			angleChange[i] *= 2;

			if (angleChange[i] > 1) {
				angleChange[i] = 1;
			}
			else if (angleChange[i] < -1) {
				angleChange[i] = -1;
			}
		}

		return angleChange;
	}

	public final float getParallaxDistance(final int position) {
		// The base distance is 50 dp plus 7.5 dp per index, so path 2 can move up to 65 dp.
		return AppUtils.dpToPx(5, getContext()) * 10 + position * AppUtils.dpToPx(7.5f, getContext());
	}

	public void startListening() {
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			if (sensor != null) {
				// 100 is the sampling period in microseconds. Nothing registers if setData has not
				// fetched the manager yet or the device has no rotation-vector sensor.
				sensorManager.registerListener(this, sensor, 100);
			}
		}
	}

	public void setData(float scale, final String[] pathData, final float[][] gradientPoints, final int[][] gradientColors) {
		// Entry i of each array describes path i, so the three arrays must be the same length.
		if (pathData.length != gradientPoints.length || pathData.length != gradientColors.length) {
			throw new IllegalArgumentException("All data array length must the same");
		}

		paint.setStyle(Paint.Style.FILL);

		originalPaths.clear();
		transformedPaths.clear();
		gradients.clear();

		this.scale = scale;
		this.pathData = pathData;
		this.gradientPoints = gradientPoints;
		this.gradientColors = gradientColors;

		Matrix matrix = new Matrix();
		matrix.setScale(this.scale, this.scale);

		for (int i = 0; i < pathData.length; ++i) {
			Path path = null;

			// A string that fails to parse is logged and left out of all three lists.
			try {
				path = PathParser.createPathFromPathData(pathData[i]);
			} catch (Exception e) {
				Analytics2.logEvent(getContext(), "bug", "parse svg", e.toString());
			}

			if (path != null) {
				path.transform(matrix);

				originalPaths.add(path);
				transformedPaths.add(new Path(path));

				// The gradient endpoints are scaled like the path, so the colors stay on the
				// shape.
				this.gradients.add(new LinearGradient(
						gradientPoints[i][0] * this.scale, gradientPoints[i][1] * this.scale,
						gradientPoints[i][2] * this.scale, gradientPoints[i][3] * this.scale,
						gradientColors[i],
						new float[] { 0.0f, 1.0f },
						Shader.TileMode.CLAMP));
			}
		}

		invalidate();

		// 載入 Sensor
		sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public void stopListening() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		for (int i = 0; i < transformedPaths.size(); ++i) {
			paint.setShader(gradients.get(i));

			canvas.drawPath(transformedPaths.get(i), paint);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 由旋轉角度變化取得傾斜量
		float[] values = computeAngles(getContext(), event);
		if (values == null) {
			return;
		}

		if (values.length < 3) {
			tiltX = 0;
			tiltY = 0;
		}
		else {
			// Roll drives the horizontal tilt and negated pitch the vertical tilt.
			tiltX = values[2];		// X
			tiltY = -values[1];		// Y
		}

		for (int i = 0; i < transformedPaths.size(); ++i) {
			float[] offset = computeOffset(i);
			// The moved copy is written into transformedPaths and the original is left untouched.
			// The gradient is rebuilt with the same shift so the colors travel with the shape.
			originalPaths.get(i).offset(offset[0], offset[1], transformedPaths.get(i));
			gradients.set(i, new LinearGradient(
					gradientPoints[i][0] * scale + offset[0], gradientPoints[i][1] * scale + offset[1],
					gradientPoints[i][2] * scale + offset[0], gradientPoints[i][3] * scale + offset[1],
					gradientColors[i],
					new float[] { 0.0f, 1.0f },
					Shader.TileMode.CLAMP));
		}

		invalidate();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Rebuilding from the stored arrays also drops the current offset until the next sensor
		// event.
		setData(scale, pathData, gradientPoints, gradientColors);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
