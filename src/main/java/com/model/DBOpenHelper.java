/*
 * Creates and versions the local SQLite database that holds two tables, voucher (keyed by vid) and
 * guide (keyed by guide_id), and offers three raw-SQL helpers over it. onCreate builds both tables
 * when the file is first opened, and onUpgrade drops and rebuilds them whenever VERSION rises.
 * executeSQL and isExist open the database, run one statement and close it again, while
 * executeSQLwithCursorReturn returns a live cursor and leaves the database open.
 */
package com.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 	**表格描述** 
 * 		重要键值 VID 行程id
 *		UID用户id
 *		GOODS_ID 商品id
 *		ORDER_SN  订单号
 *		goods_name 商品名称
 *		CN_NAME 中文名
 *		EN_NAME 英文名
 *		PASSPORT_NO 护照
 *		MOBILE  电话号码
 *		traveldate 入住时间
 *		number 入住天数
 *		GOODS_ATTR 订单商品规格说明
 *		REMIND_A 国人须知，中文
 *		REMIND_B 国人须知，英文
 *		HOTEL 酒店数据
 *		FLIGHT 航班数据
 *		VOUCHER_IMG 优惠券的图片
 *		localcontact 当地接待人员 简单信息
 *		contact7zhou 联系人 简单信息
 *		IMG_FILE 当地接待人员图片
 *		SVR_DATE 服务器端数据文件修改时间
 *		DOWNLOAD_TIME 和服务器同步的时间
 *		contact7zhou_APP APP需要的格式
 *		localcontact_app  APP需要的格式
 */



public class DBOpenHelper extends SQLiteOpenHelper{
	private static final String DBNAME = "datatrip.db";//定义数据库文件名
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing file is
	 * opened.
	 */
	private static final int VERSION = 2;//表的版本号
	/**
	 * All constructors end here and ignore their name, factory and version arguments, so the file
	 * is always DBNAME and the version is always VERSION.
	 */
	public DBOpenHelper(Context context, String name, CursorFactory factory,
			int version) {
			super(context,DBNAME,null,VERSION);
	}
	public DBOpenHelper(Context context, String name, int version) {
		this(context, name, null, version);//这个构造会自动调用上面的构造方法
	}
	public DBOpenHelper(Context context) {
		this(context, DBNAME, VERSION);//这个构造会自动调用上面的构造方法
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String voucher_tab_sql="create table voucher"
			    +"(vid integer primary key,"
			    +"uid integer,"
			    +"goods_id integer,"
			    +"order_sn  varchar(20),"
			    +"goods_name varchar(255),"
			    +"cn_name varchar(60),"
			    +"en_name varchar(60),"
			    +"passport_no varchar(30),"
			    +"mobile  varchar(60),"
			    +"traveldate varchar(50),"
			    +"number varchar(50),"
			    +"goods_attr varchar(255),"
			    +"remind_a varchar(255),"
			    +"remind_b varchar(255),"
			    +"hotel text,"
			    +"flight text,"
			    +"voucher_img varchar(100),"
			    +"localcontact varchar(255),"
			    +"contact7zhou varchar(255),"
			    +"img_file varchar(100),"
			    +"svr_date integer,"
			    +"download_time integer,"
			    +"contact7zhou_app varchar(100),"
			    +"localcontact_app varchar(100))";
		String guide_tab_sql="create table guide"
			    +"(guide_id integer primary key,"
			    +"guide_name varchar(255),"
			    +"img_file varchar(255),"
			    +"data_file varchar(255),"
			    +"download_time integer,"
			    +"guide_update_ver integer,"
			    +"dest_id integer,"
			    +"is_publish integer)";
		// SQLiteOpenHelper runs onCreate inside a transaction, so if either statement fails,
		// neither table is kept.
		db.execSQL(voucher_tab_sql);
		db.execSQL(guide_tab_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored voucher and guide row is discarded; no data is carried from oldVersion to
		// newVersion.
		db.execSQL("DROP TABLE voucher");
		db.execSQL("DROP TABLE guide");
		onCreate(db);
	}
	/**
	 * 执行SQL语句,不会信息返回
	 * @param sql
	 */
	public void executeSQL(String sql){
		// Errors are printed and swallowed, so callers get no sign that the statement failed; the
		// database is closed whether or not the statement ran.
		SQLiteDatabase db=null;
		try{
			db=this.getWritableDatabase();
			db.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null)
				db.close();
		}
	}
	/**
	 * 执行SQL语句,返回信息
	 */
	public Cursor executeSQLwithCursorReturn(String sql){
		// Stays null if opening or querying throws, so callers must check for null and close the
		// cursor themselves.
		Cursor retCursor=null;
		System.out.println("--------cur-Start---------");
		SQLiteDatabase db;
		try {
			db = this.getReadableDatabase();
			retCursor=db.rawQuery(sql, null);
		} catch (Exception e) {
			Log.d("SQLite_error","DB ERROR");
			e.printStackTrace();
		}
		//返回的Cursor还要使用数据库，这里一定不能关闭db
		System.out.println("--------cur-END---------");
		return retCursor;
	}
	/**
	 * 根据数据库语句，判断数据是否存在，是返回true，否则返回false
	 * 	存在指用该sql语句查询后有数据返回
	 * @param sql
	 * @return
	 */
	public boolean isExist(String sql){
		Cursor c = null;
		SQLiteDatabase db=null;
		boolean retBoolean=false;
		try {
			// 获得数据库对象
			db = this.getReadableDatabase();
			// 调用rawQuery方法，直接用参数传递sql语句查询即可
			// 返回一个Cursor对象
			c = db.rawQuery(sql, null);
			//如果查出来的东西为0则返回false，否则返回true
			if(c.getCount()==0)
				retBoolean=false;
			else
				retBoolean=true;
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
		}finally{
			if(c!=null)
				c.close();
			if(db!=null)
				db.close();
		}
		// True for any query that returns at least one row. False both for zero rows and when the
		// query throws, so an error looks the same as absent data.
		return retBoolean;
	}
	
	
	
	
	
}
