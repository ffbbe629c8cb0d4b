/*
 * Fills an animated row by turning each nested map in the input into its own icon-and-title child
 * view and adding it to the row's ViewFlipper. Each child is filled through ListViewItemCreator as
 * a plain title row. Children are added in the map's key iteration order.
 */
package com.valtarel.remote.ui.common.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

import com.valtarel.remote.R;

import java.util.HashMap;

/**
 * Class represents list view item with title which provides animation of two or
 * more texts during display.
 * 
 */
public class AnimatedTitleListViewItem extends ListViewItem {

  public AnimatedTitleListViewItem(View viewOfItem, Context hostedByContext) {
    super(viewOfItem, hostedByContext);
  }

  @Override
  public void fillListViewItem(HashMap<String, Object> inputData) {

    // If the layout has no flipper view, the row is left unfilled.
    ViewFlipper flippreView = getViewFlipper();
    if (flippreView != null) {
      LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
      for (String mapKey : inputData.keySet()) {
        // Only nested maps become children, so the Integer under LIST_VIEW_ITEM_ID is skipped;
        // data built by prepareDataForAnimatedListViewItem with ID1 and ID2 yields two children.
        if (inputData.get(mapKey) instanceof HashMap) {
          HashMap<String, Object> dataToDisplay = (HashMap<String, Object>) inputData.get(mapKey);
          View childViewItem = layoutInflater.inflate(R.layout.listview_item_icon_title, null);
          ListViewItemCreator.fillListViewItem(childViewItem,
              R.layout.listview_item_icon_title, dataToDisplay, context);
          flippreView.addView(childViewItem);
        }
      }
    }
  }

  public ViewFlipper getViewFlipper() {
    return  (ViewFlipper) view.findViewById(R.id.listview_item_icon_title_animated_flipper_view);
  }
}
