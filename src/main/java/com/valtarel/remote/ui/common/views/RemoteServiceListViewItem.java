package com.valtarel.remote.ui.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valtarel.remote.R;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceActivityListener;

/**
 * ListView view, which shows an activity indicator within the list, 
 * when a remote service is executed
 *
 */
public class RemoteServiceListViewItem extends LinearLayout implements RemoteServiceActivityListener {    
    
    /**
     * Creates a new instance
     * @param context Context
     */
    public RemoteServiceListViewItem(Context context) {
        // The indicator is not inflated here. It must come from the item's own layout as
        // listview_item_indicator, or both callbacks do nothing.
        super(context);        
    }

    /**
     * Creates a new instance
     * @param context Context
     * @param attrs Attributes
     */
    public RemoteServiceListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onServiceStarted() {
        final ProgressBar activityIndicator = (ProgressBar) findViewById(R.id.listview_item_indicator);
        
        if(activityIndicator != null) {
            // The indicator is shown for every call, with no flag check as in RefreshButton. The
            // explicit invalidate requests a redraw of the indicator.
            activityIndicator.setVisibility(View.VISIBLE);
            activityIndicator.invalidate();
        }        
    }

    @Override
    public void onServiceFinished() {
        final ProgressBar activityIndicator = (ProgressBar) findViewById(R.id.listview_item_indicator);
        
        if(activityIndicator != null) {
            // INVISIBLE keeps the indicator's space in the list row, so the row height does not
            // change when the service finishes.
            activityIndicator.setVisibility(View.INVISIBLE);
            activityIndicator.invalidate();
        }        
    }
    

}
