/*
 * Callbacks for chat room list, member, user change and online count events.
 */
package cn.com.zenlevik.android.interfaces;

public interface ChatRoomListener extends Listener {
	public void ChatRoomListGet();
	public void ChatRoomMemberGet();
	public void ChatRoomUserChange();
	public void ChatRoomOnLineCountGet();
}
