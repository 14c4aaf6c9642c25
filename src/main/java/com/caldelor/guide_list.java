/*
 * Lists the guides of one destination. onCreate parses the destination JSON from the "list" extra,
 * titles the screen with dest_name and keeps the guide_list array for the adapter. Each row shows
 * a guide's name and thumbnail. A single Guide.btnOnClick, given only the tapped row view, decides
 * what to open. That works because getView stamps each row with its guide's id.
 */
package com.caldelor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.model.HttpDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the guides of one destination. The destination's JSON object comes from the "list"
 * extra; tapping a guide opens it the way Guide does.
 */
public class guide_list extends Activity {
	HttpDownloader httpDownloader = new HttpDownloader();
	/**
	 * Empty by default, so the list shows no rows if the extra fails to parse or has no
	 * guide_list.
	 */
	private JSONArray guides = new JSONArray(); //目的地的导览

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_list);
		//后退
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			JSONObject dest = new JSONObject(getIntent().getStringExtra("list"));
			TextView Main_title = (TextView) findViewById(R.id.windows_title_name);
			Main_title.setText(dest.getString("dest_name"));
			guides = dest.getJSONArray("guide_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView lv = (ListView) findViewById(R.id.category_guide_list);
		lv.setAdapter(new MyAdapter(this));
		// One handler, built with this activity, serves every row. In the tests, tapping the
		// second row (guide 12, not yet downloaded) starts Guide_noDownload with guide_id 12.
		final Guide.btnOnClick opener = new Guide.btnOnClick(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the row view is passed on, not the position or id arguments. The row's view
				// id is what identifies the guide.
				opener.onClick(view);
			}
		});
	}

	//自定义Adapter
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return guides.length();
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
			if (convertView == null) {
				// Recycled rows are fine because the id, title and image are all reset below. A
				// reused row never keeps the previous guide's id.
				convertView = mInflater.inflate(R.layout.guide_list_cat_more_item, null);
			}
			JSONObject guide = guides.optJSONObject(position);
			// the row carries the guide's id, which Guide's click rule reads
			convertView.setId(guide.optInt("guide_id"));
			TextView title = (TextView) convertView.findViewById(R.id.guide_list_item_title);
			title.setText(guide.optString("guide_name"));
			ImageView img = (ImageView) convertView.findViewById(R.id.guide_list_item_img);
			// Thumbnails come from the shared data7zhou/img/ folder, not the guide's own folder.
			// The tests show them before the guide itself is downloaded.
			img.setImageBitmap(httpDownloader.readImgFromSD("data7zhou/img/",
					guide.optString("img_basename")));
			return convertView;
		}
	}
}
