// Stand-in for Google Maps' MapView (play-services-maps): the real view hosts the renderer of
// Google Play services, which this host lacks. This one hands its stand-in GoogleMap to
// getMapAsync and draws plainly what the app put on it: a grey ground, the polylines, the markers
// (their icons, or a dot), the open info window, and hands taps to the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MapView extends FrameLayout {
    public final GoogleMap map = new GoogleMap(this);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    /**
     * Lifecycle calls do nothing in this stub, while the real MapView must have them forwarded,
     * onCreate first, to build and run its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // OnMapLoadedCallback fires once, as soon as the view has a width, whereas the real map
        // waits until its tiles have rendered.
        if (w > 0 && map.onMapLoadedCallback != null) {
            GoogleMap.OnMapLoadedCallback callback = map.onMapLoadedCallback;
            map.onMapLoadedCallback = null;
            post(callback::onMapLoaded);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger reaches the map, as a tap; unlike the real map, drags and pinches
        // never move the camera.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A plain colour stands in for the real map's tiles.
        canvas.drawColor(map.trafficEnabled ? Color.rgb(226, 232, 220) : Color.rgb(232, 232, 228));
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline polyline : map.polylines) {
            if (!polyline.isVisible()) {
                continue;
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            Point last = null;
            for (LatLng point : polyline.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (last != null) {
                    canvas.drawLine(last.x, last.y, p.x, p.y, paint);
                }
                last = p;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            if (!marker.isVisible()) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIconBitmap();
            if (icon != null) {
                canvas.save();
                canvas.rotate(marker.getRotation(), p.x, p.y);
                canvas.drawBitmap(icon, p.x - icon.getWidth() * marker.anchorU,
                        p.y - icon.getHeight() * marker.anchorV, null);
                canvas.restore();
            } else {
                paint.setColor(Color.rgb(211, 47, 47));
                canvas.drawCircle(p.x, p.y, 12 * getResources().getDisplayMetrics().density, paint);
            }
        }
        Marker shown = map.infoWindowMarker;
        if (shown != null && shown.isVisible()) {
            drawInfoWindow(canvas, shown, projection.toScreenLocation(shown.getPosition()));
        }
    }

    /**
     * The adapter's view, or a white box with the marker's title and snippet, above the marker.
     */
    public void drawInfoWindow(Canvas canvas, Marker marker, Point p) {
        View window = null;
        if (map.infoWindowAdapter != null) {
            window = map.infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = map.infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window != null) {
            window.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.save();
            canvas.translate(p.x - window.getMeasuredWidth() / 2f, p.y - window.getMeasuredHeight() - marker.getIconHeight());
            window.draw(canvas);
            canvas.restore();
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        String text = marker.getTitle() + (marker.getSnippet() == null ? "" : "  " + marker.getSnippet());
        float width = paint.measureText(text) + 16 * density;
        float top = p.y - marker.getIconHeight() - 32 * density;
        paint.setColor(Color.WHITE);
        canvas.drawRect(p.x - width / 2, top, p.x + width / 2, top + 28 * density, paint);
        paint.setColor(Color.rgb(33, 33, 33));
        canvas.drawText(text, p.x - width / 2 + 8 * density, top + 19 * density, paint);
    }
}
