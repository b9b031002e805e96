/*
 * Runs the push-to-talk screen for one channel session. doInit looks up the session and channel
 * from the session code in the intent, fills the views and then starts the call. If a different
 * session is already connected, it releases that session first and waits behind a dialog until
 * disConnect places the call. The static instance and the session and chat-room listener
 * registrations are set in doInit and onRestart and cleared in finish, so the controllers reach
 * only the live screen. Session and media callbacks go through refreshSession, refreshMedia and
 * refreshInqueueState, which drive the talk button through refreshPttButton and the speaker panels
 * through panel_visable. Talking is started from the talk panel or by holding a volume key, and a
 * popup seekbar sets the stream volume under a TimeOut timer.
 */
package cn.com.zenlevik.android.activitys;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.adapters.ChannelQueueAdapter;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.common.PicFactory;
import cn.com.zenlevik.android.common.TimeOut;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.engine.AccountController;
import cn.com.zenlevik.android.engine.ChatRoomController;
import cn.com.zenlevik.android.engine.PocEngine;
import cn.com.zenlevik.android.engine.SessionController;
import cn.com.zenlevik.android.entity.Channel;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.Session;
import cn.com.zenlevik.android.interfaces.ChatRoomListener;
import cn.com.zenlevik.android.interfaces.PocSessionListener;

public class ChannelActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PocSessionListener,SeekBar.OnSeekBarChangeListener,ChatRoomListener {

    /**
     * Set in doInit and onRestart and cleared in finish, so getInstance returns null before the
     * first doInit and after finish.
     */
    private static ChannelActivity mInstance;
    private DataSet dataSet = DataSet.getInstance();
    /**
     * Re-read from DataSet by its own code in onRestart, so onRestart picks up whatever session
     * object DataSet now holds under that code.
     */
    public Session session = null;
    /**
     * Looked up by the session code; while it is null the online count shows 0/0 and the member
     * button does nothing.
     */
    private Channel channel = null;
    private ListView listView;
    private TextView chat_hint;
    private ChannelQueueAdapter adapter;
    private ProgressBar ainm_wait;

    private ImageView head, friendHead,hostHead,state_out,streamVolume;
    private TextView nickName, friendName, hostName, count, talkBtnHint;

    private LinearLayout talkBtn, channelMember,hostPanel,friendPanel;
    private ImageView sound;
    private SeekBar seekBar;
    
	/**
	 * Built on the first showsSoundPopupWindow call and reused after that; onDestroy dismisses it
	 * if it is showing.
	 */
	private PopupWindow mPopupWindow;
    /**
     * Loaded lazily by panel_visable, in pairs, the first time each panel is shown or hidden.
     */
    private Animation leftin,leftout,rightin,rightout;

    public static ChannelActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * ChannelMemberActivity sets itself as the chat-room listener and clears it to null in its
     * finish. Coming back therefore has to register this screen again and refresh the count and
     * session views from current data.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mInstance = this;
        SessionController.SetSessionListener(this);
        ChatRoomController.setChatRoomListener(this);
        session = dataSet
                .getSessionByCode(session != null ? session.getSessionCode()
                        : "");
        setOnLineCount();
        refreshSession();
        AccountController.checkAccountState();
    }
    
    @Override
    protected int getContentView() {
        return R.layout.activity_chat_room;
    }
    

    /**
     * Listeners are registered before the extras are checked, so callbacks reach this screen even
     * if the lookups below fail.
     */
    @Override
    public void doInit(Bundle savedInstanceState) {
        mInstance = this;
        SessionController.SetSessionListener(this);
        ChatRoomController.setChatRoomListener(this);
        Bundle bundle = getIntent().getExtras();

        // If there are no extras, no matching session or no matching channel, nothing past
        // listener registration happens: no adapter is set, no call is made and the views keep
        // their layout defaults.
        if (bundle != null) {
            session = dataSet.getSessionByCode(bundle.getString(C.str.sessionCode));
            if (session != null) {
                channel = dataSet
                        .getChannelByCmId(session.getSessionCode());
                if (channel != null) {
                    // The local user is passed to the channel's member list before setOnLineCount
                    // reads the member count.
                    channel.addChannelsMembers(dataSet.getUserInfo());
                    adapter = new ChannelQueueAdapter();
                    adapter.setRoom_id( channel.getId());
                    listView.setAdapter(adapter);
                    PicFactory.matchHead(head, null, session.getPhoto(), session.getPhotoId());
                    this.nickName.setText(session.getDisplayName());
                    if (channel.getDescription() != null && !channel.getDescription().equals(""))
                    	this.chat_hint.setText(channel.getDescription());
                    if (dataSet.getUserInfo() != null)
                        PicFactory.matchHead(hostHead, dataSet.getUserInfo().getIpocId(), dataSet
                                .getUserInfo().getPhoto(), dataSet.getUserInfo().getPhotoId());
                    refreshSession();
                    AccountController.checkAccountState();
                    setOnLineCount();
                    // This screen keeps only one session connected. With no connected session, or
                    // with this same one, the call starts at once. With a different one, that
                    // session is released, and the call waits behind channel_disconnect_wait until
                    // disConnect removes the dialog and calls makeCall.
                    boolean isMakeCall = true;
                    Session other = dataSet.getConnectedSession();
                    if (other != null) {
                        if (!other.getSessionCode().equals(
                                session.getSessionCode())) {
                            SessionController.releaseCall(other);
                            isMakeCall = false;
                        }
                    }
                    if (isMakeCall) {
                        SessionController.makeCall(session);
                    }else{
                    	showDialog(C.dialog.channel_disconnect_wait);
                    }
                }
            }
        }
    }

    /**
     * Binds every view doInit, refreshSession and setOnLineCount use, so it must run before any of
     * them.
     */
    @Override
    public void doInitFindView() {
        listView = (ListView) findViewById(R.id.list_queue);

        head = (ImageView) findViewById(R.id.channel_head);
        friendHead = (ImageView) findViewById(R.id.friend_head);
        hostHead = (ImageView) findViewById(R.id.host_head);
        state_out = (ImageView) findViewById(R.id.state_out);

        nickName = (TextView) findViewById(R.id.nick_name);
        friendName = (TextView) findViewById(R.id.friend_name);
        hostName = (TextView) findViewById(R.id.host_name);
        count = (TextView) findViewById(R.id.count);

        talkBtnHint = (TextView) findViewById(R.id.talk_hint);
        chat_hint = (TextView) findViewById(R.id.chat_hint);
        talkBtn = (LinearLayout) findViewById(R.id.talk_panel);
        channelMember = (LinearLayout) findViewById(R.id.channel_member);
        hostPanel = (LinearLayout) findViewById(R.id.host);
        friendPanel = (LinearLayout) findViewById(R.id.friend);

        sound = (ImageView) findViewById(R.id.sound);

        ainm_wait = (ProgressBar) findViewById(R.id.anim_wait);

        listView.setOnItemClickListener(this);
        channelMember.setOnClickListener(this);
        talkBtn.setOnClickListener(this);
        sound.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Teardown clears both controller listeners and the static instance, so callbacks stop
     * reaching this screen. It also sets the audio mode back to 0, which the menu shows as on, and
     * passes false to serviceEveryChatRoomsOnlineCount.
     */
    @Override
    public void finish() {
        super.finish();
        SessionController.SetSessionListener(null);
        ChatRoomController.setChatRoomListener(null);
        mInstance = null;
        Util.setMode(this, 0);
        ChatRoomController.serviceEveryChatRoomsOnlineCount(false);
    }

    /**
     * Drops the wake lock that mediaStateTalk takes, and dismisses the volume popup so it does not
     * outlive the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.wakeLock(this, false);
        PopupWindowDimmiss();
    }

    /**
     * Used only by the exit menu item, just before finish; the slide-out transition is set here,
     * ahead of the finish call.
     */
    private void doDisConnect() {
        SessionController.releaseCall(session);
        setOnLineCount();
        overridePendingTransition(R.anim.i_slide_in_right,R.anim.i_slide_out_right);
        Log.d("m", "Channel_DisConnect");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.talk_panel:
                if (session != null && AccountController.checkAccountState()) {
                    if (session.getSessionState() == Session.SESSION_STATE_DIALOG) {
                        if (session.getMediaState() == Session.MEDIA_STATE_TALK) {
                            refreshPttButton(PTT_STATE_RELEASING);
                        } else if (session.isInqueue()) {
                            refreshPttButton(PTT_STATE_RELEASING);
                        } else {
                            refreshPttButton(PTT_STATE_APPLYING);
                        }
                    }
                    SessionController.VoicePress(session);
                }
                break;
            case R.id.sound:
                // Tapping the sound icon toggles the volume popup.
                if(mPopupWindow!=null&&mPopupWindow.isShowing()){
                	mPopupWindow.dismiss();
                }else{
                	showsSoundPopupWindow();
                }
                break;
            case R.id.channel_member:
                    // Does nothing until doInit has found the channel.
                    if (channel!=null)
                        switchViews(C.activity.channel_member, channel, null);
                break;
            default:break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    /**
     * super.dispatchKeyEvent runs for every key. The return value is true only for the two volume
     * keys and back, whatever super did.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        super.dispatchKeyEvent(event);
        int keyDown = event.getAction();
        int keyId = event.getKeyCode();
        boolean flag = false;
        switch (keyId) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                flag = true;
                if (session != null && AccountController.checkAccountState()) {
                    // Volume keys act as hold-to-talk. Only the first ACTION_DOWN, with repeat
                    // count 0, applies for the floor, so holding the key does not resend it, and
                    // ACTION_UP releases.
                    if (keyDown == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0) {
                        refreshPttButton(PTT_STATE_APPLYING);
                        SessionController.VoicePressDown(session);
                    } else if (keyDown == KeyEvent.ACTION_UP) {
                        refreshPttButton(PTT_STATE_RELEASING);
                        SessionController.VoicePressUp(session);
                    }
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                flag = true;
                break;
        }
        return flag;
    }
    
    /**
     * The items are rebuilt each time the menu opens so the icon follows the current mode: mode 2
     * shows the off indicator, and any other value shows on.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        menu.removeGroup(C.menu.audio_mode);
        menu.clear();
        int drawable_res = android.R.drawable.button_onoff_indicator_on;
        if (Util.getMode(mInstance) == 2)
            drawable_res = android.R.drawable.button_onoff_indicator_off;
        menu.add(C.menu.audio_mode, C.menu.audio_mode, 0, R.string.audio_mode).setIcon(
                this.getResources().getDrawable(drawable_res));
        menu.add(C.menu.audio_mode, C.menu.exit_channel, 0, R.string.exit_channel).setIcon(
                R.drawable.exit_channel);
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * The initial items always show the on icon; onMenuOpened replaces them before the menu is
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(C.menu.audio_mode, C.menu.audio_mode, 0, R.string.audio_mode).setIcon(
                android.R.drawable.button_onoff_indicator_on);
        menu.add(C.menu.audio_mode, C.menu.exit_channel, 0, R.string.exit_channel)
                .setIcon(R.drawable.exit_channel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case C.menu.audio_mode:
                // The mode toggles between two values: 2 becomes 0, and any other value, 1
                // included, becomes 2.
                int mode = 2;
                if (Util.getMode(mInstance) == 2)
                    mode = 0;
                Util.setMode(mInstance, mode);
                break;
            case C.menu.exit_channel:
                doDisConnect();
                finish();
                break;
        }
        return true;
    }

    /**
     * Only channel_disconnect_wait, shown by doInit while a previous session is released, gets a
     * dialog here; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case C.dialog.channel_disconnect_wait:
                dialog = createSBProgressDialog(mInstance, id,
                        getString(R.string.chat_building), "", mInstance);
                break;
        }
        return dialog;
    }

    /**
     * Shows or hides one of the two speaker panels, chosen by the view's id, and ignores any other
     * view. VISIBLE plays the in-animation, INVISIBLE changes visibility with no animation, and
     * any other value, such as GONE, plays the out-animation. Visibility is set before the
     * animation starts.
     */
    private void panel_visable(View v,int visable,Contact friend) {
    	switch (v.getId()) {
		case R.id.friend:
	        if(leftin==null||leftout==null){
	        	leftin = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
	        	leftout = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
	        }
	        v.setVisibility(visable);
    		if(visable==View.VISIBLE){
    			// The label falls back from the display name to the ipoc id to the contact-tab
    			// string. For example, an empty display name with ipoc id "123" shows "123", and a
    			// null friend shows the tab string and keeps the current head image.
    			String  user_name=getString(R.string.main_tab_contact);
    			if (friend!=null) {
					if(!friend.getDisplayName().equals("")){
		    			user_name=friend.getDisplayName();
					}else if(!friend.getIpocId().equals("")){
		    			user_name=friend.getIpocId();
					}
				}
    			friendName.setText(user_name);
    			PocEngine.serviceMmiTrace("panel_visable-->ipoc_id="+(friend!=null?friend.getIpocId():null)+"user_name="+user_name);
    			if(friend!=null)
    				PicFactory.matchHead(friendHead, friend.getIpocId(), friend.getPhoto(), friend.getPhotoId());
                v.startAnimation(leftin);
    		}else if(visable!=View.INVISIBLE){
                v.startAnimation(leftout);
    		}
			break;
		case R.id.host:
	        // Both right-side animations are loaded together, so checking rightin alone is enough.
	        if(rightin==null){
	        	rightin = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
	        	rightout = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
	        }
	        v.setVisibility(visable);
    		if(visable==View.VISIBLE){
    			// The host panel always shows the fixed "me" label and never uses the friend
    			// argument.
    			hostName.setText(getString(R.string.chat_me));
                v.startAnimation(rightin);
    		}else if(visable!=View.INVISIBLE){
                v.startAnimation(rightout);
    		}
			break;
		}
    }
    

    /**
     * Sets the talk button's background and hint for a PTT_STATE_* code. Only IDLE uses the idle
     * background; every other state shares the connected background and differs only by hint. An
     * unknown code leaves the button unchanged.
     */
    private void refreshPttButton(int pttState) {
        switch (pttState) {
            case PTT_STATE_CALLING:
                talkBtn.setBackgroundResource(R.drawable.media_connect_talk);
                talkBtnHint.setText(getString(R.string.chat_building));
                break;
            case PTT_STATE_IDLE:
                talkBtn.setBackgroundResource(R.drawable.media_idle);
                talkBtnHint.setText(getString(R.string.chat_click_talk));
                break;
            case PTT_STATE_TALKING:
                talkBtn.setBackgroundResource(R.drawable.media_connect_talk);
                talkBtnHint.setText(getString(R.string.chat_click_stop));
                break;
            case PTT_STATE_INQUEUE:
                talkBtn.setBackgroundResource(R.drawable.media_connect_talk);
                talkBtnHint.setText(getString(R.string.chat_release_inqueue));
                break;
            case PTT_STATE_APPLYING:
                talkBtn.setBackgroundResource(R.drawable.media_connect_talk);
                talkBtnHint.setText(getString(R.string.chat_click_applying));
                break;
            case PTT_STATE_RELEASING:
                talkBtn.setBackgroundResource(R.drawable.media_connect_talk);
                talkBtnHint.setText(getString(R.string.chat_click_releasing));
                break;
        }
    }

    /**
     * Does nothing when session is null. The session state picks the indicator: idle shows the red
     * light, dialog the green light, and calling hides the light and shows the spinner.
     * refreshMedia then always runs, so the media state sets the final button text and panels.
     */
    private void refreshSession() {
        if (session != null) {
            switch (session.getSessionState()) {
                case Session.SESSION_STATE_IDLE:
                	state_out.setImageResource(R.drawable.session_red_light);
                    ainm_wait.setVisibility(View.GONE);
                    state_out.setVisibility(View.VISIBLE);
                    break;
                case Session.SESSION_STATE_CALLING:
                    ainm_wait.setVisibility(View.VISIBLE);
                    state_out.setVisibility(View.GONE);
                	break;
                case Session.SESSION_STATE_DIALOG:
                	state_out.setImageResource(R.drawable.session_green_light);
                    ainm_wait.setVisibility(View.GONE);
                    state_out.setVisibility(View.VISIBLE);
                    break;
            }
            refreshMedia(session.getSpeaker());
        }
    }

    /**
     * Reads this.session, not the session passed to the callbacks, so session must be non-null; ct
     * only labels the friend panel. Listening shows the friend panel with ct as the speaker,
     * talking shows the host panel, and idle hides both. For example, LISTEN while queued gives
     * the INQUEUE hint.
     */
    private void refreshMedia(Contact ct) {
        switch (session.getMediaState()) {
            case Session.MEDIA_STATE_IDLE:
                if (session.getSessionState() == Session.SESSION_STATE_CALLING)
                    refreshPttButton(PTT_STATE_CALLING);
                else
                    refreshPttButton(PTT_STATE_IDLE);
                
                panel_visable(friendPanel, View.INVISIBLE,null);
        		panel_visable(hostPanel, View.INVISIBLE,null);
                break;
            case Session.MEDIA_STATE_LISTEN:
                if (session.isInqueue())
                    refreshPttButton(PTT_STATE_INQUEUE);
                else
                    refreshPttButton(PTT_STATE_IDLE);
                
                panel_visable(friendPanel, View.VISIBLE, ct);
        		panel_visable(hostPanel, View.INVISIBLE,null);
                break;
            case Session.MEDIA_STATE_TALK:
        		PocEngine.serviceMmiTrace("refreshMedia - MEDIA_STATE_TALK");
                refreshPttButton(PTT_STATE_TALKING);
                
        		panel_visable(hostPanel, View.VISIBLE, ct);
        		panel_visable(friendPanel, View.INVISIBLE,null);
                break;
        }
    }

    /**
     * Being in the queue overrides the media state. Otherwise this is the button half of
     * refreshMedia, except that LISTEN maps straight to IDLE, and the panels are not touched.
     */
    private void refreshInqueueState() {
        if (session.isInqueue()) {
            refreshPttButton(PTT_STATE_INQUEUE);
        } else {
            switch (session.getMediaState()) {
                case Session.MEDIA_STATE_IDLE:
                    if (session.getSessionState() == Session.SESSION_STATE_CALLING)
                        refreshPttButton(PTT_STATE_CALLING);
                    else
                        refreshPttButton(PTT_STATE_IDLE);
                    break;
                case Session.MEDIA_STATE_LISTEN:
                    refreshPttButton(PTT_STATE_IDLE);
                    break;
                case Session.MEDIA_STATE_TALK:
                    refreshPttButton(PTT_STATE_TALKING);
                    break;
            }
        }
    }

    /**
     * 展示音量窗口
     */
    public void showsSoundPopupWindow() {
        // The popup view is inflated only once; later calls just resync the seekbar and show it
        // again.
        if (mPopupWindow == null) {
            LayoutInflater factory = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View localView = factory
                    .inflate(R.layout.layout_popup_window_seekbar, null);
            mPopupWindow = new PopupWindow(localView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            this.seekBar = (SeekBar) localView.findViewById(R.id.SoundSettingBarView);
            this.streamVolume = (ImageView) localView.findViewById(R.id.SeekBar);
            
            seekBar.setOnSeekBarChangeListener(this);
        }
        // Each show copies the current stream volume into the seekbar and registers a new
        // EVENT_SEEKBAR_TIMEOUT with 3000. The popup sits at the bottom of lay_talk, offset by the
        // talk button's right and bottom edges.
        int mStreamVolume = Util.getStreamVolume(this);
        seekBar.setProgress(mStreamVolume);
        mPopupWindow.showAtLocation((View) this.findViewById(R.id.lay_talk),Gravity.BOTTOM, talkBtn.getRight(),talkBtn.getBottom());
        TimeOut.RegisteTimeOutMessage(TimeOut.EVENT_SEEKBAR_TIMEOUT, 3000, null);
    	
    }
    
    public void PopupWindowDimmiss() {
        if (mPopupWindow != null&&mPopupWindow.isShowing()) {
        	mPopupWindow.dismiss();
        }
    }
    
  //音量系统监听
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
        // Only user drags change the volume or the icon; the setProgress call in
        // showsSoundPopupWindow is not from the user, so the icon keeps its previous image on
        // show. A progress of 0 shows the sound-off image.
        if (fromUser) {
        	Util.setStreamVolume(this,progress);
	    	if(progress==0){
	    		streamVolume.setImageDrawable(this.getResources().getDrawable(R.drawable.sound_off));
	    	}else{
        		streamVolume.setImageDrawable(this.getResources().getDrawable(R.drawable.sound_on));
	    	}
        }
    }
    
  //音量系统监听
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    	Log.e("m","onStartTrackingTouch");
    	// Removes the pending seekbar timeout while the user drags; onStopTrackingTouch registers
    	// a fresh 3000 one when the drag ends.
    	TimeOut.time_out_handler.removeMessages(TimeOut.EVENT_SEEKBAR_TIMEOUT);
    }

  //音量系统监听
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    	Log.e("m","onStopTrackingTouch");
    	TimeOut.RegisteTimeOutMessage(TimeOut.EVENT_SEEKBAR_TIMEOUT, 3000, null);
    }

    /**
     * The count view may still be unbound, so null is checked. The text is the online string, then
     * the member count, a slash and the channel maximum: 3 members with a maximum of 10 give
     * "online3/10", and no channel gives 0/0.
     */
    private void setOnLineCount() {
        if (count != null) {
        	int temp=0;
        	if(channel!=null&&channel.getMember()!=null){
        		temp=channel.getMember().size();
        	}
            count.setText(getString(R.string.online)+temp+"/"+(channel!=null?channel.getMaxNumber():0));
        }
    }

    /**
     * These are screen-only button states for refreshPttButton, separate from the Session state
     * and media constants.
     */
    private static final int PTT_STATE_CALLING = 0;
    private static final int PTT_STATE_TALKING = 1;
    private static final int PTT_STATE_IDLE = 2;
    private static final int PTT_STATE_INQUEUE = 3;
    private static final int PTT_STATE_APPLYING = 4;
    private static final int PTT_STATE_RELEASING = 5;

    // 事件侦听
    public void SessionStateCalling(Session session) {
        refreshSession();
        refreshPttButton(PTT_STATE_CALLING);
    }

    public void SessionStateDialoging(Session session) {
        refreshSession();
        refreshPttButton(PTT_STATE_IDLE);
    }

    /**
     * Both panels are hidden explicitly, because refreshSession hides them only when the media
     * state is already idle.
     */
    public void SessionStateIdle(Session session, int releaseReason) {
        refreshSession();
        refreshPttButton(PTT_STATE_IDLE);
        
        panel_visable(friendPanel, View.INVISIBLE,null);
		panel_visable(hostPanel, View.INVISIBLE,null);
    }

    public Session getCurrentSession() {
        return session;
    }

    /**
     * Creates the adapter if doInit did not, then marks its data invalid so the queue list is
     * rebuilt.
     */
    public void mediaInQueue() {
        Log.d("m", "ChannelActivity-->mediaInQueue");
        if(adapter==null){
            adapter = new ChannelQueueAdapter();
            listView.setAdapter(adapter);
        }
        if (channel!=null)
            adapter.setRoom_id( channel.getId());
        adapter.notifyDataSetInvalidated();
    }

    public void mediaInqueueConfirm() {
        refreshInqueueState();
    }

    public void mediaStateIdel(Session session) {
        refreshMedia(session.getSpeaker());
        // The wake lock is held only while talking; the idle and listen updates release it.
        Util.wakeLock(this, false);
    }

    public void mediaStateListen(Session session) {
        refreshMedia(session.getSpeaker());
        Util.wakeLock(this, false);
    }

    public void mediaStateTalk(Session session) {
        refreshMedia(session.getSpeaker());
        Util.wakeLock(this, true);
    }

    public void refushView() {
        refreshPttButton(PTT_STATE_IDLE);
    }

    public void connect() {
        refreshSession();
        refreshPttButton(PTT_STATE_IDLE);
    }

    /**
     * Second half of the session switch in doInit: it removes the wait dialog and dials this
     * session.
     */
    public void disConnect() {
        removeDialog(C.dialog.channel_disconnect_wait);
        if (session != null) {
            SessionController.makeCall(session);
        }
    }

    /**
     * Forces the media state to idle on the session itself before redrawing, so the button returns
     * to idle or calling and both panels hide.
     */
    public void Shortage() {
        if (session != null) {
            session.setMediaState(Session.MEDIA_STATE_IDLE);
            refreshSession();
        }
    }

	@Override
	public void ChatRoomListGet() {
	}

	@Override
	public void ChatRoomMemberGet() {
		// Member and online-count updates both change the "online x/y" label.
		setOnLineCount();
	}

	@Override
	public void ChatRoomOnLineCountGet() {
		setOnLineCount();
	}

	@Override
	public void ChatRoomUserChange() {
	}

}
