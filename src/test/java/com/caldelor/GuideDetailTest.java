/*
 * Robolectric tests for a downloaded guide's four screens. Each test has the app fetch a guide
 * from the stub through GuideTest.download, opens Guide_detail, takes the content intent of one
 * tab and builds that tab's activity from it. Each screen therefore gets the same Guide_Data
 * string Guide_detail hands it. Other checks cover the radio buttons switching tabs, the poster
 * pager turning and stopping when hidden, posters without a file being dropped, and the gallery,
 * map and comment contents.
 */
package com.caldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.model.HttpDownloader;
import com.model.Screens;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTabHost;

/** A downloaded guide: its tabs, main page, gallery, map and comments. */
@RunWith(RobolectricTestRunner.class)
public class GuideDetailTest {
	/**
	 * Tags are in tab index order (main, gallery, map, comment). tab() and the radio checks index
	 * this array, so the order must match how Guide_detail registers its tabs.
	 */
	static final String[] TAGS = {"tab_tag_main", "tab_tag_gallery", "tab_tag_map", "tab_tag_comment"};

	static Guide_detail detail(int guide_id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Guide_detail.class)
				.putExtra("guide_id", guide_id);
		// setup() runs create, start, resume and the first layout, so views can be found and
		// clicked at once.
		return Robolectric.buildActivity(Guide_detail.class, intent).setup().get();
	}

	/** Downloads the guide through the app, opens it and returns the content intent of one tab. */
	static Intent tab(int guide_id, int tab) throws Exception {
		// Each call goes through the guide list and a real fetch, so the guide's files exist
		// before Guide_detail reads them.
		GuideTest.download(guide_id);
		TabHost tabHost = (TabHost) detail(guide_id).findViewById(android.R.id.tabhost);
		// getContentAsIntent returns the intent the TabHost would launch for that tab. The tests
		// then start it themselves with buildActivity.
		return shadowOf(shadowOf(tabHost).getSpecByTag(TAGS[tab])).getContentAsIntent();
	}

	static CharSequence title(android.app.Activity screen) {
		return ((TextView) screen.findViewById(R.id.windows_title_name)).getText();
	}

	static TextView text(View parent, int id) {
		return (TextView) parent.findViewById(id);
	}

	@Test
	public void detailHoldsFourTabsOnTheGuideData() throws Exception {
		GuideTest.download(11);
		Guide_detail detail = detail(11);
		String json = new HttpDownloader().readFileFromSD("data7zhou/guide/11/", "guide_11.dat");
		// The extra compared below must equal this exact file text, so the stored JSON, whitespace
		// included, is passed through unchanged.
		assertTrue(json.contains("\"guide_id\": 11"));
		assertEquals("宫殿", ((RadioButton) detail.findViewById(R.id.guide_detail_radio_button1)).getText());
		TabHost tabHost = (TabHost) detail.findViewById(android.R.id.tabhost);
		ShadowTabHost tabs = shadowOf(tabHost);
		Class<?>[] screens = {Guide_detail_main.class, Guide_detail_gallery.class,
				Guide_detail_map.class, Guide_detail_comment.class};
		for (int i = 0; i < 4; i++) {
			Intent content = shadowOf(tabs.getSpecByTag(TAGS[i])).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
			assertEquals(json, content.getStringExtra("Guide_Data"));
		}
		// The clicks come out of tab order so that each one changes the current tab. button2
		// selects tab 2 (map), button4 tab 3, button1 tab 1 and button0 tab 0. Button numbers
		// therefore do not match tab indexes.
		int[] radios = {R.id.guide_detail_radio_button2, R.id.guide_detail_radio_button4,
				R.id.guide_detail_radio_button1, R.id.guide_detail_radio_button0};
		int[] expected = {2, 3, 1, 0};
		for (int i = 0; i < radios.length; i++) {
			detail.findViewById(radios[i]).performClick();
			assertEquals(TAGS[expected[i]], tabHost.getCurrentTabTag());
		}

		// A guide_id of 0 makes the detail screen finish straight away.
		assertTrue(detail(0).isFinishing());
	}

	static int res(View dot) {
		// A dot without a background reports 0, so a missing background fails the equality checks
		// instead of throwing.
		return dot.getBackground() == null ? 0
				: shadowOf(dot.getBackground()).getCreatedFromResId();
	}

	@Test
	@Config(qualifiers = "h800dp") // tall enough to show the 200dp banner and every row
	public void mainPageListsTheGuideAndTurnsItsPosters() throws Exception {
		ActivityController<Guide_detail_main> controller = Robolectric
				.buildActivity(Guide_detail_main.class, tab(11, 0)).setup();
		Guide_detail_main main = controller.get();
		assertEquals("故宫", title(main));
		ListView list = (ListView) main.findViewById(R.id.guide_detail_main_list);
		List<String> rows = Screens.texts(list);
		// Only the last eight rows are compared, because the list's header comes first. The list
		// ends with four title and body pairs.
		assertEquals(Arrays.asList("简介", "明清两代的皇家宫殿。", "开放时间", "8:30-17:00", "门票", "60元",
				"温馨提示", "周一闭馆。"), rows.subList(rows.size() - 8, rows.size()));

		final ViewPager pager = (ViewPager) list.findViewById(R.id.guide_detail_main_header_vp);
		TextView caption = text(list, R.id.guide_detail_main_header_vp_title);
		LinearLayout dots = (LinearLayout) list.findViewById(R.id.guide_detail_main_header_vp_dots);
		// Three posters start with the first caption and the first dot focused. Each dot is the
		// single child of a wrapper layout, hence the two getChildAt calls.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("太和殿", caption.getText());
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.dot_focused, res(((LinearLayout) dots.getChildAt(0)).getChildAt(0)));
		assertEquals(R.drawable.dot_normal, res(((LinearLayout) dots.getChildAt(1)).getChildAt(0)));

		// The test waits for the automatic turn to page 1 rather than setting it. This covers the
		// timer, the caption change and the dot swap together.
		Screens.waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals("午门", caption.getText());
		assertEquals(R.drawable.dot_normal, res(((LinearLayout) dots.getChildAt(0)).getChildAt(0)));
		assertEquals(R.drawable.dot_focused, res(((LinearLayout) dots.getChildAt(1)).getChildAt(0)));

		// laid out, the pager is a 200dp banner with the caption bar over its bottom
		View bar = (View) caption.getParent();
		// The banner height in pixels is 200dp times the density. At density 2.0 that is 400 px.
		assertEquals(Math.round(200 * main.getResources().getDisplayMetrics().density), pager.getHeight());
		assertTrue(pager.getHeight() > bar.getHeight());
		assertEquals(pager.getBottom(), bar.getBottom());

		// hidden, the pager stays where it is
		controller.pause().stop();
		// After stop, 2.5 seconds pass and waitFor runs once more, giving any pending page turn a
		// chance to fire. The pager must still be on page 1.
		Thread.sleep(2500);
		Screens.waitFor(() -> true);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void postersWithoutAFileAreLeftOut() throws Exception {
		Intent intent = tab(11, 0);
		JSONObject json = new JSONObject(intent.getStringExtra("Guide_Data"));
		// Blanking the first poster's file name leaves two pages. The first caption is now the
		// second poster's, and dot 0 belongs to it.
		json.getJSONArray("poster_img").getJSONObject(0).put("img_basename", "");
		ActivityController<Guide_detail_main> controller = Robolectric.buildActivity(
				Guide_detail_main.class, intent.putExtra("Guide_Data", json.toString())).setup();
		Guide_detail_main main = controller.get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.guide_detail_main_header_vp);
		TextView caption = (TextView) main.findViewById(R.id.guide_detail_main_header_vp_title);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.guide_detail_main_header_vp_dots);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("午门", caption.getText());
		assertEquals(R.drawable.dot_focused, res(((LinearLayout) dots.getChildAt(0)).getChildAt(0)));
		pager.setCurrentItem(1);
		assertEquals("角楼", caption.getText());
		controller.pause().stop();

		// data that is no guide opens with no posters
		controller = Robolectric.buildActivity(Guide_detail_main.class,
				intent.putExtra("Guide_Data", "{}")).setup();
		pager = (ViewPager) controller.get().findViewById(R.id.guide_detail_main_header_vp);
		assertEquals(0, pager.getAdapter().getCount());
		// Pausing and stopping each controller keeps the pager's timer from running on after the
		// test.
		controller.pause().stop();
	}

	@Test
	public void galleryListsTheGalleryImages() throws Exception {
		Guide_detail_gallery gallery = Robolectric
				.buildActivity(Guide_detail_gallery.class, tab(11, 1)).setup().get();
		assertEquals("故宫", title(gallery));
		ListView list = (ListView) gallery.findViewById(R.id.guide_detail_gallery_list);
		// getChildCount counts laid-out rows, which here is every row, since the gallery has only
		// two.
		assertEquals(2, list.getChildCount());
		assertEquals(Arrays.asList("乾清宫", "御花园"), Screens.texts(list));
		assertTrue(Screens.showsBitmap((ImageView) list.getChildAt(1)
				.findViewById(R.id.guide_detail_gallery_itemm_img)));
	}

	@Test
	public void mapShowsTheMapImage() throws Exception {
		// The map test uses guide 12 and the comment test uses guide 21, while the others use
		// guide 11, so three stub guides are exercised.
		Guide_detail_map map = Robolectric.buildActivity(Guide_detail_map.class, tab(12, 2))
				.setup().get();
		assertEquals("长城", title(map));
		assertTrue(Screens.showsBitmap((ImageView) map.findViewById(R.id.guide_detail_map_mapimg)));
		map.findViewById(R.id.btn_back).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void commentsAreListed() throws Exception {
		Guide_detail_comment comments = Robolectric
				.buildActivity(Guide_detail_comment.class, tab(21, 3)).setup().get();
		assertEquals("西湖", title(comments));
		ListView list = (ListView) comments.findViewById(R.id.guide_detail_comment_list);
		// The texts come in the row layout's view order, with the rank before the date. This is
		// not the order of the adapter's setText calls.
		assertEquals(Arrays.asList("阿美", "5", "2014-04-05", "春天最美。", "大刘", "3", "2014-07-20",
				"夏天太热。"), Screens.texts(list));
	}
}
