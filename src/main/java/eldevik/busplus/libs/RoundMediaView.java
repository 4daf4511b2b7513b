package eldevik.busplus.libs;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.gms.ads.nativead.MediaView;

import eldevik.busplus.AppUtils;

/**
 * A native ad's media view clipped to a rectangle with its corners rounded by 2dp.
 */
public class RoundMediaView extends MediaView {
    public final float radius;

    public RoundMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = AppUtils.dpToPx(2, context);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
