/*
 * Stores user profiles in t_user, keyed by ipocId, through one DBHelp set on the first getInstance
 * call. deleteUser, setUser and updataUser run as tasks on the writer executor; each waits on the
 * actionDoing flag, then holds it. getAllUserInfo and the two getUserinfo lookups read on the
 * caller's thread. setUser looks the user up by ipocId inside its task, then either inserts a row
 * or queues updataUser.
 */
package cn.com.zenlevik.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.entity.Contact;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Data access for t_user. Writes run on this dao's writer thread, in the order asked.
 */
public class UserDao {

	private static final UserDao instance = new UserDao();
	static DBHelp dbHelp = null;

	/**
	 * Set while a write task of this class runs and cleared at its end; waitAction polls it.
	 */
	private static boolean actionDoing = false;

	/**
	 * Runs this dao's writes one at a time, in the order they are asked for.
	 */
	private static final ExecutorService writer = DBHelp.writer();

	String sql = "";

	private UserDao() {

	}

	public static UserDao getInstance(Context context) {
		if (dbHelp == null) {
			dbHelp = new DBHelp(context);
		}
		return instance;

	}

	public void deleteUser() {
		writer.execute(new Runnable() {

			@Override
			public void run() {
				
				waitAction();
				actionDoing = true;
				// The where clause 1=1 matches every row, so every stored user is removed.
				String sql = "delete from t_user where 1=1";
				dbHelp.del(sql);
				
				actionDoing = false;
			}
		});
	}

	/**
	 * Inserts or updates by ipocId. When the row exists, updataUser queues the update behind this
	 * write, so it lands after this one ends.
	 */
	public void setUser(final Contact user) {

		writer.execute(new Runnable() {

			@Override
			public void run() {
				
				waitAction();
				actionDoing = true;
				Log.i("m", "to setUser");

				// A null user takes and releases the flag but writes nothing.
				if (user != null) {

					// This lookup runs on the writer thread when the task runs, so it sees rows
					// written by tasks queued earlier.
					if (getUserinfo(user.getIpocId()) != null) {
						updataUser(user);
					} else {

						ContentValues cv = new ContentValues();
						cv.put("ipocId", user.getIpocId());
						cv.put("displayName", user.getDisplayName());
						cv.put("tag", user.getTag());
						cv.put("phoneNum", user.getiPhoneNumber());
						cv.put("email", user.getiEmail());
						cv.put("qq", user.getiQq());
						cv.put("msn", user.getiMsn());
						cv.put("address", user.getAddress());
						cv.put("birthday", user.getBirthday());
						cv.put("age", user.getAge());
						cv.put("sex", user.getSex());
						cv.put("sessionCode", user.getSessionCode());
						cv.put("phonto", user.getPhoto());
						cv.put("photoId", user.getPhotoId());
						cv.put("pwd", user.getPwd());
						cv.put("version", user.getVersion());

						dbHelp.insert(C.str.db_user_name, cv);
					}
				}
				
				Log.i("m", "to setUser finish");
				actionDoing = false;
			}

		});

	}

	/**
	 * The contact's fields are read when the task runs, so any change made to it in between is
	 * what gets written. Every column but ipocId is overwritten, and ipocId picks the row; if no
	 * row has that ipocId, nothing is changed or inserted.
	 */
	public void updataUser(final Contact contact) {

		writer.execute(new Runnable() {

			@Override
			public void run() {
				
				waitAction();
				actionDoing = true;
				
				Log.i("m", "to updataUser");
				
				String sql = "update t_user set displayName=?, tag=?,phoneNum=?,email=?,qq=?,msn=?,address=?,birthday=?,age=?,sex=?,sessionCode=?,phonto=?,photoId=?,pwd=?,version=? where ipocId=?";
				Object[] bindArgs = { contact.getDisplayName(),
						contact.getTag(), contact.getiPhoneNumber(),
						contact.getiEmail(), contact.getiQq(),
						contact.getiMsn(), contact.getAddress(),
						contact.getBirthday(), contact.getAge(),
						contact.getSex(), contact.getSessionCode(), contact.getPhoto(),
						contact.getPhotoId(), contact.getPwd(),
						contact.getVersion(), contact.getIpocId() };
				dbHelp.update(sql, bindArgs);
				
				Log.i("m", "to updataUser finish");
				actionDoing = false;
			}

		});

	}

	public List<Contact> getAllUserInfo() {

		String sql = "select * from t_user";
		String[] args = null;
		return dbHelp.selectAll(sql, args, C.str.db_user_name);

	}

	public Contact getUserinfo(String ipocId) {

		String sql = "select * from t_user where ipocId=?";
		String[] args = { ipocId };
		return dbHelp.getUserinfo(sql, args);
	}

	/**
	 * "limit 0,1" skips no rows and takes one, so this returns the first row t_user yields; no
	 * order is set.
	 */
	public Contact getUserinfo() {
		String sql = "select * from t_user limit 0,1";
		String[] args = new String[] {};
		return dbHelp.getUserinfo(sql, args);
	}
	
	// polls until no other write thread of this dao is running
	private void waitAction(){
		Log.i("m", "UserDao Wait for action");
		// Checks every 200 ms. An interrupt is printed and the wait goes on.
		while(actionDoing){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.i("m", "UserDao Action finished");
	}

}
