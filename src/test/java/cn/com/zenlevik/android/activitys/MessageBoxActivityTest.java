/*
 * Drives a friend invitation from another user through the home screen's system-message indicator
 * into MessageBoxActivity, and answers it from the choice shown for the item. invitedBy leaves
 * that choice open, so each test only picks an answer and checks both ShadowPocNative's server
 * state and the app's lists.
 */
package cn.com.zenlevik.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.R;
import cn.com.zenlevik.android.engine.ShadowPocNative;
import cn.com.zenlevik.android.entity.DataSet;

import org.junit.Test;

public class MessageBoxActivityTest extends AppUser {

	@Test
	public void anInvitationShowsInThePanelAndTheBoxAndAcceptMakesFriends() {
		MessageBoxActivity box = invitedBy("20001");
		// Option 1 accepts: the server makes both users friends and the box closes.
		pick(1);
		String me = DataSet.getInstance().getUserInfo().getIpocId();
		assertTrue(ShadowPocNative.areFriends(me, "20001"));
		assertTrue(box.isFinishing());
		ListView contacts = list(MainIpocActivity.getInstance());
		assertEquals(1, contacts.getAdapter().getCount());
		assertEquals("Wang Fang", text(contacts.getAdapter().getView(0, null, contacts), R.id.nick_name));
		assertEquals(View.INVISIBLE, host.top().findViewById(R.id.system_msg).getVisibility());
	}

	@Test
	public void rejectRemovesTheInvitationAndAddsNoFriend() {
		invitedBy("20001");
		// Option 2 rejects: the server drops the pending invitation without adding a friendship.
		pick(2);
		assertFalse(ShadowPocNative.invited("20001", DataSet.getInstance().getUserInfo().getIpocId()));
		assertEquals(0, DataSet.getInstance().getMContactList().size());
		assertEquals(0, DataSet.getInstance().getSystemMessage().size());
	}

	private MessageBoxActivity invitedBy(String from) {
		ViewControlActivity home = homeAccepted();
		// invite() reads the logged-in user, so homeAccepted() must come first, and host.run()
		// lets the posted event be handled.
		ShadowPocNative.invite(from);
		host.run();
		assertEquals(View.VISIBLE, home.findViewById(R.id.system_msg).getVisibility());
		assertEquals("1", text(home, R.id.sms_count));
		tap(home, R.id.system_msg);
		MessageBoxActivity box = (MessageBoxActivity) host.top();
		assertEquals(box.getString(R.string.mybox_new), text(box, R.id.messagebox_text));
		ListView invitations = list(box);
		assertEquals("Wang Fang", text(invitations.getAdapter().getView(0, null, invitations), R.id.nick_name));
		clickItem(invitations, 0);
		return box;
	}
}
