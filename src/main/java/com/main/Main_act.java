/*
 * Builds a four-tab main screen where each tab hosts a separate activity (Guide, Voucher, Help,
 * More) started by intent, and a RadioGroup, not the TabHost's own tab widget, switches between
 * them. onCreate connects a LocalActivityManager to the TabHost, prepares the four intents, then
 * registers tabs whose tags the radio listener later selects. The lifecycle overrides pass pause,
 * resume and destroy on to the manager so the embedded activities follow this one.
 */
package com.main;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.cytetor.Help;
import com.pelvitix.More;
import com.lorlabex.Voucher;
import com.caldelor.Guide;
import com.caldelor.R;

public class Main_act extends Activity {

	private static final String TAB_TAG_GUIDE = "tab_tag_guide";
	private static final String TAB_TAG_VOUCHER = "tab_tag_voucher";
	private static final String TAB_TAG_HELP = "tab_tag_help";
	private static final String TAB_TAG_MORE = "tab_tag_more";
	private LocalActivityManager lam;
	private TabHost mTabHost;
	private Intent mGuideIntent;
	private Intent mVoucherIntent;
	private Intent mHelpIntent;
	private Intent mMoreIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once the
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		setContentView(R.layout.main_act);

		// The false argument makes the manager host several activities at once instead of only
		// one.
		lam = new LocalActivityManager(this, false);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		// Must come before setup(lam), because TabHost starts intent-content tabs through this
		// manager; the saved state is handed to the embedded activities here.
		lam.dispatchCreate(savedInstanceState);

		// 将其设置TabHost
		mTabHost.setup(lam);

		RadioGroup mmainTab = (RadioGroup) findViewById(R.id.main_tab);
		// 单选按钮做下切换操作实现方法
		mmainTab.setOnCheckedChangeListener(mchangeRadio);

		// The order matters: setupIntent reads these four fields, so they must be filled first.
		prepareIntent();//设置了4个Intent活动
		setupIntent();//将四个Intent 放入 添加了4个Tab
	}
	/**
	 * 先想清楚几个Tab，要做成什么样子，加入对应的图片显示
	 * 
	 */
	private void prepareIntent() {
		// Unlike the other three intents, the guide intent carries no FLAG_ACTIVITY_CLEAR_TOP.
		mGuideIntent = new Intent(this, Guide.class);
        mVoucherIntent = new Intent(this, Voucher.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mHelpIntent = new Intent(this, Help.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mMoreIntent = new Intent(this, More.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	}

	private void setupIntent() {
		this.mTabHost.addTab(buildTabSpec(TAB_TAG_GUIDE, R.string.main_guide,
				R.drawable.icon_1_n, mGuideIntent));
		this.mTabHost.addTab(buildTabSpec(TAB_TAG_VOUCHER,
				R.string.main_voucher, R.drawable.icon_2_n, mVoucherIntent));
		this.mTabHost.addTab(buildTabSpec(TAB_TAG_HELP, R.string.main_help,
				R.drawable.icon_3_n, mHelpIntent));
		this.mTabHost.addTab(buildTabSpec(TAB_TAG_MORE, R.string.main_more,
				R.drawable.icon_5_n, mMoreIntent));
	}

	/**
	 * Combines tag, localized label, drawable icon and content intent into one TabSpec; the tag is
	 * the key the radio listener later uses to select the tab.
	 */
	private TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	
	private OnCheckedChangeListener mchangeRadio = new OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each radio id maps to a tag registered in setupIntent; any id not listed falls to
			// default and leaves the current tab unchanged.
			switch (checkedId) {
			case R.id.radio_button0:
				mTabHost.setCurrentTabByTag(TAB_TAG_GUIDE);
				break;

			case R.id.radio_button1:
				mTabHost.setCurrentTabByTag(TAB_TAG_VOUCHER);
				break;
			case R.id.radio_button2:
				mTabHost.setCurrentTabByTag(TAB_TAG_HELP);
				break;
			case R.id.radio_button4:
				mTabHost.setCurrentTabByTag(TAB_TAG_MORE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		// isFinishing() tells the hosted activities whether this pause comes before the whole
		// activity finishes.
		lam.dispatchPause(isFinishing());

		super.onPause();
	}

	@Override
	protected void onResume() {
		lam.dispatchResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		lam.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

}
