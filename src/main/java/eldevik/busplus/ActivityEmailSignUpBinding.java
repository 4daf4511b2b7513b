/*
 * Holds typed references to the views of the email sign-up screen layout so callers avoid repeated
 * lookups. Either inflate method loads the layout and passes its root to bind, which looks up each
 * required view by ID in a fixed order. The first ID that is not found stops the lookup with an
 * exception naming that resource. bind also works on a view that is already inflated. The root
 * must be a CoordinatorLayout, because bind casts it.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityEmailSignUpBinding {
    /**
     * The layout's root view, returned by getRoot; bind stores the same object in rootLayout.
     */
    public final CoordinatorLayout rootView;

    public final MaterialButton signUpButton;

    public final TextInputEditText emailEditText;

    public final TextInputEditText nicknameEditText;

    public final TextInputEditText passwordEditText;

    public final TextInputEditText rePasswordEditText;

    public final ScrollView scrollView;

    public final TextInputLayout emailLayout;

    public final TextInputLayout nicknameLayout;

    public final TextInputLayout passwordLayout;

    public final TextInputLayout rePasswordLayout;

    public final TextView privacyTextView;

    public final TextView titleTextView;

    /**
     * Set from the same cast of the root as rootView, so the two fields always refer to one
     * object.
     */
    public final CoordinatorLayout rootLayout;

    public final ImageView homeImage;

    /**
     * Only assigns the fields; bind is the path that checks that every view exists before calling
     * this.
     */
    public ActivityEmailSignUpBinding(CoordinatorLayout rootView,
                                       MaterialButton signUpButton,
                                       TextInputEditText emailEditText,
                                       TextInputEditText nicknameEditText,
                                       TextInputEditText passwordEditText,
                                       TextInputEditText rePasswordEditText,
                                       ScrollView scrollView,
                                       TextInputLayout emailLayout,
                                       TextInputLayout nicknameLayout,
                                       TextInputLayout passwordLayout,
                                       TextInputLayout rePasswordLayout,
                                       TextView privacyTextView,
                                       TextView titleTextView,
                                       CoordinatorLayout rootLayout,
                                       ImageView homeImage) {
        this.rootView = rootView;
        this.signUpButton = signUpButton;
        this.emailEditText = emailEditText;
        this.nicknameEditText = nicknameEditText;
        this.passwordEditText = passwordEditText;
        this.rePasswordEditText = rePasswordEditText;
        this.scrollView = scrollView;
        this.emailLayout = emailLayout;
        this.nicknameLayout = nicknameLayout;
        this.passwordLayout = passwordLayout;
        this.rePasswordLayout = rePasswordLayout;
        this.privacyTextView = privacyTextView;
        this.titleTextView = titleTextView;
        this.rootLayout = rootLayout;
        this.homeImage = homeImage;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityEmailSignUpBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root is not attached and gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    public static ActivityEmailSignUpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attach set to false so the parent can supply layout params
        // while attaching stays an explicit step. When attachToParent is true, parent must be
        // non-null or addView throws.
        View root = inflater.inflate(R.layout.activity_email_sign_up, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityEmailSignUpBinding bind(View rootView) {
        // Keeps the ID of the last lookup tried, so after a break the error message names the
        // exact view that was missing.
        int id;
        // Every null check breaks out of this labelled block and skips the return, so reaching the
        // code after the block always means a required view was missing.
        missingId: {
            id = R.id.button_signUp;
            MaterialButton signUpButton = rootView.findViewById(id);
            if (signUpButton == null) {
                break missingId;
            }
            id = R.id.editText_email;
            TextInputEditText emailEditText = rootView.findViewById(id);
            if (emailEditText == null) {
                break missingId;
            }
            id = R.id.editText_nickname;
            TextInputEditText nicknameEditText = rootView.findViewById(id);
            if (nicknameEditText == null) {
                break missingId;
            }
            id = R.id.editText_password;
            TextInputEditText passwordEditText = rootView.findViewById(id);
            if (passwordEditText == null) {
                break missingId;
            }
            id = R.id.editText_rePassword;
            TextInputEditText rePasswordEditText = rootView.findViewById(id);
            if (rePasswordEditText == null) {
                break missingId;
            }
            id = R.id.scrollView;
            ScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }
            id = R.id.textInputLayout_email;
            TextInputLayout emailLayout = rootView.findViewById(id);
            if (emailLayout == null) {
                break missingId;
            }
            id = R.id.textInputLayout_nickname;
            TextInputLayout nicknameLayout = rootView.findViewById(id);
            if (nicknameLayout == null) {
                break missingId;
            }
            id = R.id.textInputLayout_password;
            TextInputLayout passwordLayout = rootView.findViewById(id);
            if (passwordLayout == null) {
                break missingId;
            }
            id = R.id.textInputLayout_rePassword;
            TextInputLayout rePasswordLayout = rootView.findViewById(id);
            if (rePasswordLayout == null) {
                break missingId;
            }
            id = R.id.textView_privacy;
            TextView privacyTextView = rootView.findViewById(id);
            if (privacyTextView == null) {
                break missingId;
            }
            id = R.id.textView_title;
            TextView titleTextView = rootView.findViewById(id);
            if (titleTextView == null) {
                break missingId;
            }
            // Casts the root itself rather than searching for it; a root that is not a
            // CoordinatorLayout throws ClassCastException here.
            CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;
            id = R.id.view_home;
            ImageView homeImage = rootView.findViewById(id);
            if (homeImage == null) {
                break missingId;
            }

            // Reached only when all twelve looked-up views were found; the root is cast again for
            // the rootView argument.
            return new ActivityEmailSignUpBinding((CoordinatorLayout) rootView, signUpButton, emailEditText,
                    nicknameEditText, passwordEditText, rePasswordEditText, scrollView, emailLayout,
                    nicknameLayout, passwordLayout, rePasswordLayout, privacyTextView, titleTextView,
                    rootLayout, homeImage);
        }
        // Converts the numeric ID into its resource name so the message points to the layout
        // entry, for example the entry behind R.id.view_home when the image is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
