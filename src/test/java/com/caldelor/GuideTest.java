/*
 * Robolectric tests for the guide tab against a stub service. They cover loading the destination
 * and guide list into storage and the database, showing and refreshing it, and staying empty
 * offline. They also cover opening a destination's guide list and choosing Guide_noDownload or
 * Guide_detail by whether the guide's data file exists. The download flow is checked through its
 * button states, saved files, database record and thread. loadedGuide and download are shared with
 * GuideDetailTest.
 */
package com.caldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.model.DBOpenHelper;
import com.model.Screens;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The guide tab: the guide list, a destination's guides, a guide not yet downloaded. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	static File sd(String path) {
		// Paths are taken from the external storage root, the same root FileUtils prefixes, so
		// checks see the files the app wrote.
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** Opens the guide tab and waits until its list has loaded from the stub. */
	static Guide loadedGuide() throws Exception {
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		final LinearLayout list = (LinearLayout) guide.findViewById(R.id.main_list);
		// The list fills asynchronously. Its first child shows the download and parse have
		// finished.
		Screens.waitFor(() -> list.getChildCount() > 0);
		return guide;
	}

	static Intent next(Activity activity) {
		// getNextStartedActivity removes the intent it returns. Successive calls see successive
		// starts, and null means nothing new was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void downloadsAndShowsTheGuideList() throws Exception {
		Guide guide = loadedGuide();
		assertTrue(sd("data7zhou/main_list.dat").isFile());
		assertTrue(sd("data7zhou/img/guide_21.png").isFile());
		Cursor c = new DBOpenHelper(guide).executeSQLwithCursorReturn(
				"select guide_id, dest_id, guide_name, img_file from guide order by guide_id");
		// Three guides are stored. The last one by guide_id is 21, in destination 2, with
		// thumbnail guide_21.png.
		assertEquals(3, c.getCount());
		c.moveToLast();
		assertEquals("21 2 西湖 guide_21.png", c.getInt(0) + " " + c.getInt(1) + " "
				+ c.getString(2) + " " + c.getString(3));
		c.close();

		List<String> texts = Screens.texts(guide.findViewById(R.id.main_list));
		// For each destination the texts are: name, guide count, the " 更多" label with its leading
		// space, then the guide names. Beijing lists 2 guides, Hangzhou 1.
		assertEquals(Arrays.asList("北京", "2", " 更多", "故宫", "长城", "杭州", "1", " 更多", "西湖"),
				texts);
		// Guide entries in the main list use the guide id as their view id, so id 21 finds the
		// West Lake thumbnail.
		ImageView img = (ImageView) guide.findViewById(21);
		assertTrue(Screens.showsBitmap(img));

		// the refresh button downloads again
		assertTrue(sd("data7zhou/img/guide_11.png").delete());
		guide.findViewById(R.id.btn_refresh).performClick();
		Screens.waitFor(() -> sd("data7zhou/img/guide_11.png").isFile()
				&& ((LinearLayout) guide.findViewById(R.id.main_list)).getChildCount() == 2);
	}

	@Test
	public void withoutNetworkNothingIsDownloaded() throws Exception {
		Screens.offline();
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		assertEquals("数据下载失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		guide.findViewById(R.id.btn_refresh).performClick();
		// Idling the main looper runs every queued task, so any refresh work would have finished
		// before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sd("data7zhou/main_list.dat").exists());
		assertEquals(0, ((LinearLayout) guide.findViewById(R.id.main_list)).getChildCount());
	}

	@Test
	public void aDestinationOpensItsGuideList() throws Exception {
		Guide guide = loadedGuide();
		LinearLayout dests = (LinearLayout) guide.findViewById(R.id.main_list);
		dests.getChildAt(0).findViewById(R.id.guide_dest_more).performClick();
		Intent intent = next(guide);
		assertEquals(guide_list.class.getName(), intent.getComponent().getClassName());

		guide_list list = Robolectric.buildActivity(guide_list.class, intent).setup().get();
		assertEquals("北京", ((TextView) list.findViewById(R.id.windows_title_name)).getText());
		ListView lv = (ListView) list.findViewById(R.id.category_guide_list);
		assertEquals(2, lv.getChildCount());
		View row = lv.getChildAt(1);
		assertEquals("长城", ((TextView) row.findViewById(R.id.guide_list_item_title)).getText());
		assertTrue(Screens.showsBitmap((ImageView) row.findViewById(R.id.guide_list_item_img)));
		lv.performItemClick(row, 1, 0);
		intent = next(list);
		assertEquals(Guide_noDownload.class.getName(), intent.getComponent().getClassName());
		assertEquals(12, intent.getIntExtra("guide_id", 0));
	}

	@Test
	public void aGuideOpensItsDetailOnceDownloaded() throws Exception {
		Guide guide = loadedGuide();
		// Guide 11 has no data file yet, so the first click opens Guide_noDownload.
		guide.findViewById(11).performClick();
		Intent intent = next(guide);
		assertEquals(Guide_noDownload.class.getName(), intent.getComponent().getClassName());
		assertEquals(11, intent.getIntExtra("guide_id", 0));

		sd("data7zhou/guide/11").mkdirs();
		// Any content, even "{}", makes the next click open Guide_detail, so only the file's
		// existence decides.
		FileWriter w = new FileWriter(sd("data7zhou/guide/11/guide_11.dat"));
		w.write("{}");
		w.close();
		guide.findViewById(11).performClick();
		intent = next(guide);
		assertEquals(Guide_detail.class.getName(), intent.getComponent().getClassName());
		assertEquals(11, intent.getIntExtra("guide_id", 0));
	}

	static Guide_noDownload noDownload(int guide_id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Guide_noDownload.class)
				.putExtra("guide_id", guide_id);
		return Robolectric.buildActivity(Guide_noDownload.class, intent).setup().get();
	}

	static int shownRes(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Has Guide_noDownload fetch a guide from the stub, as its download button does. */
	static Guide_noDownload download(int guide_id) throws Exception {
		// The guide list is loaded first so the guide table and thumbnails exist for
		// Guide_noDownload to read.
		loadedGuide();
		final Guide_noDownload screen = noDownload(guide_id);
		final ImageView btn = (ImageView) screen.findViewById(R.id.guide_noDownload_item_btn_download);
		btn.performClick();
		// The download is finished once the button shows guide_update. The null check comes first
		// because shadowOf needs a drawable.
		Screens.waitFor(() -> btn.getDrawable() != null
				&& shownRes(btn) == R.drawable.guide_update);
		return screen;
	}

	@Test
	public void aGuideIsDownloadedThenOpened() throws Exception {
		loadedGuide();
		Guide_noDownload screen = noDownload(11);
		assertEquals("故宫", ((TextView) screen.findViewById(R.id.windows_title_name)).getText());
		assertEquals("故宫", ((TextView) screen.findViewById(R.id.guide_noDownload_item_title)).getText());
		ImageView img = (ImageView) screen.findViewById(R.id.guide_noDownload_item_img);
		assertTrue(Screens.showsBitmap(img));
		img.performClick();
		// Before a download, tapping the image starts nothing.
		assertEquals(null, next(screen));

		final ImageView btn = (ImageView) screen.findViewById(R.id.guide_noDownload_item_btn_download);
		// Queued startup tasks are run first, so the loop below only waits for the download
		// thread's own message.
		shadowOf(Looper.getMainLooper()).idle();
		btn.performClick();
		// the download thread's first message: "downloading"
		for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(R.drawable.guide_downloading, shownRes(btn));
		assertFalse(btn.isEnabled());
		Screens.waitFor(() -> shownRes(btn) == R.drawable.guide_update);

		// One file of each kind (data, thumbnail, map, poster, gallery image) must be saved under
		// the guide's own folder.
		for (String f : new String[] {"guide_11.dat", "img/guide_11.png", "img/map_11.png",
				"img/poster_11_3.png", "img/gallery_11_2.png"}) {
			assertTrue(f, sd("data7zhou/guide/11/" + f).isFile());
		}
		Cursor c = new DBOpenHelper(screen).executeSQLwithCursorReturn(
				"select data_file, download_time from guide where guide_id=11");
		c.moveToFirst();
		assertEquals("guide_11.dat", c.getString(0));
		// The download time must be a real timestamp, not zero or unset.
		assertTrue(c.getLong(1) > 1000000000L);
		c.close();
		// the download's thread ends with it
		Screens.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> "download_thread".equals(t.getName())));

		img.performClick();
		Intent intent = next(screen);
		assertEquals(Guide_detail.class.getName(), intent.getComponent().getClassName());
		assertEquals(11, intent.getIntExtra("guide_id", 0));
	}

	@Test
	public void aFailedDownloadIsNotRecorded() throws Exception {
		DBOpenHelper db = new DBOpenHelper(loadedGuide());
		// Guide 13 exists only in the local table. The stub has no detail for it, so its download
		// fails.
		db.getWritableDatabase().execSQL("insert into guide(guide_id,guide_name) values(?,?)",
				new Object[] {13, "颐和园"}); // a guide the service has no detail for
		Guide_noDownload screen = noDownload(13);
		final ImageView btn = (ImageView) screen.findViewById(R.id.guide_noDownload_item_btn_download);
		btn.performClick();
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("数据下载失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		// After the failure the button returns to its first drawable and is enabled again, and
		// data_file stays null.
		assertEquals(R.drawable.guide_download_btn_1, shownRes(btn));
		assertTrue(btn.isEnabled());
		Cursor c = db.getReadableDatabase().rawQuery("select data_file from guide where guide_id=?",
				new String[] {"13"});
		c.moveToFirst();
		assertNull(c.getString(0));
		c.close();
	}

	@Test
	public void noDownloadRefusesABadIdAndNoNetwork() throws Exception {
		// Guide id 0 is refused with a toast, and the screen finishes.
		Guide_noDownload screen = noDownload(0);
		assertEquals("数据有误！", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		loadedGuide();
		Screens.offline();
		screen = noDownload(12);
		screen.findViewById(R.id.guide_noDownload_item_btn_download).performClick();
		assertEquals("数据下载失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		// Offline, the click leaves no folder for guide 12.
		assertFalse(sd("data7zhou/guide/12").exists());
	}
}
