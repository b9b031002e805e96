/*
 * Keeps the session list in t_sessionlist and each session's members in t_session_member, using
 * one DBHelp built on the first getInstance call. insertInToSessionList, deleteAllSessions and
 * deleteSessionBySessionCode each run as a task on the writer executor, guarded by the actionDoing
 * flag that waitAction polls. The getters read on the caller's thread. Session rows carry s_date
 * from getCurrentDate, and getAllSessionList sorts on it so the most recently inserted or updated
 * session comes first. Deletes clear a session's row and its member rows together.
 */
package cn.com.zenlevik.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.Session;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class SessionListDao {

	private static final SessionListDao instance = new SessionListDao();

	static DBHelp dbHelp = null;

	/**
	 * Set while a write task of this class runs and cleared at its end; only this class's tasks
	 * check it.
	 */
	private static boolean actionDoing = false;

	/**
	 * Runs this dao's writes one at a time, in the order they are asked for.
	 */
	private static final ExecutorService writer = DBHelp.writer();

	private SessionListDao() {

	}

	public static SessionListDao getInstance(Context context) {
		if (dbHelp == null) {
			dbHelp = new DBHelp(context);
		}
		return instance;

	}

	/**
	 * HH is the 24-hour field, so 14:05:09 sorts after 09:30:00 of the same day. The separator is
	 * three spaces.
	 */
	public String getCurrentDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}

	public List<Session> getAllSessionList() {
		// The date text has fixed-width fields from year down to second, so sorting it descending
		// as text puts the newest first.
		String sql = "select * from t_sessionlist order by s_date desc";
		String[] args = null;
		return dbHelp.selectAll(sql, args, C.str.db_sessionlist_name);

	}

	public List<Contact> getSessionListMemberBySessionCode(String sessionCode) {
		String sql = "select * from t_session_member where sm_sessionCode=?";
		String[] args = { sessionCode };
		return dbHelp.selectAll(sql, args, C.str.db_session_member_name);
	}

	public void insertInToSessionList(final Session session) {

		// A null session queues nothing.
		if (session != null) {
			writer.execute(new Runnable() {

				@Override
				public void run() {
					
					waitAction();
					actionDoing = true;
					
					String sql = "select s_sessionCode from t_sessionlist where s_sessionCode=?";
					String[] args = { session.getSessionCode() };

					// The existence check runs on the writer thread just before the write. If the
					// same session is queued twice, the first task inserts it and the second
					// updates it.
					if (dbHelp.isExistence(sql, args)) {

						// Only date, unread count, name and photo change. s_type and
						// s_CallRetrieveId keep the values from the first insert.
						sql = "update t_sessionlist set s_date=?,s_unreadCount=?,s_name=?,s_photo=? where s_sessionCode=?";
						Object[] sArrs = { getCurrentDate(),session.getMessageUnreadCount(),session.getDisplayName(), session.getPhoto(),session.getSessionCode() };
						dbHelp.update(sql, sArrs);
						
						// Writes back only the member at index 1, and only when there are at least
						// two members, to that member's own row of the session.
						if(session.getSessionMember()!=null && session.getSessionMember()!=null &&  session.getSessionMember().size()>1){
							Contact ct = session.getSessionMember().get(1);
							
							sql = "update t_session_member set sm_displayName=?,sm_phoneNum=?,sm_phonto=?,sm_photoId=?,sm_tag=?,sm_email=?,sm_qq=?,sm_birthday=?,sm_sex=?,sm_msn=? where sm_sessionCode=? and sm_ipocId=?";
							 Object[] arg = { ct.getDisplayName(),ct.getiPhoneNumber(),ct.getPhoto(),ct.getPhotoId(),ct.getTag(),ct.getiEmail(),ct.getiQq(),ct.getBirthday(),ct.getSex(),ct.getiMsn(),session.getSessionCode(),ct.getIpocId() };
							 dbHelp.update(sql, arg);
						}
						
					} else {

						ContentValues cv = new ContentValues();
						cv.put("s_sessionCode", session.getSessionCode());
						cv.put("s_name", session.getDisplayName());
						cv.put("s_type", session.getType());
						cv.put("s_unreadCount", session.getMessageUnreadCount());
						cv.put("s_photo", session.getPhoto());
						cv.put("s_CallRetrieveId", session.getIpocidCallRetrieve());

						// A new session gets the current time as s_date, so it sorts first in
						// getAllSessionList.
						cv.put("s_date", getCurrentDate());

						dbHelp.insert(C.str.db_sessionlist_name, cv);

						if (session.getSessionMember() != null) {
							// Every member, including the one at index 0, gets its own row under
							// the session's code. Member rows are removed only by the two session
							// deletes.
							for (Contact ct : session.getSessionMember()) {
								ContentValues cv1 = new ContentValues();
								cv1.put("sm_ipocId", ct.getIpocId());
								cv1.put("sm_displayName", ct.getDisplayName());
								cv1.put("sm_tag", ct.getTag());
								cv1.put("sm_phoneNum", ct.getiPhoneNumber());
								cv1.put("sm_email", ct.getiEmail());
								cv1.put("sm_qq", ct.getiQq());
								cv1.put("sm_msn", ct.getiMsn());
								cv1.put("sm_address", ct.getAddress());
								cv1.put("sm_birthday", ct.getBirthday());
								cv1.put("sm_age", ct.getAge());
								cv1.put("sm_sex", ct.getSex());
								cv1.put("sm_type", ct.getType());
								cv1.put("sm_sessionCode",session.getSessionCode());
								cv1.put("sm_phonto", ct.getPhoto());
								cv1.put("sm_photoId", ct.getPhotoId());

								dbHelp.insert(C.str.db_session_member_name, cv1);
							}
						}
					}
					
					actionDoing = false;
				}

			});

		}

	}

	public void deleteAllSessions() {

		writer.execute(new Runnable() {

			@Override
			public void run() {
				
				waitAction();
				actionDoing = true;
				// The where clause 1=1 matches every row; both tables are emptied in turn within
				// the same task.
				String sql = "delete from t_sessionlist where 1=1";
				dbHelp.del(sql);

				sql = "delete from t_session_member where 1=1";
				dbHelp.del(sql);
				
				actionDoing = false;
			}

		});

	}

	public void deleteSessionBySessionCode(final String sessionCode) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				
				waitAction();
				actionDoing = true;
				// escapeSql keeps a quote in the code inside the literal; the same escaped code
				// then clears the member rows.
				String sql = "delete from t_sessionlist where s_sessionCode='"
						+ escapeSql(sessionCode) + "'";
				dbHelp.del(sql);

				sql = "delete from t_session_member where sm_sessionCode='"
						+ escapeSql(sessionCode) + "'";
				dbHelp.del(sql);
				
				actionDoing = false;
			}

		});

	}

	// doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	// polls until no other write thread of this dao is running
	private void waitAction(){
		Log.i("m", "Wait for action");
		// Checks every 200 ms. An interrupt is printed and the wait goes on.
		while(actionDoing){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.i("m", "Action finished");
	}
	
}
