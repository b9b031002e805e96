/*
 * Serializable model of a channel: its display data, server endpoint and sizes, a member list
 * keyed by ipocId, and a separate queue of waiting users. addChannelsMembers rejects a contact
 * whose ipocId is already present by first looking it up with getChannelMember, and
 * removeChannelsMember uses the same lookup. getCount takes its value from the member list each
 * time it is called rather than from a stored total.
 */
package cn.com.zenlevik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String displayName = "";
	private byte[] photo = null;
	private String photoId = null;
	private String description = "";
	private String type = "";
	/**
	 * Starts as an empty list. getChannelMember iterates it with no null check, so it must be
	 * non-null whenever members are added, looked up or removed.
	 */
	private List<Contact> member = new ArrayList<Contact>();
	private String info;
	private int count;
	private int maxNumber;
	private int onlineNumber;
	private String serverIp;
	private int serverTcpPort;
	private int serverDataPort;
	/**
	 * Kept apart from member and never checked for duplicates, so the same contact can be queued
	 * twice.
	 */
	private ArrayList<Contact> usersInqueues = new ArrayList<Contact>();// 记录正在排队的用户
	
	
	public ArrayList<Contact> getUsersInqueues() {
		return usersInqueues;
	}

	/**
	 * Stores the caller's list itself, so later usersInqueuesAdd and inqueueClean calls change
	 * that same list.
	 */
	public void setUsersInqueues(ArrayList<Contact> usersInqueues) {
		this.usersInqueues = usersInqueues;
	}

	public void usersInqueuesAdd(Contact contact){
		usersInqueues.add(contact);
	}

	/**
	 * Clears in place, so a list obtained earlier from getUsersInqueues also becomes empty; a null
	 * queue is left as it is.
	 */
	public void inqueueClean(){
		if(usersInqueues != null && usersInqueues.size()>0){
			usersInqueues.clear();
		}
	}
	

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	/**
	 * Refreshes count from the member list, e.g. 3 members gives 3. If member has been set to
	 * null, the last stored count is returned instead, which is 0 if it was never refreshed.
	 */
	public int getCount() {
		if (member != null) {
			count = member.size();
		}
		return count;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getServerTcpPort() {
		return serverTcpPort;
	}

	public void setServerTcpPort(int serverTcpPort) {
		this.serverTcpPort = serverTcpPort;
	}

	public int getServerDataPort() {
		return serverDataPort;
	}

	public void setServerDataPort(int serverDataPort) {
		this.serverDataPort = serverDataPort;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	public int getOnlineNumber() {
		return onlineNumber;
	}

	public void setOnlineNumber(int onlineNumber) {
		this.onlineNumber = onlineNumber;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Contact> getMember() {
		return member;
	}

	/**
	 * The old list is cleared before it is replaced. Anyone still holding it from getMember will
	 * see it empty; the same list handed back is kept as it is.
	 */
	public void setMember(List<Contact> member) {
		if (this.member != null && this.member != member && this.member.size() > 0)
			this.member.clear();
		this.member = member;
	}

	/**
	 * Returns true only when the contact is non-null and no member shares its ipocId. For example,
	 * adding a second contact with ipocId "100" returns false and leaves the list unchanged.
	 */
	public boolean addChannelsMembers(Contact contact) {
		boolean result = false;
		if (contact != null) {
			result = getChannelMember(contact.getIpocId()) == null;
			if (result) {
				member.add(contact);
			}
		}
		return result;
	}

	/**
	 * Linear scan that returns the first member whose ipocId equals the argument, or null. It
	 * calls equals on each member's id, so a member with a null ipocId throws
	 * NullPointerException, while a null argument simply matches nothing.
	 */
	public Contact getChannelMember(String ipocId) {
		Contact result = null;
		for (Contact ct : member) {
			if (ct.getIpocId().equals(ipocId)) {
				result = ct;
				break;
			}
		}
		return result;
	}

	/**
	 * A null ipocId returns false without scanning. Otherwise the object found by the lookup is
	 * removed, and at most one member is removed per call.
	 */
	public boolean removeChannelsMember(String ipocId) {
		boolean result = false;
		if (ipocId != null) {
			Contact ct = this.getChannelMember(ipocId);
			if (ct != null) {
				member.remove(ct);
				result = true;
			}
		}
		return result;
	}
}
