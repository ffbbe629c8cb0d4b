/*
 * Drives the sign-in screen. A LoginFragment in the container holds the username, password, login
 * and forgotten-password views, and the activity reads and toggles them through small accessors. A
 * login click checks input (only in the China region), calls RemoteServiceManager and disables the
 * inputs. handleServiceStatus then chains login success into loading vehicles and then the vehicle
 * list or a no-vehicles dialog, while failures re-enable the inputs and show a message. The
 * viewsDisabled flag is shared by these steps and saved across recreation. Change-password and
 * username-info fragments replace the login fragment, and onBackPressed swaps it back in.
 */
package com.torvatec.remote.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.remote.ColorIds;
import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.StringRes;
import com.torvatec.remote.activities.fragments.LoginFragment;
import com.torvatec.remote.data.DemoModeUtils;
import com.torvatec.remote.dialogs.StartupDialogHelper;
import com.torvatec.remote.navigation.NavigationManager;
import com.torvatec.remote.service.RemoteServiceManager;
import com.torvatec.remote.util.BackNavigationChecker;
import com.torvatec.remote.util.CallCenterUtil;
import com.torvatec.remote.util.LogTag;

import de.torvatec.android.common.util.L;
import de.torvatec.android.commons.gcdmPassword.ChangePasswordFragment;
import de.torvatec.android.commons.gcdmPassword.FragmentChinaUsernameInfo;
import de.torvatec.android.commons.gcdmPassword.PasswordChangeListener;
import de.torvatec.android.commons.util.TextUtil;
import de.torvatec.android.remote.communication.region.RegionManager;
import de.torvatec.android.remote.communication.state.ServiceStatus;
import de.torvatec.android.remote.model.cache.DataManager;
import de.torvatec.android.remote.model.dto.ServiceStatusData$ServiceType;

import java.util.Locale;

public class LoginActivity extends BaseActivity
{

   /**
    * Dialling codes checked by isChinaPhoneNumber: any all-digit input starting with one of them
    * counts as a phone number, e.g. "85291234567" starts with "852" and passes.
    */
   static final String[] phoneCodePrefixes = new String[] { "86", "852", "853" };
   /**
    * Bundle key under which onSaveInstanceState stores viewsDisabled and onCreate reads it back.
    */
   private static String viewsDisabledKey = "VIEWS_DISABLED";
   /**
    * True while setViewsEnabled(true) has greyed out the inputs and shown the progress bar; while
    * set, forgotten-password taps are ignored.
    */
   private boolean viewsDisabled = false;
   /**
    * Single login fragment instance; every view accessor below reads from it, so it must be set in
    * onCreate before any of them run.
    */
   LoginFragment loginFragment;
   private FragmentChinaUsernameInfo usernameInfoFragment;

   /**
    * Non-null only from showChangePasswordFragment until back navigation clears it; onBackPressed
    * uses it to detect the change-password screen.
    */
   private ChangePasswordFragment changePasswordFragment;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(LayoutRes.activity_login_fragment_container);
      loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
      // The login fragment is added only when no restored instance exists. Back navigation later
      // swaps this same instance back into the container.
      if (loginFragment == null)
      {
         loginFragment = new LoginFragment();
         getSupportFragmentManager().beginTransaction().add(IdRes.login_fragment_container, loginFragment,
                  LoginFragment.class.getName()).setTransition(FragmentTransaction.TRANSIT_NONE).commit();
      }
      // Only the flag is restored here, and a saved bundle without the key yields true; the views
      // themselves are updated in onStart.
      if (savedInstanceState != null)
      {
         // disable views if they were disabled when recreated
         viewsDisabled = savedInstanceState.getBoolean(viewsDisabledKey, true);
      }

      BackNavigationChecker.setLoginScreenShown(true, this);
      // Shows the legal-conditions dialog unless it has already been accepted.
      notifyHintViewOnResume();
      StartupDialogHelper.show(this);
   }

   @Override
   protected void onStart()
   {
      super.onStart();
      // The password field's editor-action listener is attached again on every start.
      setupEditorActionListener();
      // Re-applies the restored disabled state: the argument true disables the inputs and shows
      // the progress bar.
      if (viewsDisabled)
      {
         setViewsEnabled(true);
      }
   }

   /**
    * Builds and shows the legal-conditions dialog only when BackNavigationChecker reports it not
    * yet accepted; markets other than the US keep the layout's own text.
    */
   private void notifyHintViewOnResume()
   {
      if (!BackNavigationChecker.isLegalInfoAccepted(this))
      {
         // legal conditions dialog
         final TextView hintView = (TextView) LayoutInflater.from(LoginActivity.this).inflate(LayoutRes.dialog_legal_info, null, false);

         if (CallCenterUtil.isUsMarket(LoginActivity.this))
         {
            // changedText for US
            hintView.setText(StringRes.SID_MYBMW_LEGAL_CONDITIONS_CONTENT_US);
         }

         AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
         alertBuilder.setTitle(StringRes.SID_MYBMW_LEGAL_CONDITIONS_TITLE);
         alertBuilder.setView(hintView);
         // Not cancelable, so back or an outside tap cannot dismiss it; only the accept button,
         // handled by LegalInfoAcceptListener, closes it.
         alertBuilder.setCancelable(false)
                     .setPositiveButton(StringRes.SID_MYBMW_LS1_BTN_ACCEPT, new LegalInfoAcceptListener(this));
         AlertDialog hintDialog = alertBuilder.create();
         hintDialog.show();
      }
   }

   /**
    * Reuses one username-info fragment across clicks and replaces the login fragment without a
    * back-stack entry; onBackPressed restores the login fragment.
    */
   public void onUsernameInfoBtnClicked(View usernameInfoBtn)
   {
      if (usernameInfoFragment == null)
      {
         this.usernameInfoFragment = new FragmentChinaUsernameInfo();
      }
      getSupportFragmentManager().beginTransaction().replace(IdRes.login_fragment_container, usernameInfoFragment).commit();
   }

   /**
    * Only the China region checks the username and treats an empty password as a request to set
    * one in the change-password fragment; elsewhere the entered values go straight to login, even
    * when empty. Example in China: "13812345678" with an empty password opens the change-password
    * screen.
    */
   public void onLoginBtnClicked(View loginBtn)
   {
      L.debug(LogTag.getTag(getClass()), "onLoginBtnClicked");

      String username = getHintView().getText().toString();
      String password = updateGrayedOutLayer().getText().toString();

      if (RegionManager.getInstance(this).isChinaRegion())
      {
         if (!isValidLoginInput(username))
         {
            showAuthenticationError();
         }
         else if (TextUtil.isEmpty(password))
         {
            showChangePasswordFragment(username);
         }
         else
         {
            login(username, password);
         }
      }
      else
      {
         login(username, password);
      }
   }

   /**
    * Passes the entered username under "USERNAME" and installs the shared changePasswordListener.
    * A new fragment is created on each call, and the transaction goes on the back stack.
    */
   private void showChangePasswordFragment(String username)
   {
      Bundle bundle = new Bundle();
      bundle.putString("USERNAME", username);
      changePasswordFragment = new ChangePasswordFragment();
      changePasswordFragment.setListener(changePasswordListener);
      changePasswordFragment.setArguments(bundle);

      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.replace(IdRes.login_fragment_container, changePasswordFragment, ChangePasswordFragment.class.getName())
                         .addToBackStack(null);
      fragmentTransaction.commit();


   }


   /**
    * Starts the remote login, saves the username before the outcome is known and disables the
    * inputs; the error paths in handleServiceStatus re-enable them.
    */
   private void login(String username, String password)
   {
      RemoteServiceManager.getInstance().login(username, password, this);
      BackNavigationChecker.saveUsername(username, this);
      setViewsEnabled(true);
   }

   public void onStartDemoBtnClicked(View startDemoBtn)
   {
      L.info(LogTag.getTag(getClass()), "onStartDemoBtnClicked");
      // The please-wait dialog has an empty title; demo startup follows at once.
      ProgressDialog.show(this, "", getString(StringRes.SID_MYBMW_LS1_DLG_PLEASE_WAIT));
      DemoModeUtils.getInstance().startDemo(this);
   }

   /**
    * The argument true disables the username, password and both buttons, greys the two button
    * texts and shows the progress bar; false reverses all of it. The flag is stored first so
    * onSaveInstanceState and the forgotten-password handler see the new state.
    */
   private void setViewsEnabled(boolean disabled)
   {
      viewsDisabled = disabled;
      getHintView().setEnabled(!disabled);
      updateGrayedOutLayer().setEnabled(!disabled);
      hideHintAnimation().setEnabled(!disabled);
      hideHintAnimation().setTextColor(
               disabled ? getResources().getColor(ColorIds.text_grey) : getResources().getColor(ColorIds.text_white));
      getPasswordForgottenButton().setEnabled(!disabled);
      getPasswordForgottenButton().setTextColor(
               disabled ? getResources().getColor(ColorIds.text_grey) : getResources().getColor(ColorIds.text_white)
               );

      // INVISIBLE rather than GONE keeps the bar's layout space when hidden.
      getLoadingProgressBar().setVisibility(disabled ? View.VISIBLE : View.INVISIBLE);
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // Persisted so a recreated activity keeps the disabled state.
      outState.putBoolean(viewsDisabledKey, viewsDisabled);
   }

   /**
    * Returns the login fragment's username field.
    */
   final EditText getHintView()
   {
      return loginFragment.getUsernameInput();
   }

   /**
    * Returns the login fragment's password field.
    */
   final EditText updateGrayedOutLayer()
   {
      return loginFragment.getPasswordInput();
   }

   /**
    * Returns the login fragment's login button.
    */
   private Button hideHintAnimation()
   {
      return loginFragment.getLoginButton();
   }

   private Button getPasswordForgottenButton()
   {
      return loginFragment.getPasswordForgottenButton();
   }

   private ProgressBar getLoadingProgressBar()
   {
      return loginFragment.getProgressBar();
   }

   /**
    * Chains the login flow: LOGIN EXECUTED loads vehicles, GET_VEHICLES EXECUTED checks the
    * vehicle list, and GET_ALL_IMAGES EXECUTED starts PIN creation. LOGIN failures and any
    * GET_VEHICLES status other than EXECUTED or STARTED re-enable the inputs with an error dialog.
    * Combinations not listed, such as LOGIN STARTED, are ignored.
    */
   @Override
   public void handleServiceStatus(final ServiceStatusData$ServiceType serviceType, final ServiceStatus serviceStatus)
   {
      if ((serviceType == ServiceStatusData$ServiceType.LOGIN) && (serviceStatus == ServiceStatus.EXECUTED))
      {
         RemoteServiceManager.getInstance().loadVehicles(this);
      }
      else if ((serviceType == ServiceStatusData$ServiceType.LOGIN) && (serviceStatus == ServiceStatus.AUTH_FAILED))
      {
         showAuthenticationError();
      }
      else if ((serviceType == ServiceStatusData$ServiceType.LOGIN) && (serviceStatus == ServiceStatus.NO_INTERNET_CONNECTION))
      {
         showNoInternetError();
      }
      else if ((serviceType == ServiceStatusData$ServiceType.LOGIN) && (serviceStatus == ServiceStatus.ANOTHER_ERROR))
      {
         showGenericError();
      }
      else if ((serviceType == ServiceStatusData$ServiceType.GET_VEHICLES) && (serviceStatus == ServiceStatus.EXECUTED))
      {
         onVehiclesLoaded();
      }
      else if ((serviceType == ServiceStatusData$ServiceType.GET_VEHICLES) && (serviceStatus != ServiceStatus.EXECUTED)
               && (serviceStatus != ServiceStatus.STARTED))
      {
         showNoInternetError();
      }
      else if ((serviceType == ServiceStatusData$ServiceType.GET_ALL_IMAGES) && (serviceStatus == ServiceStatus.EXECUTED))
      {
         startPinActivity(PinActivity$PinAction.CREATE_NEW_PIN);
      }
      else if ((serviceType == ServiceStatusData$ServiceType.GET_PASSWORD_RESET_INFO) && (serviceStatus == ServiceStatus.EXECUTED))
      {
         // Both password-reset outcomes hide the spinner shown by the forgotten-password handler;
         // other statuses leave it visible.
         setPasswordForgottenProgressVisible(false);
         openPasswordResetHelp();
      }
      else if ((serviceType == ServiceStatusData$ServiceType.GET_PASSWORD_RESET_INFO)
               && (serviceStatus == ServiceStatus.NO_INTERNET_CONNECTION))
      {
         setPasswordForgottenProgressVisible(false);
         showMessageDialog(StringRes.SID_MYBMW_LS1_ERROR_NO_INTERNET, NO_RES_ID);
      }
   }

   private void showGenericError()
   {
      setViewsEnabled(false);
      showMessageDialog(StringRes.SID_MYBMW_POPUP_ERROR_STANDARD_TITLE, NO_RES_ID);
   }

   /**
    * In the China region an all-digit username that is not a China phone number gets the
    * country-choice dialog instead of the authentication message.
    */
   private void showAuthenticationError()
   {
      setViewsEnabled(false);
      if (RegionManager.getInstance(LoginActivity.this).isChinaRegion())
      {
         if (checkChinaCountryChoice())
         {
            showMessageDialog(StringRes.SID_MYBMW_LS1_ERROR_AUTHENTICATION, NO_RES_ID);
         }
      }
      else
      {
         showMessageDialog(StringRes.SID_MYBMW_LS1_ERROR_AUTHENTICATION, NO_RES_ID);
      }

   }

   /**
    * Returns false and shows a country-choice dialog when the username is all digits but not a
    * China phone number, e.g. "4915112345" (no listed prefix); otherwise returns true. The three
    * country names are the device locale's display names.
    */
   private boolean checkChinaCountryChoice()
   {
      boolean isValidInput = true;
      String username = getHintView().getText().toString();

      // if user entered a phone number that is not from China -> hint
      if (username.matches("^[\\d]+$") && !isChinaPhoneNumber(username))
      {
         AlertDialog.Builder countryChoiceDialog = new AlertDialog.Builder(this);
         countryChoiceDialog.setTitle(StringRes.SID_CE_PHEV_CHINA_ACCOUNT_RESET_COUNTRY_CHOICE);

         final String CHINA = Locale.CHINA.getDisplayCountry();
         Locale hongKongLoc = new Locale("", "HK");
         final String HK = hongKongLoc.getDisplayCountry();
         Locale macauLoc = new Locale("", "MO");
         final String MACAU = macauLoc.getDisplayCountry();

         final String[] countries = { CHINA, HK, MACAU };
         // One-element array so the anonymous listener can record the choice; it starts at 0 to
         // match the preselected first item, China.
         final int[] clicked = { 0 };

         countryChoiceDialog.setSingleChoiceItems(countries, 0, new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               clicked[0] = which;
            }
         });
         // The confirm listener receives the chosen-index holder and the username.
         countryChoiceDialog.setPositiveButton(android.R.string.ok, new CountryChoiceConfirmListener(this, clicked, username));
         countryChoiceDialog.setNegativeButton(android.R.string.cancel, new CountryChoiceCancelListener(this));
         countryChoiceDialog.show();
         isValidInput = false;
      }
      return isValidInput;
   }

   private void showNoInternetError()
   {
      setViewsEnabled(false);
      showMessageDialog(StringRes.SID_MYBMW_LS1_ERROR_NO_INTERNET, NO_RES_ID);
   }

   /**
    * An account with at least one vehicle opens the vehicle list; an empty list shows the
    * no-vehicles dialog.
    */
   private void onVehiclesLoaded()
   {
      if (!DataManager.getInstance(this).getVehicles().getVehicleList().isEmpty())
      {
         openVehicleList();
      }
      else
      {
         showNoVehiclesDialog();
      }
   }

   private void showNoVehiclesDialog()
   {
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
      // The electric-brand app uses its own no-vehicles text.
      String instructions = BackNavigationChecker.isElectricBrandApp(this) ? getString(StringRes.SID_MYBMW_ACCOUNT_NO_BMWI_CARS)
               : getString(StringRes.SID_MYBMW_LS1_ERROR_ACCOUNT_HAS_NO_VEHICLES);
      alertBuilder.setMessage(instructions);

      alertBuilder.setPositiveButton(StringRes.SID_MYBMW_LS1_BTN_OK, new NoVehiclesConfirmListener(this));

      // Cancelling, such as with back, goes to its own listener, separate from the OK button.
      alertBuilder.setOnCancelListener(new NoVehiclesCancelListener(this));

      AlertDialog alertDialog = alertBuilder.create();
      alertDialog.show();
   }

   private void openVehicleList()
   {
      NavigationManager.getInstance().showVehicleList(this);
   }

   private void openPasswordResetHelp()
   {
      startActivity(new Intent(this, PasswordResetHelpActivity.class));
   }

   private void setupEditorActionListener()
   {
      updateGrayedOutLayer().setOnEditorActionListener(new PasswordEditorActionListener(this));
   }

   /**
    * Ignored while the views are disabled. In the China region it opens the change-password
    * fragment with the current username; elsewhere it shows the spinner and requests
    * password-reset info, whose result arrives in handleServiceStatus.
    */
   public void onPasswortForgottenBtnClicked(View passwordForgottenBtn)
   {
      L.debug(LogTag.getTag(getClass()), "onPasswortForgottenBtnClicked, viewsDisabled: " + viewsDisabled);

      if (!viewsDisabled)
      {
         if (RegionManager.getInstance(this).isChinaRegion())
         {
            String username = getHintView().getText().toString();
            showChangePasswordFragment(username);
         }
         else
         {
            setPasswordForgottenProgressVisible(true);
            RemoteServiceManager.getInstance().loadPasswordResetInfo(this);
         }
      }
   }

   private void setPasswordForgottenProgressVisible(final boolean isVisible)
   {
      // Looked up by id in the activity's view hierarchy on every call; GONE removes the spinner
      // from the layout.
      ProgressBar progressBar = (ProgressBar) findViewById(IdRes.password_forgotten_progress_bar);
      progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
   }

   @Override
   public void onBackPressed()
   {
      // The change-password and username-info screens both return to the same loginFragment
      // instance. Only the change-password reference is cleared, so the username-info fragment is
      // reused next time. From the login screen the task moves to the background instead of
      // finishing.
      if ((changePasswordFragment != null) && changePasswordFragment.isAdded())
      {
         // back from ChangePasswordFragment to the login screen
         getSupportFragmentManager().beginTransaction().replace(IdRes.login_fragment_container, loginFragment)
                                    .commit();
         changePasswordFragment = null;
      }
      else if ((usernameInfoFragment != null) && usernameInfoFragment.isAdded())
      {
         getSupportFragmentManager().beginTransaction().replace(IdRes.login_fragment_container, loginFragment).commit();
      }
      else
      {
         moveTaskToBack(true);
      }
   }

   /**
    * Accepts an email address, anything starting with an ASCII letter or digit, a China phone
    * number or an 11-digit number. An empty string fails all four, so in the China region it leads
    * to the authentication error.
    */
   private boolean isValidLoginInput(String input)
   {
      return Patterns.EMAIL_ADDRESS.matcher(input).matches() || matchesAlphanumeric(input)
               || isChinaPhoneNumber(input) || isChineseMobileNumber(input);
   }

   private boolean isChineseMobileNumber(final String input)
   {
      // Exactly eleven digits, e.g. "13812345678".
      return (input.length() == 11) && input.matches("^[\\d]+$");
   }

   private boolean matchesAlphanumeric(String input)
   {
      // Only the first character must be a letter or digit; the rest is free, so "a b@!" passes
      // while "_abc" fails.
      return input.matches("^[a-zA-Z0-9]+.*");
   }

   /**
    * A "86" prefix followed by an 11-digit number passes at once, e.g. "8613812345678". Otherwise
    * the input must be all digits and start with one of phoneCodePrefixes. Since "86" is in that
    * list, "861" also passes, while "4912345" and "86a" fail.
    */
   private boolean isChinaPhoneNumber(String input)
   {
      boolean isPhoneNumber = true;
      if (!(input.startsWith("86") && isChineseMobileNumber(input.substring(2))))
      {
         isPhoneNumber = false;
         if (input.matches("^[\\d]+$"))
         {
            for (String phoneCode : phoneCodePrefixes)
            {
               if (input.startsWith(phoneCode))
               {
                  isPhoneNumber = true;
                  break;
               }
            }
         }
      }
      return isPhoneNumber;
   }

   /**
    * Field initializer, so the listener exists before onCreate and is handed to every
    * change-password fragment.
    */
   private final PasswordChangeListener changePasswordListener = new LoginPasswordChangeListener(this);
}
