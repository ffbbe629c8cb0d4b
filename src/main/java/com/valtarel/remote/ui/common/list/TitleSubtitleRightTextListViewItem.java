/*
 * Fills a row with a title, an optional subtitle and a required right text. The parent classes
 * handle the id, service tag, icon, title and subtitle before RIGHT_TEXT is written.
 */
package com.valtarel.remote.ui.common.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.utils.Precondition;

import java.util.HashMap;

public class TitleSubtitleRightTextListViewItem extends TitleSubtitleListViewItem {

  public TitleSubtitleRightTextListViewItem(View viewOfItem, Context hostedByContext) {
    super(viewOfItem, hostedByContext);
  }

  /**
   * Method fills text right list view item with data.
   * 
   * @throws IllegalArgumentException if right text is not defined
   */
  @Override
  public void fillListViewItem(HashMap<String, Object> inputData) {
    super.fillListViewItem(inputData);

    // The check runs only after the subtitle has been shown or hidden, so a failure leaves those
    // earlier fields already set.
    Precondition.check(inputData.get("RIGHT_TEXT") != null, "Data must contain entry for right text.");
    TextView textRight = getRightText();
    textRight.setText((String) inputData.get("RIGHT_TEXT"));
  }

  /**
   * Returns null when the layout lacks the right text view.
   */
  public TextView getRightText() {
    return (TextView) view.findViewById(R.id.listview_item_righttext);
  }
}
