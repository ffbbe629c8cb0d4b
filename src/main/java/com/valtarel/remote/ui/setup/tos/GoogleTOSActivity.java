/*
 * Shows a terms-of-service web page in a WebView whose address comes from a string resource, below
 * a top panel that carries only a title. The static flag is true only from onResume until the next
 * onPause or onStop, so other code can check whether this screen is in front. onCreate sets the
 * layout, then calls the superclass, then binds the views only if the superclass has not already
 * finished the activity. resumedFrom is INIT after creation; on each resume it becomes INIT when
 * the application is logged out and OTHER otherwise.
 */
package com.valtarel.remote.ui.setup.tos;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtarel.remote.R;
import com.valtarel.remote.application.AppStateEnum;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.application.ResumeStateEnum;
import com.valtarel.remote.ui.common.base.AbstractActivity;
import com.valtarel.remote.ui.common.views.TopPanel;

public class GoogleTOSActivity extends
		AbstractActivity<GoogleTOSController> {

    //------------------------------------------------
    // Class variable
    //------------------------------------------------

    // This class variable (not reset by Android!) is used to determine if the current
    // activity is this GoogleTOSActivity or not.
    public static boolean isGoogleTOSActivity = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist while the superclass
		// runs.
		this.setContentView(R.layout.activity_google_tos);

		super.onCreate(savedInstanceState);

		GoogleTOSActivity.this.resumedFrom = ResumeStateEnum.INIT;

		// The superclass may have finished the activity during onCreate; then no web page is
		// loaded.
		if (!this.isFinishing()) {
			this.bindViews();
			this.adaptTopPanel();
		}
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Both onPause and onStop clear this flag, so it is false whenever the activity has left
        // the foreground.
        GoogleTOSActivity.isGoogleTOSActivity = true;

        final MyBmwRemoteApp app = (MyBmwRemoteApp) this.getApplication();
        if (app.getAppState() == AppStateEnum.LOGGED_OUT) {
            this.resumedFrom = ResumeStateEnum.INIT;
        } else {
            this.resumedFrom = ResumeStateEnum.OTHER;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        GoogleTOSActivity.isGoogleTOSActivity = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleTOSActivity.isGoogleTOSActivity = false;
    }

    protected void bindViews() {
		final WebView webView = (WebView) this.findViewById(R.id.web_view);
		final String url = this
				.getString(R.string.SID_MYBMW_LS1_DISCLAIMER_LINK_AUTONAVI);
		webView.loadUrl(url);
		webView.setWebViewClient(new GoogleTOSViewClient());
		// With a wide viewport and overview mode, the page is laid out at its own width and then
		// zoomed out to fit the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
	}

	private void adaptTopPanel() {
		final TopPanel topPanel = (TopPanel) this.findViewById(R.id.top_panel);
		if (topPanel != null) {
			topPanel.setTitle(R.string.SID_MYBMW_LS1_SETTINGS_AUTONAVI_TOS);
			topPanel.setStatusVisibility(View.GONE);
			topPanel.setIconVisibility(View.GONE);
			topPanel.setRefreshButtonVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected GoogleTOSController createController() {
		return new GoogleTOSController();
	}

	/**
	 * Keeps every followed link inside this WebView: it loads the URL itself and returns true, so
	 * the system does not hand the link to another app.
	 */
	private class GoogleTOSViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {

			view.loadUrl(url);
			return true;
		}
	}
}
