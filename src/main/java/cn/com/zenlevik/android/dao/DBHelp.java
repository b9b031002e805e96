/*
 * Opens the ipoc_db SQLite file at version 5 and creates its seven tables when the file is first
 * made. It also gives the daos data operations that each open a handle, run one statement or
 * query, and close the handle. The write methods wrap their statement in a transaction. selectAll
 * turns cursor rows into Contact, IMessage, Channel or Session objects, chosen by the table name
 * the caller passes. The data methods from insert down are synchronized on the instance and catch
 * their own exceptions, logging them and returning a default such as 0, -1, false, null or the
 * list built so far. writer() supplies the single-thread queues the daos use to take writes off
 * the caller's thread.
 */
package cn.com.zenlevik.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.engine.PocContactController;
import cn.com.zenlevik.android.entity.Channel;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.IMessage;
import cn.com.zenlevik.android.entity.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Every operation opens the database and closes it when done; the db field only holds the latest
 * handle. The operations run one at a time, so one thread's close never cuts another thread's use
 * of the shared handle.
 */
public class DBHelp extends SQLiteOpenHelper{
	
/**
 * onCreate and every data method reassign this handle. createTable opens a new handle only when it
 * is still null.
 */
private SQLiteDatabase db = null;
/**
 * dropTable drops the tables listed here, every table that createTable makes.
 */
private String[] Tables = new String[]{C.str.db_user_name, C.str.db_contact_name, C.str.db_message_name, C.str.db_content_resolver_name,
		C.str.db_chat_room_name, C.str.db_sessionlist_name, C.str.db_session_member_name};
/**
 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file. onUpgrade is empty, so
 * it neither creates nor alters any table.
 */
private final static int version = 5;
private static final String DBNAME = "ipoc_db";
private static final String CREATE = "CREATE TABLE IF NOT EXISTS ";

/**
 * A dao's writer: runs its writes one at a time, in the order they are asked for, on a thread that
 * ends when nothing is left to write.
 */
static ExecutorService writer(){
	// Core size 0 with an unbounded queue means the pool starts at most one thread and runs queued
	// tasks in FIFO order. The thread exits after 1 second idle, and a later execute starts a new
	// one.
	return new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
}

/**
 * The file is not opened here; SQLiteOpenHelper creates or opens it on the first
 * getWritableDatabase or getReadableDatabase call.
 */
public DBHelp(Context context) {
	super(context, DBNAME, null, version);
	}

@Override
public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
}

@Override
public void onCreate(SQLiteDatabase db) {
	// Keeps the handle SQLiteOpenHelper is creating the file with. createTable can then use it,
	// because calling getWritableDatabase here would re-enter the helper while it is still
	// opening.
	this.db = db;
	createTable();
}

public void createTable(){
	if(db == null)
		db = getWritableDatabase();
	// CREATE TABLE IF NOT EXISTS makes a repeat call harmless for tables that already exist.
	db.execSQL(db_user_sql());
	db.execSQL(db_contact_sql());
	db.execSQL(db_message_sql());
	db.execSQL(db_content_resolver_sql());
	
	db.execSQL(db_chat_room_sql());
	db.execSQL(db_sessionlist_sql());
	db.execSQL(db_session_member_sql());
}

/**
 * The db parameter hides the field, and a null argument opens a writable handle. Only SQLException
 * is caught, and the handle is closed after the last drop.
 */
public void dropTable(SQLiteDatabase db){
	try{
	if(db == null)
		db = getWritableDatabase();
	if(Tables !=null && Tables.length > 0){
		for ( int i = 0; i < Tables.length; i++) {
			String sql = "drop table if exists "+Tables[i];
			db.execSQL(sql);
		}
	}
	db.close();
	}catch (SQLException e) {
		Log.e("m",
				"dropTable--error");
	}
}



private String db_user_sql(){
	return CREATE+C.str.db_user_name+
		   "(" +
		   "userId integer primary key autoincrement," +
		   "ipocId 		varchar(16)," +
		   "displayName 	varchar(32)," +
		   "tag 			varchar(32)," +
		   "phoneNum 	varchar(11)," +
		   "email 		varchar(64)," +
		   "qq 			varchar(20)," +
		   "msn 			varchar(64)," +
		   "address 		varchar(64)," +
		   "birthday 	varchar(32)," +
		   "age 			integer," +
		   "sex 			integer," +
		   "sessionCode 	varchar(64)," +
		   "phonto 		BLOB," +
		   "photoId 	    varchar(32)," +
		   "pwd 			varchar(32)," +
		   "version 	    varchar(32))";
}

/**
 * ContactDao stores the owning local user in ipocUserId. selectAll reads columns by index through
 * C.t_contact, so the column order here must agree with those indexes.
 */
private String db_contact_sql(){
	return CREATE+C.str.db_contact_name+
	  "("+
	  "userId integer primary key autoincrement," +
	  "ipocUserId 	varchar(16)," +
	  "ipocId 		varchar(16)," +
	  "displayName 	varchar(32)," +
	  "tag 			varchar(32)," +
	  "phoneNum 	varchar(11)," +
	  "email 		varchar(64)," +
	  "qq 			varchar(20)," +
	  "msn 			varchar(64)," +
	  "address 		varchar(64)," +
	  "birthday 	varchar(32)," +
	  "age 			integer," +
	  "sex 			integer," +
	  "type			integer," +
	  "sessionCode 	varchar(64)," +
	  "phonto 		BLOB," +
	  "photoId 	    varchar(32)," +
	  "version 	    varchar(32)," +
	  "dmnode 	    varchar(32))";
	
}

private String db_message_sql(){
	return CREATE+"t_message ("+
			   "mgId integer primary key autoincrement,"+
			   "ipocidFrom 	varchar(16),"+
		 	   "ipocidTo 	varchar(16),"+
			   "dateTime 	varchar(32),"+
			   "body 		TEXT,"+
			   "type 		integer,"+
			   "state 		integer,"+
			   "sessionCode 	varchar(32),"+
			   "messageCode 	varchar(32),"+
			   "mPicture 	BLOB,"+
			   "mFile 		BLOB,"+
			   "date			varchar(32),"+
			   "repeat       integer,"+
			   "dmnode		varchar(32)"+
			   ")";
}
/**
 * cr_roomid holds the channel id that ChannelDao keys its map by; cr_id is only the row key.
 */
private String db_chat_room_sql(){
	return CREATE+"t_chat_room("+
				"cr_id integer primary key autoincrement,"+
				"cr_roomid 	varchar(32),"+					//通道id
				"cr_name 		varchar(64),"+					//显示名
				"cr_display 	varchar(128),"+				//描述信息（开启端口等）
				"cr_type   	varchar(32),"+					//类型（组调，三方等）
				"cr_ip   		varchar(32),"+					//服务器ip
				"cr_port 		integer,"+						//服务器端口 UDP
				"cr_photo 	BLOB,"+						//图片
				"cr_tcp_port  integer"+							//TCP端口
				")";
}
/**
 * s_date is stored, but selectAll does not read it back.
 */
private String db_sessionlist_sql()
{
	return CREATE+"t_sessionlist("+
			"s_id integer primary key autoincrement,"+
			"s_sessionCode	varchar(32),"+
			"s_name			varchar(32),"+
			"s_type			integer,"+
			"s_unreadCount	integer,"+
			"s_photo			BLOB,"+
			"s_CallRetrieveId varchar(32),"+
			"s_date			integer"+
			")";
}
/**
 * Holds the same fields as t_contact under an sm_ prefix, without version or dmnode.
 */
private String db_session_member_sql(){
	return CREATE+"t_session_member ("+
			   "smId integer primary key autoincrement,"+
			"sm_ipocUserId 		varchar(16),"+
			"sm_ipocId 	varchar(16),"+
			"sm_displayName 	varchar(32),"+
			"sm_tag 			varchar(32),"+
			"sm_phoneNum 		varchar(11),"+
			"sm_email 			varchar(64),"+
			"sm_qq 			varchar(20),"+
			"sm_msn 			varchar(64),"+
			"sm_address 		varchar(64),"+
			"sm_birthday 		varchar(32),"+
			"sm_age 			integer,"+
			"sm_sex 			integer,"+
			"sm_type			integer,"+
			"sm_sessionCode 	varchar(64),"+
			"sm_phonto 		BLOB,"+
			"sm_photoId 	    varchar(32)"+
			") ";
}

/**
 * ContactDao.insertContentResolver writes the dislayName key with this same spelling; the two must
 * stay alike.
 */
private String db_content_resolver_sql(){
	return CREATE+
			"t_content_resolver ("+
			"crId integer primary key autoincrement,"+
			"dislayName 	varchar(16),"+
			"phoneNum 	varchar(16)"+
			")";
}

/*数据库操作*/
//添加
public synchronized Long insert(String tableName,ContentValues cv){
	// Stays 0 when cv is null or an exception comes before the insert. SQLiteDatabase.insert
	// itself returns the new rowid, or -1 when the row is not written.
	Long row = (long) 0;
	if(cv!=null){
		try{
			db = getWritableDatabase();
			db.beginTransaction();
			row = db.insert(tableName, null, cv);
			// Marking success before endTransaction commits the row; without this call,
			// endTransaction rolls the row back.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
	    }catch (Exception e){
		  Log.i("database", "[insert data exception->]"+e.getMessage());
	    }
	}
	return row;
}

//更新
public synchronized void update(String sql,Object[] object){
	
	try{
		db = getWritableDatabase();
		db.beginTransaction();
		// A failed statement still ends its transaction and closes the handle.
		try{
			// object supplies the values for the ? marks in order. ContactDao sends its
			// delete-by-id through here because del binds nothing.
			db.execSQL(sql, object);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			db.close();
		}
    }catch (Exception e){
	  Log.e("database", "[update data exception]"+sql+"->"+e.getMessage());
    }
}
//删除
public synchronized void del(String sql){
	
	try{
		db = getWritableDatabase();
		db.beginTransaction();
		try{
			// Runs sql exactly as given, with no bound values.
			db.execSQL(sql);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			db.close();
		}
    }catch (Exception e){
	  Log.i("database", "[delete data exception]"+sql+"->"+e.getMessage());
    }
}
//查询
public synchronized List selectAll(String sql,String[] object,String tabName){
	
	List lt = new ArrayList();
	Cursor c = null;
	
	try{
		db  = getWritableDatabase();
		c = db.rawQuery(sql,object);
		
		 // tabName picks which mapping runs. A name that matches no branch returns an empty list.
		 if(tabName.equals(C.str.db_contact_name)){
			 while(c.moveToNext()){
				    Contact ct = new Contact();
					// Cursor getters take column indexes, so the C.t_contact constants are
					// positions in the row that select * returns. A query that lists other columns
					// would fill the wrong fields.
					ct.setUserId(c.getInt(C.t_contact.userId));
					ct.setTag(c.getString(C.t_contact.tag));
					ct.setSex(c.getInt(C.t_contact.sex));
					ct.setSessionCode(c.getString(C.t_contact.sessionCode));
					ct.setPhoto(c.getBlob(C.t_contact.phonto));
					ct.setPhotoId(c.getString(C.t_contact.photoId));
					ct.setiQq(c.getString(C.t_contact.qq));
					ct.setIpocId(c.getString(C.t_contact.ipocId));
					ct.setiPhoneNumber(c.getString(C.t_contact.phoneNum));
					ct.setiMsn(c.getString(C.t_contact.msn));
					ct.setiEmail(c.getString(C.t_contact.email));				
					ct.setDisplayName(c.getString(C.t_contact.displayName));
					ct.setBirthday(c.getString(C.t_contact.birthday));	
					ct.setAge(c.getInt(C.t_contact.age));
					ct.setType(c.getInt(C.t_contact.type));
					ct.setAddress(c.getString(C.t_contact.address));
					ct.setVersion(c.getString(C.t_contact.version));
					ct.setDmnode(c.getString(C.t_contact.dmnode));
					lt.add(ct);
			 }
			 c.close();
			
		   }else if(tabName.equals(C.str.db_session_member_name)){
			   
				 while(c.moveToNext()){
					    Contact ct = new Contact();
						// Session member rows also become Contact objects. version and dmnode are
						// left unset because this table has no such columns.
						ct.setUserId(c.getInt(C.t_session_member.smId));
						ct.setTag(c.getString(C.t_session_member.sm_tag));
						ct.setSex(c.getInt(C.t_session_member.sm_sex));
						ct.setSessionCode(c.getString(C.t_session_member.sm_sessionCode));
						ct.setPhoto(c.getBlob(C.t_session_member.sm_phonto));
						ct.setPhotoId(c.getString(C.t_session_member.sm_photoId));
						ct.setiQq(c.getString(C.t_session_member.sm_qq));
						ct.setIpocId(c.getString(C.t_session_member.sm_ipocId));
						ct.setiPhoneNumber(c.getString(C.t_session_member.sm_phoneNum));
						ct.setiMsn(c.getString(C.t_session_member.sm_msn));
						ct.setiEmail(c.getString(C.t_session_member.sm_email));				
						ct.setDisplayName(c.getString(C.t_session_member.sm_displayName));
						ct.setBirthday(c.getString(C.t_session_member.sm_birthday));	
						ct.setAge(c.getInt(C.t_session_member.sm_age));
						ct.setType(c.getInt(C.t_session_member.sm_type));
						ct.setAddress(c.getString(C.t_session_member.sm_address));
						lt.add(ct);
				 }
				 c.close();
	   }else if(tabName.equals(C.str.db_user_name)){	   
		   while(c.moveToNext()){
			    Contact ct = new Contact();
				// User rows also fill pwd, but type is not read.
				ct.setUserId(c.getInt(C.t_user.userId));
				ct.setTag(c.getString(C.t_user.tag));
				ct.setSex(c.getInt(C.t_user.sex));
				ct.setSessionCode(c.getString(C.t_user.sessionCode));
				ct.setPhoto(c.getBlob(C.t_user.phonto));
				ct.setPhotoId(c.getString(C.t_user.photoId));
				ct.setiQq(c.getString(C.t_user.qq));
				ct.setIpocId(c.getString(C.t_user.ipocId));
				ct.setiPhoneNumber(c.getString(C.t_user.phoneNum));
				ct.setiMsn(c.getString(C.t_user.msn));
				ct.setiEmail(c.getString(C.t_user.email));				
				ct.setDisplayName(c.getString(C.t_user.displayName));
				ct.setBirthday(c.getString(C.t_user.birthday));	
				ct.setAge(c.getInt(C.t_user.age));				
				ct.setAddress(c.getString(C.t_user.address));
				ct.setPwd(c.getString(C.t_user.pwd));
				ct.setVersion(c.getString(C.t_user.version));
				lt.add(ct);
		 }
		 c.close();		
	   }else if(tabName.equals(C.str.db_message_name)){
				while(c.moveToNext()){
					IMessage mg=new IMessage();
					mg.setId(c.getInt(C.t_message.mgId));
					mg.setIpocidFrom(c.getString(C.t_message.ipocidFrom));
					mg.setIpocidTo(c.getString(C.t_message.ipocidTo));
					mg.setmBody(c.getString(C.t_message.body));
					mg.setMessageCode(c.getString(C.t_message.messageCode));
					mg.setmFile(c.getBlob(C.t_message.mFile));
					mg.setmPicture(c.getBlob(C.t_message.mPicture));
					mg.setSessionCode(c.getString(C.t_message.sessionCode));
					mg.setState(c.getInt(C.t_message.state));
					mg.setTime(c.getString(C.t_message.dateTime));
					mg.setType(c.getInt(C.t_message.type));
					mg.setDate(c.getString(C.t_message.date));
					mg.setRepeat(c.getInt(C.t_message.repeat));
					mg.setDmnode(c.getString(C.t_message.dmnode));
					lt.add(mg);
				  
				}
				c.close();
				
	   }else if(tabName.equals(C.str.db_content_resolver_name)){
			 // Only the name and number are kept from the phone-book copy.
			 while(c.moveToNext()){
				 Contact contact=new Contact();
				 contact.setDisplayName(c.getString(C.t_content_resolve.displayName));
				 contact.setiPhoneNumber(c.getString(C.t_content_resolve.phoneNum));
				 lt.add(contact);
			 }
			 c.close();
	   }else if(tabName.equals(C.str.db_chat_room_name)){
		   while(c.moveToNext())
		   {
			   Channel channel=new Channel();
			   channel.setDisplayName(c.getString(C.t_chatroom.cr_name));
			   channel.setId(c.getString(C.t_chatroom.cr_roomid));
			   channel.setPhoto(c.getBlob(C.t_chatroom.cr_photo));
			   channel.setServerDataPort(c.getInt(C.t_chatroom.cr_port));
			   channel.setServerIp(c.getString(C.t_chatroom.cr_ip));
			   channel.setDescription(c.getString(C.t_chatroom.cr_display));
			   channel.setType(c.getString(C.t_chatroom.cr_type));
			   channel.setServerTcpPort(c.getInt(C.t_chatroom.cr_tcp_port));
			   lt.add(channel);
		   }
		   c.close();		   
	   }else if(tabName.equals(C.str.db_sessionlist_name))
	   {
		   while(c.moveToNext())
		   {
			   Session session=new Session();
			   session.setDisplayName(c.getString(C.t_session.s_name));
			   session.setIpocidCallRetrieve(c.getString(C.t_session.s_cRetrieveId));
			   session.setPhoto(c.getBlob(C.t_session.s_phont));
			   session.setType(c.getInt(C.t_session.s_type));
			   session.setMessageUnreadCount(c.getInt(C.t_session.s_unreadCount));
			   session.setSessionCode(c.getString(C.t_session.s_sessionCode));
			   Log.d("m", "ipocId="+session.getIpocidCallRetrieve()+"  unReadCount="+session.getMessageUnreadCount());
			   lt.add(session);
		   }
		   c.close();
	   }
		db.close();	
    }catch (Exception e){
	  Log.i("database", "[select data exception]"+sql+"->"+e.getMessage());
	  // A failing query on any table resets the contact list version. The rows mapped before the
	  // failure are still returned.
	  PocContactController.reset_contact_list_version();  		//通讯录查询错误重置当前版本号
    }finally{
	  // Closed here too for a table no branch reads and for a row that fails to map.
	  if(c != null)
		  c.close();
    }
   return lt;
}
//查询并返回记录条数
public synchronized int getCount(String sql,String[] object){
	
	int count = 0;
	
	try{
		db  = getReadableDatabase();
		Cursor c = db.rawQuery(sql,object);
		
		// Counts by stepping through every row, so the cost grows with the result size. A query
		// matching 3 rows returns 3; an error returns 0.
		while(c.moveToNext()){
		  count++;
		}
		c.close();
		db.close();
	}catch (Exception e){
	  Log.i("database", "[count data exception]"+sql+"->"+e.getMessage());
    }
	
	return count;
}
//查询并返回最后的ID
public synchronized int getLastID(String sql,String[] object){
	
	 int id = -1;
	
	try{
		db  = getReadableDatabase();
		Cursor c = db.rawQuery(sql,object);
		
		// Takes the first column of the last row: for rows with ids 4, 7 and 9 in that order, it
		// returns 9. Returns -1 when there are no rows or the query fails.
		if(c.moveToLast()){
		  id = c.getInt(0);
		}	
		c.close();
		db.close();
	}catch (Exception e){	
	  Log.i("database", "[last id exception]"+sql+"->"+e.getMessage());
    }
	return id;
}
//查询记录是否存在
public synchronized boolean isExistence(String sql,String[] object){
	
	boolean b = false;
	
	try{
		db  = getReadableDatabase();
		Cursor c = db.rawQuery(sql,object);
		// Returns true as soon as one row comes back; the remaining rows are not read.
		if(c.moveToNext()){
			b = true;
		};
		c.close();
		db.close();	
	}catch (Exception e){
	  Log.i("database", "[existence exception]"+sql+"->"+e.getMessage());
	  }
	return b;
}

//获取个人信息
public synchronized Contact getUserinfo(String sql,String[] object){
	
	Contact ct = null;
	try{
		db  = getWritableDatabase();
		Cursor c = db.rawQuery(sql,object);
				
		// Maps the last row, so with several matches the last one in the query's order is
		// returned. Returns null when there is no row or the query fails.
		if(c.moveToLast()){
			 ct = new Contact();
			 ct.setUserId(c.getInt(C.t_user.userId));
			 ct.setTag(c.getString(C.t_user.tag));
			 ct.setSex(c.getInt(C.t_user.sex));
			 ct.setSessionCode(c.getString(C.t_user.sessionCode));
			 ct.setPhoto(c.getBlob(C.t_user.phonto));
			 ct.setPhotoId(c.getString(C.t_user.photoId));
			 ct.setiQq(c.getString(C.t_user.qq));
			 ct.setIpocId(c.getString(C.t_user.ipocId));
			 ct.setiPhoneNumber(c.getString(C.t_user.phoneNum));
			 ct.setiMsn(c.getString(C.t_user.msn));
			 ct.setiEmail(c.getString(C.t_user.email));				
			 ct.setDisplayName(c.getString(C.t_user.displayName));
			 ct.setBirthday(c.getString(C.t_user.birthday));	
			 ct.setAge(c.getInt(C.t_user.age));				
			 ct.setAddress(c.getString(C.t_user.address));
			 ct.setPwd(c.getString(C.t_user.pwd));
			 ct.setVersion(c.getString(C.t_user.version));
		 }
		 c.close();
		 db.close();
	}catch (Exception e){
		  Log.i("database", "[select data exception]"+sql+"->"+e.getMessage());
    }
	 return ct;
   }
}
