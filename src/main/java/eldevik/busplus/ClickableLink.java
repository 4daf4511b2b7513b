package eldevik.busplus;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link inside a text, drawn in the given colour.
 */
public abstract class ClickableLink extends ClickableSpan {
    public final int color;

    public ClickableLink(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the default link colour and underline; the given colour then replaces that
        // colour.
        super.updateDrawState(ds);
        ds.setColor(color);
    }
}
