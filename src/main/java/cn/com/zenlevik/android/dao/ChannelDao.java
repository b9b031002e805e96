package cn.com.zenlevik.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.entity.Channel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 通道管理
 */ 
public class ChannelDao {
	static DBHelp dbHelp;
	private static final ChannelDao instance = new ChannelDao();
	
	/**
	 * Shared by every method of this class but not with ContactDao. Each background write waits
	 * for it to clear and holds it while running.
	 */
	private static boolean actionDoing = false;

	/**
	 * Runs this dao's writes one at a time, in the order they are asked for.
	 */
	private static final ExecutorService writer = DBHelp.writer();
	
	private ChannelDao(){}
	/**
	 * The helper is built once from the first Context given; later contexts are ignored.
	 */
	public  static ChannelDao getInstance(Context con){
		if(dbHelp == null)
			dbHelp = new DBHelp(con);
		return instance;
	}
	
	/**
	 * 获取所有通道
	 * @return
	 */
	public HashMap<String,Channel> getAllChannels(){
		HashMap<String,Channel> retChaannel = new HashMap<String, Channel>();
		String sql = "select * from t_chat_room";
		List<Channel> channels = dbHelp.selectAll(sql, null,C.str.db_chat_room_name);
		for (Channel ch : channels) {
			// Keyed by cr_roomid, so a later row with the same id replaces an earlier one.
			retChaannel.put(ch.getId(), ch);
		}
		return retChaannel;
	}
	
	/**
	 * 清空所有通道
	 */
	public void delAllChannels(){
		writer.execute(new Runnable() {
			public void run() {
				waitAction();
				actionDoing = true;
				String sql = "delete from t_chat_room where 1=1";
				dbHelp.del(sql);
				actionDoing = false;
			}
		});
	}
	
	/**
	 * 插入对象更新对象
	 * @param channels
	 */
	public void insertMoreChannels(final HashMap<String,Channel> channels){
		writer.execute(new Runnable() {
			public void run() {
				waitAction();
				actionDoing = true;
				Log.i("m","to update channels");
				try {
					Iterator iter = channels.keySet().iterator();
					while(iter.hasNext()){
						String key = iter.next().toString();
						Channel cl = channels.get(key);
						
						ContentValues cv = new ContentValues();
						cv.put("cr_roomid", cl.getId());
						cv.put("cr_name", cl.getDisplayName());
						cv.put("cr_ip", cl.getServerIp());
						cv.put("cr_port", cl.getServerDataPort());
						cv.put("cr_photo", cl.getPhoto());
						cv.put("cr_type", cl.getType());
						cv.put("cr_display", cl.getDescription());
						cv.put("cr_tcp_port", cl.getServerTcpPort());
						dbHelp.insert(C.str.db_chat_room_name, cv);
					}
				} catch (Exception e) {
					Log.i("m",e.toString());
				}
				
				Log.i("m","to update channels finish");
				
				actionDoing = false;
			};
		});
	}
	
	/**
	 * 刷新通道信息  先清空 再插入所有
	 * @param channels
	 */
	public void setChannels(HashMap<String,Channel> channels){
		// Both steps run on the writer thread, the clear first, and return at once, so the caller
		// does not wait for the table to be rewritten. A null map only clears the table.
		delAllChannels();
		if(channels!=null)
			insertMoreChannels(channels);
	}
	
	/**
	 * 等待操作
	 */
	private void waitAction(){
		Log.i("m","Wait for action");
		// Polls every 200 ms; an interrupt is logged and waiting goes on.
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
