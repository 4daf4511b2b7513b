/*
 * Gives typed access to the views of the activity_login layout, either by inflating it or by
 * binding an existing view tree. bind looks up each required view by id in a fixed order, keeping
 * the id it is trying so that the first missing one is named in a NullPointerException. The root
 * itself must be a CoordinatorLayout. Both inflate overloads end in bind, so every instance has
 * all fields non-null.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LoginBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    /**
     * Always the same object as rootView, because bind passes the root view for both.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final MaterialButton facebookButton;

    @NonNull
    public final MaterialButton forgotPasswordButton;

    @NonNull
    public final MaterialButton googleButton;

    @NonNull
    public final MaterialButton loginButton;

    @NonNull
    public final TextInputEditText emailEditText;

    @NonNull
    public final TextInputEditText passwordEditText;

    @NonNull
    public final TextInputLayout emailLayout;

    @NonNull
    public final TextInputLayout passwordLayout;

    @NonNull
    public final TextView privacyTextView;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final ImageView homeImageView;

    @NonNull
    public final FrameLayout titleFrame;

    /**
     * Argument order differs from field order: the root comes first and the same layout comes
     * again as the twelfth argument, so callers must keep positions exact.
     */
    public LoginBinding(@NonNull CoordinatorLayout rootView,
                        @NonNull MaterialButton facebookButton,
                        @NonNull MaterialButton forgotPasswordButton,
                        @NonNull MaterialButton googleButton,
                        @NonNull MaterialButton loginButton,
                        @NonNull TextInputEditText emailEditText,
                        @NonNull TextInputEditText passwordEditText,
                        @NonNull TextInputLayout emailLayout,
                        @NonNull TextInputLayout passwordLayout,
                        @NonNull TextView privacyTextView,
                        @NonNull TextView titleTextView,
                        @NonNull CoordinatorLayout coordinatorLayout,
                        @NonNull ImageView homeImageView,
                        @NonNull FrameLayout titleFrame) {
        this.rootView = rootView;
        this.coordinatorLayout = coordinatorLayout;
        this.facebookButton = facebookButton;
        this.forgotPasswordButton = forgotPasswordButton;
        this.googleButton = googleButton;
        this.loginButton = loginButton;
        this.emailEditText = emailEditText;
        this.passwordEditText = passwordEditText;
        this.emailLayout = emailLayout;
        this.passwordLayout = passwordLayout;
        this.privacyTextView = privacyTextView;
        this.titleTextView = titleTextView;
        this.homeImageView = homeImageView;
        this.titleFrame = titleFrame;
    }

    /**
     * Returns the layout root that bind received.
     */
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent-generated layout params and is
        // attached nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                       boolean attachToParent) {
        // The parent is passed only so that the root's layout params are generated for it;
        // attaching is done separately below, so a true flag needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing view throws only after the root has already
        // been added to the parent.
        return bind(root);
    }

    @NonNull
    public static LoginBinding bind(@NonNull View rootView) {
        int id;
        // Each null lookup breaks out of this labelled block with id still holding the missing
        // resource, which skips the constructor call.
        missingId: {
            id = R.id.button_facebook;
            MaterialButton facebookButton = rootView.findViewById(id);
            if (facebookButton == null) {
                break missingId;
            }

            id = R.id.button_forgot;
            MaterialButton forgotPasswordButton = rootView.findViewById(id);
            if (forgotPasswordButton == null) {
                break missingId;
            }

            id = R.id.button_google;
            MaterialButton googleButton = rootView.findViewById(id);
            if (googleButton == null) {
                break missingId;
            }

            id = R.id.button_login;
            MaterialButton loginButton = rootView.findViewById(id);
            if (loginButton == null) {
                break missingId;
            }

            id = R.id.editText_email;
            TextInputEditText emailEditText = rootView.findViewById(id);
            if (emailEditText == null) {
                break missingId;
            }

            id = R.id.editText_password;
            TextInputEditText passwordEditText = rootView.findViewById(id);
            if (passwordEditText == null) {
                break missingId;
            }

            id = R.id.textInputLayout_email;
            TextInputLayout emailLayout = rootView.findViewById(id);
            if (emailLayout == null) {
                break missingId;
            }

            id = R.id.textInputLayout_password;
            TextInputLayout passwordLayout = rootView.findViewById(id);
            if (passwordLayout == null) {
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

            // No lookup is needed because the root view is itself the coordinator; a root of
            // another type throws ClassCastException here instead of the missing-view error.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            id = R.id.view_home;
            ImageView homeImageView = rootView.findViewById(id);
            if (homeImageView == null) {
                break missingId;
            }

            id = R.id.view_title;
            FrameLayout titleFrame = rootView.findViewById(id);
            if (titleFrame == null) {
                break missingId;
            }

            return new LoginBinding(coordinatorLayout, facebookButton,
                    forgotPasswordButton, googleButton, loginButton, emailEditText, passwordEditText, emailLayout, passwordLayout,
                    privacyTextView, titleTextView, coordinatorLayout, homeImageView, titleFrame);
        }
        // Converts the remembered numeric id into its resource name, so the message says which
        // view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
