/*
 * Static helpers for the activities' user interface: spinner progress dialogs, custom toasts,
 * error dialogs, date strings, star ratings, and the titles and descriptions of history entries.
 * The showErrorDialog overloads all end in the three-argument method. On the way, a Throwable
 * becomes a message, a resource id becomes a string, and a missing title becomes the standard
 * error title. That method passes the text to the handler of certain known activity types through
 * a static errorMsg field, and builds a themed dialog for any other activity. The toast helpers
 * cast the given Context to Activity, so they need an activity context.
 */
package com.valtarel.remote.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.entities.BasicExecutionInfoBE;
import com.valtarel.remote.data.entities.RemoteServiceExecutionInfoBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.SearchExecutionInfoBE;
import com.valtarel.remote.serveraccess.common.FetchAndPollStatusCodeEnum;
import com.valtarel.remote.ui.command.CommandActivity;
import com.valtarel.remote.ui.command.doorlock.RemoteDoorLockUnlockActivity;
import com.valtarel.remote.ui.command.mapinfo.MapInfoActivity;
import com.valtarel.remote.ui.command.poidetails.POIDetailsActivity;
import com.valtarel.remote.ui.command.precondition.PreconditionActivity;
import com.valtarel.remote.ui.command.signal.RemoteSignalActivity;
import com.valtarel.remote.ui.setup.tos.GoogleTOSActivity;

import java.util.Date;

/**
 * Holds only static members, so it is never instantiated for use.
 */
public abstract class UIUtils {

    /**
     * Built by Utils.getTag: the log prefix, a dot and the simple class name, since this class is
     * not nested.
     */
    private static final String TAG = Utils.getTag(UIUtils.class);

    /**
     * Returns a spinner dialog that neither the back key nor outside taps can dismiss. The caller
     * must show it and later dismiss it itself.
     */
    public static ProgressDialog createProgressDialog(Context context,String text) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        return dialog;
    }

    // functions for showing toasts
    public static void showToastRemoteTaskPlacingSuccess(Context context) {
        // Casting to Activity throws ClassCastException for a non-activity context.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_remote_signal_toast_success,
                                       (ViewGroup)((Activity)context).findViewById(R.id.activity_remote_signal_toast_success));

        // get device's current display width and height
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        // Using the display size as the minimum size makes the toast view as large as the screen.
        layout.setMinimumWidth(display.getWidth());
        layout.setMinimumHeight(display.getHeight());

        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Goes through showErrorDialog(Activity, Throwable), so the throwable is logged and nothing
     * appears if the activity is finishing.
     */
    public static void showToastRemoteTaskPlacingError(Context context, Throwable t) {
        // use dialog to enable long text
        showErrorDialog((Activity)context, t);
    }

    /**
     * Both ids are string resources, passed to TextView.setText(int). The short toast is centred
     * vertically.
     */
    public static void showTwoLinesInfoToast(Context context, int resIdFirstLine, int resIdSecondLine) {
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.buildingblocks_two_lines_info_toast,
                                       (ViewGroup)((Activity)context).findViewById(R.id.buildingblocks_two_lines_info_toast));

        // set the text in the toast
        TextView text = (TextView)layout.findViewById(R.id.buildingblocks_two_lines_info_toast_first_line);
        text.setText(resIdFirstLine);
        text = (TextView)layout.findViewById(R.id.buildingblocks_two_lines_info_toast_second_line);
        text.setText(resIdSecondLine);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * For the listed activity types, the text goes into that class's static errorMsg and message
     * code 100 is sent to the activity's handler, which then does the display. The branches are
     * tried in order and only the first match runs, so CommandActivity receives any of its
     * instances not matched earlier. Any other activity gets a themed dialog.
     */
    public static void showErrorDialog(final Activity context, final String text, final String title)
    {
	if (context instanceof MapInfoActivity) {
	    final MapInfoActivity activity = (MapInfoActivity) context;
	    final Handler handler = activity.getHandler();
	    final Message msg = handler.obtainMessage(100);
	    // errorMsg is assigned before sendMessage, so the static field already holds the text when
	    // the handler runs. A later error overwrites it.
	    MapInfoActivity.errorMsg = text;
	    handler.sendMessage(msg);
	}
	else if (context instanceof RemoteDoorLockUnlockActivity) {
	    final RemoteDoorLockUnlockActivity activity = (RemoteDoorLockUnlockActivity) context;
	    final Handler handler = activity.getHandler();
	    final Message msg = handler.obtainMessage(100);
	    RemoteDoorLockUnlockActivity.errorMsg = text;
	    handler.sendMessage(msg);
	}
	else if (context instanceof PreconditionActivity) {
	    final PreconditionActivity activity = (PreconditionActivity) context;
	    final Handler handler = activity.getHandler();
	    final Message msg = handler.obtainMessage(100);
	    PreconditionActivity.errorMsg = text;
	    handler.sendMessage(msg);
	}
	else if (context instanceof RemoteSignalActivity) {
	    final RemoteSignalActivity activity = (RemoteSignalActivity) context;
	    final Handler handler = activity.getHandler();
	    final Message msg = handler.obtainMessage(100);
	    RemoteSignalActivity.errorMsg = text;
	    handler.sendMessage(msg);
	}
	else if (context instanceof RemoteSignalActivity) {
	    final RemoteSignalActivity activity = (RemoteSignalActivity) context;
	    final Handler handler = activity.getHandler();
	    final Message msg = handler.obtainMessage(100);
	    RemoteSignalActivity.errorMsg = text;
	    handler.sendMessage(msg);
	}
	else if (context instanceof POIDetailsActivity) {
	    final POIDetailsActivity activity = (POIDetailsActivity) context;
	    final Handler handler = activity.getHandler();
	    final Message msg = handler.obtainMessage(100);
	    POIDetailsActivity.errorMsg = text;
	    handler.sendMessage(msg);
	}
	else if (context instanceof CommandActivity) {
	        final CommandActivity activity = (CommandActivity) context;
	        final Handler handler = activity.getHandler();
	        final Message msg = handler.obtainMessage(100);
	        CommandActivity.errorMsg = text;
	        handler.sendMessage(msg);
	}
	else {
	    // Fallback for any other activity: a dialog themed with MyDialogTheme, showing the text as
	    // its message and the inflated error layout as its view.
	    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
		    new ContextThemeWrapper(context,
			    R.style.MyDialogTheme
		    )
	    );

	    builder.setMessage(text);
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.dialog_error_dialog,
		    (ViewGroup)context.findViewById(R.id.layout_root));

	    builder.setView(layout);
	    // show() runs before the OK button lookup because the listener needs the shown dialog in
	    // order to dismiss it. Any exception from showing is swallowed, so no dialog appears and
	    // the caller sees no error.
	    try {
		final AlertDialog dialog = builder.show();
		Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			dialog.dismiss();
		    }

		});
	    }
	    catch (Exception e) {
	    }
	}
    }

    /**
     * Shows the fixed GPS-disabled message with Settings and Cancel buttons. Settings opens the
     * system location source settings; Cancel only closes the dialog. Because it is not
     * cancelable, the back key does not close it.
     */
    public static void showErrorDialogWithsettingsButton(final Activity context, int id_text)
    {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context,
                                        R.style.MyDialogTheme
                )
        );

        builder.setMessage(context.getResources().getString(R.string.SID_MYBMW_ANDROID_LS1_GPS_DISABLED))
        .setCancelable(false)
        .setPositiveButton(context.getResources().getString(R.string.SID_MYBMW_ANDROID_LS1_BTN_SETTINGS), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
         }
        })
        .setNegativeButton(context.getResources().getString(R.string.SID_MYBMW_ANDROID_LS1_BTN_CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Converts the throwable to a user message through ErrorUtils and logs both the message and
     * the stack trace. It shows the dialog only when the activity exists and is not finishing.
     */
    public static void showErrorDialog(Activity context, Throwable t)
    {
        String message = ErrorUtils.convertExceptionToString(context, t);
        Log.e(TAG, "Showing errror dialog with message: " + message);
        Log.e(TAG, "Exception: " + t.getMessage(), t);

        if (null != context && !context.isFinishing())
            showErrorDialog(context, message);
    }

    /**
     * Resolves both ids through the activity's resources before delegating. An unknown id throws
     * Resources.NotFoundException.
     */
    public static void showErrorDialog(Activity context, int id_text, int id_title)
    {
        showErrorDialog(
                context,
                context.getResources().getString(id_text),
                context.getResources().getString(id_title)
        );
    }

    /**
     * Supplies the standard error title for callers that give only text.
     */
    public static void showErrorDialog(Activity context, String text)
    {
        String title = context.getResources().getString(R.string.SID_MYBMW_ANDROID_POPUP_ERROR_STANDARD_TITLE);
        showErrorDialog(context, text, title);
    }

    /**
     * Resource-id variant of the text-only overload; the title id is the standard error string.
     */
    public static void showErrorDialog(Activity context, int id_text)
    {
        showErrorDialog(context, id_text, R.string.SID_MYBMW_ANDROID_POPUP_ERROR_STANDARD_TITLE);
    }

    /**
     * Formats with Apache HttpClient's DateUtils, which uses the US locale and GMT, so the result
     * ignores the device's language and time zone. The pattern gives the weekday, month, day,
     * 24-hour time and year.
     */
    public static String toStringLong(Date date)
    {
        String formattedDateStr =
            org.apache.http.impl.cookie.DateUtils.formatDate(date, "EEE MMM d HH:mm:ss yyyy");
        return formattedDateStr;
    }

    /**
     * Joins the device's short date format and its time format, which follow the user's locale and
     * 12/24-hour setting, with a single space.
     */
    public static String getFormattedDate(Context ctx, Date date) {
        String formattedDateStr = android.text.format.DateFormat.getDateFormat(ctx).format(date)
                + " "
                + android.text.format.DateFormat.getTimeFormat(ctx).format(date);
        return formattedDateStr;
    }

    /**
     * Makes star views visible to match a rating; the view must contain the five full-star and
     * five half-star ids. Stars are only made visible, never hidden, so a reused view keeps any
     * stars an earlier call showed.
     */
    public static void setRating(View view, float rating) {
        int[] arr_full_stars = {
                R.id.star_full_1,
                R.id.star_full_2,
                R.id.star_full_3,
                R.id.star_full_4,
                R.id.star_full_5
        };
        int[] arr_half_stars = {
                R.id.star_half_1,
                R.id.star_half_2,
                R.id.star_half_3,
                R.id.star_half_4,
                R.id.star_half_5
        };

        // number of whole stars; the remainder decides on a half or full extra star
        int rating_in_full_stars = ((int)(10*rating))/10;
        // For rating 3.6: 10 times 3.6 is 36, and 36 divided by 10 gives 3, so the first three
        // full stars are shown. Valid ratings run from 0 to 5; for 5 the fraction is 0 and no
        // extra star is looked up.
        for(int i=0; i < rating_in_full_stars; i++) {
            view.findViewById(arr_full_stars[i]).setVisibility(View.VISIBLE);
        }
 
        // The fraction decides the extra star at index rating_in_full_stars: below 0.25 there is
        // none, from 0.25 to 0.75 a half star, above 0.75 a full star. For 3.6 the fraction is
        // about 0.6, so the fourth star is half; for 3.8 it would be full.
        if (rating-rating_in_full_stars >= 0.25) {
            if (rating-rating_in_full_stars <= 0.75)
            view.findViewById(arr_half_stars[rating_in_full_stars]).setVisibility(View.VISIBLE);
            else {
                view.findViewById(arr_full_stars[rating_in_full_stars]).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts GoogleTOSActivity from the given context, with no extras or flags.
     */
    public static void showGoogleTOS(Context ctx) {
        Intent intent = new Intent(ctx, GoogleTOSActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Remote service entries are titled by their type's UI string and search entries by the fixed
     * local-search title. Any other entry type, or null, gets the unknown-event title.
     */
    public static String getTitleText(BasicExecutionInfoBE executionInfo, Context context) {
        String title;
        if (executionInfo instanceof RemoteServiceExecutionInfoBE) {
            RemoteServiceExecutionInfoBE rs = (RemoteServiceExecutionInfoBE) executionInfo;
            title = rs.getType().toUIString(context);
        }
        else if (executionInfo instanceof SearchExecutionInfoBE) {
            title = context.getString(R.string.SID_MYBMW_ANDROID_LS2_HISTORY_CELL_TITLE_LOCALSEARCH);
        }
        else {
            title = context.getString(R.string.SID_MYBMW_ANDROID_EVENT_TITLE_UNKNOWN);
        }
        return title;
    }

    /**
     * Starts from the unknown-event text, which stays for null or other entry types. Remote
     * service entries get a status text; search entries get the local-search label, a space and
     * the search string.
     */
    public static String getDescriptionText(BasicExecutionInfoBE executionInfo, Context context) {
        String description = context.getString(R.string.SID_MYBMW_ANDROID_EVENT_TEXT_UNKNOWN);
        if (executionInfo instanceof RemoteServiceExecutionInfoBE) {
            RemoteServiceExecutionInfoBE rs = (RemoteServiceExecutionInfoBE) executionInfo;
            description = getDescriptionText(rs.getType(), rs.getDetailedStatus(), context);
        }
        else if (executionInfo instanceof SearchExecutionInfoBE) {
            SearchExecutionInfoBE search = (SearchExecutionInfoBE) executionInfo;
            description = context.getString(R.string.SID_MYBMW_ANDROID_EVENT_LOCALSEARCH_TEXT) + " " + search.getSearchString();
        }
        return description;

    }

    /**
     * Picks the text by status alone, checked in the order finished ok, executing, finished with
     * error; the type appears only in the warning log. A status matching none yields an empty
     * string, and a null status throws NullPointerException.
     */
    private static String getDescriptionText(RemoteServiceTypeEnum type,
                                             FetchAndPollStatusCodeEnum status,
                                             Context context)
    {
        String result = null;
        if (status.isFinishedOk()) {
            result = context.getString(R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_MESSAGE_SUCCESS_CLIMATE);
        }
        else if (status.isExecuting()) {
            result = context.getString(R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_MESSAGE_PENDING_CLIMATE);
        }
        else if (status.isFinishedError()) {
            result = context.getString(R.string.SID_MYBMW_ANDROID_LS1_ERROR_TIMEOUT);
        }
        else {
            Log.w(UIUtils.TAG, "unknown case -- type: " + type.toString() + ", status: " + status.toString());
            result = "";
        }

        return result;
    }
}
