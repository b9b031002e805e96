/*
 * Exercises one-to-one push-to-talk between ChatActivity and ShadowPocNative: placing, answering,
 * rejecting and ending calls, taking and giving back the floor, hearing the other side through
 * AudioTrack, the incoming-call prompt, do-not-disturb and the volume popup. Each test plays the
 * other user through ShadowPocNative's public calls, then uses host.run() so the events they post
 * reach the screens.
 */
package cn.com.zenlevik.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.R;
import cn.com.zenlevik.android.engine.SessionController;
import cn.com.zenlevik.android.engine.ShadowPocNative;
import cn.com.zenlevik.android.entity.Session;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

public class TalkCallTest extends AppUser {

	@Test
	public void aCallRingsIsAnsweredAndWhatTheUserSaysReachesTheOtherSide() throws Exception {
		ChatActivity chat = chatWith("20001");
		// The first tap rings 20001, and the chat shows the call being built until that user
		// answers.
		tap(chat, R.id.talk_panel);
		assertEquals(chat.getString(R.string.chat_building), text(chat, R.id.confim));
		ShadowPocNative.answerCall("20001");
		host.run();
		assertEquals(Session.SESSION_STATE_DIALOG, chat.GetSession().getSessionState());
		assertEquals(chat.getString(R.string.chat_click_talk), text(chat, R.id.confim));
		// In an established call this tap asks for the floor; nobody holds it, so recording
		// starts.
		tap(chat, R.id.talk_panel);
		assertEquals(chat.getString(R.string.chat_click_stop), text(chat, R.id.confim));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.host).getVisibility());
		// Gives the recorder time to feed audio, so the speech stored when the floor is released
		// is not empty.
		Thread.sleep(300);
		tap(chat, R.id.talk_panel);
		assertEquals(Session.MEDIA_STATE_IDLE, chat.GetSession().getMediaState());
		assertTrue(ShadowPocNative.lastSpeech(chat.GetSession().getSessionCode()).length > 0);
	}

	@Test
	public void aStrangerOpenedFromTheSearchIsNotCalledUntracked() {
		clickItem(list(search("Li Na")), 0);
		pick(1);
		tap(host.top(), R.id.lay_chat);
		ChatActivity chat = (ChatActivity) host.top();
		assertEquals("20013", chat.GetSession().getIpocidCallRetrieve());
		tap(chat, R.id.talk_panel);
		// The chat knows the stranger's ipocid, yet pressing talk leaves no call for 20013 on the
		// server.
		assertFalse(ShadowPocNative.inCall("20013"));
	}

	@Test
	public void theOtherUserTalksAndIsHeard() {
		ChatActivity chat = establishedWith("20001");
		ByteArrayOutputStream heard = new ByteArrayOutputStream();
		// Collects every byte the app writes to an AudioTrack, where the speech the server plays
		// back ends up.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.write(data, 0, data.length));
		byte[] words = new byte[6400];
		// One marked byte at a known offset shows the audio arrives unchanged and in place, not
		// just at full length.
		words[100] = 7;
		// A null room means the call of 20001 and the user; the floor is free, so playback of
		// these bytes starts.
		ShadowPocNative.talk("20001", null, words);
		host.run();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.friend).getVisibility());
		assertEquals("Wang Fang", text(chat, R.id.friend_name));
		assertTrue(host.until(() -> heard.size() == words.length));
		assertEquals(7, heard.toByteArray()[100]);
		// Giving the floor back stops playback and idles the call, which hides the speaker.
		ShadowPocNative.stopTalking("20001", null);
		host.run();
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.friend).getVisibility());
	}

	@Test
	public void whileTheOtherUserTalksTheFloorIsRefused() {
		ChatActivity chat = establishedWith("20001");
		ShadowPocNative.talk("20001", null, new byte[320]);
		host.run();
		// The server denies the floor while 20001 holds it and names the speaker again, so the
		// session stays in LISTEN.
		tap(chat, R.id.talk_panel);
		assertEquals(chat.getString(R.string.network_bujia), toast());
		assertEquals(Session.MEDIA_STATE_LISTEN, chat.GetSession().getMediaState());
		assertEquals("Wang Fang", text(chat, R.id.friend_name));
	}

	@Test
	public void anIncomingCallAsksYesOpensItAndNoEndsIt() {
		ViewControlActivity home = homeWithFriends("20001", "20013");
		ShadowPocNative.call("20001");
		host.run();
		assertEquals("Wang Fang" + home.getString(R.string.session_builded), dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		ChatActivity chat = (ChatActivity) host.top();
		assertEquals(Session.SESSION_STATE_DIALOG, chat.GetSession().getSessionState());
		// Going back leaves the call, which removes it from the server; No on the second prompt
		// rejects it likewise.
		tap(chat, R.id.back_btn);
		assertFalse(ShadowPocNative.inCall("20001"));
		ShadowPocNative.call("20013");
		host.run();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowPocNative.inCall("20013"));
	}

	@Test
	public void withDoNotDisturbACallIsRejectedWithoutAsking() {
		ViewControlActivity home = homeWithFriends("20001");
		tap(home, R.id.my_info);
		// The do-not-disturb item clears SessionController.disturb, after which a call gets no
		// dialog and is gone from the server.
		tap(tab(home), R.id.lay_dnd);
		assertFalse(SessionController.disturb);
		ShadowPocNative.call("20001");
		host.run();
		assertNull(host.dialog());
		assertFalse(ShadowPocNative.inCall("20001"));
	}

	@Test
	public void aRejectedCallAndAHangUpAreTold() {
		ChatActivity chat = chatWith("20001");
		tap(chat, R.id.talk_panel);
		// A rejected release is told as a busy line, and a general one as the other side going
		// idle.
		ShadowPocNative.endCall("20001", SessionController.SESSION_RELEASE_REASON_REJECTED);
		host.run();
		assertEquals(chat.getString(R.string.chat_line_busy), toast());
		host.pass(1500);
		tap(chat, R.id.talk_panel);
		ShadowPocNative.answerCall("20001");
		host.run();
		ShadowPocNative.endCall("20001", SessionController.SESSION_RELEASE_REASON_GENERAL);
		host.run();
		assertEquals(chat.getString(R.string.chat_had_idel), toast());
		assertEquals(Session.SESSION_STATE_IDLE, chat.GetSession().getSessionState());
	}

	@Test
	public void theVolumePopupSetsTheStreamVolumeAndTheMenuTheEarpiece() {
		ChatActivity chat = chatWith("20001");
		tap(chat, R.id.sound);
		View popup = shadowOf(host.app).getLatestPopupWindow().getContentView();
		SeekBar bar = (SeekBar) popup.findViewById(R.id.SoundSettingBarView);
		// Progress 0 mutes STREAM_MUSIC and swaps the popup icon to sound_off; progress becomes
		// the stream volume as is.
		chat.onProgressChanged(bar, 0, true);
		AudioManager audio = host.app.getSystemService(AudioManager.class);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.sound_off, shadowOf(((ImageView) popup.findViewById(R.id.SeekBar)).getDrawable()).getCreatedFromResId());
		chat.onProgressChanged(bar, 6, true);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The same menu item toggles the audio mode between in-call and normal.
		menu(chat, 184549387);
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		menu(chat, 184549387);
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}
}
