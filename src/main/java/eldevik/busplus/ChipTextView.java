package eldevik.busplus;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One segment's label in an AmazingSwitch.
 */
public class ChipTextView extends AppCompatTextView {

    /**
     * Only a code-created constructor exists, so it cannot be inflated from XML.
     */
    public ChipTextView(Context context) {
        super(context);
    }
}
