/*
 * Robolectric tests for the help tab. They check that signing in swaps the login form for the
 * voucher list, that the signed-in user's vouchers are listed and open Help_detail, and that the
 * detail's dial buttons ask for confirmation before starting a call or the dialer. Sign-in uses
 * VoucherTest's helpers, so both tabs read the same "userinfo" preferences and voucher table.
 */
package com.cytetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.R;
import com.lorlabex.VoucherTest;
import com.model.Screens;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The help tab: sign in, the voucher list and a voucher's contacts to dial. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	static boolean shown(Help help, int id) {
		// Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
		return help.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void signingInSwapsTheFormForTheList() throws Exception {
		final Help help = Robolectric.buildActivity(Help.class).setup().get();
		assertTrue(shown(help, R.id.login_lay));
		assertTrue(!shown(help, R.id.help_lay));
		// An empty name is rejected at once with a toast; nothing is stored.
		VoucherTest.login(help, "", "li456");
		assertEquals("帐号或密码不能为空，请输入帐号或密码", ShadowToast.getTextOfLatestToast());

		VoucherTest.login(help, "li", "wrong");
		// The failure arrives asynchronously, so the test waits for the toast to change from the
		// earlier empty-field message.
		Screens.waitFor(() -> !"帐号或密码不能为空，请输入帐号或密码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登录不成功，请检查用户名及密码是否正确！", ShadowToast.getTextOfLatestToast());
		// A failed sign-in leaves the stored uid empty.
		assertEquals("", VoucherTest.userinfo().getuid());

		VoucherTest.login(help, "li", "li456");
		Screens.waitFor(() -> shown(help, R.id.help_lay));
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(!shown(help, R.id.login_lay));
		assertEquals("102", VoucherTest.userinfo().getuid());
		assertTrue(VoucherTest.userinfo().getcode().length() > 0);
		// User 102 has no vouchers, so the empty view is shown.
		assertTrue(shown(help, R.id.list_empty));
	}

	@Test
	public void signedInItListsTheVouchers() throws Exception {
		// Signing in on the voucher tab first stores the user and the voucher table, which Help
		// then reads on creation.
		VoucherTest.signIn("zhang", "zhang123");
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.help_list);
		assertEquals(Arrays.asList("北京三日游", "2013100100001", "2013-10-01", "杭州两日游",
				"2013100500002", "2013-10-05"), Screens.texts(list));
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent intent = shadowOf(help).getNextStartedActivity();
		assertEquals(Help_detail.class.getName(), intent.getComponent().getClassName());
		// The vid extra is a string, here "1002" for the second row.
		assertEquals("1002", intent.getStringExtra("vid"));
	}

	static Help_detail detail(String vid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Help_detail.class)
				.putExtra("vid", vid);
		return Robolectric.buildActivity(Help_detail.class, intent).setup().get();
	}

	static CharSequence text(Help_detail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText();
	}

	/** Taps a dial button, answers the dialog and returns what was started. */
	static Intent dial(Help_detail detail, int button, int answer) {
		detail.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要拨号吗?", shadowOf(dialog).getMessage());
		dialog.getButton(answer).performClick();
		// Idling runs whatever the dialog click posted before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void detailDialsTheContacts() throws Exception {
		VoucherTest.signIn("zhang", "zhang123");
		Help_detail detail = detail("1001");
		assertEquals("北京三日游|导游王先生|客服小陈", text(detail, R.id.windows_title_name) + "|"
				+ text(detail, R.id.help_dateal_local_text) + "|"
				+ text(detail, R.id.help_dateal_7zhou_text));
		// The negative answer starts nothing.
		assertEquals(null, dial(detail, R.id.help_dateal_local_btn, DialogInterface.BUTTON_NEGATIVE));
		Intent call = dial(detail, R.id.help_dateal_local_btn, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_CALL + " tel:13900000001", call.getAction() + " " + call.getData());
		call = dial(detail, R.id.help_dateal_7zhou_btn, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_CALL + " tel:13900000002", call.getAction() + " " + call.getData());
		call = dial(detail, R.id.help_dateal_400_btn, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getData());

		// no local number: the dialer opens instead
		call = dial(detail("1002"), R.id.help_dateal_local_btn, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_DIAL + " tel:", call.getAction() + " " + call.getData());
		assertTrue(detail("1003").isFinishing()); // not in this user's table
	}
}
