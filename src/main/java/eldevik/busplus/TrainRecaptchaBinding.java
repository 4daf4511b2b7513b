/*
 * Binds the train reCAPTCHA screen layout to typed fields for its app bar, hint text, toolbar,
 * progress bar and web view. inflate builds the tree, and bind resolves each child by id in a
 * fixed order. bind throws a NullPointerException naming the first view it could not find.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public final class TrainRecaptchaBinding
{
    public final CoordinatorLayout rootLayout;
    public final AppBarLayout appBar;
    public final TextView hintText;
    public final Toolbar toolbar;
    public final ProgressBar progressBar;
    public final WebView webView;

    public TrainRecaptchaBinding(CoordinatorLayout rootLayout, AppBarLayout appBar, TextView hintText, Toolbar toolbar, ProgressBar progressBar, WebView webView)
    {
        this.rootLayout = rootLayout;
        this.appBar = appBar;
        this.hintText = hintText;
        this.toolbar = toolbar;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    public CoordinatorLayout getRoot()
    {
        return rootLayout;
    }

    public static TrainRecaptchaBinding inflate(LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    public static TrainRecaptchaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
    {
        View root = inflater.inflate(R.layout.activity_train_recaptcha, parent, false);
        // A null parent with attachToParent true fails here with a NullPointerException.
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static TrainRecaptchaBinding bind(View rootView)
    {
        // id follows the current lookup, so the message below names the view that was not found;
        // checking stops at the first missing one.
        int id = R.id.app_bar;
        AppBarLayout appBar = rootView.findViewById(R.id.app_bar);
        if (appBar != null)
        {
            id = R.id.textView_hint;
            TextView hintText = rootView.findViewById(R.id.textView_hint);
            if (hintText != null)
            {
                id = R.id.toolbar;
                Toolbar toolbar = rootView.findViewById(R.id.toolbar);
                if (toolbar != null)
                {
                    id = R.id.view_progress;
                    ProgressBar progressBar = rootView.findViewById(R.id.view_progress);
                    if (progressBar != null)
                    {
                        id = R.id.webView;
                        WebView webView = rootView.findViewById(R.id.webView);
                        if (webView != null)
                        {
                            // The root is cast to CoordinatorLayout, so any other root type throws
                            // ClassCastException.
                            return new TrainRecaptchaBinding((CoordinatorLayout) rootView, appBar, hintText, toolbar, progressBar, webView);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
