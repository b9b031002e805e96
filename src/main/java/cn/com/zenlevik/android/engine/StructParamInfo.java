/*
 * Result holder for engine callbacks; eventMediaQueue reads its userList as the channel's talk
 * queue.
 */
package cn.com.zenlevik.android.engine;

public class StructParamInfo{
	public StructChatRoom [ ] chatRooms;
	public String error_message;
	public String list_version;
	public String room_id;
	public int isSearchFinish;
	public int userMax = 0;
	public StructGroup [ ] groups;
	public StructUser[] users;
	public StructUserMark[] userList;
}
