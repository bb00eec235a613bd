/*
 * Defines the schema of the SQLite file wemap.db, which has two tables, DeviceInfo and VoiceInfo,
 * each with an autoincrement _id and every other column typed text. The column-name constants are
 * shared with SQLDeviceImpl, which writes and reads DeviceInfo rows by these names.
 * SQLiteOpenHelper calls onCreate the first time the file is opened, and calls onUpgrade when the
 * stored version is below VERSION. onUpgrade drops and rebuilds both tables, so any version bump
 * empties them.
 */
package com.dorravik.wemap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库管理类
 * @类名： DatabaseHelper.java 
 * @包名：com.dorravik.wemap.db 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/*数据库名*/
	private static final String DB_NAME = "wemap.db";
	/*数据库版本*/
	private static final int VERSION = 5;
	
	/*DeviceInfo数据表名*/
	public static final String TABLE_DEVICE_INFO = "DeviceInfo";
	
	/*DeviceInfo表字段*/
	public static final String COL_VOICE_DEVICE_ID = "device_id";
	/**
	 * Same text as COL_VOICE_DEVICE_ID, so both tables name their device column device_id.
	 */
	public static final String COL_DEVICE_ID = "device_id";
	public static final String COL_ONLINE = "online";
	public static final String COL_NICK_NAME = "nick_name";
	public static final String COL_HEAD_ICON = "head_icon";
	
	public static final String COL_SIM_MOBILE = "sim_mobile";
	public static final String COL_IMEI = "imei";
	
	/**
	 * From here to COL_BIG_LAMP, each column holds the Status field of the same name, copied
	 * across by SQLDeviceImpl.
	 */
	public static final String COL_TIME_ZONE = "time_zone";
	public static final String COL_TOP_SPEED = "top_speed";
	public static final String COL_POWER = "power";
	
	public static final String COL_POWER_SAVING = "power_saving";
	public static final String COL_ACC = "acc";
	public static final String COL_CALL_MONITOR = "call_monitor";
	
	public static final String COL_OVERSPEED_WARN = "overspeed_warn";
	public static final String COL_LOWPOWER_WARN = "lowpower_warn";
	public static final String COL_LOOP = "loop";
	
	public static final String COL_IS_DEFEND = "is_defend";
	public static final String COL_PET_LAMP = "pet_lamp";
	public static final String COL_DOOR_OPEN = "door_open";
	
	public static final String COL_BIG_LAMP = "big_lamp";
	/**
	 * COL_DIRECT through COL_LOCWAY hold the device's location fields; COL_TIME is also used by
	 * VoiceInfo.
	 */
	public static final String COL_DIRECT = "direct";
	public static final String COL_TIME = "time";
	
	public static final String COL_LONLAT = "lonlat";
	public static final String COL_ADDRESS = "address";
	/**
	 * Holds the location speed, not Status.speed.
	 */
	public static final String COL_SPEED = "speed";
	
	public static final String COL_LOCWAY = "loc_way";
	
	/*VoiceInfo数据表名*/
	public static final String TABLE_VOICE_INFO = "VoiceInfo";
	
	/*VoiceInfo表字段*/
	public static final String COL_VOICE_ID = "id";
	
	/**
	 * VoiceInfo columns; SQLDeviceImpl does not touch this table.
	 */
	public static final String COL_SENDER_ID = "sender_id";
	public static final String COL_SENDER_NAME = "sender_name";
	public static final String COL_RECEIVER_ID = "receiver_id";
	public static final String COL_RECEIVER_NAME = "receiver_name";
	
	public static final String COL_VOICE_FILE = "voice_file";
	public static final String COL_STATUS = "status";
	public static final String COL_SING = "sing";
	
	public static final String COL_SEC = "sec";
	
	/**
	 * DeviceInfo建表语句
	 */
	public static final String CREATE_TABLE = "create table if not exists " +
			"DeviceInfo ( _id Integer primary key autoincrement," +
			COL_DEVICE_ID + " text," +
			COL_ONLINE + " text," +
			COL_NICK_NAME + " text," +
			
			COL_HEAD_ICON + " text," +
			COL_SIM_MOBILE + " text," +
			COL_IMEI + " text," +
			
			COL_TIME_ZONE + " text," +
			COL_TOP_SPEED + " text," +
			COL_POWER + " text," +
			
			COL_POWER_SAVING + " text," +
			COL_ACC + " text," +
			COL_CALL_MONITOR + " text," +
			
			COL_OVERSPEED_WARN + " text," +
			COL_LOWPOWER_WARN + " text," +
			COL_LOOP + " text," +
			
			COL_IS_DEFEND  + " text," +
			COL_PET_LAMP + " text," +
			COL_DOOR_OPEN + " text," +
			
			COL_BIG_LAMP + " text," +
			COL_DIRECT + " text," +
			COL_TIME + " text," +
			
			COL_LONLAT + " text," +
			COL_ADDRESS + " text," +
			COL_SPEED + " text," +
			
			COL_LOCWAY + " text)";
	
	/**
	 * VoiceInfo建表语句
	 */
	public static final String CREATE_VOICE_TABLE = "create table if not exists " +
			"VoiceInfo ( _id Integer primary key autoincrement," +
			COL_VOICE_ID + " text," +
			COL_VOICE_DEVICE_ID + " text," +
			COL_TIME + " text," +
			
			COL_SENDER_ID + " text," +
			COL_SENDER_NAME + " text," +
			COL_RECEIVER_ID + " text," +
			COL_RECEIVER_NAME + " text," +
			
			COL_VOICE_FILE + " text," +
			COL_STATUS + " text," +
			COL_SING + " text," +
			
			COL_SEC + " text)";
	
	/**
	 * VERSION is what the helper compares with the version stored in the file to decide whether
	 * onUpgrade runs; the null factory gives default cursors.
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	
	/**
	 * 当调用getReadableDatabase()或getWritableDatabase()方法但数据库不存在时，这个方法将被回调
	 * 创建名为DeviceInfo和VoiceInfo的表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both statements use "if not exists", so running onCreate again on tables that already
		// exist does nothing.
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_VOICE_TABLE);
		Log.e("tag", "DatabaseHelper.onCreate运行");
		System.out.println("DatabaseHelper.onCreate运行");
	}

	
	/**
	 * 当调用getWriteableDatabase()或getReadableDatabase()方法时，如果数据库已存在
	 * 但数据库的版本号和代码中的版本号不一致则会触发该方法，可以在里面管理数据库的升级 
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A file at version 4 opened with VERSION 5 comes here: both tables are dropped, and every
		// stored device and voice row is lost.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_DEVICE_INFO);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_VOICE_INFO);
		
		Log.e("tag", "DatabaseHelper.onUpgrade运行");
		// The tables must be recreated after the drop, or later queries on DeviceInfo or VoiceInfo
		// would fail with no such table.
		onCreate(db);
	}

	

}
