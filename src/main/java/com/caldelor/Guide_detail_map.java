/*
 * Shows one guide's map image. onCreate parses the guide JSON from the intent, titles the screen
 * with guide_name and loads the map bitmap from that guide's own img folder, keyed by guide_id.
 */
package com.caldelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.HttpDownloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the map image of one guide. The guide JSON comes from the "Guide_Data" extra, and the
 * image file is read from the guide's img folder.
 */
public class Guide_detail_map extends Activity {
	HttpDownloader httpDownloader = new HttpDownloader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_detail_map);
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
			//地图
			String guide_id = guideJsonObject.getString("guide_id");
			String mapimg_basename = guideJsonObject.getString("mapimg_basename");
			// The bitmap is loaded only when Guide_detail_gallery.isBaseName accepts the name.
			// Otherwise this code leaves the image view unset.
			if (Guide_detail_gallery.isBaseName(mapimg_basename)) {
				ImageView mapimg = (ImageView) findViewById(R.id.guide_detail_map_mapimg);
				// For guide_id 12 the folder passed is "data7zhou/guide/12/img/". The file name
				// from the JSON is passed separately, unchanged.
				mapimg.setImageBitmap(httpDownloader.readImgFromSD(
						"data7zhou/guide/" + guide_id + "/img/", mapimg_basename));
			}
		} catch (JSONException e) {
			// Any missing key stops the steps after it. For example, a missing guide_id leaves the
			// title set but shows no map.
			e.printStackTrace();
		}
	}
}
