/*
 * Checks what outlives a logout. Contacts, the session list, messages and session members are read
 * back at the next login, and a changed stored app version wipes them. Sessions of different times
 * of day are also listed in order. chatAndExit builds the stored state and drops the in-memory
 * DataSet, so home() must rebuild everything from storage.
 */
package cn.com.zenlevik.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.R;
import cn.com.zenlevik.android.activitys.ChatActivity;
import cn.com.zenlevik.android.activitys.MainIpocActivity;
import cn.com.zenlevik.android.activitys.MainSessionListActivity;
import cn.com.zenlevik.android.common.IOoperate;
import cn.com.zenlevik.android.dao.IMessageDao;
import cn.com.zenlevik.android.dao.SessionListDao;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

public class AccountControllerTest extends AppUser {

	@Test
	public void contactsSessionsAndMessagesAreReadBackAtTheNextLogin() {
		String code = chatAndExit();
		home();
		ListView contacts = list(MainIpocActivity.getInstance());
		assertEquals("Wang Fang", text(contacts.getAdapter().getView(0, null, contacts), R.id.nick_name));
		ListView sessions = list(MainSessionListActivity.getInstance());
		// The session's last message shows in the list, read from storage since DataSet was
		// cleared.
		assertEquals("晚上见", text(sessions.getAdapter().getView(0, null, sessions), R.id.currentMessage));
		clickItem(sessions, 0);
		ChatActivity chat = (ChatActivity) host.top();
		assertEquals(code, chat.GetSession().getSessionCode());
		assertEquals("晚上见", chat.GetSession().getMessages().get(0).getmBody());
		List<Contact> members = SessionListDao.getInstance(host.app).getSessionListMemberBySessionCode(code);
		// Members are stored with the user first and the friend second.
		assertEquals(DataSet.getInstance().getUserInfo().getDisplayName(), members.get(0).getDisplayName());
		assertEquals("Wang Fang", members.get(1).getDisplayName());
	}

	@Test
	public void aNewAppVersionClearsTheStoredData() {
		String code = chatAndExit();
		// A stored IPOCVERSION of 0 makes the next login clear sessions and messages.
		new IOoperate(host.app).putInt("IPOCVERSION", 0);
		home();
		assertEquals(0, list(MainSessionListActivity.getInstance()).getAdapter().getCount());
		assertTrue(IMessageDao.getInstance(host.app).getMessagesbySessionCode(code).isEmpty());
		// The contacts come back from the server afterwards, asynchronously, hence the wait.
		assertTrue(host.until(() -> DataSet.getInstance().getMContactList().size() == 1));
	}

	@Test
	public void aSessionOfTheAfternoonIsReadBackBeforeOneOfTheMorning() throws Exception {
		homeWithFriends("20001", "20013");
		// Milliseconds since midnight UTC; an offset of 9 h minus this makes local clocks read
		// 09:00. With 3 h gone, for example, the offset is +6 h and 03:00 UTC reads 09:00.
		int sinceMidnight = (int) (System.currentTimeMillis() % 86_400_000L);
		try {
			TimeZone.setDefault(new SimpleTimeZone(9 * 3_600_000 - sinceMidnight, "morning"));
			ShadowPocNative.sendText("20001", "早");
			host.run();
			assertTrue(host.until(() -> SessionListDao.getInstance(host.app).getAllSessionList().size() == 1));
			// The session's second write, queued right behind the first, lands in the morning too.
			Thread.sleep(500);
			// The same offset trick sets the clock to 14:00 for the second session.
			TimeZone.setDefault(new SimpleTimeZone(14 * 3_600_000 - sinceMidnight, "afternoon"));
			ShadowPocNative.sendText("20013", "下午好");
			host.run();
			assertTrue(host.until(() -> SessionListDao.getInstance(host.app).getAllSessionList().size() == 2));
			// Li Na's session, from 14:00 local, is listed before the one from 09:00.
			assertEquals("Li Na", SessionListDao.getInstance(host.app).getAllSessionList().get(0).getDisplayName());
		} finally {
			// Null restores the default time zone the JVM started with, so later tests see the
			// real clock.
			TimeZone.setDefault(null);
		}
	}

	/** Sends a friend a message, waits until it is stored, exits; the process's memory is gone. */
	private String chatAndExit() {
		ChatActivity chat = chatWith("20001");
		String code = chat.GetSession().getSessionCode();
		((EditText) chat.findViewById(R.id.EditText)).setText("晚上见");
		tap(chat, R.id.send);
		tap(chat, R.id.back_btn);
		// Message and session rows are written asynchronously, so both are awaited before exiting.
		assertTrue(host.until(() -> IMessageDao.getInstance(host.app).getMessagesbySessionCode(code).size() == 1
				&& SessionListDao.getInstance(host.app).getAllSessionList().size() == 1));
		exit();
		DataSet.getInstance().dataSetClear();
		return code;
	}
}
