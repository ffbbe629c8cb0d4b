package com.valtarel.remote.ui.common.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valtarel.remote.R;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

import java.util.HashMap;

/**
 * Parent class for each list item which is used by the application.
 * 
 */
public abstract class ListViewItem {

  /**
   * Computed once per instance from the runtime class, so subclasses log under their own tag.
   */
  private final String logTag = Utils.getTag(this);

  protected final View view;
  protected final Context context;

  protected ListViewItem(View viewOfItem, Context hostedByContext) {
    this.view = viewOfItem;
    this.context = hostedByContext;

    // Applied once at construction, before any fill, so every text view in the item gets the
    // custom typeface.
    Utils.setCustomTypeFace(hostedByContext, view);
  }

  public View getListViewItem() {
    return this.view;
  }

  protected String getTag() {
    return logTag;
  }

  /**
   * Method is trying to fill basic items of list view item: its right id,
   * remote service tag and icon. Other UI items of the view item will be filled
   * in the derived classes.
   * 
   * @param inputData
   *          - data to be presented in the view.
   * 
   * @throws IllegalArgumentException if view Id is not defined for inputData 
   */
  public void fillListViewItem(HashMap<String, Object> inputData) {
    
    // ID must be an Integer resource id; it becomes the view id.
    Precondition.check(inputData.get("ID") != null, "Input data must contain list item id!");
    view.setId((Integer) inputData.get("ID"));

    if (inputData.containsKey("SERVICE_ID")) {
      String remoteSrviceId = (String) inputData.get("SERVICE_ID");
      // Stored under a keyed tag so the plain tag remains free for other uses, such as the timer
      // id set by the switch items.
      view.setTag(R.id.listview_item_indicator, remoteSrviceId);
    }

    ImageView leftIcon = (ImageView) view.findViewById(R.id.listview_item_image);
    if (leftIcon != null) {
      // A present but null IMAGE leaves the icon as it was; only a missing key hides it.
      if (inputData.containsKey("IMAGE")) {
        if (inputData.get("IMAGE") != null) {
          leftIcon.setImageResource((Integer) inputData.get("IMAGE"));
          leftIcon.setVisibility(View.VISIBLE);
        }
      } else {
        leftIcon.setVisibility(View.GONE);
      }
    }
  }

  public void setEnabled(boolean isEnabled) {
    view.setEnabled(isEnabled);
  }
  
}
