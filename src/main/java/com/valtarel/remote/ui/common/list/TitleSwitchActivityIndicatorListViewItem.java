package com.valtarel.remote.ui.common.list;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.valtarel.remote.R;
import com.valtarel.remote.utils.Precondition;

import java.util.HashMap;

/**
 * Class represents list view item with title, switch and activity indicator
 * (progress bar).
 * 
 * 
 */
public class TitleSwitchActivityIndicatorListViewItem extends TitleSwitchListViewItem {

  public TitleSwitchActivityIndicatorListViewItem(View viewOfItem, Context hostedByContext) {
    super(viewOfItem, hostedByContext);
  }

  /**
   * Method fills list view item with data.
   * 
   * @throws IllegalArgumentException if switch button state is not defined
   */
  @Override
  public void fillListViewItem(HashMap<String, Object> inputData) {
    super.fillListViewItem(inputData);

    Precondition.check(inputData.get("SWITCH_ON") != null, "Data must contain entry for indication on/off of the switch button.");
    ToggleButton toggleButton = getSwtichButton();

    // Unboxing a non-Boolean SWITCH_ON throws ClassCastException; a null one is rejected by the
    // check above.
    toggleButton.setChecked((Boolean) inputData.get("SWITCH_ON"));

    if (inputData.containsKey("SWITCH__VISIBLE")) {
      // Without the key, the visibility is left as it was, including the INVISIBLE set by
      // ListViewItemCreator for active services.
      toggleButton.setVisibility(((Boolean) inputData.get("SWITCH__VISIBLE")) ? View.VISIBLE : View.INVISIBLE);
    }

    // Each switch button and activity indicator has unique tag (<tag><name of the class><id of list view item>)
    // Tag is used for distinction between different remote services. If service is started from list view
    // that correct view in the list can be obtained.
    if (inputData.containsKey("SWITCH_TAG")) {
      // Defaults to 0 when no timer id is given, producing tags ending in 0.
      Integer timerId = 0; 
      if (inputData.containsKey("SWITCH_TIMER_ID")) {
        timerId = (Integer)inputData.get("SWITCH_TIMER_ID");
        
        // Set view tag to timer id
        view.setTag(timerId);
      }
      
      // Tag is SWITCH_TAG plus class name plus timer id. For example, tag "x" with timer 3 gives
      // "x" + "android.widget.ToggleButton" + "3". Lookups must rebuild exactly this string.
      toggleButton.setTag(inputData.get("SWITCH_TAG")+toggleButton.getClass().getName()+timerId.toString());
      // getProgressBar() must not return null here, or the call throws NullPointerException.
      getProgressBar().setTag(inputData.get("SWITCH_TAG")+getProgressBar().getClass().getName()+timerId.toString());
    } 
  }
  
  @Override
  public ToggleButton getSwtichButton() {
    return (ToggleButton) view.findViewById(R.id.listview_item_switch);
  }

  public ProgressBar getProgressBar() {
	  // Reuses the listview_item_indicator id that ListViewItem also uses as a tag key.
	  ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.listview_item_indicator);
	  return progressBar;
  }
}
