package com.valtarel.remote.ui.common.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.remote.R;

/**
 * A button, which is used on the dashboard screen
 */
public class DashboardButton extends RelativeLayout {
    
    /** Context */
    private final Context context;
    
    /**
     * Creates a new instance
     * @param context Context
     * @param attrs Attribute set
     * @param defStyle Style definition
     */
    public DashboardButton(Context context, AttributeSet attrs, int defStyle) {
        // The context must be an Activity, because onFinishInflate casts it to inflate the layout.
        super(context, attrs, defStyle);
        
        this.context = context;
    }

    /**
     * Creates a new instance
     * @param context Context
     * @param attrs Attribute set
     */
    public DashboardButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Creates a new instance
     * @param context Context
     */
    public DashboardButton(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        ((Activity)context).getLayoutInflater().inflate(R.layout.buildingblock_btn_dashboard, this);
    }
    
    /**
     * Sets the image resource
     * @param resourceId Resource ID
     */
    public void setImageResource(int resourceId){
        // Returns null if called before onFinishInflate, or if the layout lacks
        // dashboard_btn_image.
        final ImageButton image = (ImageButton)findViewById(R.id.dashboard_btn_image);
        
        // Button can be null. If button was not found, then image can't be set.
        if(image != null){
            image.setImageResource(resourceId);
        }
    }
    
    /**
     * Sets the click listener for the image
     * @param listener Listener
     */
    public void setOnClickListenerForImageButton(View.OnClickListener listener){
        // The listener goes on the inner image, not on this layout. Clicks outside the image are
        // not delivered to it.
        final ImageButton imageButton = (ImageButton)findViewById(R.id.dashboard_btn_image);
        
        if(imageButton != null){
            imageButton.setOnClickListener(listener);
        }
    }
    
    /**
     * Sets the text
     * @param resourceId String resource with text to show
     */
    public void setText(int resourceId){
        // Returns null if called before onFinishInflate, or if the layout lacks
        // dashboard_btn_text.
        final TextView text = (TextView)findViewById(R.id.dashboard_btn_text);
        
        // TextView can be null. If textView was not found, then text can't be set.
        if(text != null){
            text.setText(resourceId);
        }        
    }
}
