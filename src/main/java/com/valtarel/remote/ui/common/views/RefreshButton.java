package com.valtarel.remote.ui.common.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valtarel.remote.R;
import com.valtarel.remote.serveraccess.remoteservices.RemoteServiceActivityListener;

/**
 * Button which shows an activity indicator, when a remote service 
 * is executed. It can be used for all activities
 */
public class RefreshButton extends LinearLayout implements RemoteServiceActivityListener {
    
    /** Context */
    private final Context context;
    
    /** Parameter, which shows if the activity supports remote service task */
    private boolean supportRemoteTask = false;
    
    /**
     * Creates a new instance 
     * @param context Context
     */
    public RefreshButton(Context context){
        // The context must be an Activity, because onFinishInflate casts it to inflate
        // button_refresh.
        super(context);
        
        this.context = context;
    }

    /**
     * Creates a new instance
     * @param context Context
     * @param attrs Attribute set
     */
    public RefreshButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // The indicator and button looked up in the listener callbacks exist only after this
        // inflation. Without it, both callbacks do nothing.
        super.onFinishInflate();
        
        ((Activity)context).getLayoutInflater().inflate(R.layout.button_refresh, this);
    }
    
    /**
     * Sets the value, which shows if the activity supports remote service task.
     * If yes - activity indicator will be shown. The button will be hidden.
     * If false - button will be shown. Activity indicator will be hidden.
     * @param supportRemoteTask true - activity supports remote service task. False - does not. 
     */
    public void setSupportRemoteTask(boolean supportRemoteTask) {
        // This only stores the flag and changes no visibility. It takes effect at the next service
        // start or finish callback.
        this.supportRemoteTask = supportRemoteTask;
    }
    
    /**
     * @return true - activity supports remote service task. False - does not. 
     */
    public boolean getSupportRemoteTask(){
        return this.supportRemoteTask;
    }
    
    

    @Override
    public void onServiceStarted() {
        // When the flag is false, the service callbacks leave the views untouched.
        if(supportRemoteTask){
            final ProgressBar activityIndicator = (ProgressBar) findViewById(R.id.refresh_button_indicator);
            final ImageButton imgButton = (ImageButton) findViewById(R.id.refresh_button);
            
            if(imgButton != null) {
                // INVISIBLE rather than GONE keeps the button's space, so swapping it with the
                // indicator does not shift the layout.
                imgButton.setVisibility(View.INVISIBLE);
            }
            
            if(activityIndicator != null) {
                activityIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onServiceFinished() {
        if(supportRemoteTask){
            final ProgressBar activityIndicator = (ProgressBar) findViewById(R.id.refresh_button_indicator);
            final ImageButton imgButton = (ImageButton) findViewById(R.id.refresh_button);
            
            if(imgButton != null) {
                // Restores the state from before onServiceStarted. The indicator becomes INVISIBLE
                // again, keeping its layout space.
                imgButton.setVisibility(View.VISIBLE);
            }
            
            if(activityIndicator != null) {
                activityIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }
}
