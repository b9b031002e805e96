/*
 * Stores and reads chat messages in t_message through one shared DBHelp. getInstance is the only
 * way to reach the singleton, and it builds the helper from the first context it gets and reuses
 * it after that. Each insert, update and delete is wrapped in a task on the writer executor.
 * Inside the task, waitAction polls the actionDoing flag, then the task sets the flag and clears
 * it when done. Reads and getMgId call dbHelp directly on the caller's thread. After an insert,
 * the message's id is set from getMgId for its session code.
 */
package cn.com.zenlevik.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.entity.IMessage;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Data access for t_message. Every write runs on this dao's writer thread, in the order asked, and
 * returns at once. Reads run on the caller's thread and do not wait for pending writes.
 */
public class IMessageDao {
	
	private static final IMessageDao instance = new IMessageDao();
	/**
	 * Shared by every call and set from the first context passed to getInstance; later contexts
	 * are ignored.
	 */
	static DBHelp dbHelp = null;
	
	/**
	 * Set at the start and cleared at the end of each write task of this class, and waitAction
	 * spins on it; it is separate from the flags of the other daos.
	 */
	private static boolean actionDoing = false;

	/**
	 * Runs this dao's writes one at a time, in the order they are asked for.
	 */
	private static final ExecutorService writer = DBHelp.writer();
	
	private IMessageDao() {

	}

	public static IMessageDao getInstance(Context context) {
		if (dbHelp == null) {
			dbHelp = new DBHelp(context);
		}
		return instance;

	}
	
	
	/**
	 * Inserts the messages in list order, one insert each. The list is read when the task runs,
	 * not when this call returns. Ids are not written back to the messages.
	 */
	public void addMesssage(final List<IMessage> messages) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				
				waitAction();
				actionDoing = true;
				Log.i("m", "to addMesssages");
				
				for(IMessage ms:messages) {
					
					ContentValues cv = new ContentValues();
					cv.put("ipocidFrom", ms.getIpocidFrom());
					cv.put("ipocidTo", ms.getIpocidTo());
					cv.put("dateTime", ms.getTime());
					cv.put("date", ms.getDate());
					cv.put("type", ms.getType());
					cv.put("state", ms.getState());
					cv.put("sessionCode", ms.getSessionCode());
					cv.put("messageCode", ms.getMessageCode());
					cv.put("mPicture", ms.getmPicture());
					cv.put("mFile", ms.getmFile());
					cv.put("body", ms.getmBody());
					cv.put("repeat",ms.getRepeat());
					cv.put("dmnode",ms.getDmnode());

					// The ContentValues keys above are t_message column names, and
					// C.str.db_message_name names the table the row goes to.
					dbHelp.insert(C.str.db_message_name, cv);
				}
				
				Log.i("m", "to addMesssages finish");
				actionDoing = false;
			}

		});

	}
	
	
	public void addMesssage(final IMessage ms) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				
				waitAction();
				actionDoing = true;
				Log.i("m", "to addMesssage");
				
				// A null message still takes and releases the flag but writes nothing.
				if(ms!=null){
					ContentValues cv = new ContentValues();
					cv.put("ipocidFrom", ms.getIpocidFrom());
					cv.put("ipocidTo", ms.getIpocidTo());
					cv.put("dateTime", ms.getTime());
					cv.put("date", ms.getDate());
					cv.put("type", ms.getType());
					cv.put("state", ms.getState());
					cv.put("sessionCode", ms.getSessionCode());
					cv.put("messageCode", ms.getMessageCode());
					cv.put("mPicture", ms.getmPicture());
					cv.put("mFile", ms.getmFile());
					cv.put("body", ms.getmBody());
					cv.put("repeat",ms.getRepeat());
					cv.put("dmnode",ms.getDmnode());

					dbHelp.insert(C.str.db_message_name, cv);
					
					// Runs after the insert, so the new row is among those getMgId looks at. The
					// caller sees the id only once the task has run, because this method returns
					// at once.
					ms.setId(getMgId(ms.getSessionCode()));
				}
				
				Log.i("m", "to addMesssage finish");
				actionDoing = false;
				
			}

		});

	}

	/**
	 * Reads at once on the caller's thread, so rows from writes still queued are not in the
	 * result.
	 */
	public List<IMessage> getMessagesbySessionCode(String sessionCode) {
		String sql = "select * from t_message where sessionCode=?";
		String[] args = {sessionCode};
		return dbHelp.selectAll(sql, args, C.str.db_message_name);

	} 
	
	public int getCountBySessionCode(String sessionCode) {
		String sql = "select count (*) from t_message where sessionCode=?";
		String[] args = {sessionCode};
		return dbHelp.getCount(sql, args);

	}

	public void deleteMessageById(final int id) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				waitAction();
				actionDoing = true;
				Log.i("m", "to deleteMessageById");
				
				// The id is an int and goes in unquoted; for example, id 7 gives "where mgId=7".
				String sql = "delete from t_message where mgId="+id;
				dbHelp.del(sql);
				
				Log.i("m", "to deleteMessageById finish");
				actionDoing = false;
			}

		});

	}
	
	public void deleteAllMessageBySessionCode(final String sessionCode){
		writer.execute(new Runnable() {
			@Override
			public void run() {
				waitAction();
				actionDoing = true;
				Log.i("m", "to deleteAllMessageBySessionCode");
				
				// With escapeSql, a code like a'b becomes 'a''b' and stays one literal.
				String sql = "delete from t_message where sessionCode='"+escapeSql(sessionCode)+"'";
				dbHelp.del(sql);
				
				Log.i("m", "to deleteAllMessageBySessionCode finish");
				actionDoing = false;
			}

		});

	}
	
	public void deleteAllMessage(){
		writer.execute(new Runnable() {
			@Override
			public void run() {
				waitAction();
				actionDoing = true;
				Log.i("m", "to deleteAllMessageBySessionCode");
				
				// The where clause 1=1 matches every row, so the table is emptied.
				String sql = "delete from t_message where 1=1";
				dbHelp.del(sql);
				
				Log.i("m", "to deleteAllMessageBySessionCode finish");
				actionDoing = false;
			}

		});
	}
	
	
	public void updateMessage(final IMessage mg) {
		if(mg!=null){
			writer.execute(new Runnable() {
				@Override
				public void run() {
					waitAction();
					actionDoing = true;
					Log.i("m", "to updateMessage");
					
					String sql = "update t_message set repeat=?, dateTime=? where mgId=? and sessionCode=?";
					// The mgId bound here is what getMgId returns for the session, not mg's own
					// id. Only that row of the session gets the new repeat and dateTime.
					Object[] bindArgs = {mg.getRepeat(),mg.getTime(),getMgId(mg.getSessionCode()),mg.getSessionCode()};
					dbHelp.update(sql, bindArgs);
					
					// Looked up again after the update and written to mg.
					mg.setId(getMgId(mg.getSessionCode()));
					
					Log.i("m", "to updateMessage finish");
					actionDoing = false;
				}

			});
		}
	}
	
	
	public void updateSentMessage(final IMessage mg) {
		if (mg != null) {
			writer.execute(new Runnable() {
				@Override
				public void run() {
					waitAction();
					actionDoing = true;
					Log.i("m", "to updateSentMessage");

					// Matches by messageCode within the session, so every row of that session with
					// that messageCode gets the new state, date and dateTime.
					String sql = "update t_message set state=?, date=?, dateTime=? where messageCode=? and sessionCode=?";
					Object[] bindArgs = { mg.getState(), mg.getDate(),
							mg.getTime(), mg.getMessageCode(),
							mg.getSessionCode() };
					dbHelp.update(sql, bindArgs);

					Log.i("m", "to updateSentMessage finish");
					actionDoing = false;
				}

			});
		}
	}
	
	public void updateCallMessage(final String sessionCode , final IMessage msg){
		writer.execute(new Runnable() {
			@Override
			public void run() {
				waitAction();
				actionDoing = true;
				Log.i("m", "to updateCallMessage 1");

				// Removes all type 2 rows of the session before msg is inserted, whatever msg's
				// type. A null msg leaves only this delete.
				String sql = "delete from t_message where sessionCode='"+escapeSql(sessionCode)+"' and type=2";
				dbHelp.del(sql);
				
				Log.i("m", "to updateCallMessage 2");
				if (msg != null) {

					ContentValues cv = new ContentValues();
					cv.put("ipocidFrom", msg.getIpocidFrom());
					cv.put("ipocidTo", msg.getIpocidTo());
					cv.put("dateTime", msg.getTime());
					cv.put("date", msg.getDate());
					cv.put("type", msg.getType());
					cv.put("state", msg.getState());
					cv.put("sessionCode", msg.getSessionCode());
					cv.put("messageCode", msg.getMessageCode());
					cv.put("mPicture", msg.getmPicture());
					cv.put("mFile", msg.getmFile());
					cv.put("body", msg.getmBody());
					cv.put("repeat", msg.getRepeat());
					cv.put("dmnode", msg.getDmnode());

					dbHelp.insert(C.str.db_message_name, cv);

					msg.setId(getMgId(msg.getSessionCode()));
				}
				
				Log.i("m", "to updateCallMessage finish");
				actionDoing = false;
			}

		});
	}
	

	public int getMessageCountBySessinCode(String sessionCode) {

		String sql = "select count (*) from t_message where sessionCode=?";
		String[] args = { sessionCode };
		return dbHelp.getCount(sql, args);

	}
	
	/**
	 * Runs on the calling thread. Inside the write tasks that is the writer thread, right after
	 * that task's own write.
	 */
	public int getMgId(String sessionCode){
		String sql="select mgId from t_message where sessionCode=?";
		String[] args={sessionCode};
		return dbHelp.getLastID(sql, args);
	}
	
	// doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value){
		// Example: O'Neil becomes O''Neil. A null stays null, and string concatenation then puts
		// the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	// polls until no other write thread of this dao is running
	private void waitAction(){
		Log.i("m", "IMessageDao Wait for action");
		// Checks every 200 ms. An interrupt is printed and the wait goes on.
		while(actionDoing){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.i("m", "IMessageDao Action finished");
	}

}
