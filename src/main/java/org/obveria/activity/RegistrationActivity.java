/*
 * Reuses the login layout with its sign-in part hidden, reads four fields and the terms box, and
 * checks them before any network call. A valid form becomes a nested JSON body sent by
 * NewUserRegistrationTask while a progress dialog shows. The task's callback parses the reply with
 * Gson on the UI thread: an error shows an alert and keeps the form, and a success shows a toast
 * and closes the screen.
 */
package org.obveria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import org.obveria.R;
import org.obveria.model.SignInUserModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.NewUserRegistrationTask;
import org.obveria.widget.CustomCheckBox;
import org.obveria.widget.FloatingEditText;

/**
 * Sign-up screen: the register fields of the login layout, checked as LoginDialog checks them and
 * posted through NewUserRegistrationTask. A new account returns to the login dialog to sign in.
 */
public class RegistrationActivity extends BaseActivity implements View.OnClickListener,
        NewUserRegistrationTask.GetResponseFromRegistrationApi {

    /**
     * Bound once in onCreate; validateInput marks the failing ones through setValidateResult.
     */
    private FloatingEditText mRegEtUsername, mRegEtEmail, mRegEtPassw, mRegEtPasswRetype;
    private CustomCheckBox mTermsCheckbox;
    private TextView mTermsTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login_new);
        // The shared layout holds both forms, so hiding sign-in and showing the register container
        // leaves only the sign-up fields.
        findViewById(R.id.login_sign_in_container).setVisibility(View.GONE);
        findViewById(R.id.login_register_new_container).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.register_title);

        mRegEtUsername = (FloatingEditText) findViewById(R.id.register_username);
        mRegEtEmail = (FloatingEditText) findViewById(R.id.register_email);
        mRegEtPassw = (FloatingEditText) findViewById(R.id.register_password);
        mRegEtPasswRetype = (FloatingEditText) findViewById(R.id.register_password_retype);
        mTermsCheckbox = (CustomCheckBox) findViewById(R.id.register_accept_checkbox);
        mTermsTv = (TextView) findViewById(R.id.register_accept_text);

        mTermsTv.setOnClickListener(this);
        findViewById(R.id.login_btn_cancel).setOnClickListener(this);
        findViewById(R.id.login_btn_submit).setOnClickListener(this);
        // Ticking turns the terms text link blue and clearing turns it grey, which also replaces
        // the error colour validateInput may have set.
        mTermsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTermsTv.setTextColor(UtilMethods.getColorResource(isChecked ? R.color.blue_link : R.color.grey_subtitle));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_accept_text:
                // The terms text opens WebViewActivity with no extras.
                startActivity(new Intent(this, WebViewActivity.class));
                break;
            case R.id.login_btn_cancel:
                finish();
                break;
            case R.id.login_btn_submit:
                String username = mRegEtUsername.getText().toString();
                String email = mRegEtEmail.getText().toString();
                String password = mRegEtPassw.getText().toString();
                String retype = mRegEtPasswRetype.getText().toString();
                // Only a form that passes every check reaches the network.
                if (validateInput(username, email, password, retype)) {
                    callRegistrationApi(username, email, password, retype);
                }
                break;
        }
    }

    /**
     * LoginDialog's register checks; each field that fails shows why. Answers whether all passed.
     */
    private boolean validateInput(String username, String email, String password, String retype) {
        // Within a field the checks chain with &&, so only its first failure shows. Between
        // fields, &= still evaluates each chain, so every failing field is marked at once.
        // Example: an empty username and a 4-character password mark both fields, and the username
        // shows only the empty-field message.
        boolean valid = check(!"".equals(username), mRegEtUsername, R.string.login__msg_username_error)
                && check(username.length() >= 6, mRegEtUsername, R.string.login__msg_username_length_error)
                && check(UtilMethods.isValidUsername(username), mRegEtUsername, R.string.login__msg_username_match_error);
        valid &= check(!"".equals(email), mRegEtEmail, R.string.login__msg_email_error)
                && check(UtilMethods.isValidEmail(email), mRegEtEmail, R.string.login__msg_email_match_error);
        // The retype checks sit in the password's chain, so a mismatch shows only once the
        // password is non-empty and at least 6 characters long.
        valid &= check(!"".equals(password), mRegEtPassw, R.string.login__msg_passw_error)
                && check(password.length() >= 6, mRegEtPassw, R.string.login__msg_passw_length_error)
                && check(!"".equals(retype), mRegEtPasswRetype, R.string.login__msg_retype_error)
                && check(password.equals(retype), mRegEtPasswRetype, R.string.login__msg_passw_match_error);
        // The terms box has no error field, so its text takes the error colour instead and the
        // form fails.
        if (!mTermsCheckbox.isChecked()) {
            mTermsTv.setTextColor(UtilMethods.getColorResource(R.color.floating_edit_text_error_color));
            valid = false;
        }
        return valid;
    }

    /**
     * Marks the field only on failure and passes ok through, so calls can sit inside && chains.
     */
    private boolean check(boolean ok, FloatingEditText field, int message) {
        if (!ok)
            field.setValidateResult(false, UtilMethods.getStringResource(message));
        return ok;
    }

    /**
     * Posts {"user": {name, email, password, password_confirmation, terms}} to users/create.json.
     */
    private void callRegistrationApi(String username, String email, String password, String retype) {
        // Offline, an alert shows before any progress dialog opens, so none is left open.
        if (!UtilMethods.isOnline()) {
            UtilMethods.displayAlertDialogBox(getString(R.string.app_name), getString(R.string.no_network_message), Constant.ONE_BUTTON, this, "Ok");
            return;
        }
        try {
            JSONObject user = new JSONObject();
            user.put(Constant.USERNAME_KEYWORD, username);
            user.put(Constant.EMAIL, email);
            user.put(Constant.PASSWORD, password);
            user.put(Constant.CONFIRM_PASSWORD, retype);
            // This is always true here, since validateInput rejects an unticked box.
            user.put(Constant.TERMS, mTermsCheckbox.isChecked());
            // onPostComplete dismisses this dialog on both success and failure.
            ProgressBarUtil.showProgressDialog(this);
            new NewUserRegistrationTask(this, this).execute(new JSONObject().put(Constant.MODEL_ATTR_USER, user));
        } catch (JSONException e) {
            // A JSONException is only printed and the form stays as it is.
            e.printStackTrace();
        }
    }

    /**
     * Called on the task's worker thread: the answer is handled on the UI thread.
     */
    @Override
    public void onPostComplete(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBarUtil.dismissProgressDialog();
                // A null result, or one that Gson turns into null, takes the failure branch with
                // the default message; otherwise the model's error, when set, is shown as sent.
                SignInUserModel user = result == null ? null : new Gson().fromJson(result, SignInUserModel.class);
                if (user == null || user.getError() != null) {
                    UtilMethods.displayAlertDialogBox(getString(R.string.app_name),
                            user == null ? getString(R.string.default_message) : user.getError(), Constant.ONE_BUTTON, RegistrationActivity.this, "Ok");
                } else {
                    Toast.makeText(RegistrationActivity.this, R.string.register_success_message, Toast.LENGTH_SHORT).show();
                    // No token is stored here; the screen just closes after the toast.
                    finish();
                }
            }
        });
    }
}
