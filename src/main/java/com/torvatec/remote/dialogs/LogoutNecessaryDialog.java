/*
 * Builds and shows a logoff alert whose message depends on the given reason. The positive button
 * and a cancel each hand control to a listener object built with the same context.
 */
package com.torvatec.remote.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.torvatec.remote.StringRes;

import de.torvatec.android.common.util.L;

public class LogoutNecessaryDialog {
    static String TAG = LogoutNecessaryDialog.class.getSimpleName();

    public enum Reason {
        TOKEN_INVALID, VEHICLE_LIST_EMPTY
    }

    public static void showLogoutDialog(Reason reason, Context context) {
        L.log(TAG, "showing logout dialog");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(StringRes.SID_MYBMW_LS2_BTN_LOGOFF);
        // A null reason leaves the dialog without a message, showing only the title and button.
        if (reason == Reason.TOKEN_INVALID) {
            dialogBuilder.setMessage(StringRes.SID_MYBMW_LS1_ERROR_TOKEN_MISSING);
        } else if (reason == Reason.VEHICLE_LIST_EMPTY) {
            dialogBuilder.setMessage(StringRes.SID_MYBMW_LS1_ERROR_ACCOUNT_HAS_NO_VEHICLES);
        }

        dialogBuilder.setPositiveButton(StringRes.SID_MYBMW_LS2_BTN_LOGOFF, new LogoutPositiveClickListener(context));
        // Cancelling goes to its own listener rather than being ignored.
        dialogBuilder.setOnCancelListener(new LogoutCancelListener(context));
        L.log(TAG, "showing. Reason: " + reason);
        dialogBuilder.create().show();
    }

}
