/*
 * Draws a set of filled shapes, each parsed from SVG path-data text and painted with its own
 * two-color linear gradient. setData parses and scales each path and builds a matching shader,
 * keeping them in the parallel lists paths and shaders, and onDraw pairs entry i of one with entry
 * i of the other. onSizeChanged reruns setData from the stored arrays, so the shapes are rebuilt
 * on every resize.
 */
package eldevik.busplus.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import eldevik.busplus.Analytics2;
import androidx.core.graphics.PathParser;

import java.util.ArrayList;
import java.util.List;

public class SVGradientView extends View {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public List<Path> paths = new ArrayList<>();
    public List<Shader> shaders = new ArrayList<>();
    public String[] svgData = {};
    public float[][] gradientPoints = {};
    public int[][] gradientColors = {};
    public float scale = 1.0F;

    public SVGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All three arrays must have the same length; gradientPoints[i] holds x0, y0, x1, y1 in
     * unscaled units, and gradientColors[i] must hold two colors to match the two stops at 0 and
     * 1.
     */
    public void setData(float scale, String[] svgData, float[][] gradientPoints, int[][] gradientColors) {
        if (svgData.length != gradientPoints.length || svgData.length != gradientColors.length) {
            throw new IllegalArgumentException("All data array length must the same");
        }
        paint.setStyle(Paint.Style.FILL);
        paths.clear();
        shaders.clear();
        this.scale = scale;
        this.svgData = svgData;
        this.gradientPoints = gradientPoints;
        this.gradientColors = gradientColors;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scale, scale);
        for (int i = 0; i < this.svgData.length; i++) {
            Path path = null;
            try {
                path = PathParser.createPathFromPathData(this.svgData[i]);
            } catch (Exception e) {
                Analytics2.logEvent(getContext(), "bug", "parse svg", e.toString());
            }
            if (path != null) {
                // Path and gradient ends use the same factor, so with scale 2 a path point and a
                // gradient start both at (10, 5) land at (20, 10) and stay aligned.
                path.transform(scaleMatrix);
                paths.add(path);
                shaders.add(new LinearGradient(
                        scale * this.gradientPoints[i][0], scale * this.gradientPoints[i][1],
                        scale * this.gradientPoints[i][2], scale * this.gradientPoints[i][3],
                        this.gradientColors[i],
                        new float[]{0.0F, 1.0F},
                        Shader.TileMode.CLAMP));
            }
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) {
            paint.setShader(shaders.get(i));
            canvas.drawPath(paths.get(i), paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setData(scale, svgData, gradientPoints, gradientColors);
    }

}
