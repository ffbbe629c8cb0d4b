/*
 * Fills a row that shows a second text beside the title. The parent classes set the id, service
 * tag, icon and title first, and then RIGHT_TEXT is required and written.
 */
package com.valtarel.remote.ui.common.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.utils.Precondition;

import java.util.HashMap;

public class TitleRightTextListViewItem extends TitleListViewItem {

  public TitleRightTextListViewItem(View viewOfItem, Context hostedByContext) {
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

    // A missing or null RIGHT_TEXT fails here after the parent fields are already written, so the
    // row is left partly filled.
    Precondition.check(inputData.get("RIGHT_TEXT") != null, "Data must contain entry for right text.");
    TextView textRight = getRightText();
    textRight.setText((String) inputData.get("RIGHT_TEXT"));
  }

  /**
   * Returns null when the layout has no right text view.
   */
  public TextView getRightText() {
    return (TextView) view.findViewById(R.id.listview_item_righttext);
  }
}
