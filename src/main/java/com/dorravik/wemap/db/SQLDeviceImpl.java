/*
 * Stores device snapshots in the DeviceInfo table and reads them back. Each DeviceBean, with its
 * status and location objects, is flattened into one row of text columns, and findDeviceLst
 * rebuilds the three objects from each row. getInstance hands out one shared instance built from
 * the first Context it gets, though the constructor is public too. Each method gets a database
 * from the helper and closes it in finally, so no connection stays open between calls. Each write
 * runs in a transaction that commits only if setTransactionSuccessful ran before endTransaction;
 * otherwise it rolls back.
 */
package com.dorravik.wemap.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.bean.Location;
import com.dorravik.wemap.bean.Status;

import java.util.ArrayList;
import java.util.List;

public class SQLDeviceImpl {

	private DatabaseHelper databaseHelper;
	/**
	 * Set on the first getInstance call; later calls ignore their Context argument.
	 */
	private static SQLDeviceImpl sqlDeviceImpl = null;

	public static SQLDeviceImpl getInstance(Context context) {
		if(sqlDeviceImpl == null)
			sqlDeviceImpl = new SQLDeviceImpl(context);
		return sqlDeviceImpl;
	}

	public SQLDeviceImpl(Context context) {
		// Uses the application context, so keeping this object in the static field does not hold
		// on to an Activity.
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}

	/**
	 * 清空DeviceInfo表
	 * @return
	 */
	public long clear() {
		// Stays -1 if delete throws; otherwise it is the number of rows removed, which SQLite
		// reports because a where clause ("1=1") is given.
		long flag = -1; // 是否成功的标志位
		// 获取可写数据库
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// 开始事物
		db.beginTransaction();
		try {
			flag = db.delete(DatabaseHelper.TABLE_DEVICE_INFO, " 1=1 ", null);
			// 设置事务成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The exception is only printed; because setTransactionSuccessful was not reached,
			// endTransaction below rolls the delete back.
			e.printStackTrace();
		} finally {
			if (db != null) {
				// endTransaction commits only when setTransactionSuccessful has already run; after
				// an exception it rolls back instead.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				if (db.isOpen()) {
					// Closing here means the next call reopens the database through the helper.
					db.close();
				}
			}
		}

		return flag;
	}
	
	/**
	 * 向DeviceInfo表添加一条设备信息
	 * @param info
	 * @return
	 */
	public long add(DeviceBean info) {
		// Ends up as the new row's id, or -1 when insert reports a failure or throws.
		long flag = -1; // 是否成功的标志位
		// 获取可写数据库
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// 创建ContentValues
		ContentValues values = new ContentValues();
		// The values are built before the transaction starts. A null info.status or info.location
		// throws NullPointerException out of add before anything is written.
		values.put(DatabaseHelper.COL_DEVICE_ID, info.device_id);
		values.put(DatabaseHelper.COL_ONLINE, info.online);
		values.put(DatabaseHelper.COL_NICK_NAME, info.nick_name);
		
		values.put(DatabaseHelper.COL_HEAD_ICON, info.head_icon);
		values.put(DatabaseHelper.COL_SIM_MOBILE, info.sim_mobile);
		values.put(DatabaseHelper.COL_IMEI, info.imei);
		
		values.put(DatabaseHelper.COL_TIME_ZONE, info.status.time_zone);
		values.put(DatabaseHelper.COL_TOP_SPEED, info.status.top_speed);
		values.put(DatabaseHelper.COL_POWER, info.status.power);
		
		values.put(DatabaseHelper.COL_POWER_SAVING, info.status.power_saving);
		values.put(DatabaseHelper.COL_ACC, info.status.acc);
		values.put(DatabaseHelper.COL_CALL_MONITOR, info.status.call_monitor);
		
		values.put(DatabaseHelper.COL_OVERSPEED_WARN, info.status.overspeed_warn);
		values.put(DatabaseHelper.COL_LOWPOWER_WARN, info.status.lowpower_warn);
		values.put(DatabaseHelper.COL_LOOP, info.status.loop);
		
		values.put(DatabaseHelper.COL_IS_DEFEND, info.status.is_defend);
		values.put(DatabaseHelper.COL_PET_LAMP, info.status.pet_lamp);
		values.put(DatabaseHelper.COL_DOOR_OPEN, info.status.door_open);
		
		values.put(DatabaseHelper.COL_BIG_LAMP, info.status.big_lamp);
		// From here on the values come from info.location, not info.status.
		values.put(DatabaseHelper.COL_DIRECT, info.location.direct);
		values.put(DatabaseHelper.COL_TIME, info.location.time);
		
		values.put(DatabaseHelper.COL_LONLAT, info.location.lonlat);
		values.put(DatabaseHelper.COL_ADDRESS, info.location.address);
		values.put(DatabaseHelper.COL_SPEED, info.location.speed);
		values.put(DatabaseHelper.COL_LOCWAY, info.location.loc_way);
		// 开始事物
		db.beginTransaction();
		try {
			// device_id has no unique constraint, so adding the same device twice makes two rows,
			// and delete and updata then act on both.
			flag = db.insert(DatabaseHelper.TABLE_DEVICE_INFO, null, values);
			// 设置事务成功
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return flag;
	}
	
	/**
	 * 向DeviceInfo表添加一列设备信息
	 * @param deviceList 需要添加的列表
	 * @return
	 */
	public boolean initDevices(List<DeviceBean> deviceList) {

		// 获取可写数据库
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// The delete and all inserts share one transaction. If anything throws, none of it commits
		// and the old rows stay; for example, a null list throws at the loop, is caught, returns
		// false, and leaves the table unchanged. An empty list clears the table and returns true.
		try {
			// 开始事物
			db.beginTransaction();
			// 首先删除原来的数据
			db.delete(DatabaseHelper.TABLE_DEVICE_INFO, null, null);
			// 将数据加入
			for (DeviceBean info : deviceList) {
				// 创建ContentValues对象
				ContentValues values = new ContentValues();
				// Same field-to-column mapping as add; a null status or location in any element
				// throws, which is caught below and rolls back the whole batch.
				values.put(DatabaseHelper.COL_DEVICE_ID, info.device_id);
				values.put(DatabaseHelper.COL_ONLINE, info.online);
				values.put(DatabaseHelper.COL_NICK_NAME, info.nick_name);
				
				values.put(DatabaseHelper.COL_HEAD_ICON, info.head_icon);
				values.put(DatabaseHelper.COL_SIM_MOBILE, info.sim_mobile);
				values.put(DatabaseHelper.COL_IMEI, info.imei);
				
				values.put(DatabaseHelper.COL_TIME_ZONE, info.status.time_zone);
				values.put(DatabaseHelper.COL_TOP_SPEED, info.status.top_speed);
				values.put(DatabaseHelper.COL_POWER, info.status.power);
				
				values.put(DatabaseHelper.COL_POWER_SAVING, info.status.power_saving);
				values.put(DatabaseHelper.COL_ACC, info.status.acc);
				values.put(DatabaseHelper.COL_CALL_MONITOR, info.status.call_monitor);
				
				values.put(DatabaseHelper.COL_OVERSPEED_WARN, info.status.overspeed_warn);
				values.put(DatabaseHelper.COL_LOWPOWER_WARN, info.status.lowpower_warn);
				values.put(DatabaseHelper.COL_LOOP, info.status.loop);
				
				values.put(DatabaseHelper.COL_IS_DEFEND, info.status.is_defend);
				values.put(DatabaseHelper.COL_PET_LAMP, info.status.pet_lamp);
				values.put(DatabaseHelper.COL_DOOR_OPEN, info.status.door_open);
				
				values.put(DatabaseHelper.COL_BIG_LAMP, info.status.big_lamp);
				values.put(DatabaseHelper.COL_DIRECT, info.location.direct);
				values.put(DatabaseHelper.COL_TIME, info.location.time);
				
				values.put(DatabaseHelper.COL_LONLAT, info.location.lonlat);
				values.put(DatabaseHelper.COL_ADDRESS, info.location.address);
				values.put(DatabaseHelper.COL_SPEED, info.location.speed);
				values.put(DatabaseHelper.COL_LOCWAY, info.location.loc_way);
				// 将制定的数据插入
				db.insert(DatabaseHelper.TABLE_DEVICE_INFO, null, values);
			}
			// 将事务标记为成功
			db.setTransactionSuccessful();
			// The finally block runs before this value is returned, so the commit has happened by
			// then. true means nothing threw; the insert return values are not checked.
			return true;
		} catch (Exception e) {
			// false means the transaction was rolled back, so the table is as it was before the
			// call.
			return false;
		} finally {
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				if (db.isOpen()) {
					db.close();
				}
			}
		}

	}
	
	/**
	 * 根据deviceId删除设备
	 * @param deviceId
	 * @return
	 */
	public int delete(String deviceId) {
		int flag = 0; // 是否成功的标志位
		// 获取可写数据库
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// 开始事物
		db.beginTransaction();
		// Binding deviceId as a ? argument keeps its text out of the SQL string, so quotes inside
		// an id cannot change the where clause.
		try {
			// Removes every row with this device_id, so duplicates go together; returns 0 when
			// none match, -1 on error.
			flag = db.delete(DatabaseHelper.TABLE_DEVICE_INFO,
					DatabaseHelper.COL_DEVICE_ID+"=? ", new String[]{deviceId});
			// 设置事务成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			flag = -1;
		} finally {
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				if (db.isOpen()) {
					db.close();
				}
			}
		}

		return flag;

	}
	
	/**
	 * 根据device_id更新设备信息
	 * @param info
	 * @return
	 */
	public int updata( DeviceBean info) {
		// Number of rows updated; 0 when no row has this device_id, in which case nothing is
		// inserted; -1 on error.
		int flag = 0; // 是否成功的标志位
		// 获取可写数据库
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		
		// Every column is rewritten, including device_id, which gets the same value that the where
		// clause matches.
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COL_DEVICE_ID, info.device_id);
		values.put(DatabaseHelper.COL_ONLINE, info.online);
		values.put(DatabaseHelper.COL_NICK_NAME, info.nick_name);
		
		values.put(DatabaseHelper.COL_HEAD_ICON, info.head_icon);
		values.put(DatabaseHelper.COL_SIM_MOBILE, info.sim_mobile);
		values.put(DatabaseHelper.COL_IMEI, info.imei);
		
		values.put(DatabaseHelper.COL_TIME_ZONE, info.status.time_zone);
		values.put(DatabaseHelper.COL_TOP_SPEED, info.status.top_speed);
		values.put(DatabaseHelper.COL_POWER, info.status.power);
		
		values.put(DatabaseHelper.COL_POWER_SAVING, info.status.power_saving);
		values.put(DatabaseHelper.COL_ACC, info.status.acc);
		values.put(DatabaseHelper.COL_CALL_MONITOR, info.status.call_monitor);
		
		values.put(DatabaseHelper.COL_OVERSPEED_WARN, info.status.overspeed_warn);
		values.put(DatabaseHelper.COL_LOWPOWER_WARN, info.status.lowpower_warn);
		values.put(DatabaseHelper.COL_LOOP, info.status.loop);
		
		values.put(DatabaseHelper.COL_IS_DEFEND, info.status.is_defend);
		values.put(DatabaseHelper.COL_PET_LAMP, info.status.pet_lamp);
		values.put(DatabaseHelper.COL_DOOR_OPEN, info.status.door_open);
		
		values.put(DatabaseHelper.COL_BIG_LAMP, info.status.big_lamp);
		values.put(DatabaseHelper.COL_DIRECT, info.location.direct);
		values.put(DatabaseHelper.COL_TIME, info.location.time);
		
		values.put(DatabaseHelper.COL_LONLAT, info.location.lonlat);
		values.put(DatabaseHelper.COL_ADDRESS, info.location.address);
		values.put(DatabaseHelper.COL_SPEED, info.location.speed);
		values.put(DatabaseHelper.COL_LOCWAY, info.location.loc_way);
		
		// 开始事物
		db.beginTransaction();
		try {
			// Every row with this device_id gets the same values, so duplicate rows end up
			// identical.
			flag = db.update(DatabaseHelper.TABLE_DEVICE_INFO,
					values, 
					DatabaseHelper.COL_DEVICE_ID + "=?", 
					new String[] { info.device_id });
			db.setTransactionSuccessful();

		}
		catch (Exception e) {
			flag = -1;
		}
		finally {
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				if (db.isOpen()) {
					db.close();
				}
			}
		}

		return flag;
	}
	
	/**
	 * 查询DeviceInfo中的设备信息
	 * @return 查询到的设备信息列表
	 */
	public ArrayList<DeviceBean> findDeviceLst() {
		// Returned as null only if the cursor is null; otherwise it is a list, which is empty when
		// the table has no rows.
		ArrayList<DeviceBean> deviceList = null;
		// 获取可读数据库
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// 执行查询方法
		Cursor cursor = db.query(
				DatabaseHelper.TABLE_DEVICE_INFO, 
				null, 
				"1=1", 
				null, null, null, 
				null);
		// Logs the number of rows the query found.
		Log.e("tag", "cursor.getCount()=  " + cursor.getCount());
		if (cursor != null) {
			try {
				deviceList = new ArrayList<DeviceBean>();
				// One DeviceBean per row. No ordering is asked for, so the list follows whatever
				// order SQLite returns the rows in.
				while (cursor.moveToNext()) {
					DeviceBean deviceBean = new DeviceBean();
					// A new Status starts with "" in most fields. Fields that have no column keep
					// their defaults after a round trip: gps_status and speed stay "", and
					// sos_mode, work_mode, shake_warn, acc_warn and nopower_warn stay null.
					Status status = new Status();
					Location location = new Location();
					
					// Columns are looked up by name, so their order in CREATE_TABLE does not
					// matter. A column stored as NULL comes back as null, replacing the ""
					// default.
					deviceBean.device_id = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_DEVICE_ID));
					deviceBean.online = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_ONLINE));
					deviceBean.nick_name = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_NICK_NAME));
					
					deviceBean.head_icon = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_HEAD_ICON));
					deviceBean.sim_mobile = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SIM_MOBILE));
					deviceBean.imei = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_IMEI));
					
					status.time_zone= cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_TIME_ZONE));
					status.top_speed = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_TOP_SPEED));
					status.power = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_POWER));
					
					status.power_saving = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_POWER_SAVING));
					status.acc = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_ACC));
					status.call_monitor = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_CALL_MONITOR));
					
					status.overspeed_warn = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_OVERSPEED_WARN));
					status.lowpower_warn = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_LOWPOWER_WARN));
					status.loop = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_LOOP));
					
					status.is_defend = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_IS_DEFEND));
					status.pet_lamp = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_PET_LAMP));
					status.door_open = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_DOOR_OPEN));
					
					status.big_lamp = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_BIG_LAMP));
					location.direct = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_DIRECT));
					location.time = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_TIME));
					
					location.lonlat = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_LONLAT));
					location.address = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_ADDRESS));
					// The speed column goes back into location.speed, matching how add wrote it.
					location.speed = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SPEED));
					location.loc_way = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_LOCWAY));
					//封装设备信息
					deviceBean.status = status;
					deviceBean.location = location;
					deviceList.add(deviceBean);
				}
				
				// Closed here on success; the finally block also closes it if an exception stopped
				// the loop first.
				cursor.close();
			} catch (Exception e) {
				// Rows read before the exception stay in deviceList, so the caller gets a partial
				// list rather than null.
				Log.e("tag", "查询数据库异常 ！！！！", e);
			}
			finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (db != null && db.isOpen())
					db.close();
			}

		}

		// The database was closed in finally, so the next call reopens it through the helper.
		return deviceList;

	}
	
}
