/*
 * Runs a password reset in two stages on one layout. First the username is sent to validateUser on
 * the remote session. Then showSetPasswordStage brings in the password, repeat and token fields,
 * and the token request and the new password go through the same kind of session. Each backend
 * call gets the session from CommunicationClient and sets a callback object holding this fragment
 * before it starts the request. A non-empty USERNAME argument fills the field in and triggers
 * validation once in onResume. Views are looked up from rootView on each access, so the getters
 * work only after onCreateView.
 */
package de.torvatec.android.commons.gcdmPassword;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.torvatec.android.common.util.L;
import de.torvatec.android.commons.Ids;
import de.torvatec.android.commons.Layouts;
import de.torvatec.android.commons.Strings;
import de.torvatec.android.commons.util.PasswordValidator;
import de.torvatec.android.remote.communication.CommunicationClient;
import de.torvatec.android.remote.communication.session.RemoteSession;

import java.util.Locale;

public class ChangePasswordFragment extends Fragment {

    private final String logTag = "ResetPasswordActivity";

    /**
     * Created once per fragment instance, each holding this fragment, and bound again every time
     * the view is inflated.
     */
    private final View.OnClickListener validateClickListener;
    private final View.OnClickListener requestTokenClickListener;
    private final View.OnClickListener setPasswordClickListener;

    PasswordChangeListener listener;
    /**
     * True only between onCreateView with a non-empty pre-filled username and the next onResume or
     * setValidating call.
     */
    boolean autoValidate;
    private View rootView;

    public ChangePasswordFragment() { 
        autoValidate=false;
        validateClickListener = new ValidateClickListener(this); 
        requestTokenClickListener = new RequestTokenClickListener(this);
        setPasswordClickListener = new SetPasswordClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(Layouts.fragment_change_password, container, false);

        autoValidate = prefillUsername(); 
        bindClickListeners();
        return rootView;
    }

    @Override 
    public void onResume() { 
        super.onResume(); 
        // Validation is started here rather than in onCreateView so it runs once the view is on
        // screen; the flag is cleared here so it does not repeat.
        if (autoValidate) { 
            autoValidate = false;
            onValidateUserBtnClicked(getUsernameValidateButton()); 
        } 
    } 

    private void bindClickListeners() {
        getUsernameValidateButton().setOnClickListener(validateClickListener);
        getRequestTokenButton().setOnClickListener(requestTokenClickListener);
        getSetNewPasswordButton().setOnClickListener(setPasswordClickListener);
    }

    public void setListener(PasswordChangeListener l) { 
        listener = l; 
    } 

    /**
     * Returns true only when the USERNAME argument is present and non-empty. A null value becomes
     * "" so setText gets a string, and a present but empty value returns false. In the true case
     * the soft keyboard is set to stay hidden.
     */
    private boolean prefillUsername() {
        if (getArguments() != null && getArguments().containsKey("USERNAME")) {
            String prefilledUsername = getArguments().getString("USERNAME");
            if (prefilledUsername == null || prefilledUsername.isEmpty()) {
                prefilledUsername = "";
            }
            getUsernameEditText().setText(prefilledUsername);
            if (!prefilledUsername.equals("")) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                return true;
            }
        }
        return false;
    } 

    /**
     * Only all-digit input is handled; anything else returns false unchanged. Returns true only
     * when a leading "00" is stripped. Showing the country dialog also returns false, because the
     * choice is made later through the dialog listeners.
     */
    final boolean handleUsernameInput() { 
        boolean isValidated=false;
        EditText e =  getUsernameEditText();
        String in = e.getText().toString();
        if (in.matches("^[0-9]+$")) {
            // Example: "008613812345678" becomes "8613812345678" and true is returned.
            if (in.startsWith("00")) {
                //auto-trim leading 00
                e.setText(in.subSequence(2, in.length()));
                // Besides the digits check, the dialog is shown only for 8 or 11 digits that do
                // not already start with 852 or 853. For example, "13812345678" shows it, while
                // "85212345678" returns false without it.
                isValidated=true;
            } else if (!(in.length() == 13 && in.startsWith("86")) //redundant because of next line
                    && !(in.length() == 11 && in.startsWith("852"))
                    && !(in.length() == 11 && in.startsWith("853"))
                    && (in.length() == 11 || in.length() == 8) //mainland china, hongkong, macau
                    ) {
                //try to get country code
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(Strings.SID_CE_PHEV_CHINA_ACCOUNT_RESET_COUNTRY_CHOICE);
                String[] options = { Locale.CHINA.getDisplayCountry(),
                        new Locale("","HK").getDisplayCountry(), 
                        new Locale("","MO").getDisplayCountry(), };
				// A one-element array lets the three dialog listeners share the current choice. It
				// starts at 0 to match the initial checked item, and the option order matches the
				// indices applyCountryCode expects.
				final int[] checkedItem = new int[1];
				checkedItem[0] = 0;
                builder.setSingleChoiceItems(options, 0, new CountrySelectListener(this, checkedItem));
                builder.setPositiveButton(android.R.string.ok, new CountryConfirmListener(this, checkedItem));
                builder.setNegativeButton(android.R.string.cancel, new CountryCancelListener( this, checkedItem));
                builder.show();

            } 
        }
        return isValidated;
    } 

    /**
     * Indices 0, 1 and 2 put 86, 852 or 853 in front of the field text and then validate again;
     * any other index returns with the field unchanged and no validation. Example: which 1 on
     * "12345678" gives "85212345678".
     */
    private void applyCountryCode(int which) {
        EditText e = getUsernameEditText();
        StringBuilder result = new StringBuilder();
        switch (which) {
            case 0:
                result.append("86");
                break;
            case 1:
                result.append("852");
                break;
            case 2:
                result.append("853");
                break;
            default:
                return;
        }
        result.append(e.getText());
        e.setText(result);
        onValidateUserBtnClicked(this.getUsernameValidateButton() );
    }

    /**
     * Nothing happens unless the field is non-empty. The field is disabled so the username sent
     * cannot change while the request runs, and the callback receives the same string passed to
     * validateUser. v is not read.
     */
    public void onValidateUserBtnClicked(View v) {
        if (validateUsername()) {

            // Disable username edit text
            getUsernameEditText().setEnabled(false);

            // Show progress bar
            getValidateProgressBar().setVisibility(View.VISIBLE);
            getValidateProgressBar().setIndeterminate(true);

            final String username = getUsernameEditText().getText().toString();
            RemoteSession session = CommunicationClient.getSession(getActivity());

            session.setCallback(new ValidateUserCallback(this, session, username));

            session.validateUser(username);
        }
    }

    /**
     * runOnUiThread lets this be called from any thread; when called on the UI thread it runs at
     * once.
     */
    final void updateStatus(final boolean error, final String message) {
        getActivity().runOnUiThread(new ShowErrorRunnable(this, error, message));
    }

    /**
     * Uses the current text of the username field, which onValidateUserBtnClicked has disabled.
     */
    final void requestToken() {
        String username = getUsernameEditText().getText().toString();
        RemoteSession session = CommunicationClient.getSession(getActivity());

        session.setCallback(new RequestTokenCallback(this, session));

        session.requestToken(username);  
    }

    /**
     * Also clears autoValidate so a later onResume does not start validation again.
     */
    private void setValidating(boolean isCurrentlyValidating) {
        autoValidate = false; 
        getActivity().runOnUiThread(new ShowSetPasswordStateRunnable(this, isCurrentlyValidating));
    }

    private void submitNewPassword() {
        String newPassword = getPasswordEditText().getText().toString(); 
        String token = getTokenEditText().getText().toString();
        RemoteSession session = CommunicationClient.getSession(getActivity());

        // Set callback
        session.setCallback(new SetPasswordCallback(this, session, newPassword)); 

        // A token of at most 6 characters goes with the username, while longer tokens go without
        // it. For example, "123456" takes the short call and "1234567" the long one. Empty tokens
        // never get here, because validateToken rejects them first.
        if (token.length()<=6) { 
            // Short token: submit with username 
            String username = getUsernameEditText().getText().toString(); 

            L.log(logTag, "Token is short, running with short token backend call.."); 
            session.resetPasswordWithShortToken(username, newPassword, token); 
        } else { 
            // Long token: don't submit username 
            L.log(logTag, "Token is long, running with long token backend call.."); 
            session.resetPasswordWithLongToken(newPassword, token); 
        } 
    } 

    /**
     * Each of these package-visible methods posts a runnable holding this fragment to the UI
     * thread, so they can be called from any thread. Which runnable each one posts is fixed here,
     * so check the runnable class when changing what a method shows.
     */
    final void showValidationFailure() {
        getActivity().runOnUiThread(new ShowTokenRequestedRunnable(this));
    }

    final void showValidatedUsername() {
        String username = getUsernameEditText().getText().toString();
        getActivity().runOnUiThread(new ShowUsernameRunnable(this, username));
    }

    final void showSetPasswordError() {
        getActivity().runOnUiThread(new ShowValidationFailureRunnable(this));
    }

    final void showSetPasswordSuccess() {
        getActivity().runOnUiThread(new ShowValidatedUsernameRunnable(this));
    }

    final void showTokenError() {
        getActivity().runOnUiThread(new ShowSetPasswordErrorRunnable(this));
    }

    /**
     * The button is disabled and the progress bar shown before the request starts;
     * setFieldsEnabled(true) is one way the button is enabled again.
     */
    public void onRequestTokenBtnClicked(View v) {
        getRequestTokenProgressBar().setVisibility(View.VISIBLE);
        getRequestTokenProgressBar().setIndeterminate(true);
        getRequestTokenButton().setEnabled(false);

        requestToken();
    }

    public void onSetNewPasswordBtnClicked(View v) {
        if (validateAllFields()) {

            // Fields stay disabled for the duration of the submission until setFieldsEnabled(true)
            // is called.
            setFieldsEnabled(false);

            // Show progress bar
            getLoginProgressBar().setIndeterminate(true);
            getLoginProgressBar().setVisibility(View.VISIBLE);

            submitNewPassword();
        }
    }

    /**
     * The && chain stops at the first failing check, so only that field gets a fresh error and the
     * later fields keep whatever error they had before.
     */
    private boolean validateAllFields() {
        return  validateUsername() && 
            validatePasswordPolicy() && 
            validatePasswordRepeat() && 
            validateToken();
    }

    private boolean validateUsername() {
		EditText field = getUsernameEditText();
        boolean isValid = true;

        // Only an empty field fails; whitespace-only text passes.
        if (field.getText().length() == 0) {
            isValid = false;
            field.setError(getResources().getString(Strings.SID_CE_PHEV_PASSWORD_ERROR_EMPTY_USERNAME));
        } else {
            field.setError(null);
        }

        return isValid;
    } 

    final boolean validatePasswordPolicy() {
        EditText field = getPasswordEditText();
        boolean valid = true;

        String newPassword = field.getText().toString();

        // The policy itself lives in PasswordValidator.isValid; this method only shows or clears
        // the error.
        if (!PasswordValidator.isValid(newPassword)) {
            field.setError(getResources().getString(Strings.SID_CE_PHEV_PASSWORD_ERROR_NOT_FULFILL_PASSWORD_POLICY));
            valid = false;
        } else {
            field.setError(null);
        }
        return valid;
    }

    private boolean validatePasswordRepeat() {
        boolean valid = true;
        EditText field = getPasswordRepeatEditText();

        String newPasswordRepeat = field.getText().toString();
        boolean isEmpty = newPasswordRepeat == null || newPasswordRepeat.isEmpty();
        String newPassword = getPasswordEditText().getText().toString();

        // One error message covers both an empty repeat field and a repeat that differs from the
        // password.
        if (isEmpty || !newPasswordRepeat.equals(newPassword)) {
            field.setError(getResources().getString(Strings.SID_CE_PHEV_PASSWORD_ERROR_NOT_EQUAL_OR_EMPTY));
            valid = false;
        } else {
            field.setError(null);
        }

        return valid;
    }

    private boolean validateToken() {
        boolean valid=false;
        EditText field = getTokenEditText();
        if (field.getText().length() == 0) {
            // The current username text is formatted into the error string resource.
            field.setError(String.format(getResources().getString(Strings.SID_CE_PHEV_PASSWORD_ERROR_TOKEN_IS_REQUIRED), getUsernameEditText().getText()));
        } else {
            valid = true;
            field.setError(null);
        }
        return valid;
    }


    /**
     * The username field is not part of this set; it keeps the state left by validation.
     */
    final void setFieldsEnabled(boolean enabled) {
        getPasswordEditText().setEnabled(enabled);
        getPasswordRepeatEditText().setEnabled(enabled);
        getTokenEditText().setEnabled(enabled);
        getSetNewPasswordButton().setEnabled(enabled);
        getRequestTokenButton().setEnabled(enabled);
    }

    /**
     * Hides every view of the validation stage and shows the password-stage views. The request
     * button is relabelled to the resend text. The username info is made INVISIBLE, which keeps
     * its space, rather than GONE.
     */
    final void showSetPasswordStage() {
        getValidateProgressBar().setVisibility(View.GONE);
        getUsernameValidateButton().setVisibility(View.GONE);
        getValidateUserFrame().setVisibility(View.GONE);

        getPasswordEditText().setVisibility(View.VISIBLE);
        getPasswordRepeatEditText().setVisibility(View.VISIBLE);
        getRequestTokenButton().setVisibility(View.VISIBLE);
        getTokenEditText().setVisibility(View.VISIBLE);
        getSetNewPasswordFrame().setVisibility(View.VISIBLE);

        getRequestTokenButton().setText(Strings.SID_CE_PHEV_PASSWORD_RESEND_SMS_TOKEN);

        getUsernameInfoText().setVisibility(View.INVISIBLE);
        getPasswordInfoText().setVisibility(View.VISIBLE);
    }

    /**
     * Every getter calls findViewById on rootView each time and casts the result, so rootView must
     * already be set by onCreateView.
     */
    final EditText getUsernameEditText() {
        return (EditText) rootView.findViewById(Ids.username_edit_text);
    }

    final View getValidateUserFrame() {
        return (View) rootView.findViewById(Ids.validate_user_frame);
    }

    final Button getUsernameValidateButton() {
        return (Button) rootView.findViewById(Ids.username_validate_btn);
    }

    final ProgressBar getValidateProgressBar() {
        return (ProgressBar) rootView.findViewById(Ids.validate_progress_bar);	
    }

    final EditText getPasswordEditText() {
        return (EditText) rootView.findViewById(Ids.password_edit_text);
    }

    private EditText getPasswordRepeatEditText() {
        return (EditText) rootView.findViewById(Ids.password_repeat_edit_text);
    }

    final EditText getTokenEditText() {
        return (EditText) rootView.findViewById(Ids.token_edit_text);
    }

    private Button getSetNewPasswordButton() {
        return (Button) rootView.findViewById(Ids.set_new_password_btn);
    }

    final Button getRequestTokenButton() {
        return (Button) rootView.findViewById(Ids.request_token_btn);
    }

    private View getSetNewPasswordFrame() {
        return (View) rootView.findViewById(Ids.set_new_password_frame);
    }

    final ProgressBar getLoginProgressBar() {
        return (ProgressBar) rootView.findViewById(Ids.login_progress_bar);
    }

    final ProgressBar getRequestTokenProgressBar() {
        return (ProgressBar) rootView.findViewById(Ids.request_token_progress_bar);
    }

    private TextView getPasswordInfoText() {
        return (TextView) rootView.findViewById(Ids.password_info_text);
    }

    private TextView getUsernameInfoText() {
        return (TextView) rootView.findViewById(Ids.username_info_text);
    }

}
