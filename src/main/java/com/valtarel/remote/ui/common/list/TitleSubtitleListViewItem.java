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
      // Hidden when absent and made visible again when present, since a view may be reused.
      if (inputData.get("SUBTITLE") == null) {
        subtitle.setVisibility(View.GONE);
      } else {
        subtitle.setVisibility(View.VISIBLE);
        subtitle.setText((String) inputData.get("SUBTITLE"));
      }
    }
  }

  public TextView getSubtitle() {
    return (TextView) view.findViewById(R.id.listview_item_subtitle);
  }
}
