/*
 * Checks the settings tab. Sound on and off is measured through the SoundPool instances Util keeps
 * per stream. Do-not-disturb shows a mark on home and is kept across an exit and relaunch. The
 * my-info and message-box rows open their screens. tab returns the current tab's root view, and
 * icon returns the resource an ImageView was created from.
 */
package cn.com.zenlevik.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.engine.ShadowPocNative;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MainMySetActivityTest extends AppUser {

	@Test
	public void soundOffSilencesTheAppsSoundsAndOnPlaysThem() {
		ViewControlActivity home = homeWithFriends("20001");
		tap(home, R.id.my_info);
		tap(tab(home), R.id.lay_voice);
		// The first tap on the voice row silences sounds and swaps the status icon.
		assertEquals(home.getString(R.string.slence_hint), toast());
		assertEquals(R.drawable.statue_silence, icon(tab(home), R.id.statue_sound));
		ShadowPocNative.sendText("20001", "在吗");
		host.run();
		// While silenced, no message sound has played from the pool keyed 0.
		assertTrue(played(0, R.raw.sound_message) == 0);
		tap(tab(home), R.id.lay_voice);
		// Turning sound back on plays the call-begin sound once on the notification stream, and
		// incoming messages then play their sound.
		assertEquals(1, played(AudioManager.STREAM_NOTIFICATION, R.raw.sound_callbegin));
		ShadowPocNative.sendText("20001", "在吗");
		host.run();
		assertEquals(1, played(0, R.raw.sound_message));
	}

	@Test
	public void doNotDisturbShowsTheMarkOnHomeAndIsKeptAtTheNextStart() {
		ViewControlActivity home = homeAccepted();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.statue_dnd).getVisibility());
		tap(home, R.id.my_info);
		tap(tab(home), R.id.lay_dnd);
		assertEquals(home.getString(R.string.dnd_hint), toast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.statue_dnd).getVisibility());
		// After exit and relaunch, do-not-disturb is still on. The settings tab then shows
		// setting_disturb_off for it.
		exit();
		home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.statue_dnd).getVisibility());
		tap(home, R.id.my_info);
		assertEquals(R.drawable.setting_disturb_off, icon(tab(home), R.id.statue_dnd));
	}

	@Test
	public void myInfoAndTheMessageBoxOpen() {
		ViewControlActivity home = homeAccepted();
		tap(home, R.id.my_info);
		tap(tab(home), R.id.lay_myinfo);
		assertEquals(home.getString(R.string.myinfo_my_title), text(host.top(), R.id.title_text));
		tap(host.top(), R.id.info_back);
		tap(tab(home), R.id.lay_box);
		assertEquals(home.getString(R.string.mybox_default), text(host.top(), R.id.messagebox_text));
		// The message box opens as its own activity, not as a tab inside home.
		assertFalse(host.top() instanceof ViewControlActivity);
	}

	private int icon(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads Util's private per-stream pools by reflection and counts the playbacks of a raw
	 * resource. A stream with no pool yet counts as 0.
	 */
	private int played(int stream, int sound) {
		SparseArray<SoundPool> pools = ReflectionHelpers.getStaticField(Util.class, "soundPools");
		SoundPool pool = pools.get(stream);
		return pool == null ? 0 : shadowOf(pool).getResourcePlaybacks(sound).size();
	}
}
