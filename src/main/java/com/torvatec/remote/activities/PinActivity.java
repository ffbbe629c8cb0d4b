/*
 * Drives a PIN screen whose behaviour depends on the step held in pinAction: creating a PIN with
 * two entries, unlocking with the current PIN, or checking the old PIN before a change. The
 * PinKeyboard calls onPinEntered, which dispatches on pinAction. The handlers compare the entry's
 * hashCode with the stored hash and update the stored retry count. They then either move pinAction
 * to the next step and redraw through updateScreenForAction, or leave the screen. In onResume,
 * checkMapIntent must run before loadPinAction, because a shared text or vCard intent forces
 * ENTER_CURRENT_PIN and builds forwardIntent.
 */
package com.torvatec.remote.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvatec.remote.ColorIds;
import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.StringRes;
import com.torvatec.remote.manager.RemoteServiceManager;
import com.torvatec.remote.util.BackNavigationChecker;
import com.torvatec.remote.util.FeatureUtil;
import com.torvatec.remote.util.LogTag;
import com.torvatec.remote.views.PinKeyboard;
import com.torvatec.remote.views.PinKeyboard$PinEnteredListener;

import de.torvatec.android.common.util.L;
import de.torvatec.android.remote.communication.state.ServiceStatus;
import de.torvatec.android.remote.model.cache.DataManager;
import de.torvatec.android.remote.model.dto.ServiceStatusData$ServiceType;
import de.torvatec.android.remote.model.dto.VehicleList$Vehicle;
import de.torvatec.android.remote.model.security.SecuredSharedPreferences;

import java.util.List;

public class PinActivity extends BaseActivity implements PinKeyboard$PinEnteredListener
{
    /**
     * Current step, null until loadPinAction reads the PIN_ACTION extra. After that only the step
     * handlers and handleSharedIntent change it, so a later onResume keeps the step already
     * reached.
     */
    private PinActivity$PinAction pinAction = null;
    /**
     * First entry while creating a PIN, kept only in memory and compared with the second entry in
     * onPinReentered.
     */
    private String firstPinEntry;
    /**
     * Copy of a shared intent retargeted to MapActivity. When non-null, this screen was opened by
     * a share, which changes pause handling, back handling and where a correct PIN leads.
     */
    private Intent forwardIntent = null;
    private PinKeyboard pinKeyboard;
    /**
     * Static, so shared by all instances: true between onResume and onPause, and read through
     * isPinScreenResumed.
     */
    private static boolean resumed = false;
    /**
     * Set when a shared intent is found during a resume and cleared on pause, read through
     * notifyHintViewOnResume.
     */
    private static boolean mapIntentPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_pin);
        setupKeyboard();
        // If an earlier session used up all retries (count 0 or below), the user is logged out at
        // once instead of being offered another attempt.
        ensureRetriesLeft();
    }

    private void ensureRetriesLeft()
    {
        if (BackNavigationChecker.getPinRetriesLeft(this) <= 0)
        {
            L.d(LogTag.forClass(getClass()), "No PIN retries left, starting logout"); //$NON-NLS-1$
            RemoteServiceManager.getInstance().logout((Context) this);
        }
    }

    @Override
    protected void onResume()
    {
        resumed = true;
        // Must come before loadPinAction: a shared intent sets pinAction to ENTER_CURRENT_PIN, and
        // loadPinAction reads the extra only while pinAction is still null.
        checkMapIntent();
        super.onResume();

        loadPinAction();
        updateScreenForAction();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        resumed = false;
        mapIntentPending = false;

        // A screen opened for a share is not kept once it leaves the foreground, whether the
        // intent was forwarded or the user switched away.
        if (forwardIntent != null)
        {
            finish();
        }
    }

    private void loadPinAction()
    {
        // Reading the extra only when pinAction is unset keeps a step such as
        // CREATE_NEW_PIN_REENTER across pause and resume.
        if (this.pinAction == null)
        {
            this.pinAction = (PinActivity$PinAction) getIntent().getSerializableExtra("PIN_ACTION"); //$NON-NLS-1$
        }

        if (this.pinAction == null)
        {
            // Without a step from the extra or from a shared intent the screen has no behaviour,
            // so it throws at once.
            throw new RuntimeException("No PinAction defined"); //$NON-NLS-1$
        }

        L.b(LogTag.forClass(getClass()), "PinActivity is " + pinAction); //$NON-NLS-1$
    }

    private void checkMapIntent()
    {
        // Cleared first, so a resume with an ordinary intent does not keep the flag from an
        // earlier share.
        mapIntentPending = false;

        String action = getIntent().getAction();
        // Only ACTION_SEND counts: plain text carrying EXTRA_TEXT, or a vCard type carrying an
        // EXTRA_STREAM Uri. Any other shape falls through to the not-found log and leaves
        // pinAction unchanged.
        if (action != null && action.equalsIgnoreCase(Intent.ACTION_SEND))
        {
            if (getIntent().getType().equals("text/plain")) //$NON-NLS-1$
            {
                if (getIntent().getStringExtra(Intent.EXTRA_TEXT) != null)
                {
                    L.b(LogTag.forClass(getClass()), "Google Maps Intent for map activity found"); //$NON-NLS-1$
                    handleSharedIntent();
                    return;
                }
            }
            else if (getIntent().getType().equals("text/x-vcard") || getIntent().getType().equals("text/vcard")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                if (((Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM) != null))
                {
                    L.b(LogTag.forClass(getClass()), "VCard Intent for map activity found"); //$NON-NLS-1$
                    handleSharedIntent();
                    return;
                }
            }
        }
        L.b(LogTag.forClass(getClass()), "Intent for map activity NOT found"); //$NON-NLS-1$
    }

    private void handleSharedIntent()
    {
        // A share always asks for the current PIN, reports RESULT_OK (-1), and keeps a copy of the
        // incoming intent, extras included, aimed at MapActivity.
        mapIntentPending = true;
        pinAction = PinActivity$PinAction.ENTER_CURRENT_PIN;
        setResult(-1);
        forwardIntent = new Intent(getIntent());
        forwardIntent.setClass(this, MapActivity.class);
        // Runs before finishIfPinInactive, so a secret is set even on the path where no PIN is
        // active and the activity forwards and finishes at once.
        ensureDefaultSecret();
        finishIfPinInactive();
    }

    private void ensureDefaultSecret() {

        final boolean pinActive = BackNavigationChecker.isPinActive(this);
        final boolean secretSet = SecuredSharedPreferences.getInstance(this).isSecretSet();

        // A fixed default secret is written only when neither a secret nor an active PIN exists;
        // an existing secret is never overwritten here.
        if (!secretSet && !pinActive)
        {
            L.b(LogTag.forClass(getClass()), "No secret set and PIN is not active. Setting default secret"); //$NON-NLS-1$
            SecuredSharedPreferences.getInstance(this).setSecret("7171"); //$NON-NLS-1$
        }
    }

    private void finishIfPinInactive()
    {
        // With the PIN inactive there is nothing to unlock, so the share is forwarded and the
        // screen closed without waiting for input.
        if (!BackNavigationChecker.isPinActive(this))
        {
            forwardSharedIntent();
            finish();
        }
    }

    private void startMapActivity()
    {
        L.c(LogTag.forClass(getClass()), "Starting MapActivity"); //$NON-NLS-1$
        startActivity(new Intent(this, MapActivity.class));
    }

    private void forwardSharedIntent()
    {
        L.b(LogTag.forClass(getClass()), "Forwarding Shared intent to MapActivity"); //$NON-NLS-1$
        startActivity(forwardIntent);
    }

    final void updateScreenForAction()
    {
        // The edit text is cleared on every step change, so each entry starts empty.
        getPinEditText().setText(""); //$NON-NLS-1$
        if (this.pinAction == PinActivity$PinAction.CREATE_NEW_PIN)
        {
            getSubtitleView().setText(StringRes.SID_MYBMW_PIN_SCREEN_DESCRIPTION);
            // Only the create step clears the error line; the re-enter step keeps any error text
            // already shown.
            getErrorTitleView().setText(""); //$NON-NLS-1$
        }
        else if (this.pinAction == PinActivity$PinAction.CREATE_NEW_PIN_REENTER)
        {
            getSubtitleView().setText(StringRes.SID_MYBMW_PINSETUP_DESCRIPTION_REPEAT);
        }
        else if (this.pinAction == PinActivity$PinAction.ENTER_CURRENT_PIN)
        {
            // Both steps that check an existing PIN show the remaining-retries warning before
            // setting the subtitle.
            showRetriesLeftError();
            getSubtitleView().setText(StringRes.SID_MYBMW_PINSETUP_PLEASE_ENTER_PIN);
        }
        else if (this.pinAction == PinActivity$PinAction.CHANGING_PIN_ENTER_CURRENT_PIN)
        {
            showRetriesLeftError();
            getSubtitleView().setText(StringRes.SID_MYBMW_PINSETUP_PLEASE_ENTER_OLD_PIN);
        }
    }

    private void showRetriesLeftError()
    {
        final int pinAttempts = BackNavigationChecker.getPinRetriesLeft(this);

        // The warning appears only below 3 retries: exactly 2 picks the two-trials text, and any
        // lower value (1, or 0 and below) picks the one-trial text. At 3 or more the error line is
        // left untouched.
        if (pinAttempts < 3)
        {
            String message = getString(StringRes.SID_MYBMW_LS1_PIN_INVALID_DLG_MSG);
            final String pinAttempsInfo;
            if (pinAttempts == 2)
            {
                pinAttempsInfo = getString(StringRes.SID_MYBMW_LS2_BMWSLIDERPIN_2TRIALS);
            }
            else
            {
                pinAttempsInfo = getString(StringRes.SID_MYBMW_LS2_BMWSLIDERPIN_1TRIALS);
            }
            message += "\n "; //$NON-NLS-1$
            message += pinAttempsInfo;
            getErrorTitleView().setText(message);
        }
    }

    private TextView getErrorTitleView()
    {
        return (TextView) findViewById(IdRes.pin_error_title);
    }

    private TextView getSubtitleView()
    {
        return (TextView) findViewById(IdRes.pin_subtitle);
    }

    private void setupKeyboard()
    {
        // The keyboard writes digits into the edit text and calls back onPinEntered on this
        // activity through PinEnteredListener.
        this.pinKeyboard = (PinKeyboard) findViewById(IdRes.pin_keyboard);
        this.pinKeyboard.setEditTextElement(getPinEditText());
        this.pinKeyboard.setPinOkListener(this);
    }

    private EditText getPinEditText()
    {
        return (EditText) findViewById(IdRes.pin_edit_text);
    }

    @Override
    public void onPinEntered()
    {
        // Dispatches on the current step; a null pinAction matches no branch, and the entry is
        // ignored.
        L.c(LogTag.forClass(getClass()), "PIN entered, ACTION: " + pinAction); //$NON-NLS-1$
        if (this.pinAction == PinActivity$PinAction.CREATE_NEW_PIN)
        {
            onNewPinEntered();
        }
        else if (this.pinAction == PinActivity$PinAction.CREATE_NEW_PIN_REENTER)
        {
            onPinReentered();
        }
        else if (this.pinAction == PinActivity$PinAction.ENTER_CURRENT_PIN)
        {
            onCurrentPinEntered();
        }
        else if (this.pinAction == PinActivity$PinAction.CHANGING_PIN_ENTER_CURRENT_PIN)
        {
            onChangingPinEntered();
        }
    }

    private void onNewPinEntered()
    {
        // Nothing is stored yet; the PIN is only persisted once the re-entry matches.
        firstPinEntry = getPinEditText().getText().toString();
        this.pinAction = PinActivity$PinAction.CREATE_NEW_PIN_REENTER;
        updateScreenForAction();
    }

    private void onPinReentered()
    {

        final String secondPinEntry = getPinEditText().getText().toString();
        // On a match, the String.hashCode of the PIN is stored and retries reset to 3. A first
        // setup stores the PIN as a new secret and moves on to vehicle selection. A later setup
        // changes the secret and finishes, first activating the PIN if a caller asked for a
        // result.
        if (secondPinEntry.equals(firstPinEntry))
        {
            BackNavigationChecker.setPinHash(secondPinEntry.hashCode(), this);
            BackNavigationChecker.setPinRetriesLeft(3, this);
            if (BackNavigationChecker.isFirstPinSetup(this))
            {
                SecuredSharedPreferences.getInstance(this).setSecret(secondPinEntry);
                navigateAfterSetup();
            }
            else
            {
                SecuredSharedPreferences.getInstance(this).changeSecret(secondPinEntry);
                if (shouldReturnResult())
                {
                    BackNavigationChecker.setPinActive(true, this);
                }
                finish();
            }
            return;
        }

        // On a mismatch the flow returns to the first entry and the next entry overwrites
        // firstPinEntry. updateScreenForAction is not called here; only the dialog and the failure
        // colour are shown.
        this.pinAction = PinActivity$PinAction.CREATE_NEW_PIN;
        showMessageDialog(StringRes.SID_MYBMW_LS1_PIN_INCONSISTENT_DLG_MSG, NO_RES_ID);
        showWrongPinFeedback();
    }

    private void onCurrentPinEntered()
    {
        String pinEntry = getPinEditText().getText().toString();
        if (isPinCorrect(pinEntry))
        {
            // A correct entry resets retries to 3 and colours the text with the success colour.
            BackNavigationChecker.setPinRetriesLeft(3, this);
            getPinEditText().setTextColor(getResources().getColor(ColorIds.text_pin_success));
            // If no secret is set at this point, the entered PIN becomes the secret.
            if (!SecuredSharedPreferences.getInstance(this).isSecretSet())
            {
                SecuredSharedPreferences.getInstance(this).setSecret(pinEntry);
            }

            // Exit order: a caller expecting a result gets PIN_WAS_CORRECT true; otherwise a
            // pending share is forwarded to MapActivity; otherwise the normal start screen opens.
            if (shouldReturnResult())
            {
                finishWithResult(true);
            }
            else if (forwardIntent != null)
            {
                forwardSharedIntent();
            }
            else
            {
                navigateAfterUnlock();
            }
        }
        else
        {
            onWrongPin();
        }
    }

    private void onChangingPinEntered()
    {
        String pinEntry = getPinEditText().getText().toString();
        if (isPinCorrect(pinEntry))
        {
            BackNavigationChecker.setPinRetriesLeft(3, this);
            // Once the old PIN is confirmed, the flow reuses the two-step create path. With
            // isFirstPinSetup false, that path ends in changeSecret.
            this.pinAction = PinActivity$PinAction.CREATE_NEW_PIN;
            updateScreenForAction();
        }
        else
        {
            onWrongPin();
        }
    }

    private void onWrongPin()
    {
        // Each wrong entry lowers the stored count by one. For example, 3 becomes 2, and the next
        // warning shows the two-trials text. At 0 a non-cancellable dialog appears, and its OK
        // button runs AppResetClickListener.
        final int pinAttempts = BackNavigationChecker.getPinRetriesLeft(this) - 1;
        BackNavigationChecker.setPinRetriesLeft(pinAttempts, this);
        if (pinAttempts > 0)
        {
            showWrongPinFeedback();
        }
        else
        {
            // PIN attempt left 0 - reset app
            L.c(LogTag.forClass(getClass()), "NO PIN RETRIES LEFT! RESETING APP"); //$NON-NLS-1$
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(StringRes.SID_MYBMW_LS2_BMWSLIDERPIN_0TRIALS);
            builder.setCancelable(false).setPositiveButton(android.R.string.ok, new AppResetClickListener(this));
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private boolean shouldReturnResult()
    {
        // A missing RETURN_RESULT extra counts as false, which selects the unlock-and-navigate
        // behaviour.
        return getIntent().getBooleanExtra("RETURN_RESULT", false); //$NON-NLS-1$
    }

    private void finishWithResult(boolean pinCorrect)
    {
        Intent result = new Intent();
        result.putExtra("PIN_WAS_CORRECT", pinCorrect); //$NON-NLS-1$
        // -1 is RESULT_OK, and the caller reads PIN_WAS_CORRECT from the data intent; in this
        // class the method is only called with true.
        setResult(-1, result);
        finish();
    }

    private boolean isPinCorrect(String pinEntry)
    {
        // Compares the String.hashCode of the entry with the stored int, so the PIN text itself is
        // never stored or compared here.
        return BackNavigationChecker.getPinHash(this) == pinEntry.hashCode();
    }

    private void showWrongPinFeedback()
    {
        EditText pinViewReference = getPinEditText();
        // The current colours are saved before switching to the failure colour, so
        // PinFailureResetTask can restore them after 1500 ms on this thread's Handler.
        ColorStateList originalColor = pinViewReference.getTextColors();
        pinViewReference.setTextColor(getResources().getColor(ColorIds.text_pin_failed));

        new Handler().postDelayed(new PinFailureResetTask(this, pinViewReference, originalColor), 1500);
    }

    private void navigateAfterSetup()
    {
        // Used only after the first setup. More than one vehicle opens the list for first
        // selection. Exactly one vehicle is selected by VIN and its details open as an
        // introduction. An empty list throws.
        List<VehicleList$Vehicle> vehicleList = DataManager.getInstance(this).getVehicles().getVehicleList();
        if (vehicleList.size() > 1)
        {
            openVehicleList();
        }
        else if (vehicleList.size() == 1)
        {
            selectFirstVin(vehicleList);
            openVehicleDetails();
        }
        else
        {
            throw new RuntimeException("At this point vehicle list can not be empty, check has to be done sooner"); //$NON-NLS-1$
        }
    }

    private void selectFirstVin(List<VehicleList$Vehicle> vehicleList)
    {
        String firstVehicle = vehicleList.get(0).getVin();
        DataManager.getInstance(this).createOrUpdateSelectedVin(firstVehicle);
    }

    private void openVehicleList()
    {
        Intent intent = new Intent(this, VehicleListActivity.class);
        intent.putExtra(VehicleListActivity.modeExtra, VehicleListActivity$Mode.FIRST_SELECTION_AFTER_LOGIN);
        startActivity(intent);
    }

    private void openVehicleDetails()
    {
        Intent intent = new Intent(this, VehicleDetailsActivity.class);
        intent.putExtra(VehicleDetailsActivity.modeExtra, VehicleDetailsActivity$Mode.AS_INTRODUCTION);
        startActivity(intent);
    }

    private void navigateAfterUnlock()
    {
        // FeatureUtil decides from the selected vehicle whether an unlock leads to MapActivity or
        // to DashboardActivity.
        if (FeatureUtil.shouldStartWithMap(getSelectedVehicle2()))
        {
            startMapActivity();
        }
        else
        {
            openDashboard();
        }
    }

    private void openDashboard()
    {
        L.c(LogTag.forClass(getClass()), "Starting DashboardActivity"); //$NON-NLS-1$
        startActivity(new Intent(this, DashboardActivity.class));
    }

    public void onLogoutBtnClicked(View v)
    {
        L.c(LogTag.forClass(getClass()), "PIN - onLogoutBtnClicked"); //$NON-NLS-1$
        showLogoffDialog();
    }

    @Override
    public void handleServiceStatus(ServiceStatusData$ServiceType serviceType, ServiceStatus serviceStatus)
    {

    }

    @Override
    public void onBackPressed()
    {
        // Back on a share screen only closes it. Back on a plain unlock moves the whole task to
        // the background instead of finishing this activity. In result mode and in the other
        // steps, the default back handling applies.
        if (forwardIntent != null)
        {
            finish();
        }
        else if (pinAction == PinActivity$PinAction.ENTER_CURRENT_PIN && !shouldReturnResult())
        {
            moveTaskToBack(true);
        }
        else
        {
            super.onBackPressed();
        }
    }

    public static boolean isPinScreenResumed()
    {
        // Static, so it reports whether any PinActivity is between onResume and onPause, not one
        // particular instance.
        return resumed;
    }

    public static boolean notifyHintViewOnResume()
    {
        return mapIntentPending;
    }

}
