/*
 * Tests the friend list tab. homeWithFriends loads the friends from the fake server; a tap opens a
 * chat, and a long press offers viewing the info or deleting. Viewing fetches the profile from the
 * server again. Deleting asks for confirmation, then removes the friend from the list, from the
 * server friendship, and later from ContactDao.
 */
package cn.com.zenlevik.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.Window;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.R;
import cn.com.zenlevik.android.dao.ContactDao;
import cn.com.zenlevik.android.engine.ShadowPocNative;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

import java.util.List;

import org.junit.Test;

public class MainIpocActivityTest extends AppUser {

	@Test
	public void theListShowsTheFriendsFromTheServerAndATapOpensTheChat() {
		// registerUser returns the new user's id, which is then used as the second friend.
		String zhao = ShadowPocNative.registerUser("Zhao Liu", "13600000000");
		homeWithFriends("20001", zhao);
		ListView contacts = list(MainIpocActivity.getInstance());
		assertEquals(2, contacts.getAdapter().getCount());
		assertEquals("Wang Fang", text(contacts.getAdapter().getView(0, null, contacts), R.id.nick_name));
		// Each row shows the nickname, and the address field shows the friend's signature.
		assertEquals("Out fishing", text(contacts.getAdapter().getView(0, null, contacts), R.id.address));
		clickItem(contacts, 1);
		ChatActivity chat = (ChatActivity) host.top();
		// The chat title reads 与, then the name, then 对讲, and the session is bound to the friend's
		// id.
		assertEquals("与Zhao Liu对讲", text(chat, R.id.nick_name));
		assertEquals(zhao, chat.GetSession().getIpocidCallRetrieve());
	}

	@Test
	public void viewInfoShowsTheProfileFetchedAgain() {
		ViewControlActivity home = homeWithFriends("20001");
		// The signature changes on the server only after the list loaded. The info screen still
		// shows the new text, so viewing fetches the profile again.
		ShadowPocNative.setProfile("20001", "Wang Fang", "Back from fishing");
		tap(home, R.id.chat_room);
		tap(home, R.id.ipoc);
		longClickItem(list(MainIpocActivity.getInstance()), 0);
		// The long-press menu is a dialog over home, not a new activity.
		assertTrue(host.top() instanceof ViewControlActivity);
		pick(0);
		MainMyInfoActivity info = (MainMyInfoActivity) host.top();
		assertEquals(info.getString(R.string.myinfo_friend_title), text(info, R.id.title_text));
		assertEquals("Back from fishing", text(info, R.id.edit_my_about));
		assertEquals("20001", text(info, R.id.edit_ipoc_num));
		MenuBuilder menu = new MenuBuilder(info);
		info.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		// A friend's info screen has no save item.
		assertNull(menu.findItem(R.id.MENU_SAVE));
		tap(info, R.id.lay_chat);
		assertEquals("与Wang Fang对讲", text(host.top(), R.id.nick_name));
	}

	@Test
	public void deleteAsksThenTheFriendIsGoneHereInTheDatabaseAndOnTheServer() {
		homeWithFriends("20001", "20013");
		String me = DataSet.getInstance().getUserInfo().getIpocId();
		ListView contacts = list(MainIpocActivity.getInstance());
		longClickItem(contacts, 0);
		// Item 1 is delete, and it only acts after the confirmation dialog is accepted.
		pick(1);
		assertEquals(host.top().getString(R.string.confirm_del), dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, contacts.getAdapter().getCount());
		assertFalse(ShadowPocNative.areFriends(me, "20001"));
		// The database delete is asynchronous, so it is polled until only 20013 remains.
		assertTrue(host.until(() -> {
			List<Contact> stored = ContactDao.getInstance(host.app).getAllContactList();
			return stored.size() == 1 && stored.get(0).getIpocId().equals("20013");
		}));
	}
}
