/*
 * Shows either a login form or the signed-in user's voucher list from the local database,
 * depending on whether a uid and code are stored in the "userinfo" preferences. Login posts the
 * credentials on a worker thread, and the handler passes the reply back to the UI thread. On
 * success the handler stores uid and code and calls onResume again, which now takes the list
 * branch. Tapping a list row opens Help_detail with that row's vid. The back key asks for
 * confirmation and then ends the whole process.
 */
package com.cytetor;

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

import com.model.DBOpenHelper;
import com.model.HttpClientToServer;
import com.model.HttpDownloader;
import com.model.SharePreferenceUtil;
import com.model.ins;
import com.caldelor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Help extends Activity {

	DBOpenHelper dbHelper;
	/**
	 * Backed by the "userinfo" preferences, where uid and code together decide whether the user
	 * counts as logged in.
	 */
	private SharePreferenceUtil spUtil;
	// ----------------------------------request--------------
	ins myIns = new ins();
	HttpClientToServer httpClientToServer = new HttpClientToServer();
	HttpDownloader httpDownloader = new HttpDownloader();
	
	
	
	/**
	 * Created when a login starts and dismissed by the handler, so the handler depends on a click
	 * having set it first.
	 */
	private ProgressDialog pd;
	private EditText userEdit;
	private EditText passwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set here, because onResume reads spUtil, and onCreate always runs before
		// onResume.
		spUtil = new SharePreferenceUtil(this, "userinfo");
		dbHelper = new DBOpenHelper(this);

		setContentView(R.layout.help);

		TextView windows_title_name = (TextView) findViewById(R.id.windows_title_name);
		windows_title_name.setText(R.string.title_activity_help);

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setVisibility(ImageView.INVISIBLE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only asks for confirmation instead of closing the activity; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要退出吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Kills the whole process rather than finishing this activity, so any
							// other activities in the task go with it.
							android.os.Process
									.killProcess(android.os.Process
											.myPid());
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
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		String code = spUtil.getcode();
		String uid = spUtil.getuid();
		
		System.out.println("-----------uid-----------"+uid);
		FrameLayout body_lay = (FrameLayout) findViewById(R.id.help_lay);
		LinearLayout login_lay = (LinearLayout) findViewById(R.id.login_lay);

		// Both values must be present to show the list; if either is empty or null, the login form
		// is shown instead.
		if ("".equals(code) || code == null || "".equals(uid) || uid == null) {
			body_lay.setVisibility(ViewGroup.GONE);

			login_lay.setVisibility(ViewGroup.VISIBLE);
			
			passwdEdit = (EditText) findViewById(R.id.login_passwd_edit);
			userEdit = (EditText) findViewById(R.id.login_user_edit);
			
			
			ImageButton loginbtn = (ImageButton) findViewById(R.id.login);
			// Re-attached on every resume while logged out; replacing the listener each time is
			// harmless.
			loginbtn.setOnClickListener(new ButtonListener());
			
		} else {
			login_lay.setVisibility(ViewGroup.GONE);

			body_lay.setVisibility(ViewGroup.VISIBLE);
			
			// Runs on every resume while logged in, so the list is read from the database again
			// each time, for example after returning from the detail screen.
			load_voucher_list();
		}
		
		
	}



	
	// ---------------------------判断是否登录成功---------------
	private boolean optlogin(String userinfo) {
		// Returns true only if the reply is not the literal "error", parses as JSON, has an
		// integer "error" equal to 0, and contains both uid and code. A missing key throws
		// JSONException and leaves the result false.
		boolean flag = false;
		if (!"error".equals(userinfo)) {
			try {
				JSONObject resJson = new JSONObject(userinfo);

				int re_state = resJson.getInt("error");

				if (re_state == 0) {
					// ------------存到session----------------string----------------------
					String uid = resJson.getString("uid");
					String code = resJson.getString("code");

					// Both strings are read before either is stored, so a reply missing code
					// stores nothing.
					spUtil.setuid(uid);
					spUtil.setcode(code);

					flag = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return flag;
	}

	// ---------------------判断登录情况------------------------
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			String response = msg.getData().getString("response");

			boolean isSuccess = optlogin(response);

			pd.dismiss();
			if (isSuccess == true) {
				Toast.makeText(Help.this, "登录成功！", Toast.LENGTH_LONG).show();

				// Calls onResume directly so the layout is chosen again from the credentials just
				// stored.
				onResume();
			} else {
				Toast.makeText(Help.this, "登录不成功，请检查用户名及密码是否正确！",
						Toast.LENGTH_LONG).show();
			}

		}
	};

	// ----------------点击后代码执行----------------------------
	class ButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.login:
				
					String userEditStr = userEdit.getText().toString().trim();
					String passwdEditStr = passwdEdit.getText().toString().trim();
					
					// Checks the trimmed text, so a field holding only spaces counts as empty.
					if ("".equals(userEditStr) || userEditStr==null || "".equals(passwdEditStr) || passwdEditStr==null) {
						Toast.makeText(Help.this, "帐号或密码不能为空，请输入帐号或密码", Toast.LENGTH_LONG)
								.show();
					} else {

						// The untrimmed text is what gets sent to the server.
						final String username = userEdit.getText().toString();
						final String password = passwdEdit.getText().toString();

						pd = ProgressDialog.show(Help.this, null, "正在登录，请稍后……");

						// 开线程获取登录执行情况
						new Thread(new Runnable() {
							public void run() {
								// Runs off the main thread; the reply, possibly null, travels back
								// under the "response" key.
								String userinfo = httpClientToServer.doPost(username, password);

								Bundle data = new Bundle();
								data.putString("response", userinfo);

								Message msg = handler.obtainMessage();
								msg.setData(data);

								handler.sendMessage(msg);
							}
						}).start();
					}
				

				break;
			
			default:
				break;
			}
		}

	}

	// --------------------加载数据列表----------------
	private List<Map<String, Object>> mData;

	private void load_voucher_list() {

		mData = getData();
		ListView lv = (ListView) findViewById(R.id.help_list);
		MyAdapter adapter = new MyAdapter(this);
		
		lv.setAdapter(adapter);
		// The empty view appears when getData found no rows for this uid.
		lv.setEmptyView(findViewById(R.id.list_empty));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//提取打开选中的订单id
				String vid = (String) mData.get(position).get("vid");
				
				Intent intent = new Intent(Help.this, Help_detail.class);
				Bundle gdBundle = new Bundle();
				gdBundle.putString("vid", vid);
				intent.putExtras(gdBundle);
				startActivity(intent);
				
					
			}

		});

	}

	/**
	 * Builds one map per voucher row for the stored uid, using the keys title, order_sn, date, vid
	 * and img_file.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		String uid = spUtil.getuid();

		// 订单信息
		String sqlString = "select vid,goods_name,traveldate,img_file,order_sn from voucher where uid='"
				+ String.valueOf(uid).replace("'", "''") + "'" ;

		Cursor cursor = dbHelper.executeSQLwithCursorReturn(sqlString);

		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title",
					cursor.getString(cursor.getColumnIndex("goods_name")));
			map.put("order_sn",
					cursor.getString(cursor.getColumnIndex("order_sn")));
			map.put("date",
					cursor.getString(cursor.getColumnIndex("traveldate")));
			map.put("vid",cursor.getString(cursor.getColumnIndex("vid")));
			map.put("img_file", cursor.getString(cursor.getColumnIndex("img_file")));
			System.out.println("---------title----***----"+cursor.getString(cursor.getColumnIndex("goods_name")));
			list.add(map);

		}

		// Closed once every row has been copied into maps, so later reads use only the list.
		cursor.close();

		return list;
	}

	// ----------------listview加载适配器--------------------------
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
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder in its tag, which avoids repeated
			// findViewById calls; a fresh row is inflated and tagged once.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.help_list_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.voucher_list_item_title);
				holder.order_sn = (TextView) convertView
						.findViewById(R.id.voucher_list_item_order_sn);
				holder.date = (TextView) convertView
						.findViewById(R.id.voucher_list_item_date_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText((String) mData.get(position).get("title"));
			holder.order_sn.setText((String) mData.get(position).get("order_sn"));
			holder.date.setText((String) mData.get(position).get("date"));

			return convertView;
		}

	}

	/**
	 * Caches one row's child views, attached to the row view through setTag.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView date;
		public TextView order_sn;
		public ImageView img_file;
	}

}
