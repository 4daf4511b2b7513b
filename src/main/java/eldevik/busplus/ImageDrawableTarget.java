package eldevik.busplus;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Glide-style target that puts a loaded Drawable straight into the ImageView.
 */
public class ImageDrawableTarget extends ImageTarget<Drawable> {
    public ImageDrawableTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public void setResource(Drawable resource) {
        view.setImageDrawable(resource);
    }
}
