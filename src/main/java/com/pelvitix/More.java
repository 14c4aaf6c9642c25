/*
 * Menu screen offering logout, exit and an about page. onCreate shows the logout entry only when
 * both uid and code are stored in the "userinfo" preferences, the same test Voucher uses. Logout
 * sends the server request in the background and clears the stored values at once, without waiting
 * for the reply, so Voucher shows its login form on its next onResume. The back key asks for
 * confirmation and then ends the process.
 */
package com.pelvitix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ConnectionDetector;
import com.model.HttpDownloader;
import com.model.SharePreferenceUtil;
import com.model.ins;
import com.caldelor.R;

public class More extends Activity {
	private TextView login_exitTextView;
	private SharePreferenceUtil spUtil;
	ins myIns = new ins();
	ConnectionDetector cd;
	HttpDownloader httpDownloader = new HttpDownloader();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spUtil = new SharePreferenceUtil(this, "userinfo");
		cd = new ConnectionDetector(getApplicationContext());
		setContentView(R.layout.more);
		
		TextView title = (TextView)findViewById(R.id.windows_title_name);
		title.setText(R.string.title_activity_more);
		ImageView btn = (ImageView)findViewById(R.id.btn_back);
		btn.setVisibility(View.INVISIBLE);
		
		String code = spUtil.getcode();
		String uid = spUtil.getuid();
		
		login_exitTextView = (TextView)findViewById(R.id.more_login_out);
		// The entry is hidden when either value is empty or null, so only a signed-in user sees
		// the logout option.
		if ("".equals(code) || code == null || "".equals(uid) || uid == null) {
			login_exitTextView.setVisibility(View.GONE);
		} else {
			login_exitTextView.setVisibility(View.VISIBLE);
		}
		login_exitTextView.setOnClickListener(new txtViewOnClickListener());
		
		TextView exit = (TextView)findViewById(R.id.more_exit);
		exit.setOnClickListener(new txtViewOnClickListener());
		
		TextView about = (TextView)findViewById(R.id.more_about);
		about.setOnClickListener(new txtViewOnClickListener());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.more, menu);
		return true;
	}
	
	/**
	 * catch key press
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder builder = new AlertDialog.Builder(More.this);
			builder.setMessage("确定要退出吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();
		        	android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();
				}
			});
			builder.create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class txtViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick (View v) {
			int btnId = v.getId();
			switch (btnId) {
			case R.id.more_login_out:
				// Without a connection nothing is cleared and the user stays signed in.
				if(cd.isConnectingToInternet()){
					//服务器端退出登录
					final String logout_urlString = myIns.web_site + myIns.logout_url
							+ "&uid=" + spUtil.getuid()
							+ "&code=" + spUtil.getcode();
					new Thread(new Runnable() {
						public void run() {
							httpDownloader.download(logout_urlString);
						}
					}).start();
					// Empty strings are exactly what Voucher's onResume treats as signed out.
					spUtil.setuid("");
					spUtil.setcode("");
					login_exitTextView.setVisibility(View.GONE);
					Toast.makeText(More.this, "已退出登录！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(More.this, "网络链接失败，请检查网络！", Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.more_exit:
				// finish closes only this activity, unlike the back-key dialog, which kills the
				// whole process.
				finish();
				break;
			case R.id.more_about:
				Intent gdintent = new Intent(More.this, More_about.class);   
				startActivity(gdintent);
				break;
			default:
				break;
			}
		}
	}

}
