/*
 * Stores message records (id, type, date, status) in a local SQLite table named "message" followed
 * by LocalUserService.getUname(). Each user name therefore gets its own table, and every method
 * reads that name again on each call. The constructor opens one writable database, and all methods
 * share it until closeDB closes it. add, updateMessage and the delete methods write rows. The read
 * methods turn cursor rows into Message objects, but queryTheCursor hands its cursor to the
 * caller, who must close it.
 */
package com.brataro.safecampus.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brataro.safecampus.model.Message;
import com.brataro.safecampus.tool.LocalUserService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DatabaseManager {
	private DBOpenHelper helper;
	/**
	 * Opened once in the constructor and reused by every call; after closeDB, calls that use it
	 * fail.
	 */
	private SQLiteDatabase db;

	public DatabaseManager(Context context) {
		helper = new DBOpenHelper(context);
		// getWritableDatabase需要使用context打开数据库,所以context必须已初始化
		db = helper.getWritableDatabase();
	}

	/**
	 * add message
	 */
	public void add(String messageId, String msgType, String msgTime, int msgStatus) {
		// The values are bound by position, so their order must follow the table's column order;
		// the read methods expect the columns id, type, date and status. If execSQL throws,
		// setTransactionSuccessful is skipped and endTransaction rolls the insert back.
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL("INSERT INTO message" + LocalUserService.getUname()+" VALUES( ?, ?, ?, ?)",
					new Object[] { messageId, msgType, msgTime, msgStatus });
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * update message status
	 * 
	 */
	public void updateMessage(String id, int status) {
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("status", status);
			// Every row whose id matches gets the new status; if no row matches, nothing changes
			// and no error is raised.
			String whereClause = "id=?";
			String[] whereArgs = { String.valueOf(id) };
			db.update("message"+LocalUserService.getUname(), cv, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 按id删除消息记录
	 * 
	 * @param id
	 */
	public void deleteOldChat(String id) {
		// Runs without an explicit transaction and removes every row with this id, or nothing if
		// the id is absent.
		db.delete("message" + LocalUserService.getUname(), "id = ?", new String[] { id });
	}
	
	public void deleteAllMessage() {
		// Each id read from the cursor is deleted with its own statement, so n rows cost n
		// deletes; a repeated id deletes nothing after its first delete.
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("id"));
			deleteOldChat(id);
		}
		c.close();
	}

	/**
	 * query all messages, return list
	 * 
	 * @return List<Message>
	 */
	public List<Message> query() {
		ArrayList<Message> messages = new ArrayList<Message>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			Message message = new Message();
			// getColumnIndex finds each column by name, so this mapping does not depend on the
			// table's column order.
			message.setMessageId(c.getString(c.getColumnIndex("id")));
			message.setMessageType(c.getString(c.getColumnIndex("type")));
			message.setCreateTime(c.getString(c.getColumnIndex("date")));
			message.setStatus(c.getInt(c.getColumnIndex("status")));
			messages.add(message);
		}
		c.close();
		return messages;
	}
	
	public List<Message> queryforId(String id) {
		ArrayList<Message> messages = new ArrayList<Message>();
		Cursor c = db.rawQuery("select * from message" + LocalUserService.getUname()
				+ " where id=?", new String[] { id });
		while (c.moveToNext()) {
			Message message = new Message();
			message.setMessageId(c.getString(c.getColumnIndex("id")));
			message.setMessageType(c.getString(c.getColumnIndex("type")));
			message.setCreateTime(c.getString(c.getColumnIndex("date")));
			message.setStatus(c.getInt(c.getColumnIndex("status")));
			messages.add(message);
		}
		c.close();
		return messages;
	}
	
	public boolean containsId(String id) {
		boolean contains = false;
		Cursor c = db.rawQuery("select * from message" + LocalUserService.getUname()
				+ " where id=?", new String[] { id });
		// Only the row count matters here; the cursor is closed in both branches before the result
		// is returned.
		if (c.getCount() == 0) {
			c.close();
		} else {
			c.close();
			contains = true;
		}
		return contains;
	}
	
	public Message queryMessage(String id) {
		Message message = null;
		Cursor c = db.rawQuery("select * from message" + LocalUserService.getUname()
				+ " where id=?", new String[] { id });
		// If several rows share the id, each pass overwrites message, so the last row wins; with
		// no match the method returns null.
		while (c.moveToNext()) {
			message = new Message();
			message.setMessageId(c.getString(c.getColumnIndex("id")));
			message.setMessageType(c.getString(c.getColumnIndex("type")));
			message.setCreateTime(c.getString(c.getColumnIndex("date")));
			message.setStatus(c.getInt(c.getColumnIndex("status")));
			}
		c.close();
		return message;
	}
	
	public List<Message> queryforType(String type) {
		ArrayList<Message> messages = new ArrayList<Message>();
		Cursor c = db.rawQuery("select * from message" + LocalUserService.getUname()
				+ " where type=?", new String[] { type });

		while (c.moveToNext()) {
			Message message = new Message();
			message.setMessageId(c.getString(c.getColumnIndex("id")));
			message.setMessageType(c.getString(c.getColumnIndex("type")));
			message.setCreateTime(c.getString(c.getColumnIndex("date")));
			message.setStatus(c.getInt(c.getColumnIndex("status")));
			messages.add(message);
		}
		c.close();
		return messages;
	}

	/**
	 * query all messages, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		// The caller owns the returned cursor and must close it, as query and deleteAllMessage do.
		return db.rawQuery("SELECT * FROM message" + LocalUserService.getUname(), null);
	}

	/**
	 * close database
	 */
	public void closeDB() {
		// Closes the shared connection for everything that uses this instance; later calls on this
		// manager then fail.
		db.close();
	}
}
