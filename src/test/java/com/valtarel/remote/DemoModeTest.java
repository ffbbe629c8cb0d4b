/*
 * Runs the app in demo mode under Robolectric. It checks that the dashboard comes up, and that
 * choosing settings from a screen's context menu starts the dashboard, which forwards to settings
 * once and not again after it is recreated.
 */
package com.valtarel.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valtarel.remote.ui.command.CommandActivity;
import com.valtarel.remote.ui.dashboard.DashboardActivity;
import com.valtarel.remote.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

	@Test
	public void demoStartReachesDashboard() {
		// Both dashboard buttons must be displayed.
		DashboardActivity dashboard = AppRunner.startDemo();
		assertTrue(dashboard.findViewById(R.id.activity_dashboard_command_button).isShown());
		assertTrue(dashboard.findViewById(R.id.activity_dashboard_settings_button).isShown());
	}

	/** A screen's menu goes to settings through the dashboard; turning the phone then opens settings no second time. */
	@Test
	public void menuOpensSettingsThroughTheDashboardOnce() {
		DashboardActivity dashboard = AppRunner.startDemo();
		AppRunner.click(dashboard, R.id.activity_dashboard_command_button);
		CommandActivity commands = AppRunner.next(dashboard, CommandActivity.class);
		AppRunner.click(commands, R.id.panel_left_button);
		commands.getContextMenu().getContentView().findViewById(R.id.context_menu_item_settings).performClick();
		// Lets the work posted by the menu click run before the started intent is read.
		AppRunner.idle(200);
		// The intent the command screen started is used to build a real dashboard, and on setup
		// that dashboard starts settings.
		ActivityController<DashboardActivity> jump =
			Robolectric.buildActivity(DashboardActivity.class, shadowOf(commands).getNextStartedActivity()).setup();
		assertEquals(SettingsActivity.class.getName(), shadowOf(jump.get()).getNextStartedActivity().getComponent().getClassName());

		// recreate rebuilds the dashboard from the same intent, so a null next start shows that
		// the forward to settings is not repeated.
		jump.recreate();
		assertNull(shadowOf(jump.get()).getNextStartedActivity());
	}
}
