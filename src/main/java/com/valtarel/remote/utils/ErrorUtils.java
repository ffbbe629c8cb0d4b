package com.valtarel.remote.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.torvatec.b2v.cdalib.exception.ExternalException;
import com.torvatec.b2v.cdalib.exception.InternalException;
import com.torvatec.b2v.cdalib.exception.TechnicalException;
import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteMain;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.exception.ErrorCodeException;

import java.net.ConnectException;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * This class provides functionality to handle exceptions of the application and
 * also to convert those exception to meaningful messages for the users of the
 * app.
 * 
 */
public class ErrorUtils {

    /** The TAG constant. */
    private static final String TAG = Utils.getTag(ErrorUtils.class);

    /**
     * 
     * Convert the given exception to a String to be shown to the user as an
     * error message.
     * 
     * @param context
     *            The context which is used to access the string resources.
     * @param exception
     *            The exception which should be converted into a readable String
     *            message.
     * 
     * @return A string representation of the given exception.
     * 
     */
    public static String convertExceptionToString(Context context,
            Throwable exception) {

        String exceptionMsg;

        // Order matters: ErrorCodeException and the library exceptions are tested before
        // TechnicalException, so a subtype of TechnicalException would be caught by an earlier
        // branch first. Anything unrecognised, including null, falls through to the generic
        // internal error text.
        if (exception instanceof InternalException) {
            exceptionMsg =
                    convertInternalExceptionToString(context,
                            (InternalException) exception);
        } else if (exception instanceof ExternalException) {
            exceptionMsg =
                    convertExternalExceptionToString(context,
                            (ExternalException) exception);
        } else if (exception instanceof ErrorCodeException) {
            exceptionMsg =
                    convertErrorCodeExceptionToString(context,
                            (ErrorCodeException) exception);
        } else if (exception instanceof TechnicalException) {
            exceptionMsg =
                    convertCDaLibTechnicalExceptionToString(context,
                            (TechnicalException) exception);
        } else {
            exceptionMsg =
                    context.getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_INTERNAL);
        }

        return exceptionMsg;
    }

    /**
     * 
     * Convert the given external exception to a String to be shown to the user
     * as an error message.
     * 
     * @param context
     *            The context which is used to access the string resources.
     * @param exception
     *            The external exception which should be converted into a
     *            readable String message.
     * 
     * @return A string representation of the given external exception.
     * 
     */
    private static String convertExternalExceptionToString(Context context,
            ExternalException exception) {

        String exceptionMsgString;
        try {
            // Both getErrorCode calls assume a non-null code; a null code would throw
            // NullPointerException, which the NumberFormatException handler below does not catch.
            String errorCode = exception.getErrorCode();

            // Error codes of the form "x-y-code" carry the numeric code in the last part.
            String[] errorCodeArray = exception.getErrorCode().split("-");
            // Only a code with exactly three dash-separated parts is reduced to its last part, so
            // "a-b-2003" yields 2003. A code with two or four parts is parsed whole and usually
            // ends in the communication message.
            if (errorCodeArray.length == 3) {
                errorCode = errorCodeArray[2];
            }

            // A non-numeric code, or one beyond the int range, throws NumberFormatException and
            // gets the communication message. Numeric codes not listed below get the same text.
            switch (Integer.parseInt(errorCode)) {

                case 2001:
                    exceptionMsgString =
                            context
                                    .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_NO_SECRET_KNOWLEDGE_AVAILABLE);
                    break;

                case 2003:
                    exceptionMsgString =
                            context
                                    .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_ACCOUNT_LOCKED);
                    break;

                case 2004:
                    exceptionMsgString =
                            context
                                    .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_ACCOUNT_HAS_NO_VEHICLES);
                    break;

                // Several server codes share one message, so adding a code here changes only the
                // mapping, not the user text.
                case 2006:
                case 2009:
                    exceptionMsgString =
                            context
                                    .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_SERVICE_EXECUTION_FORBIDDEN);
                    break;

                case 2005:
                case 2007:
                    exceptionMsgString =
                            context
                                    .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_SECRET_KNOWLEDGE_NOT_MATCHING);
                    break;

                case 2002:
                case 2011:
                    exceptionMsgString =
                            context
                                    .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_SECRET_KNOWLEDGE_NOT_ACTIVATED);
                    break;

                default:
                    exceptionMsgString =
                            context
                                    .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_COMMUNICATION);
                    break;
            }

        } catch (NumberFormatException numberFormatException) {
            exceptionMsgString =
                    context
                            .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_COMMUNICATION);
        }

        return exceptionMsgString;
    }

    /**
     * 
     * Convert the given internal exception to a String to be shown to the user
     * as an error message.
     * 
     * @param context
     *            The context which is used to access the string resources.
     * @param exception
     *            The internal exception which should be converted into a
     *            readable String message.
     * 
     * @return A string representation of the given internal exception.
     * 
     */
    private static String convertInternalExceptionToString(Context context,
            InternalException exception) {

        String exceptionMsgString;

        switch (exception.getReason()) {

            case TOKEN_STRING_NOT_FOUND:
            case TOKEN_STRING_FOR_SERVICE_NOT_FOUND:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_TOKEN_MISSING);
                break;

            // AUTHENTICATION_FAILED and AUTHENTICATION_REQUIRED have the same
            // error message.
            case AUTHENTICATION_FAILED:
            case AUTHENTICATION_REQUIRED:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_AUTHENTICATION);
                break;

            case USER_NOT_FOUND:
            case VEHICLE_NOT_FOUND:
                exceptionMsgString =
                        context.getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_INTERNAL);
                break;

            case ACCOUNT_LOCKED:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_ACCOUNT_LOCKED);
                break;

            case TECHNICAL_EXCEPTION:
            case UNEXPECTED_EXCEPTION:
                // The cause is cast to TechnicalException only after a type check. A cause of any
                // other type yields the internal error text.
                if (exception.getCause() instanceof TechnicalException
                        && ((TechnicalException) exception.getCause())
                                .getReason() == TechnicalException.Reason.HTTP_REQUEST_HANDLING_FAILED) {

                    exceptionMsgString =
                            context
                                    .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_NO_INTERNET);
                } else {
                    exceptionMsgString =
                            context
                                    .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_INTERNAL);
                }
                break;

            // Reasons that are not listed, including any added to the library later, fall back to
            // the internal error text.
            default:
                exceptionMsgString =
                        context.getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_INTERNAL);
                break;
        }

        return exceptionMsgString;
    }

    /**
     * 
     * Convert the given MyBmwRemoteApp error code exception to a String to be
     * shown to the user as an error message.
     * 
     * @param context
     *            The context which is used to access the string resources.
     * @param exception
     *            The MyBmwRemoteApp error code exception which should be
     *            converted into a readable String message.
     * 
     * @return A string representation of the given MyBmwRemoteApp error code
     *         exception.
     * 
     */
    private static String convertErrorCodeExceptionToString(Context context,
            ErrorCodeException exception) {

        String exceptionMsgString;

        // A cause other than the exception itself determines the message;
        // otherwise the error code is mapped.
        if (exception.getCause() instanceof InternalException) {
            exceptionMsgString =
                    convertInternalExceptionToString(context,
                            (InternalException) exception.getCause());
        } else if (exception.getCause() instanceof ExternalException) {
            exceptionMsgString =
                    convertExternalExceptionToString(context,
                            (ExternalException) exception.getCause());
        } else if (exception.getCause() instanceof TechnicalException) {
            exceptionMsgString =
                    convertCDaLibTechnicalExceptionToString(context,
                            (TechnicalException) exception.getCause());
        } else if ((exception.getCause() != null)
                && !(exception.equals(exception.getCause()))) {
            // A cause of any other type goes back through the general dispatcher, which can return
            // a nested ErrorCodeException's message or the generic internal text.
            exceptionMsgString =
                    convertExceptionToString(context, exception.getCause());
        } else {
            switch (exception.getErrorCode()) {

            case APP_REMOTESERVICE_TIMEOUT:
                exceptionMsgString =
                        context.getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_TIMEOUT);
                break;

            case APP_REMOTESERVICE_CAR_DID_SEND_NACK:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_COMMUNICATION);
                break;

            case APP_OTHER_REMOTESERVICE_IS_EXECUTING:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS1_OVERVIEW_TEXT_SERVICE_PENDING);
                break;

            case APP_CDALIB_RETURNS_NO_VEHICLES:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS2_USER_HAS_NO_VEHICLES);
                break;

            case APP_NO_ACTIVATED_SERVICES:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_NO_ACTIVATED_SERVICES);
                break;

            case APP_ELECTRIC_START_CHARGING_STATE_INVALID:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS15_ERROR_ELECTRIC_START_CHARGING_STATE_INVALID);
                break;

            case APP_ELECTRIC_START_CHARGING_STATE_NOT_LOADING:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS15_ERROR_ELECTRIC_START_CHARGING_STATE_NOT_LOADING);
                break;

            case APP_ELECTRIC_START_CHARGING_STATE_ERROR:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS15_ERROR_ELECTRIC_START_CHARGING_STATE_ERROR);
                break;

            case APP_ELECTRIC_STOP_CHARGING_STATE_INVALID:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS15_ERROR_ELECTRIC_STOP_CHARGING_STATE_INVALID);
                break;

            case APP_ELECTRIC_STOP_CHARGING_STATE_LOADING:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS15_ERROR_ELECTRIC_STOP_CHARGING_STATE_LOADING);
                break;

            case APP_ELECTRIC_STOP_CHARGING_STATE_ERROR:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS15_ERROR_ELECTRIC_STOP_CHARGING_STATE_ERROR);
                break;

            case APP_ELECTRIC_START_PRECON_STATE_INVALID:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS15_ERROR_ELECTRIC_START_PRECOND_STATE_INVALID);
                break;

            case APP_ELECTRIC_START_PRECON_STATE_DISABLED:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS15_ERROR_ELECTRIC_START_PRECOND_STATE_DISABLED);
                break;

            case APP_ELECTRIC_START_PRECON_STATE_ERROR:
                exceptionMsgString =
                        context
                                .getString(R.string.SID_MYBMW_ANDROID_LS15_ERROR_ELECTRIC_START_PRECOND_STATE_ERROR);
                break;

            // Unmapped codes keep the internal error text and append the enum value, so for
            // example "… (error code APP_X)" remains traceable in support reports.
            default:
                exceptionMsgString =
                        context.getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_INTERNAL)
                                + " (error code " + exception.getErrorCode() + ")";
                break;
            }
        }

        return exceptionMsgString;
    }

    /**
     * 
     * Convert the given CDaLib technical exception to a String to be shown to
     * the user as an error message.
     * 
     * @param context
     *            The context which is used to access the string resources.
     * @param exception
     *            The CDaLib technical exception which should be
     *            converted into a readable String message.
     * 
     * @return A string representation of the given CDaLib technical exception.
     * 
     */
    private static String convertCDaLibTechnicalExceptionToString(Context context,
            TechnicalException exception) {

        String exceptionMsgString;

        // The request and response failures are matched by their enum reasons. Any other reason
        // falls to the else branch and shows the internal error text with that reason appended.
        if (exception.getReason() == TechnicalException.Reason.HTTP_REQUEST_HANDLING_FAILED
                || exception.getReason() == TechnicalException.Reason.HTTP_RESPONSE_HANDLING_FAILED) {
            exceptionMsgString =
                    context.getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_COMMUNICATION);
        } else {
            exceptionMsgString =
                    context.getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_INTERNAL)
                            + " (error reason " + exception.getReason() + ")";
        }

        return exceptionMsgString;
    }

    /**
     * 
     * Returns <code>true</code> if there is either a <code>SSLException</code>
     * or an <code>ConnectException</code> in the stacktrace of the given
     * <code>Throwable</code> exception.
     * 
     * @param exception
     *            A exception to check.
     * @return <code>true</code> if there is either a
     *         <code>SSLException</code> or an <code>ConnectException</code> in
     *         the stacktrace of the given <code>Throwable</code> exception,
     *         <code>false</code> otherwise.
     */
    public static boolean isInternetSslConnectionError(Throwable exception) {

        // The cause chain is followed recursively until one link matches or a link has no cause. A
        // cycle in the cause chain would recurse until the stack overflows, and a null argument
        // throws NullPointerException.
        if ((exception instanceof SSLException) || (exception instanceof ConnectException)) {
            return true;
        } else if (exception.getCause() != null) {
            return isInternetSslConnectionError(exception.getCause());
        }

        return false;
    }

    /**
     * Logs some debug information about the running tasks.
     * 
     * @param context the context used to execute this method.
     */
    public static void logTasksDebugInfo(Context context) {

        Log.i(TAG, "logTasksDebugInfo");

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the three most recent tasks are asked for, so output covers at most three entries.
        int maxNum = 3;
        List<ActivityManager.RunningTaskInfo> runningTaskInfo =
                activityManager.getRunningTasks(maxNum);

        // getRunningTasks can return null, which is handled here, but an empty list just logs
        // nothing.
        if (runningTaskInfo == null) {
            Log.i(TAG, "No running tasks");
        } else {
            for (int i = 0; i < runningTaskInfo.size(); i++) {
                ActivityManager.RunningTaskInfo current = runningTaskInfo.get(i);
                Log.i(TAG,
                        "runningTaskInfo[" + i + "]:\n" + "  baseActivity:  "
                                + current.baseActivity + "\n" + "  description:   "
                                + current.description + "\n" + "  id:            " + current.id
                                + "\n" + "  numActivities: " + current.numActivities + "\n"
                                + "  numRunning:    " + current.numRunning + "\n"
                                + "  topActivity:   " + current.topActivity);
            }
        }
    }

    /**
     * Get the top activity of the running task info of the MyBmwRemoteMain activity.
     * 
     * @param context the context used to execute this method.
     * 
     * @return the top activity or <code>null</code> if there is no running task
     *         info or no task has MyBmwRemoteMain as its base activity.
     */
    public static ComponentName getRunningTaskInfoTopActivity(Context context) {

        Log.i(TAG, "getRunningTaskInfoTopActivity");

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // The search covers only the three most recent tasks, so a MyBmwRemoteMain task further
        // back in the list is not found and null is returned.
        int maxNum = 3;
        List<ActivityManager.RunningTaskInfo> runningTaskInfo =
                activityManager.getRunningTasks(maxNum);

        if (runningTaskInfo == null) {

            Log.i(TAG, "No running tasks");
            return null;

        } else {

            for (int i = 0; i < runningTaskInfo.size(); i++) {

                ActivityManager.RunningTaskInfo current = runningTaskInfo.get(i);

                // The base activity is matched by its fully qualified class name. The first
                // matching task wins, and a null baseActivity or topActivity would throw
                // NullPointerException.
                if (current.baseActivity.getClassName().equals(MyBmwRemoteMain.class.getName())) {

                    Log.i(TAG, "Found task with base activit: " + current.baseActivity.getClassName()
                            + ". It's top activity is: " + current.topActivity.getClassName());
                    return current.topActivity;

                }
            }

            Log.i(TAG, "No task with base activit: " + MyBmwRemoteMain.class.getName() + " found.");
            return null;
        }
    }

}
