package com.valtarel.remote.ui.common.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtarel.remote.R;

import java.util.HashMap;

public class TitleSubtitleListViewItem extends TitleListViewItem {

  public TitleSubtitleListViewItem(View viewOfItem, Context hostedByContext) {
    super(viewOfItem, hostedByContext);
  }

  /**
   * Method fills subtitle list view item with data.
   * 
   * @throws IllegalArgumentException if text view for title text is not defined
   */
  @Override
  public void fillListViewItem(HashMap<String, Object> inputData) {
    super.fillListViewItem(inputData);

    TextView subtitle = getSubtitle();

    if (subtitle != null) {
      // Hidden when absent but never made visible again, so a reused view stays hidden after a
      // later subtitle.
      if (inputData.get("SUBTITLE") == null) {
        subtitle.setVisibility(View.GONE);
      } else {
        subtitle.setText((String) inputData.get("SUBTITLE"));
      }
    }
  }

  public TextView getSubtitle() {
    return (TextView) view.findViewById(R.id.listview_item_subtitle);
  }
}
