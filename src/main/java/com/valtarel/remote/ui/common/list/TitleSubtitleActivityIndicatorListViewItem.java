/*
 * Adds no behaviour of its own, so it fills its row exactly as the subtitle row does.
 */
package com.valtarel.remote.ui.common.list;

import android.content.Context;
import android.view.View;

public class TitleSubtitleActivityIndicatorListViewItem extends TitleSubtitleListViewItem {

  public TitleSubtitleActivityIndicatorListViewItem(View viewOfItem, Context hostedByContext) {
    super(viewOfItem, hostedByContext);
  }
  
}
