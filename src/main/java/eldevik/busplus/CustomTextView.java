package eldevik.busplus;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, the base of its drawn label views.
 */
public class CustomTextView extends AppCompatTextView {

    /**
     * Only the inflation constructor exists, so the view needs attributes to be built.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
