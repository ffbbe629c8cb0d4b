package com.valtarel.remote.ui.setup.pin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valtarel.remote.R;
import com.valtarel.remote.application.LockStateEnum;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.facade.UserDataFacade;
import com.valtarel.remote.ui.common.base.TemplateController;
import com.valtarel.remote.ui.setup.login.LoginWorkflow;
import com.valtarel.remote.ui.setup.tos.TermsOfServiceActivity;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.UIUtils;

/**
 * Drives the PIN screen: routes keypad and dialog clicks, checks PINs against the saved one or the
 * first entry, and counts wrong attempts in the persisted user settings.
 */
public class PinController extends TemplateController implements android.view.View.OnClickListener,
android.content.DialogInterface.OnClickListener {
// ======================
// === Constants
// ======================
    private static final int MAX_NUMBER_OF_TRIALS = 3;

// ======================
// === Instance Members
// ======================

    // holds first entered new PIN, compared against the PIN entered while reentering
    private String enteredPIN = "";

// ======================
// === Lifecycle
// ======================

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

// ======================
// === Getters and setters
// ======================

    @Override
    public PinActivity getActivity() {
        return (PinActivity) super.getActivity();
    }

// ======================
// === Actions
// ======================

    @Override
    // this handles the reset application info dialog
    // this event occurs when the neutral button is clicked on the info dialog
    // resets the pin error counter; if application is locked then resets the application,
    // in other case finishes current activity with a reset request
    public void onClick(DialogInterface dialog, int which) {
        // Only the neutral button is handled; the reset info dialog sets no other button, so any
        // other value is ignored.
        if(DialogInterface.BUTTON_NEUTRAL == which){
            UserDataFacade userDataFacade = getApplication().getUserDataFacade();
            // The counter is cleared before the reset so a fresh start does not begin with zero
            // trials left.
            userDataFacade.getUserSettings().resetPinErrorCounter();
            userDataFacade.saveUserSettings();

            // When locked, the reset happens here; otherwise the caller gets RESULT_OK with the
            // reset flag and must act on it.
            if(getApplication().getLockState() == LockStateEnum.LOCKED){
                // False because the counter was already reset and saved just above.
                handleResetApplication(false);
            }else{
                Intent data = new Intent();
                data.putExtra("INTENT_RESET_APPLICATION", true);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    /*
     * Handle button and dialogs clicks
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // handles new user button
            case R.id.activity_pin_setup_new_user_button:
                handleResetApplication(true);
                break;
            case R.id.pin_keyboard_0:
                getActivity().addSign("0");
                break;
            case R.id.pin_keyboard_1:
                getActivity().addSign("1");
                break;
            case R.id.pin_keyboard_2:
                getActivity().addSign("2");
                break;
            case R.id.pin_keyboard_3:
                getActivity().addSign("3");
                break;
            case R.id.pin_keyboard_4:
                getActivity().addSign("4");
                break;
            case R.id.pin_keyboard_5:
                getActivity().addSign("5");
                break;
            case R.id.pin_keyboard_6:
                getActivity().addSign("6");
                break;
            case R.id.pin_keyboard_7:
                getActivity().addSign("7");
                break;
            case R.id.pin_keyboard_8:
                getActivity().addSign("8");
                break;
            case R.id.pin_keyboard_9:
                getActivity().addSign("9");
                break;
            case R.id.pin_keyboard_DEL:
                getActivity().removeSign();
                break;
            case R.id.pin_keyboard_OK:
                handleAccept();
                break;
            // This button belongs to the data error dialog, which registers this controller as its
            // listener.
            case R.id.btn_ok:
                handleResetApplication(true);
                break;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        /* intentionally blank */
    }

// ======================
// === Internal
// ======================

    /*
     * Acts depending on current action and view state
     * handle OK button in each case
     */
    private void handleAccept() {
        // ensures that length of the pin is valid for all actions
        if(!checkLengthOfThePin()){
            // A wrong length is not a wrong PIN: the input is cleared, the state is kept and the
            // error counter is left untouched.
            getActivity().clearPin();
            return;
        }

        // handles OK click for each action and state
        switch (getActivity().getPinAction()) {
            case SET_NEW_PIN:
                handleAcceptForActionSetNewPin();
                break;
            case SET_NEW_PIN_WITH_OLD_PIN:
                handleAcceptForActionSetNewPinWithOldPin();
                break;
            case DISABLE_PIN:
                handleAcceptForActionDisablePin();
                break;
            case SET_NEW_PIN_IN_SETUP:
                handleAcceptForActionSetNewPinInSetup();
                break;
            default:
                // Reached only if a new pin action is added without a branch here.
                Precondition.fail(getTag()+"Setup pin action: "
                        + getActivity().getPinAction().toString()
                        + " hasn't been considered.");
                break;
        }
    }

    /**
     * Method for SetNewPinInSetup action checks if
     * current PinState is ENTER NEW PIN or REENTER NEW PIN.
     * In first case saves new entered pin and switch between enter/reenter state.
     * In second case it compare last entered pin with on saved and:
     * - if pins match, saves the secured pin and accepts it
     * - if not, it informs user and reset pinstate to ENTER NEW PIN
     * */
    private void handleAcceptForActionSetNewPinInSetup() {
        PinStateEnum pinState = getActivity().getPinState();


        // The first entry is only kept in memory; nothing is saved until the second entry matches.
        if (pinState == PinStateEnum.ENTER_NEW_PIN) {
            // save new pin
            enteredPIN = getActivity().getPin();
            // switch between pins state
            getActivity().setPinState(PinStateEnum.REENTER_NEW_PIN);
            // update view
            getActivity().adaptViewToSetupPinAction();
        } else if (pinState == PinStateEnum.REENTER_NEW_PIN) {
            // check whether pins equals
            boolean considerPinErrorCounter = false;
            // Compares with the first entry, not the stored PIN, and a mismatch does not count as
            // a wrong attempt.
            boolean compareWithSavedPin = false;
            boolean pinOK = checkPIN(considerPinErrorCounter, compareWithSavedPin);

            if (pinOK) {
                // pins match - saves one and continue
                saveSecuredPIN();
                // finish pin activity
                actionPinAccepted();
            } else {
                // pins do not match - informs user and go to enter pin state
                getActivity().clearPin();
                UIUtils.showErrorDialog(getActivity(), R.string.SID_MYBMW_ANDROID_LS1_PIN_INCONSISTENT_DLG_MSG);
                // A mismatch restarts from the first entry, so both entries must be typed again.
                getActivity().setPinState(PinStateEnum.ENTER_NEW_PIN);
                getActivity().adaptViewToSetupPinAction();
            }
        } else {
            Precondition.fail(getTag()
                    + " - For setup pin action: SetNewPinInSetup, "
                    + "pin state: " + pinState.toString() + " isn't considered.");
        }
    }


    /**
     * Method for SetNewPinWithOldPin action checks if
     * current PinState is:
     *  - ASK_FOR_OLD_PIN - checks whether entered pin is correct
     *          - if no: increments counters and
     *              - if trials are left informs with number of trials left
     *              - in other case shows the reset application info dialog
     *          - if yes: switch pinaction to ENTER NEW PIN
     *  - ENTER_NEW_PIN - than handles accept of SetNewPinInSetup action
     *  - REENTER_NEW_PIN - also handles accept for SetNewPinInSetup action
     * */
    private void handleAcceptForActionSetNewPinWithOldPin() {
        // gets current pin state
        PinStateEnum pinState = getActivity().getPinState();

        if(pinState == PinStateEnum.ASK_FOR_OLD_PIN){
            // checks whether old pin is correct
            boolean considerPinErrorCounter = true;
            // A wrong old PIN counts toward the error counter, so repeated mistakes lead to the
            // reset dialog.
            boolean compareWithSavedPin = true;
            boolean pinOK = checkPIN(considerPinErrorCounter,compareWithSavedPin);

            if (pinOK) {
                // current pin is correct - resets counter of wrong pin attempts
                UserDataFacade userDataFacade = getApplication().getUserDataFacade();
                userDataFacade.getUserSettings().resetPinErrorCounter();
                userDataFacade.saveUserSettings();
                getActivity().clearPin();
                // correct - switch between view state
                getActivity().setPinState(PinStateEnum.ENTER_NEW_PIN);
                // and changes view to enter new pin
                getActivity().adaptViewToSetupPinAction();
            } else {
                // current pin is not correct - check if it is last chance
                int numberOfTrials = getNumberOfTrilasLeft();
                // Three errors give 3 - 3 = 0 trials left, so the third wrong PIN shows the reset
                // dialog instead of another retry.
                if (numberOfTrials <= 0) {
                    // it was last chance - informs user with the reset dialog
                    showResetApplicationInfoDialog();
                } else {
                    // informs user that number of trials left and to ask again for current pin
                    getActivity().clearPin();
                    // Called only with 1 or 2 trials left, the values the message handles.
                    showNumberOfTrialsToast(numberOfTrials);
                }
            }
        } else if(pinState == PinStateEnum.ENTER_NEW_PIN){
            // for new pin view state - handles as for setupSetNewPinInSetup action
            handleAcceptForActionSetNewPinInSetup();
            // sets already handled pinstate - reenreter new pin - to maintain consistency
            getActivity().setPinState(PinStateEnum.REENTER_NEW_PIN);
        } else if(pinState == PinStateEnum.REENTER_NEW_PIN){
            // for reenter new pin - acts as for setupSetNewPinInSetup action
            handleAcceptForActionSetNewPinInSetup();
        } else {
            Precondition.fail(getTag()
                    + " - For setup pin action: SetNewPinWithOldPin "
                    + "pin state: " + pinState.toString() + " isn't considered.");
        }
    }

    /*
    * Handle click for action: SetNewPin
    * */
    private void handleAcceptForActionSetNewPin() {
        PinStateEnum pinState = getActivity().getPinState();

        // Checking only the current PIN is enough here; this action ends once the PIN is
        // confirmed.
        if(pinState == PinStateEnum.ASK_FOR_CURRENT_PIN){
            boolean considerPinErrorCounter = true;
            boolean compareWithSavedPin = true;
            boolean pinOK = checkPIN(considerPinErrorCounter,compareWithSavedPin);

            // The counter is reset only on success, so wrong attempts add up across separate
            // visits to this screen.
            if (pinOK) {
                // current pin is correct - resets counter of wrong pin attempts
                UserDataFacade userDataFacade = getApplication().getUserDataFacade();
                userDataFacade.getUserSettings().resetPinErrorCounter();
                userDataFacade.saveUserSettings();
                // current pin is ok - go to finishing state
                actionPinAccepted();
            } else {
                // current pin is not correct - check if it is last chance
                int numberOfTrials = getNumberOfTrilasLeft();
                if (numberOfTrials <= 0) {
                    // it was last chance - informs user with the reset dialog
                    showResetApplicationInfoDialog();
                } else {
                    // informs user that number of trials left and to ask again for current pin
                    getActivity().clearPin();
                    showNumberOfTrialsToast(numberOfTrials);
                }
            }
        } else {
            Precondition.fail(getTag()
                    + " - For setup pin action: SetNewPin "
                    + "pin state: " + pinState.toString() + " isn't considered.");
        }
    }

    /*
    * Handles click for action: DisablePin
    *
    * */
    private void handleAcceptForActionDisablePin() {
        PinStateEnum pinState = getActivity().getPinState();

        if(pinState == PinStateEnum.ASK_FOR_CURRENT_PIN){
            boolean considerPinErrorCounter = true;
            boolean compareWithSavedPin = true;
            boolean pinOK = checkPIN(considerPinErrorCounter,compareWithSavedPin);
            if (pinOK) {
                // current pin is correct - resets counter of wrong pin attempts
                UserDataFacade userDataFacade = getApplication().getUserDataFacade();
                userDataFacade.getUserSettings().resetPinErrorCounter();
                userDataFacade.saveUserSettings();
                // Removes the stored PIN and marks it inactive; the counter was reset just before.
                actionDisablePin();
            } else if (getNumberOfTrilasLeft() <= 0) {
                // it was last chance - informs user with the reset dialog
                showResetApplicationInfoDialog();
            } else {
                // Unlike the other actions, a wrong PIN here shows a mismatch toast without the
                // trials-left count.
                getActivity().clearPin();
                UIUtils.showTwoLinesInfoToast(getActivity(), R.string.SID_MYBMW_ANDROID_PINSETUP_PIN_DO_NOT_MATCH, R.string.SID_MYBMW_ANDROID_PINSETUP_PLEASE_REENTER_PIN);
            }
        }else{
            Precondition.fail("Pin state: " + pinState.toString() + " isn't considered while disabling current pin.");
        }
    }


    /*
     * Finishes activity with RESULT_OK when there is no workflow,
     * otherwise informs the workflow that the pin step is done
     */
    private void actionPinAccepted() {
        Log.i(getTag(), "actionPinAccepted ");
        // no workflow on the side
        if (getWorkflowIdent() == null) {
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }else{
            // check if vehicle storage is broken
            if(getApplication().getLockState()==LockStateEnum.LOCKED){
                // With the app locked and inconsistent vehicle data, the workflow is not advanced;
                // the user is offered a reset instead.
                if(!getApplication().getVehicleDataFacade().isVehicleDataConsistent()){
                    showDataErrorInfoDialog();
                    return;
                }
            }
            // inform workflow that pin is done
            LoginWorkflow workflow = (LoginWorkflow) getApplication().getCurrentWorkflow();
            workflow.stepPinDone(getWorkflowIdent());
        }
    }

    /*
     * Performs actions for DISABLE pin action
     */
    private void actionDisablePin() {
        Log.i(getTag(), "actionDisablePin");
        UserDataFacade userDataFacade = getApplication().getUserDataFacade();
        userDataFacade.removePin();

        userDataFacade.getUserSettings().setPinActive(false);
        userDataFacade.saveUserSettings();
        getActivity().setResult( Activity.RESULT_OK );
        getActivity().finish();
    }

    /*
     * Checks whether pin is 4 chars length or not
     */
    private boolean checkLengthOfThePin() {
        String pin = getActivity().getPin();

        // The whole app works with exactly 4 characters; null or any other length is rejected
        // before comparing.
        if (pin == null || pin.length() != 4) {
            // informs user that pin length is incorrect
            UIUtils.showErrorDialog(getActivity(), R.string.SID_MYBMW_ANDROID_PINSETUP_PIN_INCORRECR_LENGTH);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Always returns true; stores the secured PIN and turns PIN protection on in one save.
     */
    private boolean saveSecuredPIN() {
        String pin = getActivity().getPin();
        UserDataFacade userDataFacade = getApplication().getUserDataFacade();
        userDataFacade.secureAndSavePin(pin);
        userDataFacade.getUserSettings().setPinActive(true);
        userDataFacade.saveUserSettings();
        return true;
    }

    /*
     * Checks if entered PIN is identical to saved one or
     * matches enteredPIN variable, when reentering new pin is performed.
     * In case its result is FALSE and checkCounter is set, increments the pin error counter
     */
    private boolean checkPIN(boolean checkCounter, boolean compareWithSaved) {
        UserDataFacade userDataFacade = getApplication().getUserDataFacade();
        boolean isEqual;

        String newPin = getActivity().getPin();

        if (compareWithSaved) {
            isEqual = userDataFacade.checkPinEqualToSaved(newPin);
        }else{
            // Comparing ignores case; the keypad only ever adds digits, so this acts as an exact
            // match.
            isEqual = newPin.equalsIgnoreCase(enteredPIN);
        }

        // Only checks against the saved PIN count as wrong attempts; the reenter match never
        // increments the counter.
        if (!isEqual && checkCounter) {
            // increments user errors
            userDataFacade.getUserSettings().incrementPinErrorCounter();
            userDataFacade.saveUserSettings();
        }
        return isEqual;
    }

    /*
     * If application is locked, optionally resets the pin error counter,
     * resets the application and starts the terms of service screen
     */
    private void handleResetApplication(boolean resetPinCounter){
        // Outside the locked state nothing happens, so the new user and data error buttons only
        // work while locked.
        if(getApplication().getLockState() == LockStateEnum.LOCKED){
            if(resetPinCounter){
                UserDataFacade userDataFacade = getApplication().getUserDataFacade();
                userDataFacade.getUserSettings().resetPinErrorCounter();
                userDataFacade.saveUserSettings();
            }

            getApplication().performApplicationReset();
            Intent intent = new Intent(getActivity(), TermsOfServiceActivity.class);
            // CLEAR_TOP drops the activities above the terms screen so the user cannot go back
            // into the reset session.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("INTENT_RESET_APPLICATION", true);
            getActivity().startActivity(intent);
        }
    }

    /*
     * Returns how many trials the user has left:
     * 3 - current pin error counter
     */
    private int getNumberOfTrilasLeft(){
        // Can go below zero if the counter exceeds 3; callers treat any value of 0 or less as no
        // trials left.
        return MAX_NUMBER_OF_TRIALS - getApplication().getUserDataFacade().getUserSettings().getPinErrorCounter();
    }

    /**
     * show info dialog and informs user that to enter pin cannot be performed
     **/
    public void showResetApplicationInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.SID_MYBMW_ANDROID_LS1_PIN_INVALID_DLG_TITLE);
        builder.setMessage(R.string.SID_MYBMW_ANDROID_LS2_BMWSLIDERPIN_0TRIALS);
        // This controller is the listener, so dismissing runs the neutral branch of onClick, which
        // resets the app.
        builder.setNeutralButton(R.string.SID_MYBMW_ANDROID_LS1_BTN_DISMISS, this);
        builder.show();
    }

    /*
    * Informs user that vehicle data was broken and offers to reset the application
     */
    public void showDataErrorInfoDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyDialogTheme));
        builder.setMessage(getActivity().getString(R.string.SID_MYBMW_ANDROID_LS2_ERROR_VEHICLE_SAVED_DATA));

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated by hand so its OK button can be wired to this controller's view
        // click handler.
        View layout = inflater.inflate(R.layout.dialog_error_dialog, (ViewGroup)getActivity().findViewById(R.id.layout_root));

        builder.setView(layout);

        Button btn_ok = (Button)layout.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        builder.show();
    }

    public void showNumberOfTrialsToast(int numberOfTrials){
        // Defaults to the two-trial message so a valid string id exists even after the failed
        // precondition below.
        int numberOfTrialsResId = R.string.SID_MYBMW_ANDROID_LS2_BMWSLIDERPIN_2TRIALS;
        if(numberOfTrials == 2){
            numberOfTrialsResId = R.string.SID_MYBMW_ANDROID_LS2_BMWSLIDERPIN_2TRIALS;
        }else if(numberOfTrials == 1){
            numberOfTrialsResId = R.string.SID_MYBMW_ANDROID_LS2_BMWSLIDERPIN_1TRIALS;
        }else{
            Precondition.fail("Number of trilas: " + numberOfTrials + " was not considered!");
        }

        String errMessage = getActivity().getString(R.string.SID_MYBMW_ANDROID_LS1_PIN_INVALID_DLG_MSG) + "\n" + getActivity().getString(numberOfTrialsResId);
        UIUtils.showErrorDialog(getActivity(), errMessage);
    }
}
