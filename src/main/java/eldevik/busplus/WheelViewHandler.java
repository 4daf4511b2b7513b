package eldevik.busplus;

import android.os.Handler;
import android.os.Message;

import com.contrarywind.view.WheelView;

public final class WheelViewHandler extends Handler {

    public final WheelView wheelView;

    public WheelViewHandler(WheelView wheelView) {
        super();
        this.wheelView = wheelView;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Code 1000 redraws the wheel, 2000 scrolls with FLING, and 3000 reports the selected
        // item. Any other code is ignored.
        switch (msg.what) {
            case 1000:
                wheelView.invalidate();
                break;
            case 2000:
                wheelView.smoothScroll(WheelView.ACTION.FLING);
                break;
            case 3000:
                wheelView.onItemSelected();
                break;
            default:
                break;
        }
    }
}
