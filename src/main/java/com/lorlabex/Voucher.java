/*
 * Shows the signed-in user's vouchers from a local database, or a login form when no uid and code
 * are stored. onResume picks one of the two layouts. The login button posts the credentials on a
 * worker thread and passes the reply to handler, which stores uid and code through optlogin and
 * then starts init_voucher. init_voucher downloads the voucher list, inserts or updates one row
 * per entry, fetches its images and then signals download_finish, which calls onResume again so
 * the list is rebuilt from the database. The refresh button runs the same init_voucher path, and
 * pd is the one progress dialog shared by all these steps.
 */
package com.lorlabex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ConnectionDetector;
import com.model.DBOpenHelper;
import com.model.HttpClientToServer;
import com.model.HttpDownloader;
import com.model.SharePreferenceUtil;
import com.model.ins;
import com.caldelor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Voucher extends Activity {
	private EditText passwdEdit;
	private EditText userEdit;
	private SharePreferenceUtil spUtil;
	DBOpenHelper dbHelper;
	ConnectionDetector cd;
	private ProgressDialog pd;
	/**
	 * Rows built by getData and read by position from both MyAdapter and the item click listener;
	 * each load_voucher_list call replaces it.
	 */
	private List<Map<String, Object>> mData;
	ins myIns = new ins();
	HttpClientToServer httpClientToServer = new HttpClientToServer();
	HttpDownloader httpDownloader = new HttpDownloader();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "userinfo" preferences hold the uid and code that optlogin writes and that More's
		// logout clears to empty strings.
		spUtil = new SharePreferenceUtil(this, "userinfo");
		dbHelper = new DBOpenHelper(this);
		cd = new ConnectionDetector(getApplicationContext());
		setContentView(R.layout.voucher);
		
		TextView title = (TextView)findViewById(R.id.windows_title_name);
		title.setText(R.string.title_activity_voucher);
		ImageView btn = (ImageView)findViewById(R.id.btn_back);
		// The back button of the shared title bar is hidden; leaving this screen goes through
		// onKeyDown instead.
		btn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * refresh the activity
	 */
	protected void onResume() {
		super.onResume();
		String code = spUtil.getcode();
		String uid = spUtil.getuid();
		
		FrameLayout body_lay = (FrameLayout)findViewById(R.id.voucher_lay);
		LinearLayout login_lay = (LinearLayout)findViewById(R.id.login_lay);
		
		// The login form is shown if either value is empty or null; "".equals(null) is false, so
		// the null tests still catch a missing value without throwing.
		if ("".equals(code) || code == null || "".equals(uid) || uid == null) {
			
			body_lay.setVisibility(View.GONE);
			login_lay.setVisibility(View.VISIBLE);

			passwdEdit = (EditText)findViewById(R.id.login_passwd_edit);
			userEdit = (EditText)findViewById(R.id.login_user_edit);
			
			ImageButton loginbtn = (ImageButton)findViewById(R.id.login);
			// Login and refresh share ButtonListener, which tells them apart by view id.
			loginbtn.setOnClickListener(new ButtonListener());
			
		} else {

			login_lay.setVisibility(View.GONE);
			body_lay.setVisibility(View.VISIBLE);
			
			ImageView refresh_btn = (ImageView)findViewById(R.id.btn_refresh);
			refresh_btn.setVisibility(View.VISIBLE);
			refresh_btn.setOnClickListener(new ButtonListener());
			

			// Reads only the local database, so the list shows whatever the last download stored
			// even before any refresh.
			load_voucher_list();
		}		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.voucher, menu);
		return true;
	}

	/**
	 * catch button pressed
	 */
	class ButtonListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			int btnId = v.getId();
			switch (btnId) {
			case R.id.login:
				String userEditStr = userEdit.getText().toString().trim();
				String passwdEditStr = passwdEdit.getText().toString().trim();
				// The trimmed text is checked so whitespace-only input is rejected, but the
				// untrimmed text is what gets sent: " bob " passes and is posted as " bob ".
				if ("".equals(userEditStr) || userEditStr == null
						|| "".equals(passwdEditStr) || passwdEditStr == null) {
					Toast.makeText(Voucher.this, "帐号或密码不能为空，请输入帐号或密码", Toast.LENGTH_LONG).show();
				} else {
					final String username = userEdit.getText().toString();
					final String password = passwdEdit.getText().toString();
					
					if (cd.isConnectingToInternet()) {
						pd = ProgressDialog.show(Voucher.this, null,
								"正在登录，请稍后……");
						
						// The post runs off the main thread, and its reply reaches handler, which
						// was created on the main thread, so pd and the toasts are touched on that
						// thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String response = httpClientToServer.doPost(username, password);
								Bundle data = new Bundle();
								data.putString("response", response);
								// obtainMessage ties the message to handler, so sendMessage
								// delivers it to handleMessage below.
								Message msg = handler.obtainMessage();
								msg.setData(data);
								handler.sendMessage(msg);
							}
						}).start();
						
					} else {
						Toast.makeText(Voucher.this, "网络链接失败，请检查网络！", Toast.LENGTH_LONG).show();
					}			
				}
				break;
			case R.id.btn_refresh:
				if (cd.isConnectingToInternet()) {
					pd = ProgressDialog.show(Voucher.this, null,
							"正在更新凭证数据，请稍后……");
					
					// Each click starts a new thread over the same init_voucher Runnable;
					// download_finish dismisses pd when it ends.
					Thread initVoucherThread = new Thread(init_voucher);
					initVoucherThread.start();
					
				} else {
					Toast.makeText(Voucher.this, "网络链接失败，请检查网络！", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * catch key press
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning true consumes the back key so the default finish never runs; confirming kills
		// the whole process rather than just this activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder builder = new AlertDialog.Builder(Voucher.this);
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

	/**
	 * Returns true only when the reply's "error" is 0, and only then saves its uid and code; any
	 * other value, a missing key or malformed JSON returns false and leaves the stored values as
	 * they were.
	 */
	private boolean optlogin(String userinfo) {
		try {
			JSONObject resJson = new JSONObject(userinfo);
			int re_state = resJson.getInt("error");
			if (re_state == 0) {
				String uid = resJson.getString("uid");
				String code = resJson.getString("code");
				
				spUtil.setuid(uid);
				spUtil.setcode(code);
				
				return true;
			} else {
				return false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Escapes single quotes so a value can sit inside a quoted SQL literal.
	 */
	private static String sqlEscape(String value) {
		// Doubling each quote keeps it inside the literal, e.g. O'Brien becomes O''Brien; null
		// stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Tells whether a name denotes a single file inside its folder.
	 */
	static boolean isPlainFileName(String name) {
		// File.getName returns only the last path segment, so any name with a slash fails the
		// match: "a/b.jpg" gives "b.jpg" and returns false, while "b.jpg" returns true.
		// Backslashes and the "." and ".." entries are rejected separately.
		return name != null
				&& !".".equals(name) && !"..".equals(name)
				&& name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}

	/**
	 * On success, pd is dismissed and then reopened for the voucher download, so download_finish
	 * always has a dialog to dismiss.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			String response = msg.getData().getString("response");
			boolean isSuccess = optlogin(response);
			pd.dismiss();
			
			if (isSuccess) {
				Toast.makeText(Voucher.this, "登录成功！", Toast.LENGTH_LONG).show();
				
				pd = ProgressDialog.show(Voucher.this, null,
						"正在更新凭证数据，请稍后……");
				
				Thread initVoucherThread = new Thread(init_voucher);
				initVoucherThread.start();
				
			} else {
				Toast.makeText(Voucher.this, "登录不成功，请检查用户名及密码是否正确！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Runs on a worker thread and reads uid and code back from preferences, so it sees the values
	 * optlogin has just stored.
	 */
	public Runnable init_voucher = new Runnable() {

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			String uid = spUtil.getuid();
			String code = spUtil.getcode();
			
			String voucherlist_url = "http://www.guide-service.example/"
					+ myIns.voucher_list_url
					+ "&uid=" + uid
					+ "&code=" + code;
			
			String strResult  = httpDownloader.download(voucherlist_url);
			System.out.println("-----------------------" + strResult);
			JSONObject mJsonObject;
			try {
				mJsonObject = new JSONObject(strResult);
				// A missing "list" key throws and skips every row. A missing key in a later entry
				// ends the loop there, and the rows already written stay in the database.
				JSONArray list = mJsonObject.getJSONArray("list");
				for(int i=0; i<list.length();i++){
					// Every field is escaped before it is pasted into the quoted SQL literals
					// below; the image fields are escaped only where they are written into SQL.
					String vid = sqlEscape(list.getJSONObject(i).getString("vid"));
					
					String sqlString = "select * from voucher where vid='" + vid + "' and uid='" + sqlEscape(uid) + "'";
					// The lookup matches both vid and uid, so the same vid is kept as a separate
					// row for each user.
					boolean vid_isExist = dbHelper.isExist(sqlString);
					
					String goods_id = sqlEscape(list.getJSONObject(i).getString("goods_id"));
					String order_sn = sqlEscape(list.getJSONObject(i).getString("order_sn"));
					String goods_name = sqlEscape(list.getJSONObject(i).getString("goods_name"));
					String cn_name = sqlEscape(list.getJSONObject(i).getString("cn_name"));
					String en_name = sqlEscape(list.getJSONObject(i).getString("en_name"));
					String passport_no = sqlEscape(list.getJSONObject(i).getString("passport_no"));
					String mobile = sqlEscape(list.getJSONObject(i).getString("mobile"));
					String traveldate = sqlEscape(list.getJSONObject(i).getString("traveldate"));
					String number = sqlEscape(list.getJSONObject(i).getString("number"));
					String goods_attr = sqlEscape(list.getJSONObject(i).getString("goods_attr"));
					String remind_a = sqlEscape(list.getJSONObject(i).getString("remind_a"));
					String remind_b = sqlEscape(list.getJSONObject(i).getString("remind_b"));
					String hotel = sqlEscape(list.getJSONObject(i).getString("hotel"));
					String flight = sqlEscape(list.getJSONObject(i).getString("flight"));
					String localcontact = sqlEscape(list.getJSONObject(i).getString("localcontact"));
					
					String localcontact_app = sqlEscape(list.getJSONObject(i).getString("localcontact_app"));
					String contact7zhou = sqlEscape(list.getJSONObject(i).getString("contact7zhou"));
					String contact7zhou_app = sqlEscape(list.getJSONObject(i).getString("contact7zhou_app"));
					
					String svr_date = sqlEscape(list.getJSONObject(i).getString("svr_date"));

					// Seconds since the epoch, stored as download_time on both insert and update.
					long curr_time = System.currentTimeMillis()/1000;
					
					// A new voucher is inserted with all its columns. An existing one has every
					// server field and download_time overwritten, while its vid and uid stay the
					// same.
					if(!vid_isExist){
						sqlString = "insert into voucher"
								+ "(vid,uid,goods_id,order_sn,goods_name,"
								+ "cn_name,en_name,passport_no,mobile,traveldate,"
								+ "number,goods_attr,remind_a,remind_b,hotel,"
								+ "flight,localcontact,contact7zhou,svr_date,download_time,"
								+ "localcontact_app,contact7zhou_app"
								+ ")"
								+ "VALUES"
								+ "('" + vid + "','" + sqlEscape(uid) + "','" + goods_id + "','" + order_sn + "','" + goods_name + "',"
								+ "'" + cn_name + "','" + en_name + "'," + "'" + passport_no + "','" + mobile + "','" + traveldate + "',"
								+ "'" + number + "','" + goods_attr + "','" + remind_a + "'," + "'" + remind_b + "','" + hotel + "',"
								+ "'" + flight + "','" + localcontact + "','" + contact7zhou + "','" + svr_date + "'," + "'" + curr_time + "',"
								+ "'" + localcontact_app + "','" + contact7zhou_app + "'"
								+ ")";
					} else {
				
						sqlString = "update voucher set "
								+ "goods_id='" + goods_id + "',order_sn='" + order_sn + "',goods_name='" + goods_name + "',"
								+ "cn_name='" + cn_name + "',en_name='" + en_name + "',passport_no='" + passport_no + "',"
								+ "mobile='" + mobile + "',traveldate='" + traveldate + "',number='" + number + "',"
								+ "goods_attr='" + goods_attr+"',remind_a='" + remind_a + "',remind_b='" + remind_b + "',"
								+ "hotel='" + hotel + "',flight='" + flight + "',localcontact='" + localcontact + "',"
								+ "contact7zhou='" + contact7zhou+"',svr_date='" + svr_date + "',download_time='" + curr_time + "',"
								+  "localcontact_app='" + localcontact_app + "',contact7zhou_app='" + contact7zhou_app + "' "
								+ " where vid='" + vid + "' and uid='" + sqlEscape(uid) + "'";						
					}
					
					dbHelper.executeSQL(sqlString);
					
					String img_basename = list.getJSONObject(i).getString("img_basename");
					String img = list.getJSONObject(i).getString("img");
					
					// The image is fetched only when the server gives a path and the name is a
					// single file name, so the file always lands directly in the
					// data7zhou/voucher/img/ folder.
					if(!"".equals(img)&&img!=null&&isPlainFileName(img_basename)){
						String img_urlString = "http://www.guide-service.example/"
								+ img;
						int result = httpDownloader.downFile(img_urlString, 
								"data7zhou/voucher/img/", 
								img_basename, 
								false);
						
						// img_file is recorded only when downFile does not return -1, so on that
						// result the column keeps its earlier value.
						if(result != -1){
							sqlString = "update voucher set img_file='" + sqlEscape(img_basename) + "'  where vid='" + vid + "'";
							dbHelper.executeSQL(sqlString);
						}
					}
					
					String voucher_img = list.getJSONObject(i).getString("voucher_img");
					String voucher_img_name = list.getJSONObject(i).getString("voucher_img_name");
					// The same check as for img decides whether the voucher image is fetched into
					// the same folder.
					if(!"".equals(voucher_img)&&voucher_img!=null&&isPlainFileName(voucher_img_name)){
						String img_urlString = "http://www.guide-service.example/"
								+ voucher_img;
						int result = httpDownloader.downFile(img_urlString, 
								"data7zhou/voucher/img/", 
								voucher_img_name, 
								false);
						
						// voucher_img is updated only on a result other than -1, just like
						// img_file above.
						if(result != -1){
							sqlString = "update voucher set voucher_img='" + sqlEscape(voucher_img_name) + "'  where vid='" + vid + "'";
							dbHelper.executeSQL(sqlString);
						}
					}					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Sent even after a JSONException, so the progress dialog is still dismissed and the
			// list reloaded from what was stored.
			Message msg = download_finish.obtainMessage();
			download_finish.sendMessage(msg);
		}
	};

	/**
	 * Calling onResume directly redoes the layout choice and reloads mData from the database, so
	 * the screen shows the rows just written.
	 */
	Handler download_finish = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			onResume();
		}
	};
	
	/**
	 * Builds one map per stored voucher of the current uid, with keys title, order_sn, date, vid
	 * and img_file; it gives an empty list when no rows match.
	 */
	private List<Map<String, Object>> getData() {
		
		System.out.println("--------1--------");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String uid = spUtil.getuid();
		String sqlString = "select vid,goods_name,traveldate,img_file,order_sn from voucher where uid='"+sqlEscape(uid)+"'";
		System.out.println("--------2--------");
		Cursor cursor = dbHelper.executeSQLwithCursorReturn(sqlString);
		System.out.println("--------3--------");
		while(cursor.moveToNext()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", cursor.getString(cursor.getColumnIndex("goods_name")));
			map.put("order_sn", cursor.getString(cursor.getColumnIndex("order_sn")));
			map.put("date", cursor.getString(cursor.getColumnIndex("traveldate")));
			map.put("vid", cursor.getString(cursor.getColumnIndex("vid")));
			map.put("img_file", cursor.getString(cursor.getColumnIndex("img_file")));

			list.add(map);
		}
		System.out.println("--------4--------");
		// The cursor is closed before returning, so the maps hold copies of the column strings,
		// not live cursor data.
		cursor.close();
		System.out.println("--------5--------");
		return list;
	}
	
	/**
	 * A new adapter is attached on every call, and list_empty is shown whenever mData is empty.
	 */
	private void load_voucher_list(){

		mData = getData();
		
		ListView lv =(ListView)findViewById(R.id.voucher_list);
		MyAdapter adapter = new MyAdapter (this);
		lv.setAdapter(adapter);
		lv.setEmptyView(findViewById(R.id.list_empty));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the clicked position, which indexes mData in the same order the adapter
				// draws the rows.
				String vid = (String) mData.get(arg2).get("vid");
				
				Intent gdintent = new Intent(Voucher.this, Voucher_detail.class);
				Bundle gdBundle = new Bundle(); 
				gdBundle.putString("vid", vid);
				gdintent.putExtras(gdBundle);
				startActivity(gdintent);
			}
		});
	}
		
	/**
	 * Reads the outer mData directly; getItem returns null and getItemId 0, so callers must index
	 * mData by position themselves.
	 */
	public class MyAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		} 
		
		@Override
		public int getCount() {
			return mData.size();
		} 
		
		@Override
		public Object getItem(int arg0) {
			return null;
		} 
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		} 
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflated rows keep their child views in a ViewHolder tag, so a recycled row skips
			// the findViewById calls.
			if (convertView == null) {
				
				holder=new ViewHolder(); 
				convertView = mInflater.inflate(R.layout.voucher_list_item, null);
				holder.title = (TextView)convertView.findViewById(R.id.voucher_list_item_title);
				holder.order_sn = (TextView)convertView.findViewById(R.id.voucher_list_item_order_sn);
				holder.date = (TextView)convertView.findViewById(R.id.voucher_list_item_date_text);
				holder.viewBtn = (ImageView)convertView.findViewById(R.id.voucher_view_btn);
				convertView.setTag(holder);
				
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			final String vid = (String) mData.get(position).get("vid");
			// The listener is set again on every bind because a recycled row may now show a
			// different voucher and must open that vid.
			holder.viewBtn.setOnClickListener(new android.view.View.OnClickListener(){
				@Override
				public void onClick(View v) {
									
					Intent gdintent = new Intent(Voucher.this, Voucher_detail.class);
					Bundle gdBundle = new Bundle(); 
					gdBundle.putString("vid", vid);
					gdintent.putExtras(gdBundle);
					startActivity(gdintent);
				}
			});
			
			// Each text comes from the map at this position, so a recycled row never keeps the
			// previous voucher's text.
			holder.title.setText((String)mData.get(position).get("title")); 
			holder.order_sn.setText((String)mData.get(position).get("order_sn")); 
			holder.date.setText((String)mData.get(position).get("date")); 
			
			return convertView; 
		} 
		
	} 
	
	public final class ViewHolder{
		public TextView title;
		public TextView order_sn;
		public TextView date;
		public ImageView viewBtn;
	} 

}
