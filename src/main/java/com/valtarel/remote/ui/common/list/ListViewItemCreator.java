package com.valtarel.remote.ui.common.list;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ToggleButton;

import com.valtarel.remote.R;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceActivityListener;
import com.valtarel.remote.ui.command.poidetails.ReviewListViewItem;
import com.valtarel.remote.ui.common.map.PlacemarkReview;
import com.valtarel.remote.ui.setup.vehiclelist.MyCarInfoListViewItem;
import com.valtarel.remote.ui.status.FuelRangeBarListViewItem;
import com.valtarel.remote.utils.Precondition;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class which encapsulates operations connected with creation of list
 * view items.<br>
 * It provides methods for creation of data which should be displayed for
 * listviewitem and for creation listviewitem.
 * 
 * 
 */
public abstract class ListViewItemCreator {

  // #################### PUBLIC METHODS ####################

  /**
   * Method creates the list view item matching the resource id, fills it with
   * inputData and registers it as remote service listener if needed.
   * 
   * @param viewToDecorate
   *          - view item to be filled.
   * @param itemListViewResourceId
   *          - resource id for the view item.
   * @param inputData
   *          - data to be presented in the view item.
   * @param context
   *          - the context in which method is being used
   * 
   * @see ListViewItem
   */
  public static void fillListViewItem(View viewToDecorate, Integer itemListViewResourceId,
      HashMap<String, Object> inputData, Context context) {

    ListViewItem listViewItem = null;
    // The resource id both selects the item class and must match the inflated layout. An unknown
    // id fails the precondition and leaves listViewItem null.
    switch (itemListViewResourceId) {
      case R.layout.listview_item_icon_title:
        listViewItem = new TitleListViewItem(viewToDecorate, context);
        break;
      case R.layout.listview_item_icon_title_inactive:
        listViewItem = new TitleListViewItem(viewToDecorate, context);
        // Inactive variants reuse the same class and differ only in being disabled.
        listViewItem.setEnabled(false);
        break;
      case R.layout.listview_item_icon_title_animated:
        listViewItem = new AnimatedTitleListViewItem(viewToDecorate, context);
        break;
      case R.layout.listview_item_icon_title_text:
        listViewItem = new TitleRightTextListViewItem(viewToDecorate, context);
        break;
      case R.layout.listview_item_icon_title_text_inactive:
        listViewItem = new TitleRightTextListViewItem(viewToDecorate, context);
        listViewItem.setEnabled(false);
        break;
      case R.layout.listview_item_fuel_rangebar:
        listViewItem = new FuelRangeBarListViewItem(viewToDecorate, context);
        break;
      case R.layout.listview_item_icon_title_subtitle:
        listViewItem = new TitleSubtitleListViewItem(viewToDecorate, context);
        break;
      case R.layout.listview_item_icon_title_subtitle_text:
        listViewItem = new TitleSubtitleRightTextListViewItem(viewToDecorate, context);
        break;
      case R.layout.listview_item_icon_title_subtitle_activityindicator:
        listViewItem = new TitleSubtitleActivityIndicatorListViewItem(viewToDecorate, context);
        break;
      case R.layout.listview_item_icon_title_switch:
        listViewItem = new TitleSwitchListViewItem(viewToDecorate, context);
        break;
      case R.layout.listview_item_icon_title_switch_activityindicator:
      // Both layouts share one class; the checkbox variant differs only in its layout file.
      case R.layout.listview_item_icon_title_switch_activityindicator_checkbox:
        listViewItem = new TitleSwitchActivityIndicatorListViewItem(viewToDecorate, context);
        break;
      case R.layout.listview_item_my_car:
        listViewItem = new MyCarInfoListViewItem(viewToDecorate, context);
        break;
      case R.layout.listview_item_review:
        listViewItem = new ReviewListViewItem(viewToDecorate, context);
        break;
      default:
        Precondition.fail("ListViewItemCreator.createItelListView - resource id "
            + itemListViewResourceId
            + " for item list view was not considered.");
        break;
    }
    
    // Null only when the precondition fails without throwing, so filling is skipped.
    if (listViewItem != null) {
      listViewItem.fillListViewItem(inputData);
    }
    
    // Register list view item as listener only if SERVICE_ID is available
    if (inputData.containsKey("SERVICE_ID") && viewToDecorate instanceof RemoteServiceActivityListener) {
      String serviceId = (String) inputData.get("SERVICE_ID");
      
      // Requires an Activity context whose Application is MyBmwRemoteApp.
      MyBmwRemoteApp app = (MyBmwRemoteApp) ((Activity) context).getApplication();
      // Special case check: combined lock/unlock item listens to both services
      if ( serviceId.equalsIgnoreCase("SERVICE_DOOR_LOCK_UNLOCK") ) {
    	  app.registerAndNotifyRemoteServiceActivityListener("SERVICE_DOOR_LOCK", (RemoteServiceActivityListener) viewToDecorate);
    	  app.registerAndNotifyRemoteServiceActivityListener("SERVICE_DOOR_UNLOCK", (RemoteServiceActivityListener) viewToDecorate);
      }
      else {
    	  app.registerAndNotifyRemoteServiceActivityListener(serviceId, (RemoteServiceActivityListener) viewToDecorate);
      }
      
      // The scheduled check still uses the original serviceId, even for the combined lock/unlock
      // item.
      ToggleButton switchBtn = (ToggleButton) viewToDecorate.findViewById(R.id.listview_item_switch);

      // Remote service is active or scheduled --> switch is INVISIBLE
      if (switchBtn != null && app.getTaskManager().isRemoteServiceActiveOrScheduled(serviceId)) {
        // Only ever hidden here and never made visible again, so a recycled view relies on the
        // item fill to reset visibility.
        switchBtn.setVisibility(View.INVISIBLE);
      }
    }
  }

  // ############################## list view items creation ###########################################

  /**
   * Method prepares data appropriate for generic list view item.
   * common for all 
   * @param listItemResourceId
   * @param id - should be a reference to string resource which corresponds to the text to display
   * @param serviceId
   * @param iconResourceId - can be <code>null</code>
   * @param title - can be <code>null</code>
   * @param subtitle can be <code>null</code>
   * @param rightText can be <code>null</code>
   * @param belowText can be <code>null</code>
   * @return map with id and text of list view item.
   */
  public static Map<String, Object> prepareDataForBasicListViewItem(Integer listItemResourceId,
      Integer id, String serviceId, Integer iconResourceId, String title, String subtitle,
      String rightText, String belowText) {

    // Every title-based layout currently gets the same map. Layouts with their own prepare method
    // fail here, and unknown ids return null.
    switch (listItemResourceId) {
      case R.layout.listview_item_icon_title:
      case R.layout.listview_item_icon_title_inactive:
        return prepareDataForTitleSubtitleListViewItem(listItemResourceId, id, serviceId, iconResourceId, title, subtitle, rightText, belowText);
      case R.layout.listview_item_icon_title_text:
      case R.layout.listview_item_icon_title_text_inactive:
        return prepareDataForTitleSubtitleListViewItem(listItemResourceId, id, serviceId, iconResourceId, title, subtitle, rightText, belowText);
      case R.layout.listview_item_icon_title_subtitle:
        return prepareDataForTitleSubtitleListViewItem(listItemResourceId, id, serviceId, iconResourceId, title, subtitle, rightText, belowText);
      case R.layout.listview_item_icon_title_subtitle_activityindicator:
        return prepareDataForTitleSubtitleListViewItem(listItemResourceId, id, serviceId, iconResourceId, title, subtitle, rightText, belowText);
      case R.layout.listview_item_icon_title_animated:
        // The animated layout needs nested maps, so the generic path is rejected.
        Precondition.fail("For listview_item_icon_title_animated public method ListViewItemCreator.createDataForAnimatedListViewItem should be called.");
        break;
      case R.layout.listview_item_fuel_rangebar:
        Precondition.fail("For listview_item_fuel_rangebar public method ListViewItemCreator.createDataForFuelRangebarListViewItem should be called.");
        break;
      case R.layout.listview_item_my_car:
        Precondition.fail("For listview_item_my_car public method ListViewItemCreator.createDataForMyCarListViewItem should be called.");
        break;
      case R.layout.listview_item_review:
        Precondition.fail("For listview_item_review public method ListViewItemCreator.createDataForReviewListViewItem should be called.");
        break;
      case R.layout.listview_item_icon_title_switch:
        Precondition.fail("For listview_item_icon_title_switch public method ListViewItemCreator.createDataForSwitchListViewItem should be called.");
        break;
      case R.layout.listview_item_icon_title_switch_activityindicator:
      case R.layout.listview_item_icon_title_switch_activityindicator_checkbox:
        Precondition.fail("For listview_item_icon_title_switch_activityindicator public method ListViewItemCreator.createDataForSwitchListViewItem should be called.");
        break;
      default:
        break;
    }
    // Reached for unknown layouts or when a failed precondition does not throw; callers must
    // handle null.
    return null;
  }

  /**
   * Method prepares data appropriate for animated list view item.
   * 
   * @param items
   *          - list view items to be presented in animation.
   * @return the map with animated data to be presented in the view item
   * @throws IllegalArgumentException if items is <code>null</code>
   */
  public static Map<String, Object> prepareDataForAnimatedListViewItem(Map<String, Object>... items) {

    Precondition.check(items != null, "ListViewItemCreator.createDataForAnimatedListViewItem parameter items can't be null!");

    Map<String, Object> item = new HashMap<String, Object>();
    // The nested maps are stored under ID1, ID2 and so on. Null entries are skipped without
    // leaving a gap, so three items with the second null give ID1 and ID2.
    item.put("LIST_VIEW_ITEM_ID", R.layout.listview_item_icon_title_animated);
    // No plain ID key is stored; the animated item overrides the base fill, so the base ID check
    // does not run for it.
    Integer counter = 1;
    for (Map<String, Object> dataItem : items) {
      if (dataItem != null) {
        item.put("ID" + counter.toString(), dataItem);
        counter++;
      }
    }
    return item;
  }

  /**
   * Method prepares data appropriate for switch list view item.
   * 
   * @param listItemResourceId
   * @param id - should be a reference to string resource which corresponds to the list id to display
   * @param serviceId
   * @param iconResourceId
   * @param title
   * @param subtitle
   * @param switchedButtonOn
   * @param switchButtonTag
   * @return map with data of the switch list view item.
   */
  public static Map<String, Object> prepareDataForSwitchListViewItem(Integer listItemResourceId,
      Integer id, String serviceId, Integer iconResourceId, String title, String subtitle,
      Boolean switchedButtonOn, String switchButtonTag) {

    // Compared with ==, which auto-unboxes the Integer; a null id throws NullPointerException.
    Precondition.check(listItemResourceId == R.layout.listview_item_icon_title_switch, "Method ListViewItemCreator.createDataForSwitchListViewItem should be called only for creation of listview_item_icon_title_switch !");
    
    // Right and below texts are never used by switch items.
    Map<String, Object> item = prepareDataForTitleSubtitleListViewItem(listItemResourceId, id, serviceId, iconResourceId, title, subtitle, null, null);
    if (switchedButtonOn != null) {
      item.put("SWITCH_ON", switchedButtonOn);
    }

    if (switchButtonTag != null) {
      item.put("SWITCH_TAG", switchButtonTag);
    }

    return item;
  }

  /**
   * Method prepares data appropriate for list view item with switch and
   * activity indicator.
   * 
   * @param listItemResourceId
   * @param id - should be a reference to string resource which corresponds to the list id to display
   * @param serviceId
   * @param iconResourceId
   * @param title
   * @param subtitle
   * @param switchedButtonVisible
   * @param timerId id of the task timer
   * @return map with data of the list view item which contains activity indicator.
   */
  public static Map<String, Object> prepareDataForSwitchActivityListViewItem(
      Integer listItemResourceId, Integer id, String serviceId, Integer iconResourceId, String title,
      String subtitle, Boolean switchedButtonOn, Boolean switchedButtonVisible, String switchButtonTag, int timerId) {

    Precondition.check(listItemResourceId == R.layout.listview_item_icon_title_switch_activityindicator ||
        listItemResourceId == R.layout.listview_item_icon_title_switch_activityindicator_checkbox,
        "Method ListViewItemCreator.prepareDataForSwitchActivityListViewItem should be called only for creation of listview_item_icon_title_switch !");
    
    Map<String, Object> item = prepareDataForTitleSubtitleListViewItem(listItemResourceId, id, serviceId, iconResourceId, title, subtitle, null, null);
    if (switchedButtonOn != null) {
      item.put("SWITCH_ON", switchedButtonOn);
    }

    if (switchedButtonVisible != null) {
      // The double underscore must match the key read in TitleSwitchActivityIndicatorListViewItem.
      item.put("SWITCH__VISIBLE", switchedButtonVisible);
    }

    if (switchButtonTag != null) {
      item.put("SWITCH_TAG", switchButtonTag);
    }

    // Always stored, including 0, so the item always tags its view with the timer id.
    item.put("SWITCH_TIMER_ID", timerId);

    return item;
  }

  public static Map<String, Object> prepareDataForMyCarListViewItem(Integer listItemResourceId, Integer id, Boolean checkVisible, String type, String colour, String kez, String vin) {

    Precondition.check(listItemResourceId == R.layout.listview_item_my_car,
        "Method ListViewItemCreator.createDataForMyCarListViewItem should be called only for creation of listview_item_my_car !");
    
    // No service id or icon is stored for car items.
    Map<String, Object> item = prepareDataForListViewItem(listItemResourceId, id, null, null);
    // Checked after the map is built; CHECK_VISIBLE is the only mandatory field here.
    Precondition.check(checkVisible != null, "Parameter checkVisible can't be null!");
    item.put("CHECK_VISIBLE", checkVisible);
    if (type != null) {
      item.put("MY_CAR_TYPE", type);
    }

    if (colour != null) {
      item.put("MY_CAR_COLOUR", colour);
    }

    if (kez != null) {
      item.put("MY_CAR_KEZ", kez);
    }

    if (vin != null) {
      item.put("MY_CAR_VIN", vin);
    }

    return item;
  }

  public static Map<String, Object> prepareDataForReviewListViewItem(
      PlacemarkReview review) {

    Map<String, Object> item = new HashMap<String, Object>();
    item.put("LIST_VIEW_ITEM_ID", R.layout.listview_item_review);
    item.put("ID", R.string.SID_MYBMW_ANDROID_POI_DETAILS_REVIEW_LIST_ID);
    // Html.fromHtml yields Spanned, not String, so the review item must not cast these values to
    // String.
    item.put("REVIEW_HEADER", Html.fromHtml(review.getTitle()));
    item.put("REVIEW_USER_NAME", Html.fromHtml(review.getAuthor()));
    item.put("REVIEW_OPINION", Html.fromHtml(review.getReviewText()));
    // No service id is set for reviews, so review items are never registered as listeners.
    item.put("REVIEW_RATING", review.getRating());

    return item;
  }

  // #################### PRIVATE METHODS ####################

  private static Map<String, Object> prepareDataForTitleSubtitleListViewItem(Integer listItemResourceId, Integer listId, String serviceId,
      Integer iconResourceId, String title, String subtitle, String rightText, String belowText) {

    // Optional texts are added only when non-null, so absent keys mean "not shown" to the item
    // classes.
    Map<String, Object> item = prepareDataForListViewItem(listItemResourceId, listId, serviceId, iconResourceId);

    if (title != null) {
      item.put("TITLE", title);
    }

    if (subtitle != null) {
      item.put("SUBTITLE", subtitle);
    }

    if (rightText != null) {
      item.put("RIGHT_TEXT", rightText);
    }

    if (belowText != null) {
      item.put("BELOW_TEXT", belowText);
    }

    return item;
  }

  /**
   * Method prepares data which minimally should be presented in the list view item.
   * 
   * @param listItemResourceId
   * @param id - should be a reference to string resource which corresponds to the list id to display
   * @param serviceId
   * @param iconResourceId
   * @return
   * @throws IllegalArgumentException if either listItemResourceId or view id is <code>null</code>
   */
  private static Map<String, Object> prepareDataForListViewItem(Integer listItemResourceId,
      Integer id, String serviceId, Integer iconResourceId) {
    
    Precondition.check(listItemResourceId != null, "Parameter listItemResourceId can't be null!");
    // The id is required because ListViewItem.fillListViewItem checks and applies it as the view
    // id.
    Precondition.check(id != null, "Parameter id can't be null!");
      
    Map<String, Object> item = new HashMap<String, Object>();
    item.put("LIST_VIEW_ITEM_ID", listItemResourceId);
    item.put("ID", id);
    if (serviceId != null) {
      item.put("SERVICE_ID", serviceId);
    }

    if (iconResourceId != null) {
      item.put("IMAGE", iconResourceId);
    }

    return item;
  }

}
