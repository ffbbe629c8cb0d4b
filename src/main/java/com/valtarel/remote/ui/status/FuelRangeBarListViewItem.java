package com.valtarel.remote.ui.status;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtarel.remote.R;
import com.valtarel.remote.ui.common.list.TitleRightTextListViewItem;
import com.valtarel.remote.utils.Precondition;

import java.util.HashMap;

/**
 * The general available fuel view item in the list of available services in the
 * electro mobility (ls20) status page.
 * 
 * Note: Below the title row a second row shows the available fuel text.
 */
public class FuelRangeBarListViewItem extends TitleRightTextListViewItem {

    /** {@inheritDoc} */
    public FuelRangeBarListViewItem(final View view, final Context context) {
        super(view, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillListViewItem(final HashMap<String, Object> data) {
        // The title and right text are filled by the superclass before the extra row below them.
        super.fillListViewItem(data);
        // Every row of this type must carry a BELOW_TEXT value; the cast on the next line expects
        // a String.
        Precondition.notNull(data.get("BELOW_TEXT"), "BELOW_TEXT");
        final TextView textView = (TextView) view.findViewById(R.id.listview_item_fuel_rangebar_available_fuel_textview);
        textView.setText((String) data.get("BELOW_TEXT"));
    }
}
