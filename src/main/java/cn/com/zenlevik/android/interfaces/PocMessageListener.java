/*
 * Callbacks for incoming and sent messages, plus GetSession, which lets the caller ask the
 * listener for its session.
 */
package cn.com.zenlevik.android.interfaces;

import cn.com.zenlevik.android.entity.IMessage;
import cn.com.zenlevik.android.entity.Session;

public interface PocMessageListener extends Listener {
	public void IncomingMessageIpaEvent(IMessage msgId);
	public void IncomingMessageEvent(IMessage msgId);
	public void OutgoingMessageSentEvent(boolean success,IMessage msg);
	public Session GetSession();
}
