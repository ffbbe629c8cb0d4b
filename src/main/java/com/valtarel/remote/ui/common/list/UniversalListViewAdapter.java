package com.valtarel.remote.ui.common.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarel.remote.R;

import java.util.List;

/**
 * Adapter for universal list view. Can support following list view item types:
 * <ul>
 * <li>empty items</li>
 * <li>section headers</li>
 * <li>titled items with optional icon and subtitle</li>
 * </ul>
 * 
 */
public class UniversalListViewAdapter extends
        ArrayAdapter<UniversalListViewItem> {

    private List<UniversalListViewItem> listItems = null;
    private View.OnClickListener onClickListener = null;

    /**
     * Creates adapter for the given list items.
     * 
     * @param context
     * @param listViewResourceId
     * @param objects
     * @param onClickListener
     */
    public UniversalListViewAdapter(Context context, int listViewResourceId,
            List<UniversalListViewItem> objects,
            View.OnClickListener onClickListener) {
        super(context, listViewResourceId, objects);

        listItems = objects;
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Each row is built anew for its item: a recycled convertView may hold another item's
        // data and layout.
        UniversalListViewItem item = listItems.get(position);

        // A null item type throws here.
        switch (item.getItemType()) {
        case EMPTY_ITEM:
            v = getEmptyItemView();
            break;
        case SECTION_HEADER:
            v = getSectionHeaderView(item);
            break;
        case TITLED_ITEM:
        case HTML_TITLED_ITEM:
            v = getIconizedView(item);
            break;
        default:
            v = null;
        }

        return v;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public UniversalListViewItem getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Empty separators and section headers are not clickable; every other type is enabled.
        return listItems.get(position).getItemType() != UniversalListViewItem.ItemType.EMPTY_ITEM
                && listItems.get(position).getItemType() != UniversalListViewItem.ItemType.SECTION_HEADER;
    }

    /**
     * @return the listItems
     */
    public List<UniversalListViewItem> getListItems() {
        return listItems;
    }

    /**
     * @param listItems the listItems to set
     */
    public void setListItems(List<UniversalListViewItem> listItems) {
        // getCount and getItem read this field, so the adapter follows the new list.
        this.listItems = listItems;
    }

    private View getEmptyItemView() {
        // Empty items reuse the section layout without setting header text.
        View v = inflateView(R.layout.listview_item_section);
        return v;
    }

    private View getSectionHeaderView(UniversalListViewItem item) {
        View v = inflateView(R.layout.listview_item_section);
        TextView tv_item = (TextView) v.findViewById(R.id.header);
        // The item must be a SectionItem or the cast throws.
        tv_item.setText(((SectionItem) item).getTitle());
        return v;
    }

    private View getIconizedView(UniversalListViewItem item) {
        String title = ((TitledItem) item).getTitle();
        String subtitle = ((TitledItem) item).getSubtitle();
        // The item must be a TitledItem or the casts throw.
        int iconId = ((TitledItem) item).getIconId();

        View v = inflateView(R.layout.listview_item_titled);
        // Callers can find the row by the item's view id; -1 is used when none was given.
        v.setId(item.getViewId());

        // -1 marks "no icon", so the layout's default image stays.
        if (iconId != -1) {
            ImageView iv_icon = (ImageView) v
                    .findViewById(R.id.listview_item_icon);
            iv_icon.setImageResource(iconId);
        }
        
        // Null title or subtitle leaves the layout's default text in place.
        if (title != null) {
            TextView tv_item = (TextView) v
                    .findViewById(R.id.listview_item_title);
            tv_item.setText(title);
        }

        if (subtitle != null) {
            TextView tv_item = (TextView) v
                    .findViewById(R.id.listview_item_subtitle);
            tv_item.setText(subtitle);
        }

        return v;
    }

    /**
     * Inflate view with specified layoutId.
     * 
     * @param layoutId
     * @return inflated view
     */
    private View inflateView(int layoutId) {
        View v = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        return v;
    }

}
