package eldevik.busplus.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import eldevik.busplus.ActivityHelper;
import eldevik.busplus.Analytics2;
import eldevik.busplus.AppUtils;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.FacebookSignUpCallback;
import eldevik.busplus.LoginBinding;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.ProfileCallback;
import eldevik.busplus.ProgressDialogs;
import eldevik.busplus.R;
import eldevik.busplus.RequestCallback;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.TrainApi;
import eldevik.busplus.models.ProfileModel;

import java.util.Arrays;

/**
 * Signs in by email and password (a wrong one offers the email sign-up, EmailSignUpActivity, whose
 * new account is then signed in), by Facebook or Google, or asks for a password reset mail. On
 * success the profile is kept in pref_profile and RESULT_OK is set.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_EMAIL_SIGN_UP = 101;

    public static final int REQUEST_GOOGLE = 102;

    public LoginBinding binding;

    public CallbackManager callbackManager;

    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.getRoot().setBackground(ThemeHelper.getThemeStyle(this).createGradientDrawable());
        binding.homeImageView.setOnClickListener(this);
        binding.loginButton.setOnClickListener(this);
        binding.forgotPasswordButton.setOnClickListener(this);
        binding.facebookButton.setOnClickListener(this);
        binding.googleButton.setOnClickListener(this);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                signUpWithService("facebook", result.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Toast.makeText(SignUpActivity.this, R.string.login_cancelled, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(SignUpActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(this, "Sign Up Screen");
    }

    @Override
    public void onClick(View v) {
        String email = binding.emailEditText.getText() == null ? "" : binding.emailEditText.getText().toString().trim();
        if (v == binding.homeImageView) {
            onBackPressed();
        } else if (v == binding.loginButton) {
            binding.emailLayout.setErrorEnabled(false);
            if (!AppUtils.isValidEmail(email)) {
                binding.emailLayout.setError(getString(R.string.invalid_email_format));
                binding.emailLayout.setErrorEnabled(true);
                return;
            }
            AppUtils.hideKeyboard(this);
            login(email, binding.passwordEditText.getText() == null ? "" : binding.passwordEditText.getText().toString());
        } else if (v == binding.forgotPasswordButton) {
            if (!AppUtils.isValidEmail(email)) {
                binding.emailLayout.setError(getString(R.string.invalid_email_format));
                binding.emailLayout.setErrorEnabled(true);
                return;
            }
            TrainApi.resetPassword(this, email, new RequestCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(SignUpActivity.this, getString(R.string.reset_password_sent, email), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure() {
                    Toast.makeText(SignUpActivity.this, R.string.reset_password_fail, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (v == binding.facebookButton) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        } else if (v == binding.googleButton) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), REQUEST_GOOGLE);
        }
    }

    public void login(String email, String password) {
        progressDialog = ProgressDialogs.showLoading(this, null, R.string.logging_in, 0);
        TrainApi.loginWithEmail(this, email, password, new ProfileCallback() {
            @Override
            public void onSuccess(ProfileModel profile) {
                AppUtils.dismissSafely(progressDialog);
                Analytics2.logAction(SignUpActivity.this, "login", "email success");
                onLoggedIn(profile);
            }

            @Override
            public void onEmpty() {
                AppUtils.dismissSafely(progressDialog);
                Analytics2.logAction(SignUpActivity.this, "login", "email fail");
                if (isFinishing()) return;
                // No account with this email and password: the email sign-up is offered.
                new AlertDialog.Builder(SignUpActivity.this, ThemeHelper.getThemeStyle(SignUpActivity.this).getAlertDialogStyle())
                        .setMessage(R.string.login_fail)
                        .setPositiveButton(R.string.sign_up, (dialog, which) -> {
                            Intent intent = new Intent(SignUpActivity.this, EmailSignUpActivity.class);
                            intent.putExtra("username", email);
                            startActivityForResult(intent, REQUEST_EMAIL_SIGN_UP);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }

            @Override
            public void onFailure() {
                AppUtils.dismissSafely(progressDialog);
                Toast.makeText(SignUpActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void signUpWithService(String service, String token) {
        TrainApi.signUpWithService(this, service, token, new FacebookSignUpCallback() {
            @Override
            public void onSuccess() {
                TrainApi.fetchProfile(SignUpActivity.this, new ProfileCallback() {
                    @Override
                    public void onSuccess(ProfileModel profile) {
                        onLoggedIn(profile);
                    }
                });
            }

            @Override
            public void onError() {
                Toast.makeText(SignUpActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onLoggedIn(ProfileModel profile) {
        PrefUtil.putObject(this, "pref_profile", profile);
        ActivityHelper.updateUserId(this);
        if (isFinishing()) return;
        Toast.makeText(this, getString(R.string.login_success,
                TextUtils.isEmpty(profile.name) ? profile.email : profile.name), Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EMAIL_SIGN_UP && resultCode == Activity.RESULT_OK && data != null) {
            // The new account is signed in with what was signed up with.
            binding.emailEditText.setText(data.getStringExtra("username"));
            login(data.getStringExtra("username"), data.getStringExtra("password"));
        } else if (requestCode == REQUEST_GOOGLE) {
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                signUpWithService("google", account.getIdToken());
            } catch (ApiException e) {
                Toast.makeText(this, R.string.login_cancelled, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
