/*
 * Tests the session list tab. A message from a friend whose chat is closed posts a notification,
 * adds a session row with an unread count, and clears the count once the chat is opened. A long
 * press on a row views the info or closes the session. The home menu closes all sessions. Session
 * removal reaches SessionListDao asynchronously, so those checks poll with host.until.
 */
package cn.com.zenlevik.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.ListView;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.dao.SessionListDao;
import cn.com.zenlevik.android.engine.ShadowPocNative;

import org.junit.Test;

public class MainSessionListActivityTest extends AppUser {

	@Test
	public void aMessageWhileTheChatIsClosedIsNotifiedAndCountedUntilTheChatOpens() {
		ViewControlActivity home = homeWithFriends("20001");
		ShadowPocNative.sendText("20001", "在吗");
		host.run();
		// The message notification is posted under the raw id 0x0E000001. Its text prefixes the
		// message, and its title gives the unread count.
		Notification notification = shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(0x0E000001);
		assertEquals("新消息：在吗", shadowOf(notification).getContentText());
		assertEquals("1条未读消息", shadowOf(notification).getContentTitle());
		ListView sessions = list(MainSessionListActivity.getInstance());
		View row = sessions.getAdapter().getView(0, null, sessions);
		assertEquals("Wang Fang", text(row, R.id.nick_name));
		assertEquals("在吗", text(row, R.id.currentMessage));
		assertEquals("1", text(row, R.id.sms_count));
		clickItem(sessions, 0);
		assertEquals("在吗", ((ChatActivity) host.top()).GetSession().getMessages().get(0).getmBody());
		// Opening the chat marks the message read. Back on the list, the unread badge is gone and
		// the header shows the session count with {count} replaced by 1.
		tap(host.top(), R.id.back_btn);
		row = sessions.getAdapter().getView(0, null, sessions);
		assertEquals(View.GONE, row.findViewById(R.id.sms_count).getVisibility());
		assertEquals(home.getString(R.string.session_count).replace("{count}", "1"), text(MainSessionListActivity.getInstance(), R.id.sessionlist_text));
	}

	@Test
	public void longPressViewsTheInfoOrClosesTheSession() {
		ViewControlActivity home = homeWithFriends("20001");
		ShadowPocNative.sendText("20001", "在吗");
		host.run();
		tap(home, R.id.session);
		ListView sessions = list(MainSessionListActivity.getInstance());
		longClickItem(sessions, 0);
		// The long-press menu is a dialog over home. Item 1 opens the sender's info, and item 0
		// closes the session.
		assertSame(home, host.top());
		pick(1);
		assertEquals("20001", text(host.top(), R.id.edit_ipoc_num));
		tap(host.top(), R.id.info_back);
		longClickItem(sessions, 0);
		pick(0);
		assertEquals(0, sessions.getAdapter().getCount());
		assertTrue(host.until(() -> SessionListDao.getInstance(host.app).getAllSessionList().isEmpty()));
	}

	@Test
	public void theHomeMenuClosesAllSessions() {
		ViewControlActivity home = homeWithFriends("20001", "20013");
		ShadowPocNative.sendText("20001", "在吗");
		ShadowPocNative.sendText("20013", "明天见");
		host.run();
		tap(home, R.id.session);
		ListView sessions = list(MainSessionListActivity.getInstance());
		assertEquals(2, sessions.getAdapter().getCount());
		// Closing all sessions empties the list without asking and shows the default text in the
		// header.
		menu(home, C.menu.claos_all);
		assertEquals(0, sessions.getAdapter().getCount());
		assertEquals(home.getString(R.string.mysession_default), text(MainSessionListActivity.getInstance(), R.id.sessionlist_text));
		assertTrue(host.until(() -> SessionListDao.getInstance(host.app).getAllSessionList().isEmpty()));
	}
}
