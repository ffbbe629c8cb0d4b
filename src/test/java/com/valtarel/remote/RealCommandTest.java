/*
 * Logs in to the dashboard for CONVENTIONAL_VIN through AppRunner, sends a command from its screen
 * and then watches the app's task manager until no remote service is active or scheduled. The
 * outcome is then read from the car data manager's last finished execution info for that car and
 * service type. The application object is read once per test instance and shared by the tests'
 * checks.
 */
package com.valtarel.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.RemoteServiceExecutionInfoBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.serveraccess.common.FetchAndPollStatusCodeEnum;
import com.valtarel.remote.ui.command.CommandActivity;
import com.valtarel.remote.ui.command.doorlock.RemoteDoorLockUnlockActivity;
import com.valtarel.remote.ui.command.signal.RemoteSignalActivity;
import com.valtarel.remote.ui.dashboard.DashboardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A remote command on a car of the backend stand-in, polled until the car has carried it out. */
@RunWith(RobolectricTestRunner.class)
public class RealCommandTest {

	/**
	 * The cast requires the test run's application to be a MyBmwRemoteApp; otherwise creating the
	 * test instance throws ClassCastException.
	 */
	private final MyBmwRemoteApp app = (MyBmwRemoteApp) RuntimeEnvironment.getApplication();

	@After
	public void removeStoredUser() {
		// Runs after each test, so the next test logs in from scratch.
		AppRunner.removeStoredUser();
	}

	/**
	 * Horn on the logged-in car: placed, then polled (the app waits 30 s, then 10 s between polls)
	 * while the backend reports it pending, until it reports it executed.
	 */
	@Test
	public void hornIsPolledUntilExecuted() throws Exception {
		DashboardActivity dashboard = AppRunner.loginToDashboard(AppRunner.CONVENTIONAL_VIN).get();
		AppRunner.click(dashboard, R.id.activity_dashboard_command_button);
		CommandActivity commands = AppRunner.next(dashboard, CommandActivity.class);
		ListView list = commands.commandListview;
		// The row's view id is the horn's string resource id.
		View horn = list.findViewById(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_BLOW_HORN_ID);
		list.performItemClick(horn, list.getPositionForView(horn), 0);
		RemoteSignalActivity signal = AppRunner.next(commands, RemoteSignalActivity.class);

		AppRunner.click(signal, R.id.activity_remote_signal_button_activate);
		AppRunner.await(signal::isFinishing, 10000);
		// Right after the screen closes, the command is still active or scheduled, and no horn
		// execution has finished yet.
		assertTrue(app.getTaskManager().isRemoteServiceActiveOrScheduled());
		assertNull(lastHorn());

		// With a first wait of 30 s and 10 s between polls, the 60 s limit covers the first poll
		// plus up to three more: 30 + 10 + 10 + 10 = 60.
		AppRunner.await(() -> !app.getTaskManager().isRemoteServiceActiveOrScheduled(), 60000);
		// POLLING_OK on the last finished horn execution means the backend reported it executed.
		assertEquals(FetchAndPollStatusCodeEnum.POLLING_OK, lastHorn().getDetailedStatus());
		// With the command done, the row's running indicator is hidden again.
		assertEquals(View.INVISIBLE, list.findViewById(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_BLOW_HORN_ID)
			.findViewById(R.id.listview_item_indicator).getVisibility());
	}

	/**
	 * A car that offers only locking gets the one-way lock screen: its thumb slides only to the
	 * left, where it locks the car, polled until executed.
	 */
	@Test
	public void lockOnlyScreenLocksCar() throws Exception {
		DashboardActivity dashboard = AppRunner.loginToDashboard(AppRunner.CONVENTIONAL_VIN).get();
		AppRunner.click(dashboard, R.id.activity_dashboard_command_button);
		CommandActivity commands = AppRunner.next(dashboard, CommandActivity.class);
		// the list's row for such a car
		View lockOnly = new View(commands);
		lockOnly.setId(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_LOCK_ID);
		commands.commandListview.performItemClick(lockOnly, 0, 0);
		RemoteDoorLockUnlockActivity doors = AppRunner.next(commands, RemoteDoorLockUnlockActivity.class);
		// The service id confirms the lock-only command, not the lock/unlock pair.
		assertEquals("SERVICE_DOOR_LOCK", doors.getServiceId());
		View thumb = doors.findViewById(R.id.thumb);
		float middle = AppRunner.thumbLeft(thumb);
		// A slide of 60 px to the right leaves the thumb exactly where it was (delta 0), and the
		// screen stays open.
		AppRunner.slide(thumb, 60);
		assertEquals(middle, AppRunner.thumbLeft(thumb), 0);
		assertFalse(doors.isFinishing());
		// Slides to 4 px from the start of the track, which sends the lock.
		AppRunner.slide(thumb, -AppRunner.thumbLeft(thumb) + 4);
		AppRunner.await(doors::isFinishing, 10000);

		// Same 60 s allowance as in the horn test for the first wait and the polls that follow.
		AppRunner.await(() -> !app.getTaskManager().isRemoteServiceActiveOrScheduled(), 60000);
		RemoteServiceExecutionInfoBE lock = app.getCarDataManager().getLastFinishedRemoteServiceExecutionInfo(
			AppRunner.CONVENTIONAL_VIN, RemoteServiceTypeEnum.DOOR_LOCK);
		assertEquals(FetchAndPollStatusCodeEnum.POLLING_OK, lock.getDetailedStatus());
	}

	private RemoteServiceExecutionInfoBE lastHorn() {
		return app.getCarDataManager().getLastFinishedRemoteServiceExecutionInfo(AppRunner.CONVENTIONAL_VIN,
			RemoteServiceTypeEnum.BLOW_HORN);
	}
}
