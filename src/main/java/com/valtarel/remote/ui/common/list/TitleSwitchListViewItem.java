package com.valtarel.remote.ui.common.list;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import com.valtarel.remote.R;
import com.valtarel.remote.utils.Precondition;

import java.util.HashMap;

/**
 * Represents list view item with labeled switch button.
 */
public class TitleSwitchListViewItem extends TitleListViewItem {

    /**
     * Default constructor.
     */
    public TitleSwitchListViewItem(View view, Context context) {
        super(view, context);
    }

    /**
     * Fills view with data.
     * <p>
     * NOTE: Data parameters with key presence "SWITCH_ON" and optionally "SWITCH_TAG" must be
     * provided as input to this method!
     * </p>
     * 
     * @param data
     *            see method description
     */
    @Override
    public void fillListViewItem(HashMap<String, Object> data) {
        super.fillListViewItem(data);
        // A missing or null "SWITCH_ON" fails here instead of as a NullPointerException on
        // unboxing below; the value must be a Boolean or the cast throws.
        Precondition.check(data.get("SWITCH_ON") != null,
                "Data must contain entry for indication on/off of the switch button.");
        ToggleButton switchButton = getSwtichButton();
        switchButton.setChecked((Boolean) data.get("SWITCH_ON"));
        // The tag is set only when the key is present, so a recycled view keeps any tag from
        // earlier data.
        if (data.containsKey("SWITCH_TAG")) {
            switchButton.setTag(data.get("SWITCH_TAG"));
        }
    }

    /**
     * @return switch button of this item
     */
    public ToggleButton getSwtichButton() {
        // Looked up on every call, so callers always get the toggle from the current item view.
        return (ToggleButton) view.findViewById(R.id.listview_item_switch);
    }

}
