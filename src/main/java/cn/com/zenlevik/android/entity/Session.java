/*
 * Describes one conversation as a serializable record: its code, type, display name, photo,
 * members, messages, unread count and call state. setSessionState ties the three states together.
 * Going idle or calling forces the media state to idle, and going idle also clears the call
 * direction. The messages start as an empty list, while sessionMember stays null until it is set.
 * DataSet orders Session objects and finds them by sessionCode.
 */
package cn.com.zenlevik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Session implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set through setSessionState, which also adjusts mediaState and callDirection to match.
	 */
	public static final int SESSION_STATE_IDLE = 0;
	public static final int SESSION_STATE_CALLING = 1;
	public static final int SESSION_STATE_DIALOG = 2;

	/**
	 * Can only stay non-idle while the session is in dialog state, because the other states reset
	 * it.
	 */
	public static final int MEDIA_STATE_IDLE = 0;
	public static final int MEDIA_STATE_LISTEN = 1;
	public static final int MEDIA_STATE_TALK = 2;
	
    public static final int CALL_DIRECTION_NONE = 0;
    public static final int CALL_DIRECTION_INCOMING= 1;
    public static final int CALL_DIRECTION_OUTGOING= 2;

	/**
	 * TYPE_CHANNEL sessions are the ones DataSet hides from the visible list and matches against
	 * channels.
	 */
	public static final int TYPE_1TO1 = 0;
	public static final int TYPE_1TOM = 1;
	public static final int TYPE_GROUP = 2;
	public static final int TYPE_CHANNEL = 3;
	
	private int sessionState = SESSION_STATE_IDLE;
	private int mediaState=MEDIA_STATE_IDLE;
	private boolean soundState=true;
	private String ipocidCallRetrieve = "";
	private String sessionCode = "";
	private String displayName = "";//会话显示名称
	private int type = TYPE_1TO1;
	private byte[] photo = null;//头像
	private String photoId=null;//头像Id
	private int callDirection=CALL_DIRECTION_NONE;
	/**
	 * Null unless set. DataSet puts the own user at index 0 and the other party at index 1.
	 */
	private List<Contact> sessionMember = null;
	/**
	 * Starts as an empty list, so callers can add messages without a null check.
	 */
	private List<IMessage> messages=new ArrayList<IMessage>();

	private int messageUnreadCount = 0;
	private boolean flag=false;
	private boolean isInqueue=false;
	private Contact speaker;
	
	
	/**
	 * 创建会话
	 * @param sessionCode 会话编码
	 * @param callRetrieveId 呼叫对方的ipoc id
	 * @param displayName 显示名称
	 * @param type 会话类型
	 * @param photo 头像
	 * @param photoId 头像Id
	 * @param sessionMember 会话成员
	 * @param messageUnReadeCount 未读消息数
	 */
	
	public Session(String sessionCode, String callRetrieveId,String displayName, int type,byte[] photo,String photoId,List<Contact> sessionMember, int messageUnReadeCount) {
		this.sessionCode = sessionCode;
		this.displayName = displayName;
		this.type = type;
		this.photo = photo;
		this.photoId=photoId;
		this.sessionMember = sessionMember;
		this.messageUnreadCount = messageUnReadeCount;
		// The call-retrieve id is the one DataSet uses to look up the peer contact.
		this.ipocidCallRetrieve=callRetrieveId;
	}

	public Session() {
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public void setSessionCode(String sessionCode) {
		this.sessionCode = sessionCode;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public String getPhotoId() {
		return photoId;
	}
	public void setPhotoId(String id) {
		this.photoId=id;
	}
	
	public List<Contact> getSessionMember() {
		return sessionMember;
	}

	public void setSessionMember(List<Contact> sessionMember) {
		this.sessionMember = sessionMember;
	}

	public List<IMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<IMessage> messages) {
		this.messages = messages;
	}

	public int getMessageUnreadCount() {
		return messageUnreadCount;
	}

	public void setMessageUnreadCount(int messageUnreadCount) {
		this.messageUnreadCount = messageUnreadCount;
	}

	public void setMediaState(int mediaState) {
		this.mediaState = mediaState;
	}

	public int getMediaState() {
		return mediaState;
	}
	public int getCallDirection(){
		return callDirection;
	}

	public void setSessionState(int sessionState) {
		// Gives no call direction, so a non-idle state set this way is left with
		// CALL_DIRECTION_NONE.
		setSessionState(sessionState,CALL_DIRECTION_NONE);
	}
	/**
	 * The state and direction are stored first, and the rules below then override them. For
	 * example, (SESSION_STATE_IDLE, CALL_DIRECTION_INCOMING) ends with the media state idle and
	 * the direction back at none.
	 */
	public void setSessionState(int sessionState,int callDirection) {
		this.sessionState = sessionState;
		this.callDirection=callDirection;
		// Dialog is the only state that leaves the media state as it was.
		if(this.sessionState==SESSION_STATE_IDLE||this.sessionState==SESSION_STATE_CALLING){
			this.mediaState=MEDIA_STATE_IDLE;
		}
		// The direction is kept only when the session is calling or in dialog.
		if(this.sessionState==SESSION_STATE_IDLE)
			this.callDirection=CALL_DIRECTION_NONE;
	}

	public int getSessionState() {
		return sessionState;
	}

	public void setIpocidCallRetrieve(String ipocidCallRetrieve) {
		this.ipocidCallRetrieve = ipocidCallRetrieve;
	}

	public String getIpocidCallRetrieve() {
		return ipocidCallRetrieve;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isSoundState() {
		return soundState;
	}

	public void setSoundState(boolean soundState) {
		this.soundState = soundState;
	}

	public boolean isInqueue() {
		return isInqueue;
	}

	public void setInqueue(boolean isInqueue) {
		this.isInqueue = isInqueue;
	}

	public Contact getSpeaker() {
		return speaker;
	}

	public void setSpeaker(Contact speaker) {
		this.speaker = speaker;
	}
}
