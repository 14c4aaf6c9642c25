/*
 * Robolectric tests for the voucher tab. They cover signing in, which stores uid and code in the
 * "userinfo" preferences and downloads the vouchers into the table and their images to storage.
 * They also cover rejected and offline sign-ins, the list coming from the table and refreshing, an
 * expired session, and the detail screen with its image view. login and signIn are shared with
 * HelpTest.
 */
package com.lorlabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.R;
import com.model.DBOpenHelper;
import com.model.HttpClientToServer;
import com.model.Screens;
import com.model.SharePreferenceUtil;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The voucher tab: sign in, the voucher list, a voucher's detail and its image. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

	public static SharePreferenceUtil userinfo() {
		// Wraps the same "userinfo" preferences the app writes, so tests can read and overwrite
		// uid and code.
		return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "userinfo");
	}

	/** Types the name and password into the screen's login form and taps the login button. */
	public static void login(Activity screen, String user, String password) {
		((EditText) screen.findViewById(R.id.login_user_edit)).setText(user);
		((EditText) screen.findViewById(R.id.login_passwd_edit)).setText(password);
		// Only taps the button. Callers wait for the asynchronous result themselves.
		screen.findViewById(R.id.login).performClick();
	}

	/** Signs in on the voucher tab and waits until the user's vouchers are listed. */
	public static Voucher signIn(String user, String password) throws Exception {
		Voucher voucher = Robolectric.buildActivity(Voucher.class).setup().get();
		login(voucher, user, password);
		final ListView list = (ListView) voucher.findViewById(R.id.voucher_list);
		// An adapter with at least one row means the sign-in and voucher download have both
		// finished.
		Screens.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return voucher;
	}

	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void signingInDownloadsAndListsTheVouchers() throws Exception {
		Voucher voucher = Robolectric.buildActivity(Voucher.class).setup().get();
		assertTrue(shown(voucher, R.id.login_lay));
		assertTrue(!shown(voucher, R.id.voucher_lay));
		// A password of one space counts as empty.
		login(voucher, "zhang", " ");
		assertEquals("帐号或密码不能为空，请输入帐号或密码", ShadowToast.getTextOfLatestToast());
		// No dialog is opened for rejected input.
		assertNull(ShadowDialog.getLatestDialog());

		voucher = signIn("zhang", "zhang123");
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		// zhang is user 101 at the stub.
		assertEquals("101", userinfo().getuid());
		assertTrue(userinfo().getcode().length() > 0);
		assertTrue(!shown(voucher, R.id.login_lay));
		assertEquals(Arrays.asList("北京三日游", "2013100100001", "2013-10-01", "杭州两日游",
				"2013100500002", "2013-10-05"), Screens.texts(voucher.findViewById(R.id.voucher_list)));
		Cursor c = new DBOpenHelper(voucher).executeSQLwithCursorReturn(
				"select voucher_img, img_file, hotel from voucher where uid=101 order by vid");
		c.moveToFirst();
		assertEquals("voucher_1001.png contact_1001.png 北京饭店",
				c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
		c.close();
		// Voucher images go to data7zhou/voucher/img/, the folder Voucher_img_view reads from.
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"data7zhou/voucher/img/voucher_1002.png").isFile());
	}

	@Test
	public void aFailedSignInStoresNothing() throws Exception {
		Voucher voucher = Robolectric.buildActivity(Voucher.class).setup().get();
		login(voucher, "zhang", "wrong");
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录不成功，请检查用户名及密码是否正确！", ShadowToast.getTextOfLatestToast());
		assertEquals("", userinfo().getuid());
		assertEquals("", userinfo().getcode());

		// Offline, the failure toast is checked straight away with no wait, and no code is stored.
		Screens.offline();
		login(voucher, "zhang", "zhang123");
		assertEquals("网络链接失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		assertEquals("", userinfo().getcode());
	}

	@Test
	public void signingInOverGetSendsThePasswordWhole() {
		// The reply for user 103 shows the "&" inside the password reached the service whole, not
		// as a split query.
		assertTrue(new HttpClientToServer().doGet("wang", "wang&2013").startsWith("{\"error\": 0, \"uid\": \"103\""));
	}

	@Test
	public void signedInTheListComesFromTheTableAndRefreshes() throws Exception {
		// With vid 1002 deleted from the table, a new screen shows one row without fetching, so
		// the list comes from the table. The refresh brings back the second row.
		new DBOpenHelper(signIn("zhang", "zhang123")).executeSQL("delete from voucher where vid=1002");
		Voucher voucher = Robolectric.buildActivity(Voucher.class).setup().get();
		final ListView list = (ListView) voucher.findViewById(R.id.voucher_list);
		assertEquals(1, list.getChildCount());
		voucher.findViewById(R.id.btn_refresh).performClick();
		Screens.waitFor(() -> list.getChildCount() == 2);

		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent intent = shadowOf(voucher).getNextStartedActivity();
		assertEquals(Voucher_detail.class.getName(), intent.getComponent().getClassName());
		assertEquals("1002", intent.getStringExtra("vid"));
		// Both a row click and the row's view button open the detail with that voucher's vid.
		list.getChildAt(0).findViewById(R.id.voucher_view_btn).performClick();
		assertEquals("1001", shadowOf(voucher).getNextStartedActivity().getStringExtra("vid"));

		// a session the service no longer knows: the refresh still ends, the table's list stays
		userinfo().setcode("expired");
		voucher.findViewById(R.id.btn_refresh).performClick();
		// The refresh must still close its progress dialog, and the two rows stay.
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, list.getChildCount());

		// a user with no vouchers in the table
		userinfo().setuid("102");
		// Pointing the stored uid at 102, who has no vouchers, makes a new screen show the empty
		// view and hide the list.
		Voucher empty = Robolectric.buildActivity(Voucher.class).setup().get();
		assertTrue(shown(empty, R.id.list_empty));
		assertTrue(!shown(empty, R.id.voucher_list));
	}

	static Voucher_detail detail(String vid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Voucher_detail.class)
				.putExtra("vid", vid);
		return Robolectric.buildActivity(Voucher_detail.class, intent).setup().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheVoucherAndItsImage() throws Exception {
		signIn("zhang", "zhang123");
		Voucher_detail detail = detail("1001");
		// The field order matches the expected string below, which joins the values with '|'.
		int[] fields = {R.id.voucher_detail_order_sn, R.id.voucher_detail_goods_name,
				R.id.voucher_detail_cn_name_text, R.id.voucher_detail_en_name_text,
				R.id.voucher_detail_Passport_id, R.id.voucher_detail_mobile_text,
				R.id.voucher_detail_date_text, R.id.voucher_detail_Number,
				R.id.voucher_detail_Price_Type, R.id.voucher_detail_hotel_text,
				R.id.voucher_detail_flight_text, R.id.voucher_detail_remind_a,
				R.id.voucher_detail_remind_b};
		StringBuilder shownText = new StringBuilder();
		for (int id : fields) {
			shownText.append(text(detail, id)).append('|');
		}
		assertEquals("2013100100001|北京三日游|张三|ZHANG SAN|G12345678|13800000001|2013-10-01|2|双人间|"
				+ "北京饭店|CA1501|请携带护照。|Please bring your passport.|", shownText.toString());
		assertTrue(shown(detail, R.id.voucher_detail_cn_tableRow2));
		assertTrue(shown(detail, R.id.voucher_detail_cn_tableRow3));

		detail = detail("1002");
		assertTrue(shown(detail, R.id.voucher_detail_cn_tableRow2));
		assertTrue(!shown(detail, R.id.voucher_detail_cn_tableRow3));
		ImageView img = (ImageView) detail.findViewById(R.id.voucher_detail_voucher_img);
		assertTrue(Screens.showsBitmap(img));
		img.performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Voucher_img_view.class.getName(), intent.getComponent().getClassName());
		// The image tap passes the bare file name, which Voucher_img_view then loads.
		assertEquals("voucher_1002.png", intent.getStringExtra("voucher_img_string"));

		Voucher_img_view view = Robolectric.buildActivity(Voucher_img_view.class, intent).setup().get();
		assertTrue(Screens.showsBitmap((ImageView) view.findViewById(R.id.voucher_detail_img_view_img)));
	}

	@Test
	public void aVoucherWithoutHotelOrImageHidesThem() throws Exception {
		signIn("li", "li456");
		// li, user 102, owns voucher 1003, whose detail hides its hotel row and image.
		Voucher_detail detail = detail("1003");
		assertEquals("MU5101", text(detail, R.id.voucher_detail_flight_text));
		assertTrue(!shown(detail, R.id.voucher_detail_cn_tableRow2));
		assertTrue(!shown(detail, R.id.voucher_detail_voucher_img));
		assertTrue(detail("1001").isFinishing()); // not this user's voucher
	}
}
