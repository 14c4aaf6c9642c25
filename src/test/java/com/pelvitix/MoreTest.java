/*
 * Exercises the More tab's sign-out, about and exit entries, and the back-key exit prompt on all
 * four tab activities. Sign-in state lives in the user info that VoucherTest exposes, so tests set
 * or read it there and check the logout entry's visibility. Screens.offline cuts the network where
 * a test must not reach the service.
 */
package com.pelvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.caldelor.Guide;
import com.caldelor.R;
import com.cytetor.Help;
import com.lorlabex.Voucher;
import com.lorlabex.VoucherTest;
import com.model.HttpDownloader;
import com.model.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The more tab, and leaving the app with the back key. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Builds a fresh More through create, start and resume, so its views reflect the user state at
	 * the moment of the call.
	 */
	static More more() {
		return Robolectric.buildActivity(More.class).setup().get();
	}

	@Test
	public void signingOutClearsTheUser() throws Exception {
		// With nobody signed in the logout entry starts hidden.
		assertEquals(View.GONE, more().findViewById(R.id.more_login_out).getVisibility());
		VoucherTest.signIn("zhang", "zhang123");
		// The query embeds the code held before sign-out, so it can later show that the service no
		// longer accepts that session.
		final String vouchers = "http://www.guide-service.example/mobile_service.php"
				+ "?act=get_voucher_list&uid=101&code=" + VoucherTest.userinfo().getcode();
		More more = more();
		View logout = more.findViewById(R.id.more_login_out);
		assertEquals(View.VISIBLE, logout.getVisibility());
		// The click clears uid and code locally and hides the entry at once, while the service
		// call finishes in the background; the final wait polls the stale-code query until it
		// returns an error.
		logout.performClick();
		assertEquals("", VoucherTest.userinfo().getuid());
		assertEquals("", VoucherTest.userinfo().getcode());
		assertEquals(View.GONE, logout.getVisibility());
		// the service ends the session too
		Screens.waitFor(() -> new HttpDownloader().download(vouchers).contains("\"error\": 1"));
	}

	@Test
	public void signingOutNeedsTheNetwork() {
		// The user is faked directly rather than signed in, since the network is cut before
		// anything could be sent.
		VoucherTest.userinfo().setuid("101");
		VoucherTest.userinfo().setcode("c0de");
		Screens.offline();
		More more = more();
		// Offline, the click only shows a toast: the stored code stays and the entry remains
		// visible.
		more.findViewById(R.id.more_login_out).performClick();
		assertEquals("网络链接失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		assertEquals("c0de", VoucherTest.userinfo().getcode());
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_login_out).getVisibility());
	}

	@Test
	public void aboutAndExit() {
		More more = more();
		more.findViewById(R.id.more_about).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals(More_about.class.getName(), intent.getComponent().getClassName());
		More_about about = Robolectric.buildActivity(More_about.class, intent).setup().get();
		assertEquals("关于", ((TextView) about.findViewById(R.id.windows_title_name)).getText());
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());

		more.findViewById(R.id.more_exit).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void theBackKeyAsksBeforeLeaving() {
		// other keys, such as the volume, are left to the system
		assertFalse(more().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		Screens.offline(); // Guide then starts no download that could outlive the test
		// ShadowProcess records a kill against this pid instead of ending the test run, which lets
		// each tab be checked in turn.
		int pid = android.os.Process.myPid();
		Class<?>[] tabs = {Guide.class, Voucher.class, Help.class, More.class};
		for (Class<?> tab : tabs) {
			Activity screen = Robolectric.buildActivity(tab.asSubclass(Activity.class)).setup().get();
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(tab.getName(), "确定要退出吗?", shadowOf(dialog).getMessage());
			// Declining dismisses the prompt; idling the looper runs any posted work, so a
			// deferred exit would still be caught.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(ShadowProcess.wasKilled(pid));
			assertFalse(screen.isFinishing());

			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(tab.getName(), ShadowProcess.wasKilled(pid));
			// The kill record is cleared so the next tab's first check starts from not killed.
			ShadowProcess.clearKilledProcesses();
		}
	}
}
