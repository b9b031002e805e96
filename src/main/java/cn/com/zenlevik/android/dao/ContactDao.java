/*
 * Keeps the signed-in user's contact list and a phone-book copy in SQLite through one shared
 * DBHelp. Reads run on the caller's thread and return at once with what the tables hold. Every
 * write is wrapped in a Runnable and queued on writer, so a read made right after a write can
 * still see the old rows. Each queued write first waits in waitAction until actionDoing is false,
 * then sets the flag for its own run and clears it at the end. setContact relies on the queue
 * order: the clear is queued before the inserts, so it runs first.
 */
package cn.com.zenlevik.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.entity.Contact;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class ContactDao {

	/**
	 * Created by the first getInstance call; later calls ignore the Context they pass.
	 */
	static DBHelp dbHelp;
	private static final ContactDao instance = new ContactDao();
	private ContactDao(){}
	
	/**
	 * A queued write sets this while it uses the database and clears it when it ends; waitAction
	 * polls it before the next write starts.
	 */
	private static boolean actionDoing = false;
	/**
	 * Runs this dao's writes one at a time, in the order they are asked for.
	 */
	private static final ExecutorService writer = DBHelp.writer();
	/**
	 * Only the background writes assign this field; the query methods keep their statement in a
	 * local of their own.
	 */
	String sql = "";
	
	public  static ContactDao getInstance(Context con){
		if(dbHelp == null)
			dbHelp = new DBHelp(con);
		return instance;
	}
	/**
	 * 获取联系人
	 * */
	public List<Contact> getAllContactList(String localid){
		// Returns only the rows stored for this local user. localid is bound through the ?, so it
		// needs no quoting.
		String sql = "select * from t_contact where ipocUserId=?";
		String[] object = {localid};
		return dbHelp.selectAll(sql,object,C.str.db_contact_name);
	}
	
	/**
	 * Returns every row, whatever ipocUserId it was stored under.
	 */
	public List<Contact> getAllContactList(){
		String sql = "select * from t_contact";
		String[] object = null;
		return dbHelp.selectAll(sql,object,C.str.db_contact_name);
	}
	
	//删除所有联系人
	public void deleteAllContact(){
		
		writer.execute(new Runnable() {
			public void run() {
				waitAction();
				actionDoing = true;
				sql = "delete from t_contact where 1=1";
				dbHelp.del(sql);
				actionDoing = false;
			};
		});
	}
	
	//根据id删除联系人
	public void deleteContactById(final String ipocId){
		
		writer.execute(new Runnable() {
			public void run() {
				waitAction();
				actionDoing = true;
				// Goes through update because update binds ipocId to the ?, and del takes no
				// arguments.
				sql = "delete from t_contact where ipocId=?";
				dbHelp.update(sql, new Object[]{ipocId});
				actionDoing = false;
			};
		});
	}
	
	//更新某人信息
	public void updateContact(final Contact contact){
		writer.execute(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				waitAction();
				actionDoing = true;
				Log.i("m","to updateContact");
				// The 17 values in o fill the ? marks in order, and the last one, ipocId, fills
				// the where clause. A new column needs its value added at the same position in
				// both the SQL and o.
				String sql = "update t_contact set displayName=?,tag=?,phoneNum=?,email=?,qq=?,msn=?,address=?," +
						"birthday=?,age=?,sex=?,type=?,sessionCode=?,phonto=?,photoId=?,version=?,dmnode=? where ipocId=?";
				Object[] o ={
						contact.getDisplayName(),contact.getTag(),contact.getiPhoneNumber(),contact.getiEmail(),contact.getiQq(),
						contact.getiMsn(),contact.getAddress(),contact.getBirthday(),contact.getAge(),contact.getSex(),contact.getType(),contact.getSessionCode(),
						contact.getPhoto(),contact.getPhotoId(), contact.getVersion(),contact.getDmnode(),contact.getIpocId()};
				dbHelp.update(sql, o);
				Log.i("m","to updateContact finish");
				actionDoing = false;
			};
		});
	}

	//获取手机通信录信息
	public List<Contact> getContentResolver(){
		String sql = "select * from t_content_resolver";
		String[] object = null;
		return dbHelp.selectAll(sql,object,C.str.db_content_resolver_name);
	}
	
	//更新联系人信息
	public void insertMoreInToContact(final List<Contact> list,final String localid){
		
		writer.execute(new Runnable() {
			public void run() {
			
				waitAction();
				
				actionDoing = true;
				Log.i("m","to update Contact");
				
				try {
					
					// Each row is a separate insert and transaction in DBHelp. An exception thrown
					// here, such as from a null list or element, ends the loop, and the rows
					// already written stay.
					for (Contact ct : list) {
						
						ContentValues cv = new ContentValues();
						cv.put("ipocId", ct.getIpocId());
						cv.put("displayName", ct.getDisplayName());
						cv.put("tag", ct.getTag());
						cv.put("phoneNum", ct.getiPhoneNumber() );
						cv.put("email", ct.getiEmail());
						cv.put("qq", ct.getiQq());
						cv.put("msn", ct.getiMsn());
						cv.put("address", ct.getAddress());
						cv.put("birthday", ct.getBirthday());
						cv.put("age", ct.getAge());
						cv.put("sex", ct.getSex());
						cv.put("type", ct.getType());
						cv.put("sessionCode", ct.getSessionCode());
						cv.put("phonto",ct.getPhoto());
						cv.put("photoId", ct.getPhotoId());
						cv.put("version", ct.getVersion());
						cv.put("dmnode", ct.getDmnode());
						// Every row is tagged with the local user, so getAllContactList(localid)
						// can find it again.
						cv.put("ipocUserId", localid);
						dbHelp.insert(C.str.db_contact_name, cv);
					}
				} catch (Exception e) {
					Log.i("m",e.toString());
				}
				Log.i("m","to update Contact finish");
				
				actionDoing = false;
			};
		});
		
	}
	
	
	
	//更新通信录 /先删除全部再重新插入全部
	public void insertContentResolver(final List<Contact> list){
		writer.execute(new Runnable() {
			public void run() {
				waitAction();
				actionDoing = true;
				// Clears the whole phone-book table inside the same queued task as the inserts, so
				// no other write of this dao runs between the two steps.
				sql = "delete from t_content_resolver where 1=1";
				dbHelp.del(sql);
				Log.i("m","to update Phonebook");
				for (Contact ct : list) {
					
					ContentValues cv = new ContentValues();
					// The key keeps the spelling of the column made by
					// DBHelp.db_content_resolver_sql.
					cv.put("dislayName", ct.getDisplayName());
					cv.put("phoneNum", ct.getiPhoneNumber());
					dbHelp.insert(C.str.db_content_resolver_name, cv);
				}
				Log.i("m","to update Phonebook finish");
				
				actionDoing = false;
			};
		});
	}
	
	/**
	 * 刷新联系人信息  先清空 再插入所有
	 * @param list
	 */
	public void setContact(List<Contact> list,String localid){
		// A null list leaves the table untouched and queues nothing.
		if(list!=null){
			deleteAllContact();
			
			insertMoreInToContact(list,localid);
		}
	}
	
	/**
	 * 等待操作
	 */
	private void waitAction(){
		Log.i("m","Wait for action");
		// Polls every 200 ms on the writer thread. An interrupt is printed and the wait goes on.
		while(actionDoing){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.i("m","Action finished");
	}
}
