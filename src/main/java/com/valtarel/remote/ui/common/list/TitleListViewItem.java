package com.valtarel.remote.ui.common.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.utils.Precondition;

import java.util.HashMap;

/**
 * Class represents list view item with title. It represents base class for
 * other kinds of list view items with title.
 * 
 * 
 */
public class TitleListViewItem extends ListViewItem {

  public TitleListViewItem(View view, Context context) {
    super(view, context);
  }

  /**
   * Method fills title list view item with data.
   * 
   * @throws IllegalArgumentException if text view for title text is not defined
   */
  @Override
  public void fillListViewItem(HashMap<String, Object> inputData) {
    super.fillListViewItem(inputData);

    TextView titleText = getTitleText();
    // Fails if the layout has no title view; the null test below guards only when the precondition
    // does not throw.
    Precondition.check(titleText != null, "Title text view can't be null!");
    
    if (titleText != null) {
      // A missing TITLE sets null, which clears any text left on a reused view.
      titleText.setText((String)inputData.get("TITLE"));
      
      //optional title color
      if(inputData.containsKey("TITLE_COLOUR")) {
      	// TITLE_COLOUR is a color resource id. Without it the previous color remains on a reused
      	// view.
      	titleText.setTextColor(context.getResources().getColor((Integer) inputData.get("TITLE_COLOUR")));
      }
    }
  }

  public TextView getTitleText() {
    return (TextView) view.findViewById(R.id.listview_item_title);
  }
}
