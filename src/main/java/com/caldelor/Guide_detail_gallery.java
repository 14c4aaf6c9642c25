/*
 * Shows the gallery pictures of one guide as a scrolling list. onCreate parses the guide JSON
 * passed in the launching Intent under "Guide_Data", sets the window title from guide_name and
 * keeps guide_id. getData then turns the gallery_img array into one map per picture, held in
 * mData. MyAdapter reads mData by row position and loads each picture from local storage, in the
 * guide's img folder, through HttpDownloader.readImgFromSD. guide_id must be set before rows are
 * drawn because it forms that folder path, and mData must be filled before the adapter is attached
 * because getCount reads it.
 */
package com.caldelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.model.HttpDownloader;
import com.model.ins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Guide_detail_gallery extends Activity {
	HttpDownloader httpDownloader = new HttpDownloader();
	ins myIns = new ins();
	/**
	 * Raw JSON string from the Intent. It is parsed twice: here for the title and id, and again in
	 * getData for the picture list.
	 */
	private String Guide_Data; //json数据
	private String guide_id;
	/**
	 * One map per gallery picture, with keys "img_desc" and "img". The "img" key holds the JSON
	 * field img_basename.
	 */
	private List<Map<String, Object>> mData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_detail_gallery);
		//后退
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//标题
		Intent intent = getIntent();
		Guide_Data=intent.getStringExtra("Guide_Data");
		// If the string is not valid JSON or lacks a key, the exception is only printed. The title
		// then stays as the layout set it, and guide_id stays null.
		try {
			JSONObject guideJsonObject = new JSONObject(Guide_Data);
			TextView Main_title = (TextView) findViewById(R.id.windows_title_name);
			String guide_name = guideJsonObject.getString("guide_name");
			Main_title.setText(guide_name);
			//当前导览guid
			guide_id = guideJsonObject.getString("guide_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		//Item
		mData=getData();
		ListView lv=(ListView)findViewById(R.id.guide_detail_gallery_list);
		MyAdapter adapter=new MyAdapter(this);
		lv.setAdapter(adapter);
		// 去掉分割线的显示
		lv.setDivider(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.guide_detail_gallery, menu);
		return true;
	}
	
	/**
     * 从JSON文件中读取数据
     * @return
     */
    private List<Map<String, Object>> getData(){
        // The list is returned even when parsing fails, so entries added before the error remain.
        // For example, if the third entry lacks img_desc, the first two rows still show.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
	        //当前导览的json数据对象
			JSONObject gJsonObject = new JSONObject(Guide_Data);
			//得到附属图片Json对象
			JSONArray gallery_img = gJsonObject.getJSONArray("gallery_img");
			//根据数目返回
			for ( int i=0; i < gallery_img.length(); i ++ ){
				//图片描述
				String img_desc = gallery_img.getJSONObject(i).getString("img_desc");
				// Stored under the key "img", which getView reads back as the file name.
				String img_basename = gallery_img.getJSONObject(i).getString("img_basename");
				Map<String, Object> map = new HashMap<String, Object>();
                map.put("img_desc", img_desc);
                map.put("img", img_basename);
                list.add(map);
                }
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return list;
     }
	
	//自定义Adapter
    public  class MyAdapter extends BaseAdapter{

        private LayoutInflater mInflater;
        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
         
        @Override
        public int getCount() {
            // One row per gallery entry; an empty gallery_img array gives an empty list.
            return mData.size();
        }

        @Override
        public Object getItem(int arg0) {
            // getView reads mData by position directly, so neither the item nor its id is used.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

        	ViewHolder holder = null;
            // A row is inflated only when no recycled view is offered. Its holder is kept in the
            // view's tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.guide_detail_gallery_list_item, null);
                holder.img = (ImageView)convertView.findViewById(R.id.guide_detail_gallery_itemm_img);
                holder.img_desc = (TextView)convertView.findViewById(R.id.guide_detail_gallery_itemm_text);
                
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            //图片
        	String img_fileStr = (String) mData.get(position).get("img");
        	// With guide_id "12" this gives "data7zhou/guide/12/img/", the same folder the
        	// download step writes pictures into.
        	String img_path_String = new StringBuilder()
								  .append("data7zhou/guide/")
								  .append(guide_id)
								  .append("/img/")
								  .toString();
    	    // Only a plain file name is read, so the path stays inside the guide's img folder.
    	    // When the name is rejected, the row shows no image, not the one a recycled row showed.
    	    if ( ! ("".equals(img_fileStr)) && img_fileStr != null && isBaseName(img_fileStr) ){
    	    	Bitmap bm = httpDownloader.readImgFromSD( img_path_String, img_fileStr );
    	    	holder.img.setImageBitmap(bm);
    	    }else{
    	    	holder.img.setImageBitmap(null);
    	    }
    	    //描述
            holder.img_desc.setText((String)mData.get(position).get("img_desc"));
            
            return convertView;
        }
         
    }
    
    /**
     * Accepts only a bare file name: not null or empty, no '/' or '\\', and not "." or "..". For
     * example, "a.jpg" passes, while "../a.jpg" and "img/a.jpg" fail.
     */
    static boolean isBaseName(String name) {
        return name != null && name.length() > 0
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }
    
    /**
     * Holds the two views of one row so a recycled row can be refilled without searching its
     * layout again.
     */
    public final class ViewHolder{
    	public ImageView img;
        public TextView img_desc;
    }
}
