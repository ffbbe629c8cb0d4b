/*
 * Screen with three buttons, each of which starts a phone call to its own fixed number through the
 * CALL intent action, under a top panel set up for the settings area. onCreate inflates the
 * layout, sets up the panel, looks up the buttons and attaches one listener to each. The
 * controller comes from createController, and bindViews and bindActions do nothing here.
 */
package com.valtarel.remote.ui.setup.bmwservice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valtarel.remote.R;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.views.TopPanel;

public class BMWServiceActivity extends TemplateActivity {

	/**
	 * Looked up in onCreate and null until then; kept only so the listeners can be attached.
	 */
	private Button button1 = null;
	private Button button2 = null;
	private Button button3 = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bmw_service);
		super.onCreate(savedInstanceState);
		this.adaptTopPanel("");
		button1 = (Button) this.findViewById(R.id.bmwservice_button1);
		button2 = (Button) this.findViewById(R.id.bmwservice_button2);
		button3 = (Button) this.findViewById(R.id.bmwservice_button3);
		
		button1.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The CALL action dials at once instead of opening the dialer, so the app needs
				// the phone-call permission, or startActivity throws a SecurityException.
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:5550100001"));
				startActivity(phoneIntent);
			}
		});
		button2.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:5550100002"));
				startActivity(phoneIntent);
			}
		});
		button3.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:5550100003"));
				startActivity(phoneIntent);
			}
		});
	}
    /**
     * Sets the settings icon and the service title and hides the status and refresh areas; when
     * the layout has no top panel it does nothing.
     */
    private void adaptTopPanel(String title) {
        TopPanel topPanel = (TopPanel) this.findViewById(R.id.top_panel);
        if(topPanel != null) {
            topPanel.setIcon(R.drawable.btn_settings_menubar);
            topPanel.setTitle(R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_BMW_SERVICE);
            topPanel.setStatusVisibility(View.GONE);
            // INVISIBLE keeps the refresh button's space in the panel, while GONE on the status
            // removes it from the layout.
            topPanel.setRefreshButtonVisibility(View.INVISIBLE);
        }
    }

	@Override
	protected BMWServiceController createController() {
		return new BMWServiceController();
	}

	@Override
	protected void bindViews() {
	}

	@Override
	protected void bindActions() {
	}

	/**
	 * Unlike the private overload, this one expects the panel to exist and only hides its status.
	 */
	@Override
	protected void adaptTopPanel() {
		TopPanel topPanel = (TopPanel)this.findViewById(R.id.top_panel);
		topPanel.setStatusVisibility(View.GONE);
	}
	
}
