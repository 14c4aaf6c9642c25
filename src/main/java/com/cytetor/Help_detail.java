/*
 * Shows one voucher from the local database, chosen by the "vid" intent extra and the stored uid,
 * and closes at once if no row matches. The title and two contact names fill text views directly
 * from the cursor. Two phone numbers are copied into fields before the cursor is closed. Each of
 * the three buttons asks for confirmation, then opens the dialer or places a call to its number.
 */
package com.cytetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DBOpenHelper;
import com.model.HttpDownloader;
import com.model.SharePreferenceUtil;
import com.model.ins;
import com.caldelor.R;

public class Help_detail extends Activity {

	DBOpenHelper dbHelper;
	private SharePreferenceUtil spUtil;
	// ----------------------------------request--------------
	ins myIns = new ins();

	HttpDownloader httpDownloader = new HttpDownloader();

	/**
	 * Valid only during onCreate: it is positioned on the first row there and closed before
	 * onCreate returns.
	 */
	private Cursor voucherCursor;
	String localcontact_app;//派送人手机号
	String contact7zhou_app;//客服手机号
	private String vid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_detail);

		spUtil = new SharePreferenceUtil(this, "userinfo");
		dbHelper = new DBOpenHelper(this);


		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		//取出页面传参
		vid = getIntent().getStringExtra("vid");

		
		String uid = spUtil.getuid();

		// Both values have their single quotes doubled so they stay inside the SQL literals; a
		// null value becomes the text "null".
		String sqlString = "select * from voucher where uid='"
				+ String.valueOf(uid).replace("'", "''") + "' and vid='"
				+ String.valueOf(vid).replace("'", "''") + "'";
		System.out.println(sqlString);
		voucherCursor = dbHelper.executeSQLwithCursorReturn(sqlString);

		// All fields below come from the first matching row; with none there is nothing to show.
		if (!voucherCursor.moveToFirst()) {
			voucherCursor.close();
			finish();
			return;
		}
		
		//------------表头-----------------------
		setVoucherData("goods_name", R.id.windows_title_name);
		
		
		//--------------各种联系方式-------------
		setVoucherData("localcontact", R.id.help_dateal_local_text);//填写派送人名称
		setVoucherData("contact7zhou", R.id.help_dateal_7zhou_text);//填写客服名称
		
		// Copied out now because the cursor is closed before any button can be clicked.
		localcontact_app = voucherCursor.getString(voucherCursor
				.getColumnIndex("localcontact_app"));
		contact7zhou_app = voucherCursor.getString(voucherCursor
				.getColumnIndex("contact7zhou_app"));
		
		//------------点击按钮拨打电话--------------
		ImageView local_dialing_btn=(ImageView) findViewById(R.id.help_dateal_local_btn);
		ImageView contact7zhou_dialing_btn=(ImageView) findViewById(R.id.help_dateal_7zhou_btn);
		ImageView contact400_dialing_btn=(ImageView) findViewById(R.id.help_dateal_400_btn);
		
		local_dialing_btn.setOnClickListener(new dialBtnClick());
		contact7zhou_dialing_btn.setOnClickListener(new dialBtnClick());
		contact400_dialing_btn.setOnClickListener(new dialBtnClick());
		
		// After this point setVoucherData can no longer be used, since it reads from this cursor.
		voucherCursor.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help_detail, menu);
		return true;
	}

	/**
	 * Copies one column of the current cursor row into a TextView, so it needs the cursor open and
	 * positioned on a row.
	 */
	private void setVoucherData(String KeyName, int ViewID) {

		String itemString = voucherCursor.getString(voucherCursor
				.getColumnIndex(KeyName));
		TextView txtView = (TextView) findViewById(ViewID);
		txtView.setText(itemString);
	}

	
	//-----------------------拨打电话按钮单击执行-------------------------------------------
	class dialBtnClick implements View.OnClickListener {
		public void onClick(View v) {
			// An id not listed below leaves num empty, which later selects the plain dialer.
			String num="";
			switch(v.getId()){
				case R.id.help_dateal_local_btn:
					num=localcontact_app;
					break;
				case R.id.help_dateal_7zhou_btn:
					num=contact7zhou_app;
					break;
				case R.id.help_dateal_400_btn:
					num="4000000000";
					break;
				default:
					break;
			}
			
			// A final copy, so the anonymous dialog listener can capture the number.
			final String s = num;
			AlertDialog.Builder builder = new AlertDialog.Builder(Help_detail.this);
			builder.setMessage("确定要拨号吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent dial = new Intent();
							// An empty or null number only opens the dialer without calling; any
							// other value uses ACTION_CALL, which places the call directly.
							if ("".equals(s) || s == null) {
								 dial.setAction(Intent.ACTION_DIAL);
							} else {
								 dial.setAction(Intent.ACTION_CALL);
							}

						    dial.setData(Uri.parse("tel:" + s));
						    startActivity(dial);	
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
	
}
