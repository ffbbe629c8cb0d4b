package com.valtarel.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valtarel.remote.application.MyBmwRemoteMain;
import com.valtarel.remote.ui.dashboard.DashboardActivity;
import com.valtarel.remote.ui.setup.tos.TermsOfServiceActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Drives the app as a user would: from the launcher through the screens it starts. */
public final class AppRunner {

	private AppRunner() {
	}

	/** Lets the main looper run, including delayed work, for the given milliseconds. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the screen that the activity started last, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		idle(200);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Clicks a view of the activity by id. */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		idle(200);
	}

	public static TermsOfServiceActivity startToTerms() {
		MyBmwRemoteMain main = Robolectric.buildActivity(MyBmwRemoteMain.class).setup().get();
		return next(main, TermsOfServiceActivity.class);
	}

	/** From the terms screen, "start demo" to the dashboard of the demo car. */
	public static DashboardActivity startDemo() {
		TermsOfServiceActivity tos = startToTerms();
		click(tos, R.id.tos_start_demo_button);
		return next(tos, DashboardActivity.class);
	}
}
