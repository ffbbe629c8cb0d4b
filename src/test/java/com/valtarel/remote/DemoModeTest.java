package com.valtarel.remote;

import static org.junit.Assert.assertTrue;

import com.valtarel.remote.ui.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

	@Test
	public void demoStartReachesDashboard() {
		// The demo start needs no login and no backend stub.
		DashboardActivity dashboard = AppRunner.startDemo();
		assertTrue(dashboard.findViewById(R.id.activity_dashboard_command_button).isShown());
		assertTrue(dashboard.findViewById(R.id.activity_dashboard_settings_button).isShown());
	}
}
