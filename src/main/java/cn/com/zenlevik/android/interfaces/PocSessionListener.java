/*
 * Callbacks for session state (idle, calling, dialoging), media state (idle, listen, talk,
 * queueing), connection changes and view refresh, plus a query for the listener's current session.
 */
package cn.com.zenlevik.android.interfaces;

import cn.com.zenlevik.android.entity.Session;

public interface PocSessionListener extends Listener {
	public void SessionStateIdle(Session session, int ReasonCode);
	public void SessionStateCalling(Session session);
	public void SessionStateDialoging(Session session);
	public void disConnect();
	public void connect();
	public Session getCurrentSession();
	public void mediaStateIdel(Session session);
	public void mediaStateListen(Session session);
	public void mediaStateTalk(Session session);
	public void mediaInqueueConfirm();
	public void Shortage();
	public void mediaInQueue();
	public void refushView();
}
