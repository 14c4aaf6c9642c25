/*
 * Smoke-tests app launch under Robolectric by building Main_act through its full lifecycle and
 * reading each tab spec from the TabHost shadow to check its indicator label. It then launches the
 * current tab's content intent as its own activity and pumps the main looper until that screen's
 * list has rows. Finally it prints every visible text and checks the rows. The tag and label
 * arrays are parallel, so their orders must match.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.caldelor.R;
import com.model.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start: builds Main_act as the launcher does, lists its tabs, then starts the current tab's
 * content as the device's TabHost would and prints the guide screen once its list has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Main_act main = Robolectric.buildActivity(Main_act.class).setup().get();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		ShadowTabHost tabs = shadowOf(tabHost);
		String[] tags = {"tab_tag_guide", "tab_tag_voucher", "tab_tag_help", "tab_tag_more"};
		String[] labels = {"导览", "凭证", "帮助", "更多"};
		for (int i = 0; i < tags.length; i++) {
			// Each spec is looked up by the tag Main_act registered; its label and the class its
			// content intent names are printed for diagnosis before the label is compared.
			TabHost.TabSpec spec = tabs.getSpecByTag(tags[i]);
			String label = shadowOf(spec).getIndicatorLabel();
			String content = shadowOf(spec).getContentAsIntent().getComponent().getClassName();
			System.out.println("tab " + i + ": " + label + " -> " + content);
			assertEquals(labels[i], label);
		}

		// The TabHost shadow does not run tab content, so the current tab's intent is resolved to
		// a class by name and built with that same intent, as the device would start it.
		Intent content = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
		Class<? extends Activity> screen = (Class<? extends Activity>) Class
				.forName(content.getComponent().getClassName());
		final Activity guide = Robolectric.buildActivity(screen, content).setup().get();
		final LinearLayout list = (LinearLayout) guide.findViewById(R.id.main_list);
		// The list fills in the background, so this waits until at least one row is attached,
		// failing after twenty seconds rather than hanging.
		Screens.waitFor(() -> list.getChildCount() > 0);
		List<String> texts = Screens.texts(guide.getWindow().getDecorView());
		System.out.println("screen " + screen.getName() + ":");
		for (String text : texts) {
			System.out.println("  " + text);
		}
		// Two rows are expected, and the collected texts must include every listed name anywhere
		// in the window.
		assertEquals(2, list.getChildCount());
		assertTrue(texts.containsAll(java.util.Arrays.asList("北京", "故宫", "长城", "杭州", "西湖")));
	}
}
