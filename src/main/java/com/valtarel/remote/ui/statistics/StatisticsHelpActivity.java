/*
 * Shows a help page in a web view, with its title and URL taken from the extras of the launching
 * intent. onCreate reads both values into fields before the layout is set and the base onCreate
 * runs. bindViews then loads the URL into the web view, and adaptTopPanel puts the stored title on
 * the top panel with the refresh button and status hidden.
 */
package com.valtarel.remote.ui.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.valtarel.remote.R;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.views.TopPanel;

/**
 * Class uses for showing statistics help for different Remote Service application mode
 * 
 * 
 */
public class StatisticsHelpActivity extends TemplateActivity{


    private int titleResourceId = 0;

    private String url;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //If extras was set get data to it
        Intent intent = getIntent();
        // Without extras, titleResourceId stays 0 and url stays null, so the panel gets id 0 as
        // its title and no page is loaded.
        if (intent!=null && intent.getExtras()!=null){
            Bundle bundle = intent.getExtras();
            
            if (bundle.containsKey("STATISTICS_HELP_TITLE")){
                titleResourceId = bundle.getInt("STATISTICS_HELP_TITLE");
            } else {
                // Falls back to the general statistics title when only a URL was passed.
                titleResourceId = R.string.SID_MYBMW_ANDROID_LS20_STATISTICS_TITLE;
            }
            
            if (bundle.containsKey("STATISTICS_HELP_URL")){
                url = bundle.getString("STATISTICS_HELP_URL");
            }
        }
        
        setContentView(R.layout.activity_statistics_help);
        super.onCreate(savedInstanceState);
        
        if (isFinishing()){
        }
    }

    @Override
    protected void bindViews() { 
        adaptContent();
    }

    @Override
    protected void bindActions() {
    }

    /* (non-Javadoc)
     * @see com.valtarel.remote.ui.common.base.TemplateActivity#adaptTopPanel()
     */
    @Override
    protected void adaptTopPanel() {
        TopPanel panel = (TopPanel) findViewById(R.id.top_panel);
        if(panel != null) {
            panel.setTitle(titleResourceId);
            panel.setIcon(R.drawable.btn_statistics_menubar);
            panel.setRefreshButtonVisibility(View.GONE);
            panel.setStatusVisibility(View.GONE); 
            
        }
    }

    @Override
    protected void adaptStatus() {
        TopPanel panel = (TopPanel) findViewById(R.id.top_panel);      
        panel.setStatusVisibility(View.GONE);
    }
    
    private void adaptContent() {
        WebView webView = (WebView) findViewById(R.id.activity_statistics_help_content);
        // Colour 0 is fully transparent ARGB, so the layout's background shows through the web
        // view.
        webView.setBackgroundColor(0);
        
        // Without a URL the web view is left blank.
        if(url != null) {
            webView.loadUrl(url);
        }
    }



}
