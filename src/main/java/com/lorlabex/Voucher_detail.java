/*
 * Displays one stored voucher for the current user. It looks up a row in the local voucher table
 * by the uid from the "userinfo" preferences and the vid intent extra, copies its columns into
 * text views, and shows the hotel, flight and image sections only when their column is non-empty.
 * The cursor stays open only during onCreate, and setVoucherData reads from it, so every call must
 * come after moveToFirst and before close. Tapping the image opens Voucher_img_view with the
 * image's file name.
 */
package com.lorlabex;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.model.DBOpenHelper;
import com.model.HttpDownloader;
import com.model.SharePreferenceUtil;
import com.model.ins;
import com.caldelor.R;

public class Voucher_detail extends Activity {
	DBOpenHelper dbHelper;
	private Cursor voucherCursor;
	private String vid;
	private SharePreferenceUtil spUtil;
	HttpDownloader httpDownloader = new HttpDownloader();
	ins myIns = new ins();
	/**
	 * Set only when the row has an image; the bmBtn listener is attached only in that case, so a
	 * click never sends an unset value.
	 */
	String voucher_img_string;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_detail);
		spUtil=new SharePreferenceUtil(Voucher_detail.this,"userinfo");
		dbHelper = new DBOpenHelper(Voucher_detail.this);
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView windows_title_name = (TextView) findViewById(R.id.windows_title_name);
		windows_title_name.setText("凭证详情");
		vid=this.getIntent().getStringExtra("vid");
		String uid=spUtil.getuid();
		// String.valueOf turns a null uid or vid into the text "null", so a missing value queries
		// for that literal instead of throwing; quotes are doubled to keep each value inside its
		// SQL literal.
		String sqlString="select * from voucher where uid='"+String.valueOf(uid).replace("'", "''")+"' and vid='"+String.valueOf(vid).replace("'", "''")+"'";
		voucherCursor=dbHelper.executeSQLwithCursorReturn(sqlString);
		// With no matching row, the cursor is closed and the screen ends before any field is read.
		if(!voucherCursor.moveToFirst()){
			voucherCursor.close();
			finish();
			return;
		}
		// Each call copies one named column of the current row into one view; the column names
		// must match the voucher table exactly.
		setVoucherData("order_sn",R.id.voucher_detail_order_sn);
		setVoucherData("goods_name",R.id.voucher_detail_goods_name);
		setVoucherData("cn_name",R.id.voucher_detail_cn_name_text);
		setVoucherData("en_name",R.id.voucher_detail_en_name_text);
		setVoucherData("passport_no",R.id.voucher_detail_Passport_id);
		setVoucherData("mobile",R.id.voucher_detail_mobile_text);
		setVoucherData("traveldate",R.id.voucher_detail_date_text);
		setVoucherData("number",R.id.voucher_detail_Number);
		setVoucherData("goods_attr",R.id.voucher_detail_Price_Type);
		setVoucherData("remind_a",R.id.voucher_detail_remind_a);
		setVoucherData("remind_b",R.id.voucher_detail_remind_b);
		
		TableRow hotel_TableRow=(TableRow)this.findViewById(R.id.voucher_detail_cn_tableRow2);
		// Both null and "" hide the hotel row; any other text shows it.
		String hotelString=voucherCursor.getString(voucherCursor.getColumnIndex("hotel"));
		System.out.println("-----------------------------"+hotelString);
		if(!"".equals(hotelString)&&hotelString!=null){
			TextView hotel_text=(TextView)this.findViewById(R.id.voucher_detail_hotel_text);
			hotel_text.setText(hotelString);
			hotel_TableRow.setVisibility(View.VISIBLE);
		}else{
			hotel_TableRow.setVisibility(View.GONE);
		}
		
		TableRow flight_TableRow=(TableRow)this.findViewById(R.id.voucher_detail_cn_tableRow3);
		// The flight row follows the same rule: it is visible only for non-empty text.
		String flightString=voucherCursor.getString(voucherCursor.getColumnIndex("flight"));
		System.out.println("-----------------------------"+flightString);
		if(!"".equals(flightString)&&flightString!=null){
			TextView flight_text=(TextView)this.findViewById(R.id.voucher_detail_flight_text);
			flight_text.setText(flightString);
			flight_TableRow.setVisibility(View.VISIBLE);
		}else{
			flight_TableRow.setVisibility(View.GONE);
		}
		
		String voucher_img_str=voucherCursor.getString(voucherCursor.getColumnIndex("voucher_img"));
		ImageView voucher_img=(ImageView)this.findViewById(R.id.voucher_detail_voucher_img);
		System.out.println("-----------------------------"+voucher_img_str);
		if(!"".equals(voucher_img_str)&&voucher_img_str!=null){
			voucher_img_string=voucher_img_str;
			// The image is loaded from local storage by its stored file name under
			// data7zhou/voucher/img/.
			Bitmap bm=this.httpDownloader.readImgFromSD("data7zhou/voucher/img/", voucher_img_str);
			voucher_img.setImageBitmap(bm);
			voucher_img.setVisibility(View.VISIBLE);
			voucher_img.setOnClickListener(new bmBtn());
		}else{
			voucher_img.setVisibility(View.GONE);
		}
		// Closed once every column has been read; setVoucherData cannot be used after this point.
		voucherCursor.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.voucher_detail, menu);
		return true;
	}
	/**
	 * Reads from voucherCursor's current row, so it depends on onCreate having moved the cursor to
	 * its first row and not yet closed it.
	 */
	private void setVoucherData(String KeyName,int ViewID){
		String itemString=voucherCursor.getString(voucherCursor.getColumnIndex(KeyName));
		TextView txtView=(TextView)this.findViewById(ViewID);
		txtView.setText(itemString);
		System.out.println("-----------------------------"+itemString);
	}
	/**
	 * Passes the stored file name rather than the bitmap, so Voucher_img_view has to load the
	 * image itself.
	 */
	class bmBtn implements View.OnClickListener {
		public void onClick(View v) {
					Intent intent = new Intent(Voucher_detail.this, Voucher_img_view.class);
					Bundle gdBundle = new Bundle();
					gdBundle.putString("voucher_img_string", voucher_img_string);
					intent.putExtras(gdBundle);
					startActivity(intent);
		}
	}
}
