/*
 * Checks the first launch with no stored user. BackendStub and MapServiceStub are started, and the
 * launcher is built through its lifecycle. The launcher must then ask for TermsOfServiceActivity,
 * which is built from that same intent and checked for its two buttons. Native graphics mode is
 * what lets the decor view's draw call put real pixels into the bitmap before it is written out.
 */
package com.valtarel.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valtarel.backendstub.BackendStub;
import com.valtarel.mapstub.MapServiceStub;
import com.valtarel.remote.application.MyBmwRemoteMain;
import com.valtarel.remote.ui.setup.tos.TermsOfServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/** Starts the launcher with no stored user: it must hand over to the terms screen. Saves that screen as target/first-screen.png. */
	@Test
	public void firstStartShowsTermsOfService() throws Exception {
		BackendStub.start();
		MapServiceStub.start();
		MyBmwRemoteMain main = Robolectric.buildActivity(MyBmwRemoteMain.class).setup().get();
		// Returns and removes the oldest intent recorded by the shadow; if the launcher started
		// nothing, next is null and the following line fails with a NullPointerException rather
		// than an assertion.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TermsOfServiceActivity.class.getName(), next.getComponent().getClassName());

		// Building from next hands the new screen whatever extras the launcher put into its
		// intent.
		TermsOfServiceActivity tos = Robolectric.buildActivity(TermsOfServiceActivity.class, next).setup().get();
		assertTrue(tos.findViewById(R.id.tos_accept_button).isShown());
		assertTrue(tos.findViewById(R.id.tos_start_demo_button).isShown());

		View root = tos.getWindow().getDecorView();
		// The decor view has a size only after setup has laid it out; a width or height of zero
		// makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or the stream constructor throws.
		try (FileOutputStream out = new FileOutputStream(new File("target", "first-screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
