/*
 * Shows one guide's comments as a list. onCreate parses the guide JSON passed in the intent, puts
 * its guide_name in the title bar and keeps its comment array in a field. The inner adapter then
 * reads that field to size the list and fill each row. The adapter is attached after the parse, so
 * it sees either the parsed array or the empty array the field starts with.
 */
package com.caldelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the comments of one guide. The guide JSON comes from the "Guide_Data" extra.
 */
public class Guide_detail_comment extends Activity {
	/**
	 * Starts as an empty array rather than null, so the adapter reports zero rows when the data
	 * has no "comment" key or fails to parse.
	 */
	private JSONArray comment = new JSONArray(); //评论

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_detail_comment);
		//后退
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		String Guide_Data = intent.getStringExtra("Guide_Data");
		try {
			JSONObject guideJsonObject = new JSONObject(Guide_Data);
			//标题
			TextView Main_title = (TextView) findViewById(R.id.windows_title_name);
			Main_title.setText(guideJsonObject.getString("guide_name"));
			// Read after the title, so a missing guide_name also skips this step through the catch
			// below, and the list stays empty.
			comment = guideJsonObject.getJSONArray("comment");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView lv = (ListView) findViewById(R.id.guide_detail_comment_list);
		lv.setAdapter(new MyAdapter(this));
	}

	//自定义Adapter
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows the array length. getItem and getItemId return placeholders
			// because rows read the array directly by position.
			return comment.length();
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
			// A recycled row is reused when the ListView offers one. All four fields are
			// overwritten below, so no text from an earlier comment remains.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.guide_detail_comment_list_item, null);
			}
			JSONObject item = comment.optJSONObject(position);
			// optString gives an empty string for a missing key, so a comment without a rank shows
			// a blank field instead of failing.
			setText(convertView, R.id.guide_detail_comment_item_user, item.optString("user"));
			setText(convertView, R.id.guide_detail_comment_item_date, item.optString("date"));
			setText(convertView, R.id.guide_detail_comment_item_rank, item.optString("rank"));
			setText(convertView, R.id.guide_detail_comment_item_text, item.optString("text"));
			return convertView;
		}

		private void setText(View row, int id, String text) {
			((TextView) row.findViewById(id)).setText(text);
		}
	}
}
