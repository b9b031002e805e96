/*
 * Holds the app's in-memory state as one process-wide instance: the own user, the conversation
 * list, known contacts, an address book, search results, system-box messages and channels keyed by
 * id. Conversation updates move the touched session to index 0, so the list runs
 * most-recent-first. Every session update except the channel variant then saves the session
 * through SessionListDao. System-box changes rewrite every stored message under MSG_BOX_CODE
 * through IMessageDao. Lookups are linear scans by session code or IpocId, and no method here
 * synchronizes.
 */
package cn.com.zenlevik.android.entity;

import android.content.Context;
import android.util.Log;

import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.dao.IMessageDao;
import cn.com.zenlevik.android.dao.SessionListDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataSet{

	/**
	 * Session code under which the system-box messages are deleted and re-added in storage by
	 * resetSystemMessageDb.
	 */
	public static final String MSG_BOX_CODE="MSGBOX";
	/**
	 * Built eagerly when the class loads, so getInstance never returns null and all callers share
	 * the same lists.
	 */
	private static final DataSet instance = new DataSet();
	
	private Contact userInfo;
	/**
	 * sessionList keeps the newest activity at index 0. vSessionList is a reused buffer that
	 * getVisableSessionList refills on each call.
	 */
	private List<Session> sessionList,vSessionList;
	private List<Contact> searchContactList;
	private List<IMessage> systemMessage;
	
	/**
	 * 联系人列表
	 */
	private ArrayList<Contact> mContact_List;
	private ArrayList<Contact> address_Book_List;
	/**
	 * Keyed by Channel.getId(), as addChannels stores it. getConnectedChannel looks it up with a
	 * session code.
	 */
	private HashMap<String, Channel> channels;

	/**
	 * Every collection starts empty rather than null, so the getters can be iterated straight
	 * away.
	 */
	private DataSet(){
		userInfo = new Contact();
		sessionList = new ArrayList<Session>();
		vSessionList = new ArrayList<Session>();
		mContact_List = new ArrayList<Contact>();
		address_Book_List = new ArrayList<Contact>();
		searchContactList = new ArrayList<Contact>();
		systemMessage = new ArrayList<IMessage>();
		channels=new HashMap<String, Channel>();
	}
	
	public  static DataSet getInstance(){
		return instance;
	}
	
	public Contact getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(Contact userInfo) {
		this.userInfo = userInfo;
	}

	public List<Session> getSessionList() {
		return sessionList;
	}

	/**
	 * Rebuilds and returns the same list object each time, holding sessions of every type except
	 * TYPE_CHANNEL. A reference kept from an earlier call is cleared and refilled by the next
	 * call.
	 */
	public List<Session> getVisableSessionList() {
		if(vSessionList != null && vSessionList.size() > 0){
			vSessionList.clear();
		}
		// Order follows sessionList, so the visible list is also most-recent-first.
		for(Session s:sessionList){
			if(s.getType()!=Session.TYPE_CHANNEL)
				vSessionList.add(s);
		}
		
		return vSessionList;
	}

	public Session getSessionByCode(String sessionCode){
		if(sessionCode!=null){
			for(int i = 0;i < sessionList.size();i++){
				Session ms = sessionList.get(i);
				if(ms.getSessionCode().equals(sessionCode)){
					return ms;
				}
			}
			return null;
		}else{
			return null;
		}
		
	}

	/**
	 * Returns -1 for a null code or no match. sessionRemove(int) skips that value.
	 */
	public int getSessionIndexByCode(String sessionCode){
		if(sessionCode!=null){
			for(int i = 0;i < sessionList.size();i++){
				Session ms = sessionList.get(i);
				if(ms.getSessionCode().equals(sessionCode)){
					return i;
				}
			}
			return -1;
		}else{
			return -1;
		}
	}

	/**
	 * 将会话移至列表最前端并保存
	 * @param index 在sessionList中的index
	 */
	public void sessionListUpdate(int index) {
		try{
			// An out-of-range index throws here and the catch discards it, so nothing moves and
			// nothing is saved.
			Session ms = sessionList.get(index);
			if(ms != null){
				// Inserting at 0 shifts the old entry one place right, so it is removed at index +
				// 1. With index 3, [a,b,c,d] becomes [d,a,b,c,d] and then [d,a,b,c].
				sessionList.add(0, ms);
				sessionList.remove(index + 1);
			}
			
			// Saves the moved session through the Session overload.
			sessionListUpdate(ms);
		} catch (Exception e) {
		}
	}
	/**
	 * 更新会话成员和显示信息，将会话移至列表最前端并保存
	 * @param sessionCode 根据sessionCode匹配SessionList中的位置进行操作
	 */
	public void sessionListUpdate(String sessionCode) {
		// c stays null when no session matches, and the members are then only the own user.
		Contact c = null;
		List<Contact> sessionMem=new ArrayList<Contact>();
		sessionMem.add(getUserInfo());
		Session tempSession=getSessionByCode(sessionCode);
		if(tempSession!=null){
			c= getContact(tempSession.getIpocidCallRetrieve());
			// A known contact for the call-retrieve id wins. Otherwise the session's existing
			// second member is reused if it has one, and failing that c is added as is.
			if(c==null 
				&&tempSession.getSessionMember()!=null 
				&& tempSession.getSessionMember().size()>1)
				sessionMem.add(tempSession.getSessionMember().get(1));
			else
				sessionMem.add(c);
		}
			
		// Display name and photo are copied only when the contact is known, so an unknown peer
		// keeps the session's current ones.
		for(int i = 0;i < sessionList.size();i++){
			Session ms = sessionList.get(i);
			if(ms.getSessionCode().equals(sessionCode)){
				if(c!=null){
					ms.setDisplayName(c.getDisplayName());
					ms.setPhoto(c.getPhoto());
					ms.setPhotoId(c.getPhotoId());
				}
				ms.setSessionMember(sessionMem);
				// Same front move as sessionListUpdate(int): insert at 0, then drop the old copy
				// now at i + 1.
				sessionList.add(0, ms);
				sessionList.remove(i + 1);
				
				sessionListUpdate(ms);
			}
		}
	}

	public void setSessionList(List<Session> sessionList) {
		this.sessionList = sessionList;
	}

	/**
	 * Saves one session through SessionListDao with the application context from Util, and returns
	 * the same object so callers can chain the call.
	 */
	public Session sessionListUpdate(Session ms){
		SessionListDao sDao = SessionListDao.getInstance(Util.getContext());
		sDao.insertInToSessionList(ms);
		return ms;
	}
	
	/**
	 * Moves the session with this code to the front and saves it, with the members set to [own
	 * user, contact]. When no session has the code, it creates one at the front with zero unread
	 * messages.
	 */
	public Session sessionListUpdate(int type,String sessionCode,Contact contact) {
		List<Contact> sessionMem=new ArrayList<Contact>();
		sessionMem.add(getUserInfo());
		sessionMem.add(contact);
		
		for(int i = 0;i < sessionList.size();i++){
			Session ms = sessionList.get(i);
			if(ms.getSessionCode().equals(sessionCode)){
				ms.setSessionMember(sessionMem);
				if(contact!=null){
					ms.setDisplayName(contact.getDisplayName());
					ms.setPhoto(contact.getPhoto());
					ms.setPhotoId(contact.getPhotoId());
				}
				sessionList.add(0, ms);
				sessionList.remove(i + 1);
				return sessionListUpdate(ms);
			}
		}
		// On this path contact is dereferenced, so it must be non-null when the code is new.
		Session session=new Session(sessionCode,contact.getIpocId(),contact.getDisplayName(),type,contact.getPhoto(),contact.getPhotoId(),sessionMem,0);
		sessionAdd(session);
		return sessionListUpdate(session);
	}

	/**
	 * Channel variant: it reorders or creates the session but never saves it. The session code and
	 * call-retrieve id are both the channel id, and the members stay null.
	 */
	public Session sessionListUpdate(int type,Channel cm) {
		for(int i = 0;i < sessionList.size();i++){
			Session ms = sessionList.get(i);
			if(ms.getSessionCode().equals(cm.getId())){
				sessionList.add(0, ms);
				sessionList.remove(i + 1);
				return ms;
			}
		}
		Session session=new Session(cm.getId(),cm.getId(),cm.getDisplayName(),type,cm.getPhoto(),cm.getPhotoId(),null,0);				
		sessionAdd(session);
		return session;
	}
	/**
	 * 增加一条新对话到最前端
	 * @param session　要加入的会话
	 */
	public void sessionAdd(Session session) {
		// A null session is ignored, and a new one always goes in at index 0.
		if(session!=null)
			sessionList.add(0, session);
	}

	/**
	 * 从列表中删除某个会话
	 * @param session 要删除的会话
	 */
	public void sessionRemove(Session session){
		try {
			if(session != null && sessionList.contains(session)){
				sessionList.remove(session);
			}	
		} catch (Exception e) {
		}
		return;
	}

	/**
	 * 从列表中删除某个会话
	 * @param id 要删除的会话所在列表的index
	 */
	public void sessionRemove(int id){
		// -1 is the not-found result of getSessionIndexByCode, so that value is passed over
		// without touching the list.
		if(id != -1){
			try{
				sessionList.remove(id);	
			}catch(IndexOutOfBoundsException e){
				Log.e("m","sessionList->remove->IndexOutOfBoundsException");
			}
		}
	}

	/**
	 * 删除列表中的一批会话
	 * @param removeSessionList 要删除的会话的存放列表
	 */
	public void sessionRemoveAll(List<Session> removeSessionList){
		if(removeSessionList != null && removeSessionList.size() > 0){
			// All-or-nothing: if even one listed session is missing from sessionList, none are
			// removed.
			if(sessionList.containsAll(removeSessionList)){
				sessionList.removeAll(removeSessionList);
			}
		}
	}	
	public void sessionRemoveAll() {
		if(sessionList != null && sessionList.size() > 0){
			sessionList.clear();
		}
	}

	/**
	 * Clears only the sessions, contacts and address book. The user info, search results, system
	 * messages and channels are kept.
	 */
	public void dataSetClear(){
		//清空sessionList
		if(sessionList != null && sessionList.size() > 0){
			sessionList.clear();
		}
		//清空ContactList
		if(mContact_List != null && mContact_List.size() > 0){
			mContact_List.clear();
		}
		//清空address_Book_List
		if(address_Book_List != null && address_Book_List.size() > 0){
			address_Book_List.clear();
		}
	}

	/**
	 * @return the mContactList
	 */
	public ArrayList<Contact> getMContactList() {
		return mContact_List;
	}

	/**
	 * 增加一个Contact，已存在相同IpocId时不增加
	 * @param ct the contact
	 */
	public void addContact(Contact ct) {
		if(ct != null){
			// Duplicates are judged by IpocId, so a second contact with the same id is dropped
			// even if its other fields differ.
			Contact con=getContact(ct.getIpocId());
			if(con==null){
				mContact_List.add(ct);
			}
		}
	}

	/**
	 * 更新联系人列表
	 * @param ct 更新后的联系人
	 */	
	public void updateContact(Contact ct) {
		// Replaces only the first contact whose IpocId matches, and does nothing if none matches.
		for(int i=0;i<mContact_List.size();i++){
			if(mContact_List.get(i).getIpocId().equals(ct.getIpocId())){
				mContact_List.set(i, ct);
				break;
			}
		}
	}
	/**
	 * ipocId must be non-null, since equals is called on it. Returns the first match or null.
	 */
	public Contact getContact(String ipocId){
		for (Contact ct : mContact_List) {
			if (ipocId.equals(ct.getIpocId())) {
				return ct;
			}
		}
		return null;
	}

	/**
	 * 设置ContactList
	 * @param cts List<Contact>
	 */
	public void setContact(ArrayList<Contact> cts) {
		// Copies into the existing list instead of replacing it, so a list reference from
		// getMContactList stays current.
		if(cts != null){
			mContact_List.clear();
			mContact_List.addAll(cts);
		}
	}

	/**
	 * 将cts追加至ContactList
	 * @param cts List<Contact>
	 */
	public void addContact(ArrayList<Contact> cts){
		// Unlike addContact(Contact), this appends without any IpocId duplicate check.
		if(cts != null){
			mContact_List.addAll(cts);
		}
	}

	/**
	 * 根据IpocId删除该Contact
	 * @param ipocId 要删除的Contact的IpocId
	 * @return 是否删除成功
	 */
	public boolean delContactByIpocId(String ipocId) {
		boolean b=false;
		if(mContact_List != null || mContact_List.size() >= 0 || !ipocId.equals("")){
			for (Contact ct : mContact_List) {
				if (ct.getIpocId().equals(ipocId)) {
					mContact_List.remove(ct);
					b=true;
					// Breaking straight after the remove leaves the for-each before it touches the
					// changed list again.
					break;
				}
			}
		}
		return b;
	}
	
	/**
	 * 根据id删除列表中的某个Contact
	 * @param id
	 */
	public void delContact(int id) {
		// An out-of-range id is caught and ignored, so the call simply does nothing.
		if(mContact_List.size() > 0){
			try{
				mContact_List.remove(id);
			}catch(IndexOutOfBoundsException e){
			}
		}
	}

	/**
	 * 删除列表中的全部Contact
	 */	
	public void delAllContacts() {
		if(mContact_List.size() > 0){
			mContact_List.clear();
		}
	}

	/**
	 * 从列表中删除cts中的Contact
	 * @param cts
	 */	
	public void delMoreContacts(ArrayList<Contact> cts) {
		if(cts != null && cts.size() > 0){
			// Same all-or-nothing rule as sessionRemoveAll: nothing is removed unless every
			// contact given is present.
			if(mContact_List.containsAll(cts)){
				mContact_List.removeAll(cts);
			}
		}
	}
	
	/**
	 * @return the address_Book_List
	 */
	public ArrayList<Contact> getAddress_Book_List() {
		return address_Book_List;
	}
	/**
	 * @param addressBookList the address_Book_List to set
	 */
	public void setAddress_Book_List(ArrayList<Contact> addressBookList) {
		// Replaces the reference, unlike setContact, so lists handed out earlier stop tracking
		// this field.
		address_Book_List = addressBookList;
	}
			
	public List<Contact> getSearchContactList() {
		return searchContactList;
	}

	public void setSearchContactList(List<Contact> searchContactList) {
		this.searchContactList = searchContactList;
	}
	public void appendSearchContactList(List<Contact> list) {
		this.searchContactList.addAll(list);
	}
	
	public void cleanSearchContactList() {
		if(searchContactList != null && searchContactList.size() > 0){
			searchContactList.clear();
		}
	}

	public void setSystemMessage(List<IMessage> systemMessage) {
		this.systemMessage = systemMessage;
	}
	
	/**
	 * No break, so when several messages share a sender the last one in the list is returned.
	 * Returns null when none match.
	 */
	public IMessage getSystemMessageById(String messageFromid) {
		IMessage msg = null;
		for(int i=0;i<systemMessage.size();i++){
			if(systemMessage.get(i).getIpocidFrom().equals(messageFromid))
				msg=systemMessage.get(i);
		}		
		return msg;
	}	
		
	public List<IMessage> getSystemMessage() {
		return systemMessage;
	}
	
	public IMessage getSystemMessage(int i){
		if(i>=0 && i<getSystemMessage().size())
			return systemMessage.get(i);
		else
			return null;			
	}
	
	public Contact getContactFromSystemMessage(int i){
		// An out-of-range index or a null entry yields null, not an exception.
		if(i>=0 && i<getSystemMessage().size()){
			IMessage msg=systemMessage.get(i);
			if(msg==null){
				return null;
			}else{
				// Builds a new Contact from the sender fields only: name, IpocId and dmnode.
				Contact ct=new Contact();
				ct.setDisplayName(msg.getInameFrom());
				ct.setIpocId(msg.getIpocidFrom());
				ct.setDmnode(msg.getDmnode());
				return ct;
			}
		}else
			return null;	
	}

	/**
	 * System messages are de-duplicated by sender id. A repeat from the same sender updates the
	 * stored entry and is not added again.
	 */
	public void updateSystemMessage(Context context, IMessage msg) {
		if(msg!=null){
			IMessage m=getSystemMessageById(msg.getIpocidFrom());
			if(m==null){
				systemMessage.add(msg);
			}else{
				// The existing entry takes the current date and time and its repeat count goes up
				// by one; for example, a third message from the same sender leaves repeat at 2.
				m.setDate(Util.getDate());
				m.setTime(Util.getTime());
				m.setRepeat(m.getRepeat()+1);
			}
			// Storage is rewritten after every change, including a bump on an existing entry.
			resetSystemMessageDb(context);
		}				
	}

	public void removeSystemMessage(Context context, IMessage msg) {
		if(msg!=null &&systemMessage.contains(msg)){
			systemMessage.remove(msg);
			resetSystemMessageDb(context);
		}				
	}

	/**
	 * Deletes every stored MSG_BOX_CODE message and then writes the whole in-memory list. Any DAO
	 * exception is caught and dropped, which can leave storage emptied while memory still holds
	 * the messages.
	 */
	private void resetSystemMessageDb(Context context) {
		IMessageDao mgDao=IMessageDao.getInstance(context);
		try{
			mgDao.deleteAllMessageBySessionCode(MSG_BOX_CODE);
			mgDao.addMesssage(systemMessage);
		}catch(Exception e){
			
		}		
	}
	
	public Channel getChannelByCmId(String channelId){
		Channel cm=null;
		// A null id returns null without touching the map.
		if(channelId != null && channels.containsKey(channelId)){
			cm= channels.get(channelId);
		}
		return cm;	
	}
	
	public void updateChannelOnLineNumByCmId(String channelId,int onLineNum) {
		// The id is trimmed before lookup, unlike getChannelByCmId, and a null id throws. An
		// unknown id changes nothing.
		Channel cm= channels.get(channelId.trim());
		if(cm!=null)
			cm.setOnlineNumber(onLineNum);
	}

	/**
	 * Takes the first channel session that is not idle, so calling counts as well as dialog.
	 * Returns null when no such session exists or its code has no channel entry.
	 */
	public Channel getConnectedChannel() {
		Channel cm=null;
		for(Session s:sessionList){
			if(s!=null&&s.getSessionState()!=Session.SESSION_STATE_IDLE&&s.getType()==Session.TYPE_CHANNEL){
				cm=getChannelByCmId(s.getSessionCode());
				break;
			}
		}	
		return cm;
	}

	/**
	 * Only a channel session already in dialog state counts here. Calling does not.
	 */
	public Session getConnectedSession() {
		Session connectedS=null;
		for(Session s:sessionList){
			if(s!=null&&s.getSessionState()==Session.SESSION_STATE_DIALOG&&s.getType()==Session.TYPE_CHANNEL){
				connectedS=s;
				break;
			}
		}	
		return connectedS;
	}

	/**
	 * Any session type qualifies. Because the list is most-recent-first, the newest non-idle
	 * session wins.
	 */
	public Session getCurrentSession() {
		Session ss=null;
		for(Session s:sessionList){
			if(s!=null&&s.getSessionState()!=Session.SESSION_STATE_IDLE){
				ss=s;
				break;
			}
		}	
		return ss;
	}

	public HashMap<String, Channel> getChannels() {
		return channels;
	}

	public void setChannels(HashMap<String, Channel> channels) {
		this.channels = channels;
	}
	public void addChannels(Channel cm) {
		if(cm!=null)
			this.channels.put(cm.getId(), cm) ;
	}

}
