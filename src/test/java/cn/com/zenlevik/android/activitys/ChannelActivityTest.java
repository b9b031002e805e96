/*
 * Drives the chat-room tab end to end against ShadowPocNative, which plays the server. The tests
 * put other users into rooms and make them talk or stop, then check the room list, the floor
 * state, the talk queue and the home bar. Each test starts from an accepted home screen supplied
 * by AppUser and reaches a room through enter. Rows are found by room id through position, so the
 * list order never matters. Server-side changes only show up after host.run or host.pass lets the
 * queued work run.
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
import cn.com.zenlevik.android.entity.Channel;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.Session;

import java.util.Arrays;

import org.junit.Test;

public class ChannelActivityTest extends AppUser {

	@Test
	public void theTabListsTheRoomsWithOnlineCountsThatTheTimerRefreshes() {
		ViewControlActivity home = homeAccepted();
		tap(home, R.id.chat_room);
		ListView rooms = list(MainChannelActity.getInstance());
		// Three rooms are listed, and R100 starts empty. Its count reads as members over capacity,
		// where the capacity is 50.
		assertEquals(3, rooms.getAdapter().getCount());
		assertEquals("0/50", text(row(rooms, "R100"), R.id.count));
		ShadowPocNative.enterRoom("20001", "R100");
		ShadowPocNative.enterRoom("20002", "R100");
		// Nothing is re-read until 30000 ms have passed on the host, so the refresh timer has
		// fired by then. The two members who joined above now read as 2/50.
		host.pass(30000);
		assertEquals("2/50", text(row(rooms, "R100"), R.id.count));
		assertEquals("Lobby", text(row(rooms, "R100"), R.id.displayname));
	}

	@Test
	public void enteringShowsTheRoomOnTheHomeBarAndTalkGetsTheFloorWhenFree() {
		ChannelActivity room = enter("R100");
		String me = DataSet.getInstance().getUserInfo().getIpocId();
		// Entering puts the session in the dialog state. It also adds the local user's id, read
		// from DataSet, to the server's member list for the room.
		assertEquals(Session.SESSION_STATE_DIALOG, room.session.getSessionState());
		assertTrue(ShadowPocNative.roomMembers("R100").contains(me));
		// With nobody else talking, the first tap takes the floor at once and the hint switches to
		// the stop text.
		tap(room, R.id.talk_panel);
		assertEquals(Session.MEDIA_STATE_TALK, room.session.getMediaState());
		assertEquals(room.getString(R.string.chat_click_stop), text(room, R.id.talk_hint));
		// Backing out does not leave the room. The home bar at the bottom becomes visible and
		// shows the room's display name.
		host.back();
		ViewControlActivity home = (ViewControlActivity) host.top();
		assertEquals(View.VISIBLE, home.findViewById(R.id.system_msg_bottom).getVisibility());
		assertEquals("Lobby", text(home, R.id.channel_name));
	}

	@Test
	public void whileAnotherTalksPressingQueuesAndTheFloorPassesOnRelease() {
		ShadowPocNative.enterRoom("20001", "R100");
		ChannelActivity room = enter("R100");
		// Another member takes the floor first with a 320-byte payload. host.run delivers that
		// event, so the speaker's name is shown.
		ShadowPocNative.talk("20001", "R100", new byte[320]);
		host.run();
		assertEquals("Wang Fang", text(room, R.id.friend_name));
		// Tapping while the floor is held queues the user instead. In this screen the list is the
		// queue, and its single row reads the me string, two spaces, then the queued string.
		tap(room, R.id.talk_panel);
		assertTrue(room.session.isInqueue());
		ListView queue = list(room);
		assertEquals(1, queue.getAdapter().getCount());
		assertEquals(room.getString(R.string.chat_me) + "  " + room.getString(R.string.paidui), text(queue.getAdapter().getView(0, null, queue), R.id.body));
		// When the speaker releases, the floor passes to the queue head. The session switches to
		// talk, leaves the queue, and the queue list empties.
		ShadowPocNative.stopTalking("20001", "R100");
		host.run();
		assertEquals(Session.MEDIA_STATE_TALK, room.session.getMediaState());
		assertFalse(room.session.isInqueue());
		assertEquals(0, queue.getAdapter().getCount());
	}

	@Test
	public void aFullQueueTurnsTheUserAway() {
		// R300 holds one waiting speaker. 20001 holds the floor and 20002 waits, so the user's tap
		// is refused with a toast and the server queue stays as just 20002.
		ShadowPocNative.enterRoom("20001", "R300");
		ShadowPocNative.enterRoom("20002", "R300");
		ShadowPocNative.talk("20001", "R300", new byte[320]);
		ShadowPocNative.talk("20002", "R300", new byte[320]);
		ChannelActivity room = enter("R300");
		tap(room, R.id.talk_panel);
		assertEquals(room.getString(R.string.paidui_full), toast());
		assertFalse(room.session.isInqueue());
		assertEquals(Arrays.asList("20002"), ShadowPocNative.roomQueue("R300"));
	}

	@Test
	public void aFullRoomIsTold() {
		// Three members already fill R300. Entering shows the shortage toast, and the server still
		// lists three members, so the user was not added.
		ShadowPocNative.enterRoom("20001", "R300");
		ShadowPocNative.enterRoom("20002", "R300");
		ShadowPocNative.enterRoom("20003", "R300");
		ChannelActivity room = enter("R300");
		assertEquals(room.getString(R.string.shortage), toast());
		assertEquals(3, ShadowPocNative.roomMembers("R300").size());
	}

	@Test
	public void theMembersShowAndATapOpensTheInfo() {
		ShadowPocNative.enterRoom("20013", "R200");
		ChannelActivity room = enter("R200");
		// The member screen lists two entries with the other member first. Tapping that entry
		// opens an info screen showing the member's id.
		tap(room, R.id.channel_member);
		ChannelMemberActivity members = (ChannelMemberActivity) host.top();
		ListView list = list(members);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Li Na", text(list.getAdapter().getView(0, null, list), R.id.nick_name));
		clickItem(list, 0);
		assertEquals("20013", text(host.top(), R.id.edit_ipoc_num));
	}

	@Test
	public void leavingFromTheScreenOrTheHomeBarLeavesTheRoom() {
		ChannelActivity room = enter("R100");
		String me = DataSet.getInstance().getUserInfo().getIpocId();
		// Leaves through the room's options menu by its raw item id. The user drops out of the
		// server's member list and the home bar hides.
		menu(room, 184549388);
		assertFalse(ShadowPocNative.roomMembers("R100").contains(me));
		ViewControlActivity home = (ViewControlActivity) host.top();
		assertEquals(View.GONE, home.findViewById(R.id.system_msg_bottom).getVisibility());
		// After the refresh interval the row counts the room as empty again, 0/50.
		host.pass(30000);
		assertEquals("0/50", text(row(list(MainChannelActity.getInstance()), "R100"), R.id.count));
		// Re-entering from the same home and backing out brings the bar back. Its exit button must
		// leave the room just as the menu did.
		enter(home, "R100");
		host.back();
		tap(home, R.id.channel_exit);
		assertFalse(ShadowPocNative.roomMembers("R100").contains(me));
		assertEquals(View.GONE, home.findViewById(R.id.system_msg_bottom).getVisibility());
	}

	/**
	 * For tests that have no home screen yet.
	 */
	private ChannelActivity enter(String roomId) {
		return enter(homeAccepted(), roomId);
	}

	/**
	 * Switches to the room tab, clicks the row for roomId and casts the top activity. If the click
	 * did not open a ChannelActivity, the cast fails the test.
	 */
	private ChannelActivity enter(ViewControlActivity home, String roomId) {
		tap(home, R.id.chat_room);
		ListView rooms = list(MainChannelActity.getInstance());
		clickItem(rooms, position(rooms, roomId));
		return (ChannelActivity) host.top();
	}

	/**
	 * Builds a fresh row view from the adapter. The row therefore reflects the adapter's current
	 * data, not whatever is drawn on screen.
	 */
	private View row(ListView rooms, String roomId) {
		return rooms.getAdapter().getView(position(rooms, roomId), null, rooms);
	}

	/**
	 * Linear scan that compares each item's Channel id. If R200 is the second item, this returns
	 * 1.
	 */
	private int position(ListView rooms, String roomId) {
		for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
			if (((Channel) rooms.getAdapter().getItem(i)).getId().equals(roomId)) {
				return i;
			}
		}
		// An unknown room id fails the test with an AssertionError that names the id.
		throw new AssertionError(roomId);
	}
}
