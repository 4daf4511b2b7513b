package eldevik.busplus;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's fragments: keeps the host as context while attached, runs work on the UI
 * thread only while the fragment is added, and lets the host offer it the back press first.
 */
public class BaseFragment extends Fragment {

    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Background callbacks that outlive the fragment are dropped.
     */
    public void runOnUiThread(Runnable runnable) {
        Activity host = getActivity();
        // Nothing is posted when the fragment has no host or is not added.
        if (host != null && isAdded()) {
            host.runOnUiThread(() -> {
                // Checked again when the task runs, because the fragment can be removed between
                // posting and running.
                if (isAdded()) {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Returns true when the fragment used the back press; the host then does nothing more.
     */
    public boolean onBackPressed() {
        return false;
    }
}
