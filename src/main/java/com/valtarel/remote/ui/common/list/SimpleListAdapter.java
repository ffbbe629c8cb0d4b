package com.valtarel.remote.ui.common.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.valtarel.remote.utils.Precondition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>{@link SimpleListAdapter}</b> represents base adapter for different kind
 * of list view items.
 */
public class SimpleListAdapter extends SimpleAdapter {

  protected Context context;

  public SimpleListAdapter(Context context, List<? extends Map<String, ?>> data, String[] from, int[] to) {
    // Layout resource 0 is passed because getView inflates the layout named in each row instead.
    super(context, data, 0, from, to);
    this.context = context;
  }

  /**
   * Based on data of position, specific kind of list view item is created.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    HashMap<String, Object> data = (HashMap<String, Object>) getItem(position);
    
    Precondition.check(data != null, "No data to be presented in the view");
    // Every row map must carry the layout id, as the maps built by ListViewItemCreator do.
    Precondition.check(data.get("LIST_VIEW_ITEM_ID") != null, "List item id is required.");

    // When a list is modified (add/remove), android can reuse wrong list item
    // -> check that convert view id is correct
    if (convertView == null || ((Integer) data.get("LIST_VIEW_ITEM_ID")).intValue() != convertView.getId()) {

      // Basically this should not happen...
      Precondition.check(data.containsKey("LIST_VIEW_ITEM_ID"), "Resource id for list view item creation is required.");

      LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(((Integer) data.get("LIST_VIEW_ITEM_ID")).intValue(), parent, false);
    }

    // Called for fresh and reused views alike, so every fill must fully reset the state of a
    // reused view.
    ListViewItemCreator.fillListViewItem(convertView, (Integer) data.get("LIST_VIEW_ITEM_ID"), data, context);

    return convertView;
  }

}
