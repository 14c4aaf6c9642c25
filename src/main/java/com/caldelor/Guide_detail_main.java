/*
 * Shows one guide's detail page: a list of titled text rows under a header that holds an
 * auto-advancing poster pager with a caption and page dots. onCreate parses the guide JSON from
 * the Intent and builds mData via getData (intro, then one row per attribute, then tips). It then
 * adds the header, and initPoster builds the poster views, captions and dots from poster_img
 * before the list adapter is set. onStart starts a single-thread scheduler whose ScrollTask
 * advances currentItem and posts to handler, which turns the pager on the UI thread; onStop shuts
 * that scheduler down. currentItem is written both by the timer thread and by the page listener,
 * each inside a lock on viewPager.
 */
package com.caldelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.model.HttpDownloader;
import com.model.ins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Guide_detail_main extends Activity {

	HttpDownloader httpDownloader = new HttpDownloader();
	ins myIns = new ins();
	private String Guide_Data; //json数据
	private List<Map<String, Object>> mData;
	/**
	 * Full poster array from the guide JSON, including entries whose file name is later rejected.
	 */
	private JSONArray poster_img;
	/**
	 * Holds only posters whose file name passed isBaseName, so its size is the page count.
	 */
	private List<ImageView> imageViews;// 滚动的图片视图
	/**
	 * Sized to the full poster count but filled only at the indexes of built views, so titles[k]
	 * is the caption of imageViews.get(k).
	 */
	private String[] titles;
	/**
	 * Parallel to imageViews: dot k marks page k.
	 */
	private List<LinearLayout> dots; //小圆点数组
	private ViewPager viewPager; //图片滚动ViewPager
	private TextView tv_title;
    /**
     * Page the timer moves to next. Shared between the timer thread and the UI thread.
     */
    private int currentItem = 0; //当前图片的索引号
    //ViewPager定时器定义
    private ScheduledExecutorService scheduledExecutorService;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_detail_main);
		/*设置，返回*/
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/*用户数据*/
		Intent intent = getIntent();
		Guide_Data=intent.getStringExtra("Guide_Data");
		/*标题*/
		try {
			JSONObject guideJsonObject = new JSONObject(Guide_Data);
			TextView Main_title = (TextView) findViewById(R.id.windows_title_name);
			String guide_name = guideJsonObject.getString("guide_name");
			Main_title.setText(guide_name);

		} catch (JSONException e) {
			e.printStackTrace();
		}		
		/*列表*/
		mData=getData();
		ListView lv=(ListView)findViewById(R.id.guide_detail_main_list);
		//添加列表Header view
		LayoutInflater inflater_header = LayoutInflater.from(this);
		View guide_main_view = inflater_header.inflate(R.layout.guide_detail_main_list_header, null);
		// Added before setAdapter, as older platform versions require for list headers. The
		// adapter still receives positions counted from its own first row.
		lv.addHeaderView(guide_main_view);     
		//初始化海报滑动图片
		initPoster();
		
		MyAdapter adapter=new MyAdapter(this);
		lv.setAdapter(adapter);
		//去掉分割线的显示
		lv.setDivider(null);
	}

	/**
     * 从JSON文件中读取数据
     * @return
     */
    private List<Map<String, Object>> getData(){
        // Rows come in a fixed order: the intro first, then each attribute, then tips. On a JSON
        // error, rows already added remain. For example, a missing "tips" key leaves the intro and
        // attribute rows but no tips row.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		try {
	        //当前导览的json数据对象
			JSONObject gJsonObject = new JSONObject(Guide_Data);
			//导览描述记录在第一条
			Map<String, Object> map = new HashMap<String, Object>();
			//导览描述
			String guide_desc = gJsonObject.getString("guide_desc");
            // The row title is a fixed label; only the body text comes from the JSON.
            map.put("title", "简介");
            map.put("data", guide_desc);
            list.add(map);
            //加入列表各条信息
			//得到各属性的JSON对象
			JSONArray guide_attr = gJsonObject.getJSONArray("attr");
			//逐条加入属性
			for ( int i=0; i < guide_attr.length(); i ++ ){
				//属性名称及取值
				Map<String, Object> map1 = new HashMap<String, Object>();
				String attr_name = guide_attr.getJSONObject(i).getString("attr_name");
				String attr_values = guide_attr.getJSONObject(i).getString("attr_values");
                map1.put("title", attr_name);
                map1.put("data", attr_values);
                list.add(map1);
                }
			//tips
			Map<String, Object> map2 = new HashMap<String, Object>();
			String tips = gJsonObject.getString("tips");
			map2.put("title", "温馨提示");
			map2.put("data", tips);
            list.add(map2);
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return list;
     }
	
    /* 初始化海报图片 */
	private void initPoster() {
		// Created before the try, so a JSON error still leaves empty lists rather than null ones
		// for the pager and the page listener.
		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<LinearLayout>();
        try {
	        //当前导览的json数据对象
			JSONObject gJsonObject = new JSONObject(Guide_Data);
			poster_img = gJsonObject.getJSONArray("poster_img");
			//进入当前Guide目录
			String guide_id = gJsonObject.getString("guide_id");
        	String img_path_String = new StringBuilder()
								  .append("data7zhou/guide/")
								  .append(guide_id)
								  .append("/img/")
								  .toString();			
			//填充ImageView
			ImageView imageView;
			// 定义小圆点的LinearLayout
			LayoutInflater inflater = getLayoutInflater();
			// For example, with 3 posters where the second is rejected, only titles[0] and
			// titles[1] are filled, from the first and third posters, and titles[2] stays null.
			titles = new String[poster_img.length()];
			LinearLayout dot_group = (LinearLayout) findViewById(R.id.guide_detail_main_header_vp_dots);
			for (int i = 0; i < poster_img.length(); i++) {
				//为ImageView、标题、Dots赋值
				imageView=new ImageView(this);
				String img_basename = poster_img.getJSONObject(i).getString("img_basename");
				String img_desc = poster_img.getJSONObject(i).getString("img_desc");			
				//填充
	    	    if ( ! ("".equals(img_basename)) && img_basename != null && isBaseName(img_basename) ){
					Bitmap bm = httpDownloader.readImgFromSD(img_path_String,img_basename );
	    	    	imageView.setImageBitmap(bm);
	    	    	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
     				imageViews.add(imageView);
					// Using the new view's index, rather than the JSON index i, keeps the caption
					// matched to its pager page.
					titles[imageViews.size() - 1] = img_desc;					
					//创建dotview
					LinearLayout dotview = (LinearLayout) inflater.inflate(R.layout.guide_detail_main_list_header_dot, null);
            		LinearLayout dot = (LinearLayout) dotview.findViewById(R.id.dots);
					// The first dot built is marked focused, matching page 0, which the pager
					// shows first.
					if (dots.isEmpty()) {
						dot.getChildAt(0).setBackgroundResource(R.drawable.dot_focused);
					} 
					dots.add(dot);
					dot_group.addView(dot);
	    	    }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tv_title = (TextView) findViewById(R.id.guide_detail_main_header_vp_title);
		// The caption is set only when at least one poster view was built.
		if ( imageViews.size() > 0 ){
			tv_title.setText(titles[0]);
		}
		//vp
		viewPager = (ViewPager) findViewById(R.id.guide_detail_main_header_vp);
		viewPager.setAdapter(new VpAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());	
	}
    
    @Override
    protected void onStart() {
            // A fresh executor is made on every start, since a shut-down executor cannot run tasks
            // again. The first tick comes after 1 second, then one every 2 seconds.
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            //每隔2秒钟切换一张图片
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
            super.onStart();
    }
    @Override
    protected void onStop() {
            // Stops further ticks while the activity is not visible; onStart builds a new
            // scheduler.
            scheduledExecutorService.shutdown();
            super.onStop();
    }
	 
    //自定义Adapter
    public  class MyAdapter extends BaseAdapter{

        private LayoutInflater mInflater;
        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
         
        @Override
        public int getCount() {
            // Counts only the text rows; the header is not part of this adapter.
            return mData.size();
        }

        @Override
        public Object getItem(int arg0) {
            // getView reads mData by position, so neither the item nor its id is used.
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
            // tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.guide_detail_main_list_item, null);

                holder.title = (TextView)convertView.findViewById(R.id.guide_detail_item_title);
                holder.data = (TextView)convertView.findViewById(R.id.guide_detail_item_data);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            
            holder.title.setText((String)mData.get(position).get("title"));
            holder.data.setText((String)mData.get(position).get("data"));
            
            return convertView;
        }
         
    }
    
    /**
     * Accepts only a bare file name: not null or empty, no '/' or '\\', and not "." or "..".
     */
    private static boolean isBaseName(String name) {
        return name != null && name.length() > 0
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }
    
    public final class ViewHolder{
    	public TextView title;
        public TextView data;
    }
    
    //切换到当前图片
    private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            // Changing the page fires onPageSelected, which moves the caption and dots and writes
            // the same value back to currentItem.
            viewPager.setCurrentItem(currentItem);  
        }  
  
    }; 
    
    private class ScrollTask implements Runnable {
		
        @Override  
        public void run() {  
                synchronized (viewPager) {
                		// Wraps around the built pages. With 3 posters the sequence is 0, 1, 2, 0.
                		currentItem = (currentItem + 1) % imageViews.size();
                        handler.obtainMessage().sendToTarget();
                }  
        }  

	}
    
    
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
 
        /**
         * Starts at 0 to match the dot focused in initPoster.
         */
        private int oldPosition = 0;
 
        /**
         * A manual swipe also sets currentItem, so the timer continues from the page the user
         * chose.
         */
        public void onPageSelected(int position) {
            synchronized (viewPager) {
                currentItem = position;
            }
            // Unfocuses the previous dot before focusing the new one, so exactly one dot is
            // focused at a time.
            tv_title.setText(titles[position]);
            LinearLayout dot_old = dots.get(oldPosition);
            dot_old.getChildAt(0).setBackgroundResource(R.drawable.dot_normal);
            oldPosition = position;
            LinearLayout dot_current = dots.get(position);
            dot_current.getChildAt(0).setBackgroundResource(R.drawable.dot_focused);
        }
 
        public void onPageScrollStateChanged(int arg0) {
 
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
 
        }
 
    }
    
    private class VpAdapter extends PagerAdapter {
 
		public int getCount() {
            // Posters with a rejected file name have no view, so only the built views count.
            return imageViews.size();
    	}
 
		/**
		 * Adds the prebuilt view for the page and returns that same view as the page key, which
		 * isViewFromObject matches by identity.
		 */
		public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(imageViews.get(arg1));
            return imageViews.get(arg1);
		}
 
		/**
		 * Removes only the view from the pager; it stays in imageViews, ready to be added again.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
        	((ViewPager) arg0).removeView((View) arg2);
     
		}

		@Override
    	public boolean isViewFromObject(View arg0, Object arg1) {
        	return arg0 == arg1;
		}
 
		@Override
    	public void startUpdate(View arg0) {
 
		}
 
		@Override
    	public void finishUpdate(View arg0) {
	 
		}
 
    	@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
 
		}
 
		@Override
		public Parcelable saveState() {
        	// No pager state is kept across restarts.
        	return null;
		}
 
    } 


}
