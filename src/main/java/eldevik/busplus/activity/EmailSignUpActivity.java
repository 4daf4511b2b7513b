/*
 * Runs an email sign-up screen with nickname, email, password and confirm-password fields. A
 * single text watcher enables the sign-up button only while all four fields are filled and both
 * passwords have at least six characters. A click then checks email format, password length and
 * that the passwords match, showing only the first failure. If all pass, it shows a progress
 * dialog and calls TrainApi.signUpWithEmail. Each callback outcome is posted to the UI thread,
 * where the dialog is dismissed. On success the entered email and password are returned as the
 * activity result.
 */
package eldevik.busplus.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import eldevik.busplus.R;
import eldevik.busplus.ActivityEmailSignUpBinding;
import eldevik.busplus.ActivityHelper;
import eldevik.busplus.AppUtils;
import eldevik.busplus.Analytics;
import eldevik.busplus.Analytics2;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.ClickableLink;
import eldevik.busplus.FacebookSignUpCallback;
import eldevik.busplus.ProgressDialogs;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.TrainApi;

public class EmailSignUpActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Assigned in onCreate before initViews runs; every view lookup in this class goes through it.
   */
  public ActivityEmailSignUpBinding binding;

  /**
   * Set only when a sign-up request starts; each of the three outcome handlers dismisses it.
   */
  public ProgressDialog progressDialog;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Inflation must come before initViews, which dereferences binding on its first line.
    binding = ActivityEmailSignUpBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    initViews();
  }

  public final void initViews() {
    // The theme's first gradient color is also used for the scroll edge glow and the button text,
    // so all three match.
    binding.getRoot().setBackground(ThemeHelper.getThemeStyle(this).createGradientDrawable());
    AppUtils.setEdgeGlowColor(binding.scrollView, ThemeHelper.getThemeStyle(this).getGradientColor0());

    // Prefills the email from the "username" extra; the success result sends the email back under
    // that same key.
    if (getIntent() != null && getIntent().hasExtra("username")) {
      binding.emailEditText.setText(getIntent().getStringExtra("username"));
    }

    Spannable s = new SpannableString(getString(R.string.sign_up_privacy_hint));
    ClickableLink click =
        new ClickableLink(-419430401) {
          @Override public void onClick(View widget) {
            Analytics2.logEvent(EmailSignUpActivity.this, "sign up", "click", "privacy");
            Intent intent = new Intent(EmailSignUpActivity.this, WebActivity.class);
            intent.putExtra("title", getString(R.string.privacy));
            intent.putExtra("url", "https://transit-app.example/privacy_policy");
            startActivity(intent);
          }
        };
    // The span covers the first occurrence of the privacy string inside the hint, e.g. a match at
    // index 20 with length 14 spans 20 to 34.
    int start = s.toString().indexOf(getString(R.string.privacy));
    s.setSpan(click, start, start + getString(R.string.privacy).length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // The variable is reused; the first span keeps its own link object.
    click = new ClickableLink(-419430401) {
      @Override public void onClick(View widget) {
        Analytics2.logEvent(EmailSignUpActivity.this, "sign up", "click", "agreement");
        Intent intent = new Intent(EmailSignUpActivity.this, WebActivity.class);
        intent.putExtra("title", getString(R.string.agreement));
        intent.putExtra("url", "https://transit-app.example/agreement");
        startActivity(intent);
      }
    };
    start = s.toString().indexOf(getString(R.string.agreement));
    s.setSpan(click, start, start + getString(R.string.agreement).length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    binding.privacyTextView.setText(s);
    // Without LinkMovementMethod the clickable spans would draw but never receive taps.
    binding.privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

    // One watcher is shared by all four fields and recomputes the button state from every field,
    // not just the one that changed.
    TextWatcher watcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This gate is looser than the click checks: it has no upper length, email format or match
        // test, so "abcdef" and "abcdeg" enable the button but fail the match check.
        binding.signUpButton.setEnabled(
            !TextUtils.isEmpty(binding.nicknameEditText.getText())
                && !TextUtils.isEmpty(binding.emailEditText.getText())
                && !TextUtils.isEmpty(binding.passwordEditText.getText())
                && !TextUtils.isEmpty(binding.rePasswordEditText.getText())
                && binding.passwordEditText.getText().length() >= 6
                && binding.rePasswordEditText.getText().length() >= 6
        );
      }

      @Override public void afterTextChanged(Editable s) {

      }
    };

    binding.nicknameEditText.addTextChangedListener(watcher);
    binding.emailEditText.addTextChangedListener(watcher);
    binding.passwordEditText.addTextChangedListener(watcher);
    binding.rePasswordEditText.addTextChangedListener(watcher);
    // Lets the keyboard's Done action on the last field submit the form.
    binding.rePasswordEditText.setOnEditorActionListener((v, actionId, event) -> submitOnEditorAction(v, actionId, event));

    binding.signUpButton.setTextColor(ThemeHelper.getThemeStyle(this).getGradientColor0());
    binding.homeImage.setOnClickListener(this);
    binding.signUpButton.setOnClickListener(this);
  }

  @Override public void onResume() {
    super.onResume();
    Analytics2.logScreen(this, "Email Sign Up Screen");
  }

  @Override public void onClick(View v) {
    if (v == binding.homeImage) {
      onBackPressed();
    } else if (v == binding.signUpButton) {
      Analytics.logEvent("Member", "Clicked", "Button", "SignUp", null);
      AppUtils.hideKeyboard(this);
      // Clears earlier errors so only the rule that fails this time is shown.
      binding.emailLayout.setErrorEnabled(false);
      binding.passwordLayout.setErrorEnabled(false);
      binding.rePasswordLayout.setErrorEnabled(false);
      // Empty-string defaults keep the later length and equals calls from ever seeing null.
      String nickname = "";
      String email = "";
      String password = "";
      String rePassword = "";
      if (!TextUtils.isEmpty(binding.nicknameEditText.getText())) {
        nickname = binding.nicknameEditText.getText().toString();
      }
      if (!TextUtils.isEmpty(binding.emailEditText.getText())) {
        email = binding.emailEditText.getText().toString();
      }
      if (!TextUtils.isEmpty(binding.passwordEditText.getText())) {
        password = binding.passwordEditText.getText().toString();
      }
      if (!TextUtils.isEmpty(binding.rePasswordEditText.getText())) {
        rePassword = binding.rePasswordEditText.getText().toString();
      }

      // Rules are checked in order and only the first failure is reported; a bad email with a
      // short password shows just the email error.
      if (!AppUtils.isValidEmail(email)) {
        binding.emailLayout.setError(getString(R.string.invalid_email_format));
        binding.emailLayout.setErrorEnabled(true);
      } else if (6 > password.length() || password.length() > 50) {
        binding.passwordLayout.setError(getString(R.string.password_hint_sign_up));
        binding.passwordLayout.setErrorEnabled(true);
      } else if (!rePassword.equals(password)) {
        binding.rePasswordLayout.setError(getString(R.string.password_not_the_same));
        binding.rePasswordLayout.setErrorEnabled(true);
      } else {
        // Kept in the field so whichever callback fires can dismiss it.
        progressDialog =
            ProgressDialogs
                .showLoading(this, null, R.string.signing_up, 500L);

        // Effectively final copies for the anonymous callback; they become the returned
        // credentials.
        final String a = email;
        final String b = password;
        TrainApi.signUpWithEmail(this, nickname, email, password, new FacebookSignUpCallback() {
          @Override
          public void onDuplicate() {
            Analytics2.logAction(EmailSignUpActivity.this, "sign up", "email duplicate");
            // UI work goes through runOnUiThread, so the toast and dialog dismissal happen on the
            // main thread whichever thread calls back.
            runOnUiThread(() -> showEmailDuplicate());
          }

          @Override public void onError() {
            super.onError();
            Analytics2.logAction(EmailSignUpActivity.this, "sign up", "email fail");
            runOnUiThread(() -> showSignUpError());
          }

          @Override public void onSuccess() {
            super.onSuccess();
            Analytics2.logAction(EmailSignUpActivity.this, "sign up", "email success");
            Analytics.logEvent("Member", "Finish", "Email", "SignUp", null);
            // Success is recorded in both analytics helpers and the registration log before the UI
            // is updated.
            ActivityHelper.logRegistration(EmailSignUpActivity.this);
            runOnUiThread(() -> showSignUpSuccess(a, b));
          }
        });
      }
    }
  }

  private boolean submitOnEditorAction(TextView v, int actionId, KeyEvent event) {
    // Acts only on IME_ACTION_DONE while the button is enabled; returning false otherwise leaves
    // the default editor handling in place.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      if (binding.signUpButton.isEnabled()) {
        AppUtils.hideKeyboard(this);
        // Going through performClick reuses onClick, so keyboard submits get the same validation
        // as taps.
        binding.signUpButton.performClick();
        return true;
      }
    }
    return false;
  }

  private void showEmailDuplicate() {
    // Dismissed before the toast so the spinner does not stay over the error.
    AppUtils.dismissSafely(progressDialog);
    Toast.makeText(EmailSignUpActivity.this, R.string.email_duplicate, Toast.LENGTH_SHORT).show();
  }

  private void showSignUpError() {
    AppUtils.dismissSafely(progressDialog);
    Toast.makeText(EmailSignUpActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
  }

  // Hands the new credentials back to the calling screen.
  private void showSignUpSuccess(String username, String password) {
    AppUtils.dismissSafely(progressDialog);
    // The dialog is dismissed first, then a closing activity skips the toast and result.
    if (isFinishing()) {
      return;
    }
    Toast.makeText(EmailSignUpActivity.this,
        getString(R.string.sign_up_success, "\uD83D\uDE80"),
        Toast.LENGTH_SHORT).show();
    Intent data = new Intent();
    // The email is stored under "username", the same key initViews reads to prefill the field.
    data.putExtra("username", username);
    data.putExtra("password", password);
    setResult(Activity.RESULT_OK, data);
    finish();
  }
}
