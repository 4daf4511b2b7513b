// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the signal generator's binder interface; no member of it is called here.
package eldevik.busplus;

import android.os.IInterface;

public interface SignalGeneratorBinder extends IInterface {
}
