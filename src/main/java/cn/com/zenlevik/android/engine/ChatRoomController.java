/*
 * Turns chat-room events from the engine into Channel and Contact data in the shared DataSet, and
 * tells the registered ChatRoomListener after each change. A room list replaces the stored
 * channels and is saved through ChannelDao with the context from setContext. It then starts the
 * online-count request, which also registers a 30-second timeout. Join, leave and member-list
 * events update one channel found by its room id, and online-count events update counts per room.
 */
package cn.com.zenlevik.android.engine;

import android.content.Context;
import android.util.Log;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.activitys.ChannelActivity;
import cn.com.zenlevik.android.common.PicFactory;
import cn.com.zenlevik.android.common.TimeOut;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.dao.ChannelDao;
import cn.com.zenlevik.android.entity.Channel;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.interfaces.ChatRoomListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatRoomController {

    private static DataSet dataSet                                      = DataSet.getInstance();
    
    private static ChatRoomListener channeListener                     = null;
    
    private static Context mInstance                                    = null;

    public static void setContext(Context context)
    {
        mInstance = context;
    }
    
    public static void setChatRoomListener(ChatRoomListener chatroomlistener)
    {
    	channeListener = chatroomlistener;
    }
    
    public static void serviceChatRoomsMemberGet(String mdsIpAddr, int mdsTcpPort, String room_id) 
    {
        PocEngine.serviceChatRoomsStateGet(6002, mdsIpAddr, mdsTcpPort, room_id);
    }
    
    public static void serviceEveryChatRoomsOnlineCount(boolean reg)
    {
    	try
    	{
	    	// Only one channel's server address is used for the request. HashMap values have no
	    	// fixed order, so which channel that is is not defined. An empty map does nothing, and
	    	// any exception is swallowed so this call never throws.
	    	Object[] ct = dataSet.getChannels().values().toArray();
	    	if(ct != null && ct.length > 0)
	    	{
	    		Channel channel = (Channel)ct[0];
	    		if(ChannelActivity.getInstance() == null)//聊天页不启动轮询
	    		{
	    			PocEngine.serviceChatRoomsStateGet(6000, channel.getServerIp(), channel.getServerTcpPort(), "");
	    			Log.e("m", "serviceEveryChatRoomsOnlineCount");
	    		}
	    		// reg controls only the 30000 ms timeout, which is registered whether or not the
	    		// chat page suppressed the request.
	    		if(reg)
	    		{
	    			TimeOut.RegisteTimeOutMessage(TimeOut.EVENT_GET_CHATROOM_ONLINE_COUNT, 30000, null);
	    		}
	    	}
	    }
	    catch(Exception e){}
    }
    
 
	/**
	 * ChatRoomListGet事件处理
	 */
	protected static void eventChatRoomListGet(StructParamInfo info) 
	{
		HashMap<String, Channel> channels = new HashMap<String, Channel>();
		
		if(info == null || info.chatRooms == null) 
		{
			return;
		}
		
		PocEngine.serviceMmiTrace("eventChatRoomListGet");
		
		// Names, ids and IPs are trimmed. A room id repeated in the list keeps only its last entry
		// in the map.
		for(int i=0; i<info.chatRooms.length; i++)
		{
			Channel channel                 = new Channel();
			
			channel.setDisplayName(info.chatRooms[i].name.trim());
			channel.setId(info.chatRooms[i].id.trim());
			channel.setPhoto(info.chatRooms[i].photo);
			channel.setServerIp(info.chatRooms[i].ip.trim());
			channel.setServerDataPort(info.chatRooms[i].rtp_port);
			channel.setServerTcpPort(info.chatRooms[i].tcp_port);
			channel.setMaxNumber(info.chatRooms[i].maxUser);
			channel.setDescription(info.chatRooms[i].description);
			channel.setType(info.chatRooms[i].type);

			channels.put(channel.getId(), channel);
		}
		
		// Store first, then persist, notify and request counts, so each later step sees the new
		// list.
		dataSet.setChannels(channels);
		
		writeChannelDatabase();
		
		if(channeListener != null) 
		{
			channeListener.ChatRoomListGet();
		}
		
		serviceEveryChatRoomsOnlineCount(true);
	}
	

	/**
	 * ChatAddUser事件处理
	 */
	protected static void eventChatAddUser(String chatroomID, StructUserMark userMark) 
	{
		if(chatroomID == null || userMark == null) 
		{
			return;
		}
		
		PocEngine.serviceMmiTrace("eventChatAddUser");
		
		Channel channel = dataSet.getChannelByCmId(chatroomID);
		if(channel != null){
			Contact contact = new Contact();
			
			// A member without ipocid gets an empty id. The display name falls back to the ipocid or
			// to a generic label.
			if(userMark.ipocid != null) {
				contact.setPhotoId(PicFactory.getPhotoIdByContactId(userMark.ipocid));
				contact.setIpocId(userMark.ipocid);
				if(userMark.userName != null && !userMark.userName.equals("")) {
					contact.setDisplayName(userMark.userName);
				}
				else {
					contact.setDisplayName(userMark.ipocid);
				}
			}
			else {
				contact.setIpocId("");
				if(userMark.userName != null && !userMark.userName.equals("")) {
					contact.setDisplayName(userMark.userName);
				}
				else {
					contact.setDisplayName(Util.getContext().getString(R.string.main_tab_contact));
				}
			}
			
			// The toast depends on what addChannelsMembers returns, so a member it does not add is
			// not announced. The listener is told either way.
			boolean b = channel.addChannelsMembers(contact);
			
			if(Util.getContext() != null && b) {
				Util.makeToast(Util.getContext(), userMark.userName+Util.getContext().getString(R.string.add_chat_user), 0).show();
			}
			
			if(channeListener != null) {
				channeListener.ChatRoomMemberGet();
			}
		}
		
	}


	/**
	 * ChatDelUser事件处理
	 */
	protected static void eventChatDelUser(String chatroomID, StructUserMark userMark) 
	{
		if(chatroomID == null || userMark == null) 
		{
			return;
		}
		
		PocEngine.serviceMmiTrace("eventChatDelUser");
		
		Channel channel = dataSet.getChannelByCmId(chatroomID);
		if(channel != null){
			// Members are matched by ipocid alone; the toast appears only when one was actually
			// removed.
			boolean b = channel.removeChannelsMember(userMark.ipocid);
			if(Util.getContext() != null && b) {
				Util.makeToast(Util.getContext(), userMark.userName+Util.getContext().getString(R.string.del_chat_user), 0).show();
			}
			
			if(channeListener != null) {
				channeListener.ChatRoomMemberGet();
			}
		}
	}
	
	
	/**
	 * ChatRoomOnLineCountGet事件处理
	 */
	protected static void eventChatRoomOnLineCountGet(StructParamInfo info) 
	{
		Log.e("m", "evnetChatRoomOnLineCountGet-callback");
		if(info == null || info.chatRooms == null) 
		{
			return;
		}
		
		for(StructChatRoom sc: info.chatRooms)
		{
			// Each reported room updates its count by id, and the listener is told once, after all
			// of them.
			dataSet.updateChannelOnLineNumByCmId(sc.id, sc.onlineCount);
		}
		
		if(channeListener != null) 
		{
			channeListener.ChatRoomOnLineCountGet();
		}
	}
	
	/**
	 * ChatRoomMemberListGet事件处理
	 */
	protected static void eventChatRoomMemberListGet(StructParamInfo info) 
	{
		ArrayList<Contact> contacts                             = new ArrayList<Contact>();

		if(info == null || info.userList == null) 
		{
			return;
		}
		
		// An unknown room drops the list but still notifies the listener. For a known room, the
		// rebuilt list replaces its members.
		Channel channel                 = dataSet.getChannelByCmId(info.room_id);
		if(channel !=null){
			
			for(int i=0; i<info.userList.length; i++) 
			{
				Contact ct              = new Contact();
				ct.setDisplayName(info.userList[i].userName.trim());
				ct.setIpocId(info.userList[i].ipocid.trim());
				ct.setPhotoId(PicFactory.getPhotoIdByContactId(ct.getIpocId()));
				contacts.add(ct);
			}
			channel.setMember(contacts);
		}
		
		if(channeListener != null) 
		{
			channeListener.ChatRoomMemberGet();
		}
	}
	
	protected static void ChatRoomListGetTest() 
	{
		// Fills the channel set with one fixed room and runs the same store, persist and notify
		// steps as eventChatRoomListGet, without the online-count request.
		HashMap<String, Channel> channels = new HashMap<String, Channel>();
		
		for(int i=0; i<1; i++)
		{
			Channel channel                 = new Channel();
			
			channel.setDisplayName("C1001");
			channel.setId("C1001");
			channel.setPhoto(null);	
			channel.setServerIp("192.168.2.130");
			channel.setServerDataPort(5000);
			channel.setDescription("");
			channel.setType("959512673");

			channels.put(channel.getId(), channel);
		}
		
		dataSet.setChannels(channels);
		
		
		writeChannelDatabase();
		
		if(channeListener != null) 
		{
			channeListener.ChatRoomListGet();
		}
	}
	
	private static void writeChannelDatabase()
    {
		// The DAO gets the context stored by setContext, which is null until that call. Nothing is
		// written while the DataSet has no channel map.
		ChannelDao cl = ChannelDao.getInstance(mInstance);
    	if( dataSet.getChannels() != null)
    	{
    		cl.setChannels(dataSet.getChannels());
    	}
    }
 
}
