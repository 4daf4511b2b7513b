// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the mediation adapter creator handed to a remote ad; no member of it is called here.
package eldevik.busplus;

import android.os.IInterface;

public interface AdapterCreator extends IInterface {
}
