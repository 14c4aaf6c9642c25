/*
 * Hosts four tabbed child activities for one guide, each receiving that guide's detail JSON string
 * read from storage. The guide id arrives as an intent extra; the file contents go into one bundle
 * that is attached to all four tab intents, and the gallery tab's label comes from the JSON's
 * gallery_name. A bottom RadioGroup switches tabs by tag, and lifecycle calls are forwarded to the
 * LocalActivityManager that runs the embedded activities.
 */
package com.caldelor;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.model.ins;

import org.json.JSONException;
import org.json.JSONObject;

public class Guide_detail extends Activity {
	private static final String TAB_TAG_MAIN = "tab_tag_main";
	private static final String TAB_TAG_GALLERY = "tab_tag_gallery";
	private static final String TAB_TAG_MAP = "tab_tag_map";
	private static final String TAB_TAG_COMMENT = "tab_tag_comment";

	private TabHost mTabHost;
	private LocalActivityManager lam;
	private Intent mMainIntent;
	private Intent mGalleryIntent;
	private Intent mMapIntent;
	private Intent mCommentIntent;
	private String Guide_Data_String;
	private JSONObject gJsonObject;
	ins myIns = new ins();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_detail);
		// The manager must be created and given dispatchCreate before mTabHost.setup(lam), because
		// tabs whose content is an Intent are started through it.
		lam = new LocalActivityManager(Guide_detail.this, false);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		lam.dispatchCreate(savedInstanceState);
		mTabHost.setup(lam);

		// A missing extra yields the default 0, which ends the screen before any tab or listener
		// is set up.
		int guide_id = this.getIntent().getIntExtra("guide_id", 0);
		if (guide_id == 0) {
			finish();
			return;
		} else {
			Guide_Data_String = Guide.prepareData(guide_id);
		}
		// A parse failure leaves only the gallery button with its layout label; the tabs are still
		// built with the raw string.
		try {
			gJsonObject = new JSONObject(Guide_Data_String);
			String gallery_name = gJsonObject.getString("gallery_name");
			RadioButton gallery_title = (RadioButton) this
					.findViewById(R.id.guide_detail_radio_button1);
			gallery_title.setText(gallery_name);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 添加底部标签的选择监听
		RadioGroup mainTab = (RadioGroup) this
				.findViewById(R.id.guide_detail_main_tab);
		mainTab.setOnCheckedChangeListener(mchangeRadio);

		prepareIntent();
		setupIntent();
	}

	// 针对不同的item点击，使TabHost设置正确的index
	private RadioGroup.OnCheckedChangeListener mchangeRadio = new RadioGroup.OnCheckedChangeListener() {
		// Only these four radio ids switch tabs; any other checked id leaves the current tab
		// unchanged.
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.guide_detail_radio_button0:
				mTabHost.setCurrentTabByTag(TAB_TAG_MAIN);
				break;
			case R.id.guide_detail_radio_button1:
				mTabHost.setCurrentTabByTag(TAB_TAG_GALLERY);
				break;
			case R.id.guide_detail_radio_button2:
				mTabHost.setCurrentTabByTag(TAB_TAG_MAP);
				break;
			case R.id.guide_detail_radio_button4:
				mTabHost.setCurrentTabByTag(TAB_TAG_COMMENT);
				break;
			}
		}
	};

	/**
	 * All four intents carry the same "Guide_Data" string, so each tab parses the detail JSON on
	 * its own.
	 */
	private void prepareIntent() {
		mMainIntent = new Intent(this, Guide_detail_main.class);
		mGalleryIntent = new Intent(this, Guide_detail_gallery.class);
		mMapIntent = new Intent(this, Guide_detail_map.class);
		mCommentIntent = new Intent(this, Guide_detail_comment.class);
		Bundle gdBundle = new Bundle();
		gdBundle.putString("Guide_Data", Guide_Data_String);
		mMainIntent.putExtras(gdBundle);
		mGalleryIntent.putExtras(gdBundle);
		mMapIntent.putExtras(gdBundle);
		mCommentIntent.putExtras(gdBundle);
	}

	/**
	 * Tags, not positions, connect the radio buttons to tabs, so the listener does not depend on
	 * the order in which tabs are added; the first tab added, main, is the one shown at start.
	 */
	private void setupIntent() {
		mTabHost.addTab(buildTabSpec(TAB_TAG_MAIN, R.string.guide_detail_main,
				R.drawable.icon_1_n, mMainIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_GALLERY,
				R.string.guide_detail_gallery, R.drawable.icon_2_n,
				mGalleryIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MAP, R.string.guide_detail_map,
				R.drawable.icon_3_n, mMapIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_COMMENT,
				R.string.guide_detail_comment, R.drawable.icon_5_n,
				mCommentIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * isFinishing tells the manager whether the embedded activities are being finished along with
	 * this one.
	 */
	@Override
	protected void onPause() {
		lam.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	protected void onResume() {
		lam.dispatchResume();
		super.onResume();
	}

	/**
	 * Destroys the embedded activities with the host; they live only inside this screen's manager.
	 */
	@Override
	protected void onDestroy() {
		lam.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
