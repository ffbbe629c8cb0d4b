/*
 * Builds the subtitle text for a precondition row from the minutes left until start.
 */
package com.valtarel.remote.ui.common.list;

import android.content.Context;

import com.valtarel.remote.R;
import com.valtarel.remote.utils.DateUtils;

/**
 * Abstract class which provides helper methods for handling of list views.
 * 
 * 
 */
public abstract class ListViewUtils {

  static public String createSubtitleForPreconditionListViewItem(Integer minutesLeft, Context context) {
    String subTitleText;

    // A null value selects the no-timer message; any other value, zero included, is formatted by
    // DateUtils and inserted into the starting-in string.
    if (minutesLeft == null) {
      subTitleText = context.getString(R.string.SID_MYBMW_ANDROID_LS20_COMMAND_PRECONDITION_NO_TIMER_SET_TITLE);
    } else {
      subTitleText = context.getString(R.string.SID_MYBMW_ANDROID_COMMAND_PRECOND_STARTING_IN, DateUtils.formatTimeFromNumberOfMinutes(minutesLeft));
    }

    return subTitleText;
  }
}
