/*
 * Drives the demo car through the app's screens. Each test starts from the dashboard that
 * AppRunner.startDemo returns, opens the command list and taps one row to get that command's
 * screen. It then triggers the command, waits for the screen to finish and checks the toast, the
 * row's running indicator and the history. The dashboard and commands fields carry screens between
 * a test and the helpers. Every await passes a limit in milliseconds.
 */
package com.valtarel.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valtarel.remote.ui.command.CommandActivity;
import com.valtarel.remote.ui.command.doorlock.RemoteDoorLockUnlockActivity;
import com.valtarel.remote.ui.command.precondition.PreconditionActivity;
import com.valtarel.remote.ui.command.signal.RemoteSignalActivity;
import com.valtarel.remote.ui.dashboard.DashboardActivity;
import com.valtarel.remote.ui.settings.SettingsActivity;
import com.valtarel.remote.ui.settings.events.EventListActivity;
import com.valtarel.remote.utils.DateUtils;
import com.valtarel.remote.utils.RemoteServiceTestActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The demo car's remote commands, from the dashboard's command list to the result and the history. */
@RunWith(RobolectricTestRunner.class)
public class DemoCommandsTest {

	/**
	 * A cached pool gives every task its own thread when the others are busy, so a task that is
	 * still polling the car does not hold up the next one; a single-thread executor would queue
	 * them behind it.
	 */
	private final ExecutorService background = Executors.newCachedThreadPool();

	/**
	 * The screen every helper navigates from; openCommand and openHistory both click its buttons.
	 */
	private DashboardActivity dashboard;

	/**
	 * Set only by openCommand; assertPlaced and the horn test read its list, so openCommand must
	 * have run first in that test.
	 */
	private CommandActivity commands;

	@Before
	public void setUp() {
		// the remote tasks keep polling the demo car after placing; stopped after each test
		ShadowPausedAsyncTask.overrideExecutor(background);
		// A new dashboard per test.
		dashboard = AppRunner.startDemo();
	}

	@After
	public void stopTasks() throws InterruptedException {
		// Interrupts the running tasks; the wait lets them end before the next test.
		background.shutdownNow();
		background.awaitTermination(5, TimeUnit.SECONDS);
	}

	@Test
	public void hornSoundsOnDemoCar() {
		RemoteSignalActivity horn = openCommand(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_BLOW_HORN_ID, RemoteSignalActivity.class);
		// Opens the iteration setup dialog, which the next three lines handle as the latest
		// dialog.
		AppRunner.click(horn, R.id.activity_remote_signal_button_setup);
		Dialog setup = ShadowDialog.getLatestDialog();
		setup.findViewById(R.id.dialog_remote_signal_button_plus).performClick();
		setup.findViewById(R.id.dialog_remote_signal_button_set).performClick();
		// After one press of plus and then set, the status line must read 3 followed by the
		// translated word for iterations.
		assertEquals("3 " + horn.getString(R.string.SID_MYBMW_ANDROID_REMOTE_SIGNAL_ITERATIONS),
				text(horn, R.id.activity_remote_signal_info_panel_status_iterations));

		AppRunner.click(horn, R.id.activity_remote_signal_button_activate);
		// Straight after activate, the command is being placed, so a progress dialog must be
		// showing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		// Polls until the command screen closes itself, failing after 5000 ms.
		AppRunner.await(horn::isFinishing, 5000);
		assertPlaced(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_BLOW_HORN_ID);

		// while the horn runs, no other command starts
		View flash = commands.commandListview.findViewById(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_LIGHT_FLASH_ID);
		// The horn is still running from the step above when the flash row is tapped.
		commands.commandListview.performItemClick(flash, commands.commandListview.getPositionForView(flash), 0);
		// Lets the posted click handling and any dialog it shows run.
		AppRunner.idle(200);
		// No new screen is started; the pending-service alert appears instead.
		assertNull(shadowOf(commands).getNextStartedActivity());
		assertEquals(commands.getString(R.string.SID_MYBMW_ANDROID_LS1_OVERVIEW_TEXT_SERVICE_PENDING),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertHistory(R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_HORNBLOW);
	}

	@Test
	public void lightsFlashOnDemoCar() {
		RemoteSignalActivity flash = openCommand(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_LIGHT_FLASH_ID, RemoteSignalActivity.class);
		// Flash and horn share RemoteSignalActivity; the activate button's label is what tells
		// them apart.
		assertEquals(flash.getString(R.string.SID_MYBMW_ANDROID_REMOTE_SIGNAL_ACTIVATE_LIGHT_FLASH),
				text(flash, R.id.activity_remote_signal_button_activate));
		AppRunner.click(flash, R.id.activity_remote_signal_button_activate);
		AppRunner.await(flash::isFinishing, 5000);
		assertPlaced(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_LIGHT_FLASH_ID);
		assertHistory(R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_FLASHLIGHT);
	}

	@Test
	public void doorsLockOnDemoCar() {
		RemoteDoorLockUnlockActivity doors = openCommand(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_LOCK_UNLOCK_ID,
				RemoteDoorLockUnlockActivity.class);
		View thumb = doors.findViewById(R.id.thumb);
		// released halfway the thumb locks nothing; slid to the left end it locks the doors
		AppRunner.slide(thumb, -40);
		// A slide of 40 px to the left leaves the screen open, so nothing was sent.
		assertFalse(doors.isFinishing());
		// Moves the thumb by minus its current left position plus 4: with a left of 200 the slide
		// is -196, which leaves it 4 px from the start of its track.
		AppRunner.slide(thumb, -AppRunner.thumbLeft(thumb) + 4);
		AppRunner.await(doors::isFinishing, 5000);
		assertPlaced(R.string.SID_MYBMW_ANDROID_COMMAND_REMOTE_DOOR_LOCK_UNLOCK_ID);
		assertHistory(R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_DOORLOCK);
	}

	@Test
	public void remoteServiceTestScreenUnlocksDemoCar() {
		// Built directly, not reached from the dashboard.
		RemoteServiceTestActivity test = Robolectric.buildActivity(RemoteServiceTestActivity.class).setup().get();
		TextView executed = (TextView) test.findViewById(R.id.executed_remote_services);
		assertEquals("nothing executed up to now", executed.getText().toString());
		ArrayList<View> unlock = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case. An
		// empty result makes the get(0) below throw.
		test.getWindow().getDecorView().findViewsWithText(unlock,
				test.getString(R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_DOORUNLOCK), View.FIND_VIEWS_WITH_TEXT);
		unlock.get(0).performClick();
		// The executed field's text starts with the service name once the unlock has run.
		AppRunner.await(() -> executed.getText().toString().startsWith("DOOR_UNLOCK / "), 5000);
		// After that the latest alert shows the result text.
		assertEquals("Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void climateTimerAddedIsStillThereWhenScreenOpensAgain() {
		PreconditionActivity climate = openCommand(R.string.SID_MYBMW_ANDROID_COMMAND_PRECONDITION_ID, PreconditionActivity.class);
		AppRunner.click(climate, R.id.activity_precondition_add_button);
		setTime(7, 30);
		// The expected time is formatted by DateUtils, the same formatter the rows use, so the
		// comparison does not depend on the locale's time format.
		assertEquals(Arrays.asList(time(climate, 7, 30)), timers(climate));

		// Going back closes the climate screen. Reopening from the still-open command list, not
		// from the dashboard, checks that the timer was kept.
		climate.onBackPressed();
		climate = openRow(commands, commands.commandListview, R.string.SID_MYBMW_ANDROID_COMMAND_PRECONDITION_ID,
				PreconditionActivity.class);
		assertEquals(Arrays.asList(time(climate, 7, 30)), timers(climate));
	}

	@Test
	public void climateStartsNowOnDemoCar() {
		PreconditionActivity climate = openCommand(R.string.SID_MYBMW_ANDROID_COMMAND_PRECONDITION_ID, PreconditionActivity.class);
		// Precondition now asks for confirmation; the positive button of that alert is clicked on
		// the next line.
		AppRunner.click(climate, R.id.activity_precondition_button_precondition_now);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast appearing marks the command as placed.
		AppRunner.await(() -> ShadowToast.getLatestToast() != null, 5000);
		// Unlike the signal screens, the climate screen stays open and shows its own progress.
		assertEquals(View.VISIBLE, climate.findViewById(R.id.precondition_now_progress).getVisibility());
		assertPlaced(R.string.SID_MYBMW_ANDROID_COMMAND_PRECONDITION_ID);
		assertHistory(R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_HEADLINE_CLIMATENOW);
	}

	@Test
	public void climateTimerIsEditedAndSwitchedOnAndOff() {
		PreconditionActivity climate = openCommand(R.string.SID_MYBMW_ANDROID_COMMAND_PRECONDITION_ID, PreconditionActivity.class);
		AppRunner.click(climate, R.id.activity_precondition_add_button);
		setTime(7, 30);
		ListView list = climate.findViewById(R.id.activity_precondition_listview);
		// Timer rows carry the string resource id as their view id, the same test timers() uses.
		View row = list.findViewById(R.string.SID_MYBMW_ANDROID_PRECONDITION_TIMER);
		// Tapping the timer row opens the time picker again; 8:15 then replaces 7:30, so the list
		// still holds exactly one timer.
		list.performItemClick(row, list.getPositionForView(row), 0);
		setTime(8, 15);
		assertEquals(Arrays.asList(time(climate, 8, 15)), timers(climate));

		// switched on: the row shows the command running until the car has answered, then the switch on
		AppRunner.click(climate, R.id.listview_item_switch);
		// The first toast confirms that the switch-on command was sent.
		AppRunner.await(() -> ShadowToast.shownToastCount() == 1, 5000);
		// The row is fetched again because the list may have rebuilt its row views since the tap.
		row = list.findViewById(R.string.SID_MYBMW_ANDROID_PRECONDITION_TIMER);
		// While the command runs, the row shows its indicator and hides the switch.
		assertEquals(View.VISIBLE, row.findViewById(R.id.listview_item_indicator).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.listview_item_switch).getVisibility());
		// Allows up to 60 s for the car's answer. switchOf can be null while the list is
		// rebuilding, hence the null check before reading visibility.
		AppRunner.await(() -> switchOf(list) != null && switchOf(list).getVisibility() == View.VISIBLE, 60000);
		assertTrue(switchOf(list).isChecked());

		// Switching off sends a second command, counted by the second toast.
		AppRunner.click(climate, R.id.listview_item_switch);
		AppRunner.await(() -> ShadowToast.shownToastCount() == 2, 5000);
		assertEquals(View.INVISIBLE, switchOf(list).getVisibility());
		// the history holds the finished and the running command; "delete all" keeps only the running one
		EventListActivity history = openHistory();
		// The finished switch-on and the still-running switch-off.
		assertEquals(2, history.getListView().getAdapter().getCount());
		deleteAll(history);
		assertEquals(1, history.getListView().getAdapter().getCount());
	}

	/** The switch of the timer row, or null while the list has no rows laid out. */
	private static ToggleButton switchOf(ListView list) {
		// Finds only a laid-out row; rows the list has not attached give null.
		View row = list.findViewById(R.string.SID_MYBMW_ANDROID_PRECONDITION_TIMER);
		return row == null ? null : row.findViewById(R.id.listview_item_switch);
	}

	/** Sets the time in the time picker that is open and confirms it. */
	private static void setTime(int hour, int minute) {
		// The open dialog must be the time picker; any other latest dialog throws
		// ClassCastException here.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the list time to take in the new time before callers read it.
		AppRunner.idle(200);
	}

	/** The times of the timer rows on the climate screen. */
	private static List<String> timers(PreconditionActivity climate) {
		ListView list = climate.findViewById(R.id.activity_precondition_listview);
		List<String> times = new ArrayList<>();
		// Goes through the adapter, not the attached children, so rows that are not laid out are
		// read too. A null convertView makes the adapter build a fresh row each time.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows with any other id are skipped, so only timer rows count.
			if (row.getId() == R.string.SID_MYBMW_ANDROID_PRECONDITION_TIMER) {
				times.add(text(row, R.id.listview_item_title));
			}
		}
		return times;
	}

	private static String time(Activity activity, int hour, int minute) {
		// Only hour and minute are replaced; the date stays today's, and the seconds are whatever
		// they are now.
		Date date = new Date();
		date.setHours(hour);
		date.setMinutes(minute);
		return DateUtils.formatTimeToString(activity, date);
	}

	private <T extends Activity> T openCommand(int rowId, Class<T> screen) {
		// The command list comes from the dashboard's command button, and that screen is kept in
		// commands for later checks.
		AppRunner.click(dashboard, R.id.activity_dashboard_command_button);
		commands = AppRunner.next(dashboard, CommandActivity.class);
		return openRow(commands, commands.commandListview, rowId, screen);
	}

	/** Taps the list row whose view id is the given string id and starts the screen it opens. */
	private static <T extends Activity> T openRow(Activity from, ListView list, int rowId, Class<T> screen) {
		// The row id is the string resource id that the list uses as the row's view id.
		AppRunner.clickRow(list, rowId);
		return AppRunner.next(from, screen);
	}

	/** Settings -> communication history, from the dashboard. */
	private EventListActivity openHistory() {
		// A new settings screen and history are opened from the dashboard on every call.
		AppRunner.click(dashboard, R.id.activity_dashboard_settings_button);
		SettingsActivity settings = AppRunner.next(dashboard, SettingsActivity.class);
		return openRow(settings, (ListView) settings.findViewById(R.id.activity_settings_listview),
				R.string.SID_MYBMW_ANDROID_SETTINGS_APP_SETTINGS_COMMUNICATION_HISTORY_ID, EventListActivity.class);
	}

	/** The history holds the one command, sent and waiting for the car's answer. */
	private EventListActivity assertHistory(int titleId) {
		EventListActivity history = openHistory();
		ListView list = history.getListView();
		// Exactly one entry, so a command that left a second entry, or none, fails here.
		assertEquals(1, list.getAdapter().getCount());
		View entry = list.getAdapter().getView(0, null, list);
		assertEquals(history.getString(titleId), text(entry, R.id.event_title_text));
		// The same pending message is expected for every command checked with this helper.
		assertEquals(history.getString(R.string.SID_MYBMW_ANDROID_LS1_HISTORY_CELL_MESSAGE_PENDING_CLIMATE),
				text(entry, R.id.event_description_text));
		return history;
	}

	/** The toast tells that the command was sent; the command's row shows it running. */
	private void assertPlaced(int rowId) {
		// getLatestToast is null if no toast was shown, and that ends in a NullPointerException,
		// not an assertion failure. The toast has its own view with a text field.
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals(dashboard.getString(R.string.SID_MYBMW_ANDROID_REMOTE_SIGNAL_DIALOG_SUCCESS),
				text(toast, R.id.activity_remote_signal_toast_text));
		// The command list still sits beneath the finished command screen, so its row can be
		// checked.
		View row = commands.commandListview.findViewById(rowId);
		assertEquals(View.VISIBLE, row.findViewById(R.id.listview_item_indicator).getVisibility());
	}

	private static void deleteAll(EventListActivity history) {
		// The refresh button on the history asks for confirmation; its positive button deletes the
		// entries.
		AppRunner.click(history, R.id.refresh_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the list update before the count is read.
		AppRunner.idle(200);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		TextView view = parent.findViewById(id);
		// A missing id fails as an assertion, naming the check rather than a NullPointerException.
		assertNotNull(view);
		return view.getText().toString();
	}
}
