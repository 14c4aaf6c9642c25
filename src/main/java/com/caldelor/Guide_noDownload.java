/*
 * Shows a guide that has not been downloaded yet and fetches its files on request. onCreate reads
 * guide_id from the Intent, loads the guide's name and image file from the local guide table
 * through DBOpenHelper, shows them and wires the download button. Pressing the button while online
 * starts a HandlerThread and sends one message to Download_Handler. That handler downloads the
 * detail file and its images on that thread and reports progress to download_return on the UI
 * thread. On success, download_return records the data file name and time in the guide table and
 * makes the guide image open Guide_detail.
 */
package com.caldelor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ConnectionDetector;
import com.model.DBOpenHelper;
import com.model.HttpDownloader;
import com.model.ins;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//导游详细业细-未下载目的地
public class Guide_noDownload extends Activity {
	
	DBOpenHelper dbHelper;
	HttpDownloader httpDownloader = new HttpDownloader();
	ins myIns = new ins();
	private Cursor guideCursor;
	/**
	 * 0 means the Intent carried no usable id.
	 */
	int guide_id;
	ImageView dlbtn ;
	
	ConnectionDetector cd;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_no_download);
		
		dbHelper = new DBOpenHelper(this); //打开DB辅助类
		
		//网络管理类
		cd = new ConnectionDetector(getApplicationContext());
		
		//后退
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//获取所选城市或者景点的guide_id
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, which the next check treats as bad data.
		guide_id = intent.getIntExtra("guide_id", 0);
		if ( guide_id == 0 ){
			Toast.makeText(this, "数据有误！", Toast.LENGTH_LONG).show();
			finish();
		}else{
			//读取列表
			String sqlString = "select * from guide where guide_id='"+guide_id+"'";
			//通过Cursor获取数据
			guideCursor = dbHelper.executeSQLwithCursorReturn(sqlString);
			// When no row matches, guide_name and img_file stay empty strings, so the title is
			// blank and no image is loaded.
			guideCursor.moveToFirst();
			//从Cursor里面取数据
			String guide_name = "";
			String img_file   = "";
			if ( guideCursor.getCount() > 0 ){
				guide_name      = guideCursor.getString(guideCursor.getColumnIndex("guide_name"));
				img_file        = guideCursor.getString(guideCursor.getColumnIndex("img_file"));
			}
			// The cursor is closed as soon as the two values are read; nothing later uses it.
			guideCursor.close();
			
			//标题
			TextView guideTextView = (TextView) findViewById(R.id.guide_noDownload_item_title);
			guideTextView.setText(guide_name);
			TextView Main_title = (TextView) findViewById(R.id.windows_title_name);
			Main_title.setText(guide_name);
			//图片
			ImageView imgImageView = (ImageView) findViewById(R.id.guide_noDownload_item_img);
			// Loaded from the shared data7zhou/img/ folder, not from the per-guide folder the
			// download fills.
			if ( ! ("".equals(img_file)) && img_file != null ){
				Bitmap bm = httpDownloader.readImgFromSD( "data7zhou/img/", img_file);
				imgImageView.setImageBitmap(bm);
			}
	        //下载按钮
			dlbtn = (ImageView) findViewById(R.id.guide_noDownload_item_btn_download);
			// Only the button gets the listener here. The image gets it in download_return after a
			// download finishes, so the image case in onClick fires only then.
			dlbtn.setOnClickListener(new btnOnclickListener());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.guide_no_download, menu);
		return true;
	}
	
	/**
	 * One listener class serves both the image and the button, choosing the action by the clicked
	 * view's id.
	 */
	class btnOnclickListener implements View.OnClickListener {
	    public void onClick(View arg0) {
	        switch (arg0.getId()) {
	        case R.id.guide_noDownload_item_img:
	        	//启动导览详情
				Intent intent = new Intent(Guide_noDownload.this, Guide_detail.class);
				//把数据放进Bundle  
				Bundle gdBundle = new Bundle();
				//放进各种参数
				gdBundle.putInt("guide_id", guide_id);
				intent.putExtras(gdBundle);
				startActivity(intent);
				break;
	        case R.id.guide_noDownload_item_btn_download:
	        	//执行下载动作
	 		   	if (cd.isConnectingToInternet()){
					// Each accepted press starts its own thread. Its looper is quit at the end of
					// Download_Handler.handleMessage, so the thread ends after one message.
					HandlerThread handlerThread = new HandlerThread("download_thread");      
					handlerThread.start();      
					//得到线程的looper实例，并设置一个Handler来管理线程
					Download_Handler myHandler = new Download_Handler(handlerThread.getLooper());     
					// guide_id travels in the message Bundle; arg1 and arg2 are used only on the
					// reply messages.
					Message msg2 = myHandler.obtainMessage();      
					Bundle b = new Bundle();      
					b.putInt("guide_id", guide_id);
					msg2.setData(b);      
					msg2.sendToTarget();
					break;
	 		   	}else{
	 		   		// When offline, only a toast is shown and nothing is started.
	 		   		Toast.makeText(Guide_noDownload.this, "数据下载失败，请检查网络！", Toast.LENGTH_LONG).show();
	 		   		break;
	 		   	}
	        default:
	            break;
	        }
	    }
	}
	
	//创建独立线程接口  
	class Download_Handler extends Handler {      
	    /**
	     * Without a looper argument, the handler binds to the looper of the thread that creates
	     * it.
	     */
	    public Download_Handler() {        
	    }      
	    public Download_Handler(Looper looper) {         
	        super(looper);      
	    }      
	    /**
	     * Order: first signal "downloading" (arg1 1), then fetch the detail file. If that worked,
	     * fetch the main image, the map image, the posters and the gallery into img/. Finally
	     * signal "finished" (arg1 2), or "failed" (arg1 -1) when the detail file could not be had
	     * or read, and quit this thread's looper.
	     */
	    public void handleMessage(Message msg) {
		    //执行 下载 动作
		    Bundle b = msg.getData();
	    	int guide_id = b.getInt("guide_id");
        	//发送图标，正在下载
        	Message DLrt = download_return.obtainMessage();
        	DLrt.arg1 = 1;
        	DLrt.arg2 = guide_id;
			// Sent before any network work, so the button switches to "downloading" and is
			// disabled right away.
			download_return.sendMessage(DLrt); 		    	
			
	    	//下载列表文件
	    	String detail_urlString = new StringBuilder()
			  									.append("http://www.guide-service.example/")
			  									.append(myIns.detail_url)
			  									.append("&id=").append(guide_id).toString();
	    	// For guide_id 12 this saves "guide_12.dat" under "data7zhou/guide/12/".
	    	String detail_file_name = "guide_"+guide_id+".dat";
	    	String detail_save_path = new StringBuilder()
								    	  .append("data7zhou/guide/")
								    	  .append(guide_id)
								    	  .append("/")
								    	  .toString();
	    	// Only -1 is treated as failure; any other return value goes on to read the file.
	    	int result = httpDownloader.downFile(detail_urlString, detail_save_path, detail_file_name, true);
	    	if ( result != -1 ){ //如果下载成功，下载图片
	    		// The downloaded file is read back from storage and parsed; its JSON lists every
	    		// image to fetch.
	    		String guide_json_str = httpDownloader.readFileFromSD(detail_save_path, detail_file_name);
	    		JSONObject mJsonObject;
				try {
					mJsonObject = new JSONObject(guide_json_str);
					//景点图片
	    			String guide_img = mJsonObject.getString("guide_img");
	    			String img_name  = mJsonObject.getString("img_basename");
	    			String img_urlString = new StringBuilder()
				    								.append("http://www.guide-service.example/")
				    								.append(guide_img).toString();
	    			// Places every image in the img/ subfolder of the guide's folder, where the
	    			// detail screens read them.
	    			String img_path_String = new StringBuilder()
	    								  .append(detail_save_path)
	    								  .append("img/")
	    								  .toString();
	    			// A name that is not a bare file name is skipped. Image download results are
	    			// ignored, so a failed image does not mark the whole download as failed.
	    			if (isBaseName(img_name)) {
	    				httpDownloader.downFile(img_urlString, img_path_String, img_name, true);
	    			}
	    			//地图图片
	    			String guide_map = mJsonObject.getString("guide_map");
	    			String guide_mapimg_name  = mJsonObject.getString("mapimg_basename");
	    			String mapimg_urlString = new StringBuilder()
				    								.append("http://www.guide-service.example/")
				    								.append(guide_map).toString();
	    			if (isBaseName(guide_mapimg_name)) {
	    				httpDownloader.downFile(mapimg_urlString, img_path_String, guide_mapimg_name, false);
	    			}
	    			//海报图片集
					JSONArray poster_img = mJsonObject.getJSONArray("poster_img");
					// Each poster is saved under its img_basename, the same name Guide_detail_main
					// later reads.
					for ( int i=0; i < poster_img.length(); i ++ ){
	    				String img_url = poster_img.getJSONObject(i).getString("img_url");
	    				String img_basename = poster_img.getJSONObject(i).getString("img_basename");
	    				String webimg_url = new StringBuilder()
	    								    		  .append("http://www.guide-service.example/")
	    								    		  .append(img_url)
	    								    		  .toString();
	    				if (isBaseName(img_basename)) {
	    					httpDownloader.downFile(webimg_url, img_path_String, img_basename, false);
	    				}
	    			}
					//附属图片集
					JSONArray gallery_img = mJsonObject.getJSONArray("gallery_img");
					// Each gallery picture is saved under its img_basename, the same name
					// Guide_detail_gallery later reads.
					for ( int i=0; i < gallery_img.length(); i ++ ){
	    				String img_url = gallery_img.getJSONObject(i).getString("img_url");
	    				String img_basename = gallery_img.getJSONObject(i).getString("img_basename");
	    				String webimg_url = new StringBuilder()
	    								    		  .append("http://www.guide-service.example/")
	    								    		  .append(img_url)
	    								    		  .toString();
	    				if (isBaseName(img_basename)) {
	    					httpDownloader.downFile(webimg_url, img_path_String, img_basename, false);
	    				}
	    			}					
				} catch (JSONException e) {
					// A JSON error stops the remaining image downloads and counts as a failure.
					e.printStackTrace();
					result = -1;
				}
	    	}
	    	//发送图标
			Message DLrt1 = download_return.obtainMessage();
			// Turns the detail result into the status code: -1 stays -1, and anything else becomes
			// 2 (finished).
			DLrt1.arg1 = result == -1 ? -1 : 2;
			DLrt1.arg2 = guide_id;
			download_return.sendMessage(DLrt1); 	    	
			// Ends this worker thread; no further messages are handled on it.
			getLooper().quit();
	}
	}
	
	/**
	 * Accepts only a bare file name: not null or empty, no '/' or '\\', and not "." or "..". For
	 * example, "m.png" passes and "../m.png" fails.
	 */
	private static boolean isBaseName(String name) {
		return name != null && name.length() > 0
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !".".equals(name) && !"..".equals(name);
	}
	
	/**
	 * Created on the UI thread, so the view updates here run there. arg1 1 means downloading, -1
	 * failed and any other value finished; arg2 carries guide_id.
	 */
	Handler download_return=new Handler(){  
		public void handleMessage(Message msg) {  
	        super.handleMessage(msg);     
	        int sid = msg.arg1;  
	        int guide_id = msg.arg2;  
	        //更新Image
	        if( sid==1){
        		// Disabling the button while a download runs keeps it from being pressed again in
        		// that time.
        		dlbtn.setImageDrawable(getResources().getDrawable(R.drawable.guide_downloading));
        		dlbtn.setEnabled(false);
	        }else if( sid==-1){
	        	//下载失败，可重新下载
	        	dlbtn.setImageDrawable(getResources().getDrawable(R.drawable.guide_download_btn_1));
	        	dlbtn.setEnabled(true);
	        	Toast.makeText(Guide_noDownload.this, "数据下载失败，请检查网络！", Toast.LENGTH_LONG).show();
	        }else{
	        	dlbtn.setImageDrawable(getResources().getDrawable(R.drawable.guide_update));
	        	dlbtn.setEnabled(false);
	        	//更新DB标识已下载完成
	        	String data_file_name = "guide_"+guide_id+".dat";
	        	// Download time is stored in whole seconds since the epoch.
	        	long curr_time = System.currentTimeMillis()/1000;
	        	// Records the data file name and time for this guide.
	        	String sqlString3 = "update guide set data_file='"+data_file_name+"',download_time='"+curr_time+"'  where guide_id='"+guide_id+"'";
	        	dbHelper.executeSQL(sqlString3);    	        	
	        	//绑定Item
				ImageView guide_img = (ImageView) findViewById(R.id.guide_noDownload_item_img);
				guide_img.setOnClickListener(new btnOnclickListener());
	        }
	    } 
	}; 	
}
