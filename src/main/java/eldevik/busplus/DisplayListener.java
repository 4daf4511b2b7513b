/*
 * Callback contract with one method that receives a changed Display.
 */
package eldevik.busplus;

import android.view.Display;

public interface DisplayListener {

	void onDisplayChanged(Display display);

}
