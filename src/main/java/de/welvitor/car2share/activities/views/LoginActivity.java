/*
 * Runs the login screen: the user's input is checked by annotation-driven validation and then
 * handed to the presenter for authentication. A click disables the login button and starts
 * validation. Failure marks the faulty fields and re-enables the button; success shows a progress
 * dialog and calls authenticate. The public on* methods move the screen on: an authentication
 * error shows the message and re-enables the button, and loaded data opens the booking list and
 * finishes this activity. On start, the last used email from the session is prefilled.
 */
package de.welvitor.car2share.activities.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import de.welvitor.car2share.R;
import de.welvitor.car2share.helpers.DialogManager;
import de.welvitor.car2share.presenters.LoginPresenter;
import de.welvitor.car2share.utils.FormErrorHandler;
import de.welvitor.car2share.utils.VersionChecker;

import java.util.List;

public class LoginActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Validation rules: the email must not be empty, and the password must not be empty and needs
     * at least 6 characters of any kind.
     */
    @NotEmpty
    @InjectView(R.id.email)
    AutoCompleteTextView email;
    @NotEmpty
    @Password(min = 6, scheme = Password.Scheme.ANY)
    @InjectView(R.id.password)
    EditText password;
    @InjectView(R.id.app_versioning_value)
    TextView appVersioningValue;
    @InjectView(R.id.login_button)
    Button loginButton;

    private LoginPresenter controller;

    private Validator validator;
    private FormErrorHandler formErrorHandler;
    private DialogManager dialogManager = new DialogManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);

        // The presenter's session is read by checkLastEmail, so the presenter must exist before
        // initView runs.
        controller = new LoginPresenter(this);
        formErrorHandler = new FormErrorHandler();
        validator = new Validator(this);
        validator.setValidationListener(this);
        initView();

        VersionChecker versionChecker = new VersionChecker(this);
        versionChecker.execute();

    }

    public void initView() {
        // Shows the package versionName, e.g. "version : 1.4" for versionName 1.4.
        appVersioningValue.setText("version : " + getAppVersioning());
        checkLastEmail();
    }

    private void checkLastEmail() {
        String lastEmail = controller.session.getLastEmail();
        // With a remembered email, focus moves to the password field and the soft keyboard is
        // asked to show.
        if (lastEmail != null) {
            email.setText(lastEmail);
            password.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }


    public void onAuthenticationFailed(String errorMessage) {
        dialogManager.confirmDialog(getResources().getString(R.string.error), errorMessage);
        // Re-enabled here because signInHandler disabled it for the attempt.
        loginButton.setEnabled(true);
    }

    public void onAuthenticationSuccess() {
        String title = getResources().getString(R.string.please_wait);
        String msg = getResources().getString(R.string.login_loadingData);

        dialogManager.progressDialog(title, msg);
        hide_keyboard();
    }

    @Override
    public void onValidationSucceeded() {
        String title = getResources().getString(R.string.please_wait);
        String msg = getResources().getString(R.string.authenticating);

        dialogManager.progressDialog(title, msg);
        // The email is trimmed of surrounding whitespace; the password is passed exactly as typed.
        controller.authenticate(email.getText().toString().trim(), password.getText().toString());
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        dialogManager.cancelDialog();
        // Each failed view is handed, together with its failed rules, to the error handler.
        for (ValidationError error : errors) {
            formErrorHandler.handleError(error.getView(), error.getFailedRules());
        }
        loginButton.setEnabled(true);
    }

    public void onGetDataSuccess() {
        dialogManager.cancelDialog();
        Intent intent = new Intent(this, BookingListActivity.class);
        startActivity(intent);
        // finish removes the login screen so it is not left beneath the booking list.
        finish();
    }

    protected String getAppVersioning() {
        PackageInfo pinfo = null;

        try {
            // Reads this app's own package info with no extra flags.
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        assert pinfo != null;
        return pinfo.versionName;
    }

    /**
     * Back presses are consumed without action.
     */
    @Override
    public void onBackPressed() {
    }

    @OnClick(R.id.login_button)
    public void signInHandler() {
        // Disabled before validating so repeat taps cannot start another attempt;
        // onValidationFailed and onAuthenticationFailed turn it back on.
        loginButton.setEnabled(false);
        validator.validate();
    }

    protected void hide_keyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the focused view's window; HIDE_NOT_ALWAYS keeps it up only if it
        // was shown with SHOW_FORCED.
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
