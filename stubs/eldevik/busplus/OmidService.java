// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the Open Measurement binder interface.
package eldevik.busplus;

import android.os.IInterface;

public interface OmidService extends IInterface {
}
