/*
 * Settings screen that turns notification sound silence and do-not-disturb on and off, and opens
 * the invite, own-profile and message-box screens. doInit reads the saved silence flag through
 * IOoperate and redraws both status icons, so it needs the views that doInitFindView looks up.
 * Each toggle in onClick flips its flag, saves it, pushes it to the audio or session engine and
 * redraws its icon. Silence lives in a static field so other code can read it through getSilent.
 */
package cn.com.zenlevik.android.activitys;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.common.IOoperate;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.engine.AudioController;
import cn.com.zenlevik.android.engine.SessionController;
import cn.com.zenlevik.android.entity.DataSet;

public class MainMySetActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Preference key for the silence flag. doInit reads it and every voice toggle writes it.
	 */
	private final static String IPOC_VOICE_SETTING = "IPOC_VOICE";
	private IOoperate iOpr;
	private ImageView statue_dnd, statue_sound;
	/**
	 * Static, so getSilent works without an instance. doInit reloads it from storage whenever the
	 * screen starts.
	 */
	private static boolean voiceSilent = false;
	private LinearLayout logo;
	
	@Override
	public void doInit(Bundle savedInstanceState) {
		
		iOpr = new IOoperate(MainMySetActivity.this);
		// When nothing has been saved yet, the default false means sound stays on.
		voiceSilent = iOpr.getBoolean(IPOC_VOICE_SETTING, false);
		// Only shows the current SessionController.disturb on the icon. The stored DND value is
		// not read here.
		initDnd();
		// Applies the loaded flag to AudioController and Util as well as the icon, so the audio
		// state matches storage on entry. When silent, the hint toast appears on every start.
		setSilent();
	}
	
	@Override
	public void doInitFindView() {

		LinearLayout inviteFriend = (LinearLayout) findViewById(R.id.lay_invite);
		LinearLayout myinfo = (LinearLayout) findViewById(R.id.lay_myinfo);
		LinearLayout voice = (LinearLayout) findViewById(R.id.lay_voice);
		LinearLayout box = (LinearLayout) findViewById(R.id.lay_box);
		LinearLayout dnd = (LinearLayout) findViewById(R.id.lay_dnd);
		statue_sound = (ImageView) findViewById(R.id.statue_sound);
		statue_dnd = (ImageView) findViewById(R.id.statue_dnd);
		logo = (LinearLayout) findViewById(R.id.settingLogo);
		
		voice.setOnClickListener(this);
		inviteFriend.setOnClickListener(this);
		myinfo.setOnClickListener(this);
		box.setOnClickListener(this);  
		dnd.setOnClickListener(this);   
		logo.setOnClickListener(this);
		
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_my_set;
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.lay_invite: 
			switchViews(C.activity.invite_contact, null, null);
			break;
		case R.id.lay_myinfo: 
			// Opens the profile screen with the signed-in user's own info.
			switchViews(C.activity.main_my_info, DataSet.getInstance().getUserInfo(), null);
			break;
		case R.id.lay_voice: 
			// Order of steps: flip the flag, apply it, save it, then setSilent redraws the icon
			// and applies the same value again. A vibration confirms silence and the call-begin
			// sound confirms sound is back on.
			voiceSilent = !voiceSilent;
			AudioController.setSilent(voiceSilent);
			iOpr.putBoolean(IPOC_VOICE_SETTING, voiceSilent);
			setSilent();
			if(voiceSilent)
				Util.vibrate();
			else 
				Util.startSound(AudioManager.STREAM_NOTIFICATION, R.raw.sound_callbegin);
			break;
		case R.id.lay_dnd:
		    setDnd();
			break;
		case R.id.lay_box:
			switchViews(C.activity.message_box, null, null);
			break;
		case R.id.settingLogo:
			// Tapping the logo only plays the welcome sound, on the music stream.
			Util.startSound(AudioManager.STREAM_MUSIC, R.raw.sound_welcome);
			break;
		}
	}
	
	public static boolean getSilent(){
		return voiceSilent;
	}
	
	/**
	 * 初始化  勿打扰设置按钮
	 */
	private void initDnd() {
		if(SessionController.disturb){
			statue_dnd.setImageResource(R.drawable.setting_disturb_on);	 
		} else {
			statue_dnd.setImageResource(R.drawable.setting_disturb_off);			
		}
	}
	
	/**
	 * 勿打扰设置按键响应
	 */
	private void setDnd(){	
		// Flips disturb, saves it under C.str.dnd_key and swaps the icon. A toast appears only
		// when DND is being turned off.
		if(SessionController.disturb){
			statue_dnd.setImageResource(R.drawable.setting_disturb_off);			
		    iOpr.putBoolean(C.str.dnd_key, false);
		    SessionController.disturb = false;
		    Util.makeToast(this, getString(R.string.dnd_hint), 1).show();
		}else{
			statue_dnd.setImageResource(R.drawable.setting_disturb_on);	    	
    		iOpr.putBoolean(C.str.dnd_key, true);
    		SessionController.disturb = true;
    	}		
		// Mirrors the new state on the ViewControlActivity screen. This call expects its
		// getInstance to be non-null.
		ViewControlActivity.getInstance().initDnd();
	}
	
	/**
	 * 初始化  消息提示音
	 */
	private void setSilent(){
		// Runs both at start-up and after each toggle, and keeps the icon, AudioController and
		// Util in step with voiceSilent.
		if(voiceSilent){
			statue_sound.setImageResource(R.drawable.statue_silence);
			AudioController.setSilent(true);
			Util.setSoundSilent(true);
			Util.makeToast(this, getString(R.string.slence_hint), 1).show();
		}else{
		    statue_sound.setImageResource(R.drawable.statue_sound);
		    AudioController.setSilent(false);
		    Util.setSoundSilent(false);
		}
	}
	
}
