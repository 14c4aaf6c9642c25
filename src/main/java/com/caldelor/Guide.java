/*
 * Shows a catalogue of guides grouped by destination, built from a JSON list file cached on
 * external storage. On create, if that file is missing and the device is online, a worker thread
 * (init_main) downloads the list, records each guide in the local guide table, fetches each
 * guide's image, then posts to update_img_Handler so the UI thread rebuilds the list and closes
 * the progress dialog. If the file is already present, it is rendered directly. The refresh button
 * runs the same download path. Tapping a guide's name or image opens either the detail screen or
 * the not-downloaded screen, depending on whether that guide's detail file is on storage.
 */
package com.caldelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ConnectionDetector;
import com.model.DBOpenHelper;
import com.model.FileUtils;
import com.model.HttpDownloader;
import com.model.ins;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Guide extends Activity {
	ins myIns = new ins();
	DBOpenHelper dbHelper;
	/**
	 * Full URL of the list file, joined from the two ins fields in the constructor.
	 */
	String list_urlString;
	HttpDownloader httpDownloader;
	ConnectionDetector cd;
	FileUtils fileU;
	/**
	 * Shared between the UI thread and update_img_Handler: every path that starts init_main
	 * assigns it first, because the handler dismisses it when the worker finishes.
	 */
	private ProgressDialog pd; // 进度条

	/**
	 * Only objects that need no Context are built here; dbHelper and cd need one and are created
	 * in onCreate.
	 */
	public Guide() {
		super();
		list_urlString = myIns.web_site + myIns.list_url;
		httpDownloader = new HttpDownloader();
		fileU = new FileUtils();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new DBOpenHelper(Guide.this);
		cd = new ConnectionDetector(getApplicationContext());
		setContentView(R.layout.guide);
		TextView windows_title_name = (TextView) this
				.findViewById(R.id.windows_title_name);
		windows_title_name.setText(R.string.title_activity_guide);
		ImageView btn_back = (ImageView) this.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.INVISIBLE);

		ImageView btn_refresh = (ImageView) this.findViewById(R.id.btn_refresh);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh.setOnClickListener(new btnRefreshOnClick());
		// The presence of the cached list file alone decides between downloading and rendering
		// straight away.
		boolean exists = fileU.isFileExist("data7zhou/"
				+ myIns.main_list_filename);
		if (!exists) {
			if (cd.isConnectingToInternet()) {
				// The dialog is shown before the thread starts so that it exists when the handler
				// later dismisses it.
				pd = ProgressDialog.show(Guide.this, null, "加载中，请稍后……");
				Thread t = new Thread(init_main);
				t.start();
			} else {
				Toast toast = Toast.makeText(Guide.this, "数据下载失败，请检查网络！",
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			this.load_list();
		}
	}

	/**
	 * Runs on a worker thread, so it touches no views and only hands back to the UI thread through
	 * update_img_Handler.
	 */
	public Runnable init_main = new Runnable() {
		public void run() {
			int result = httpDownloader.downFile(list_urlString,
					"data7zhou/", myIns.main_list_filename, true);
			// 创建隐藏文件夹防止被图库扫描到
			String sdpathStr = Environment.getExternalStorageDirectory() + "/";
			File nomediaFile_Rev = new File(sdpathStr + "data7zhou/"
					+ ".nomedia");
			if (!nomediaFile_Rev.exists()) {
				nomediaFile_Rev.mkdirs();
			}
			String json_str = httpDownloader.readFileFromSD("data7zhou/",
					myIns.main_list_filename);
			JSONArray list;
			if (json_str != "") {
				// Expected shape:
				// {"list":[{"dest_id","dest_name","guide_list":[{"guide_id","guide_name","guide_img","img_basename"}]}]};
				// a missing key throws JSONException and skips every remaining entry.
				try {
					JSONObject mJsonObject = new JSONObject(json_str);
					list = mJsonObject.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						String dest_id = list.getJSONObject(i).getString(
								"dest_id");
						JSONArray guide_list = list.getJSONObject(i)
								.getJSONArray("guide_list");

						for (int j = 0; j < guide_list.length(); j++) {
							String guide_name = guide_list.getJSONObject(j)
									.getString("guide_name");
							int guide_id = guide_list.getJSONObject(j).getInt(
									"guide_id");
							String guide_img = guide_list.getJSONObject(j)
									.getString("guide_img");
							String img_basename = guide_list.getJSONObject(j)
									.getString("img_basename");
							// A row is inserted only for a new guide_id, so repeated refreshes add
							// no duplicates; an existing row keeps its original dest_id and
							// guide_name.
							String sqlString = "select * from guide where guide_id='"
									+ guide_id + "'";
							boolean existGuide = dbHelper.isExist(sqlString);
							if (!existGuide) {
								// Single quotes are doubled to stay inside the SQL string literal,
								// e.g. O'Hare becomes O''Hare.
								sqlString = "insert into guide(guide_id,dest_id,guide_name)VALUES('"
										+ guide_id
										+ "','"
										+ dest_id.replace("'", "''")
										+ "','"
										+ guide_name.replace("'", "''") + "')";
								dbHelper.executeSQL(sqlString);
							}
							// The image is fetched on every run, including for guides already in
							// the table; img_file is updated only when downloadFile returns
							// something other than -1.
							if (!"".equals(guide_img) && guide_img != null) {
								String img_urlString = myIns.web_site
										+ guide_img;
								int result2 = httpDownloader.downFile(
										img_urlString, "data7zhou/img/",
										img_basename, true);
								if (result2 != -1) {
									sqlString = "update guide set img_file='"
											+ img_basename.replace("'", "''") + "'  where guide_id='"
											+ guide_id + "'";
									dbHelper.executeSQL(sqlString);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Sent after the try/catch, so the dialog is dismissed even when parsing failed; the
			// handler does not read the result value.
			update_img_Handler.obtainMessage(result).sendToTarget();
		}
	};
	/**
	 * Created on the UI thread along with the activity, so handleMessage runs there, where views
	 * may be changed.
	 */
	Handler update_img_Handler = new Handler() {
		public void handleMessage(Message msg) {
			load_list();
			pd.dismiss();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * The back key is consumed to ask for confirmation; confirming ends the whole process, while
	 * cancelling only closes the dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要退出吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							android.os.Process.killProcess(android.os.Process.myPid());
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

	/**
	 * Rebuilds the whole screen from the cached file: one inflated title bar per destination, each
	 * holding a horizontal row of guide items. It must run on the UI thread.
	 */
	private void load_list() {
		String json_str = httpDownloader.readFileFromSD("data7zhou/",
				myIns.main_list_filename);
		try {
			// An unparsable file throws before removeAllViews, so the views already shown stay
			// unchanged.
			JSONObject mJsonObject = new JSONObject(json_str);
			JSONArray list = mJsonObject.getJSONArray("list");
			LayoutInflater inflater = getLayoutInflater();
			LinearLayout main_list = (LinearLayout) this
					.findViewById(R.id.main_list);
			main_list.removeAllViews();
			for (int i = 0; i < list.length(); i++) {
				View view = inflater.inflate(R.layout.common_list_title_bar,
						null);
				LinearLayout list_title = (LinearLayout) view
						.findViewById(R.id.lay_common_list_title_bar);
				TextView Main_list_title = (TextView) list_title
						.findViewById(R.id.common_list_title_name);
				String dest_name = list.getJSONObject(i).getString("dest_name");
				final String dest_id = list.getJSONObject(i).getString(
						"dest_id");
				Main_list_title.setText(dest_name);
				main_list.addView(list_title);
				LinearLayout item_row = (LinearLayout) list_title
						.findViewById(R.id.lay_list_row);

				final JSONArray guide_list = list.getJSONObject(i)
						.getJSONArray("guide_list");

				LinearLayout cat_more_btn = (LinearLayout) list_title
						.findViewById(R.id.guide_dest_more);
				// ---------------------------加景点数量---------------------------
				TextView dest_guide_count = (TextView) this
						.findViewById(R.id.guide_dest_item_count);
				// dest_id must be a numeric string here, because parseInt throws
				// NumberFormatException, which the JSONException catch does not handle.
				dest_guide_count.setText(""+guide_list.length());
				dest_guide_count.setId(Integer.parseInt(dest_id));
				
				// Copies the loop index into a final variable so the listener can send that
				// destination's whole JSON object to guide_list under the key "list".
				final int rd = i;
				cat_more_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Guide.this,
								guide_list.class);
						Bundle gBundle = new Bundle();
						String json = "";
						try {
							json = list.getJSONObject(rd).toString();
							gBundle.putString("list", json);
							intent.putExtras(gBundle);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
				for (int j = 0; j < guide_list.length(); j++) {

					View view_rs = inflater.inflate(
							R.layout.list_horizontalscroll_item, null);
					LinearLayout item_rs = (LinearLayout) view_rs
							.findViewById(R.id.lay_common_list_horizontalscroll_item);
					TextView item_name = (TextView) item_rs
							.findViewById(R.id.txt_item_name);
					final String guide_name = guide_list.getJSONObject(j)
							.getString("guide_name");
					final int guide_id = guide_list.getJSONObject(j).getInt(
							"guide_id");
					// The guide_id is stored as the view id; btnOnClick reads it back with getId,
					// which is why the name and the image both carry it.
					item_name.setId(guide_id);
					item_name.setText(guide_name);
					item_row.addView(item_rs);
					item_name.setOnClickListener(new btnOnClick(this));
					ImageView item_image = (ImageView) item_rs
							.findViewById(R.id.img_item_id);
					item_image.setOnClickListener(new btnOnClick(this));
					item_image.setId(guide_id);
					String img_basename = guide_list.getJSONObject(j)
							.getString("img_basename");
					Bitmap bm = httpDownloader.readImgFromSD("data7zhou/img/",
							img_basename);
					item_image.setImageBitmap(bm);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Builds the path of one guide's detail file; for example, id 42 gives
	 * data7zhou/guide/42/guide_42.dat. It is static so that Guide_detail and btnOnClick can call
	 * it.
	 */
	static String prepareData(int guide_id) {
		String detail_file_name = "guide_" + guide_id + ".dat";
		String detail_path = "data7zhou/guide/"
				+ guide_id + "/";
		return new HttpDownloader().readFileFromSD(detail_path,
				detail_file_name);
	}

	/** Opens the tapped guide from the given screen; guide_list uses it too. */
	static class btnOnClick implements View.OnClickListener {
		private final Activity from;

		btnOnClick(Activity from) {
			this.from = from;
		}

		/**
		 * The file read here only decides which screen to open; Guide_detail reads the same file
		 * again for its content.
		 */
		public void onClick(View v) {
			int currt_guide_id = v.getId();
			String Guide_Data_String = prepareData(currt_guide_id);
			// Both a null and an empty result lead to Guide_noDownload, and both targets receive
			// the same guide_id extra.
			if (!"".equals(Guide_Data_String) && Guide_Data_String != null) {
				Intent intent = new Intent(from, Guide_detail.class);
				Bundle gdBundle = new Bundle();
				gdBundle.putInt("guide_id", currt_guide_id);
				intent.putExtras(gdBundle);
				from.startActivity(intent);
			} else {
				Intent intent = new Intent(from,
						Guide_noDownload.class);
				Bundle gdBundle = new Bundle();
				gdBundle.putInt("guide_id", currt_guide_id);
				intent.putExtras(gdBundle);
				from.startActivity(intent);
			}
		};
	}

	/**
	 * Runs the full download and table sync again, even when the list file already exists.
	 */
	class btnRefreshOnClick implements View.OnClickListener {
		public void onClick(View v) {
			if (cd.isConnectingToInternet()) {
				pd = ProgressDialog.show(Guide.this, null, "正在更新数据，请稍后……");
				Thread t = new Thread(init_main);
				t.start();
			} else {
				Toast toast = Toast.makeText(Guide.this, "数据下载失败，请检查网络！",
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
}
