/*
 * A Glide target for an ImageView that puts each loaded Drawable into the view with
 * setImageDrawable.
 */
package eldevik.busplus;

import com.bumptech.glide.request.target.ImageViewTarget;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageDrawableTarget extends ImageViewTarget<Drawable> {
    public ImageDrawableTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public void setResource(Drawable resource) {
        view.setImageDrawable(resource);
    }
}
