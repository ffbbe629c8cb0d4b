/*
 * Inflates the login screen and keeps its username, password, progress and button views so the
 * host can wire them up through the getters. The getters return null until onCreateView has run.
 * The username info button is hidden unless the RemoteSettings for the host activity enable it.
 */
package com.torvatec.remote.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import de.torvatec.android.remote.communication.config.RemoteSettings;

public class LoginFragment extends Fragment {
    private EditText usernameField;
    private EditText passwordField;
    private ProgressBar progressBar;
    private Button loginButton;
    private Button demoButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loginView = inflater.inflate(LayoutRes.activity_login, container, false);

        usernameField = (EditText) loginView.findViewById(IdRes.username_edit_text);
        passwordField = (EditText) loginView.findViewById(IdRes.password_edit_text);
        progressBar = (ProgressBar) loginView.findViewById(IdRes.login_progress_bar);
        loginButton = (Button) loginView.findViewById(IdRes.start_login_btn);
        demoButton = (Button) loginView.findViewById(IdRes.login_start_demo_btn);

        // Visibility is decided once per view creation, so a settings change shows only when the
        // view is created again.
        if (!RemoteSettings.getInstance(getActivity()).isUsernameInfoEnabled()) {
            loginView.findViewById(IdRes.username_info_btn).setVisibility(View.GONE);
        }


        return loginView;
    }

    /**
     * Returns the field from the most recently created view; after the view is recreated this is a
     * new instance.
     */
    public EditText getUsernameField() {
        return usernameField;
    }

    public EditText getPasswordField() {
        return passwordField;
    }

    public Button getLoginButton() {
        return loginButton;
    }

    public Button getDemoButton() {
        return demoButton;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
