/*
 * Runs the password-toggle end icon of a TextInputLayout. The text counts as hidden exactly when
 * the EditText uses a PasswordTransformationMethod, and the icon's checked state mirrors that as
 * "not hidden". initialize sets the icon and its description and installs a click handler that
 * switches between masking and no transformation. It also masks password-typed input from the
 * start. When an EditText attaches, the icon becomes visible and checkable and a watcher resyncs
 * the checked state before each edit. When the end icon changes away from the toggle, masking is
 * restored and the watcher is removed on a later pass of the view's message queue.
 */
package eldevik.busplus;

import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class PasswordToggleDelegate extends EndIconDelegate {
    public final TextWatcher passwordTextWatcher =
            new TextWatcherAdapter() {
                @Override
                public void beforeTextChanged(
                        CharSequence s, int start, int count, int after) {
                    // Resyncs before every edit so the checked state keeps matching the current
                    // transformation.
                    endIconView.setChecked(!isPasswordHidden());
                }
            };

    public final TextInputLayout.OnEditTextAttachedListener layoutStateListener =
            new TextInputLayout.OnEditTextAttachedListener() {
                @Override
                public void onEditTextAttached(TextInputLayout textInputLayout) {
                    EditText editText = textInputLayout.getEditText();
                    textInputLayout.setEndIconVisible(true);
                    textInputLayout.setEndIconCheckable(true);
                    endIconView.setChecked(!isPasswordHidden());

                    // Removing before adding leaves at most one copy of the watcher if the same
                    // EditText attaches again.
                    editText.removeTextChangedListener(passwordTextWatcher);
                    editText.addTextChangedListener(passwordTextWatcher);
                }
            };

    public final TextInputLayout.OnEndIconChangedListener endIconChangeListener =
            new TextInputLayout.OnEndIconChangedListener() {
                @Override
                public void onEndIconChanged(TextInputLayout textInputLayout, int previousIcon) {
                    final EditText editText = textInputLayout.getEditText();
                    // Acts only when the toggle was the previous icon and an EditText exists, so
                    // the text is masked again rather than left visible without a toggle.
                    if (editText != null && previousIcon == TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        editText.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.removeTextChangedListener(passwordTextWatcher);
                                    }
                                });
                    }
                }
            };

    public PasswordToggleDelegate(TextInputLayout textInputLayout) {
        super(textInputLayout);
    }

    @Override
    public void initialize() {
        textInputLayout.setEndIconDrawable(DrawableLoader.getDrawable(context, MaterialDrawables.passwordToggle));
        textInputLayout.setEndIconContentDescription(
                textInputLayout.getResources().getText(MaterialStrings.passwordToggleDescription));

        textInputLayout.setEndIconOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText editText = textInputLayout.getEditText();
                        if (editText == null) {
                            return;
                        }
                        // Save the current cursor position
                        int selection = editText.getSelectionEnd();

                        // Flips the current state: hidden text loses its transformation and
                        // visible text is masked.
                        if (isPasswordHidden()) {
                            editText.setTransformationMethod(null);
                        } else {
                            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }

                        // getSelectionEnd returns -1 when there is no selection, and that case is
                        // not restored.
                        if (selection >= 0) {
                            editText.setSelection(selection);
                        }

                        textInputLayout.V();
                    }
                });

        textInputLayout.e(layoutStateListener);
        textInputLayout.f(endIconChangeListener);

        EditText editText = textInputLayout.getEditText();
        // isPasswordInput is false for a missing EditText, so this call is never made on null.
        if (isPasswordInput(editText)) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /** Returns whether the password is hidden or visible */
    public final boolean isPasswordHidden() {
        // A missing EditText reports visible (false).
        EditText editText = textInputLayout.getEditText();
        return editText != null && (editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** Returns whether the edit text input type is a password type */
    public static boolean isPasswordInput(EditText editText) {
        // Compares the whole input type against each of the four password variation constants.
        return editText != null
                && (editText.getInputType() == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }
}
