/*
 * Shows one chat session: the message list, text and smiley input, a push-to-talk control driven
 * by the talk panel and the volume keys, and indicators for session and media state. doInit
 * resolves the session from the intent's session code, and doInitFindView wires the views. onStart
 * relies on both: it builds the adapters, heads and title and clears the unread count. Engine
 * callbacks arrive through the PocMessageListener and PocSessionListener methods, which are
 * registered in onCreate and onRestart and set to null in finish; most of them refresh the list or
 * call refreshSession and refreshMedia. The static mInstance is set in doInit and onRestart,
 * cleared in finish, and serves as the dialog context and listener.
 */
package cn.com.zenlevik.android.activitys;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.adapters.ChatTextAdapter;
import cn.com.zenlevik.android.adapters.SmileyGridAdapter;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.common.PicFactory;
import cn.com.zenlevik.android.common.TimeOut;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.engine.AccountController;
import cn.com.zenlevik.android.engine.MessageController;
import cn.com.zenlevik.android.engine.PocEngine;
import cn.com.zenlevik.android.engine.SessionController;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.IMessage;
import cn.com.zenlevik.android.entity.Session;
import cn.com.zenlevik.android.interfaces.PocMessageListener;
import cn.com.zenlevik.android.interfaces.PocSessionListener;
import cn.com.zenlevik.android.services.IpocServices;

import java.util.List;

public class ChatActivity extends BaseActivity 
                                       implements View.OnClickListener , AdapterView.OnItemClickListener,
                                       View.OnTouchListener , PocMessageListener ,
                                       PocSessionListener ,AdapterView.OnItemLongClickListener,
                                       SeekBar.OnSeekBarChangeListener{
    
	/**
	 * Shared singleton that holds the session list and the user info; this screen looks up its
	 * session by code through it and pushes unread-count changes back into it.
	 */
	private DataSet dataSet = DataSet.getInstance();
	
	//session
	private Session session = null;

	//message
	private  EditText edit;
    private ImageView sendBtn;
    private ImageView emotion;
    private LinearLayout talk_btn;
    /**
     * State light: green while the session is in dialog, red while idle, hidden while calling (see
     * refreshSession).
     */
    private ImageView state_out;
    /**
     * Progress indicator that refreshSession shows only in SESSION_STATE_CALLING.
     */
    private ProgressBar ainm_wait;
    private TextView textTitle;
    private ListView listjoin;
    
    /**
     * Peer panel; panel_visable shows it while the media state is LISTEN and hides it otherwise.
     */
    private LinearLayout friend_panel;
    /**
     * Own-user panel; panel_visable shows it while the media state is TALK and hides it otherwise.
     */
    private LinearLayout host_panel;
    
    private TextView friendName;
    private TextView hostName;
    private ImageView friendHead;

    private LinearLayout emotion_panel;
    private  GridView gridview;
    
    /**
     * Static handle to the live chat screen. It is set in doInit and onRestart and nulled in
     * finish. onCreateDialog builds its custom dialogs only while it is non-null.
     */
    private static ChatActivity mInstance = null;

    /**
     * Built once per activity in onStart for this session's code; the message and session
     * callbacks call notifyDataSetChanged on it.
     */
    private  ChatTextAdapter chatTextAdapter;
    /**
     * Reuses IpocServices.gSmileyGridAdapter when that exists; otherwise onStart creates one for
     * this activity.
     */
    private  SmileyGridAdapter mSmileyGridAdapter;
    
    //sound
    private  ImageView sound;
    
    private  ImageView chat_head;
    
    private  ImageView streamVolume;
    private  ImageView hostHead;
    
    //animation
    private Animation leftin , leftout ,rightin ,
                               rightout , bottomin ;

    //dialog
    private int currentIMessageIndex;
    /**
     * Labels for the long-click dialog. onItemLongClick chooses them before showDialog so that
     * onCreateDialog builds the list from them.
     */
    private String[] menuArray ;
    
    /**
     * Volume popup. showsSoundPopupWindow inflates it on first use and reuses it afterwards;
     * onDestroy dismisses it if it is showing.
     */
    private  PopupWindow mPopupWindow;
    private SeekBar seekBar;
    
    /**
     * Prompt text under the push-to-talk panel, set by refreshPttButton.
     */
    private TextView confim;
    
    //ptt button action
    private static final int PTT_ACTION_NONE = 0;
    /**
     * Records what last triggered push-to-talk: a volume-key press sets LONG_PRESS, a tap on the
     * talk panel sets CLICK, and key up resets it to NONE.
     */
    private static final int PTT_ACTION_LONG_PRESS = 1;
    private static final int PTT_ACTION_CLICK = 3;
    
    //ptt button state
    private static final int PTT_STATE_CALLING = 0;
    /**
     * PTT_STATE_* values are the inputs to refreshPttButton; SessionStateCalling passes the
     * literal 0, which equals PTT_STATE_CALLING.
     */
    private static final int PTT_STATE_TALKING = 1;
    private static final int PTT_STATE_IDLE = 2;
    
    private int pttAction = PTT_ACTION_NONE;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registers for engine events as soon as the activity exists, so messages and state
        // changes reach this screen.
        MessageController.SetMessageListener(this);
        SessionController.SetSessionListener(this);
        Log.e("m" , "ChatActivity onCreate");
    }
    
	/**
	 * Coming back to the foreground restores the static instance and both listeners, because
	 * finish sets the listeners to null.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("m" , "Chat-->onRestart");
		mInstance = this;
        MessageController.SetMessageListener(this);
        SessionController.SetSessionListener(this);
	}


	@Override
	protected void onStart() {
		super.onStart();
		
		// Prefers the smiley adapter the service already built, so the grid is not rebuilt for
		// every chat.
		mSmileyGridAdapter = IpocServices.gSmileyGridAdapter;
		Log.e("m" , "CharActivity onStart");
		if(mSmileyGridAdapter == null){
			mSmileyGridAdapter = new SmileyGridAdapter(this);
		}
		gridview.setAdapter(mSmileyGridAdapter);
		
		//chat adapter
		if(chatTextAdapter == null){
			// Built only on the first onStart; later starts keep the same adapter. When the list
			// already has messages, it scrolls to the last one, e.g. 5 messages select position 4.
			chatTextAdapter = new ChatTextAdapter(session.getSessionCode());
			listjoin.setAdapter(chatTextAdapter);
			listjoin.setOnItemLongClickListener(this);
			if(chatTextAdapter.getCount() > 0){
				listjoin.setSelection(chatTextAdapter.getCount() - 1);
			}
		}
		
		//title nick name
		String titleNickName = getString(R.string.chat_title_nick_name).replace("{nick_name}", session.getDisplayName());
		// The title comes from a template: "{nick_name}" is replaced with the session's display
		// name.
		textTitle.setText(titleNickName);
		
		//chat head
		if(session.getSessionMember()!= null && session.getSessionMember().get(1) != null){
			// Member index 1 is treated as the peer throughout this class. The chat head and the
			// talk-panel head are set only when the member list and that entry exist.
			PicFactory.matchHead(chat_head, 
					session.getSessionMember().get(1).getIpocId(), 
					session.getSessionMember().get(1).getPhoto(), 
					session.getSessionMember().get(1).getPhotoId());
			//talk friend panel head
			PicFactory.matchHead(friendHead, 
					session.getSessionMember().get(1).getIpocId(), 
					session.getSessionMember().get(1).getPhoto(), 
					session.getSessionMember().get(1).getPhotoId());
		}
		
		//host head
		if((dataSet.getUserInfo() != null)){
			// The own head is drawn only when user info has been loaded.
			PicFactory.matchHead(hostHead , dataSet.getUserInfo().getIpocId(), 
					dataSet.getUserInfo().getPhoto(), dataSet.getUserInfo().getPhotoId());
		}
		
		//session message unread count
		session.setMessageUnreadCount(0);
		// Opening the chat marks it read: the count is set to 0, written back through dataSet, and
		// the session list screen is refreshed if it is alive.
		this.dataSet.sessionListUpdate(session);
        if(MainSessionListActivity.getInstance() != null){
        	MainSessionListActivity.getInstance().refreshSessionList();
        }
		
		//session state
		refreshSession();
		refreshMedia();
		AccountController.checkAccountState();
	}


	/**
	 * Looks up the session by the code in the extras. When the "type" extra equals "Notification",
	 * it releases the call of every other session so that only this one stays. Any exception
	 * finishes the activity; for example, with no session for that code, the code comparison
	 * throws inside the loop and the screen closes.
	 */
	@Override
	public void doInit(Bundle savedInstanceState) {
		mInstance = this;
		Log.e("m" , "CharActivity doInit");
		//cancel notification
		Util.closeNotification(C.notifi.message);
		//get data
		Bundle bundle = getIntent().getExtras();
		try{
			if(bundle != null){
				session = dataSet.getSessionByCode(bundle.getString(C.str.sessionCode));
				//opened from a notification
				String notify = bundle.getString(C.str.type);
				if(notify != null && notify.equals("Notification")){
					//release all the other sessions
					List<Session> slist = dataSet.getSessionList();
					if(slist != null){
						for(int i=0;i<slist.size();i++){
							Session s = slist.get(i);
							// Skips null entries and the session being opened, so this session's
							// own call is kept.
							if(s != null && !s.getSessionCode().equals(session.getSessionCode())){
								SessionController.releaseCall(s);
							}
						}
					}
				}
			}
		}catch(Exception e){
		  finish();
		}
	}

	/**
	 * Leaving the chat clears the static instance, sets the view-control screen's index to 2,
	 * plays the slide-out-right transition, restores audio mode 0 (AudioManager.MODE_NORMAL,
	 * undoing the audio-mode menu toggle), releases this session's call and sets both engine
	 * listeners to null. The back button and the back key both end here.
	 */
	@Override
	public void finish() {
		super.finish();
		Log.e("m" , "Chat-->finish");
		mInstance = null;
		//change pro view control activity current index;
		if(ViewControlActivity.getInstance() != null){
			ViewControlActivity.getInstance().currentIndex = 2;
		}
		//override activity jump animation.
		overridePendingTransition(R.anim.i_slide_in_right,
				R.anim.i_slide_out_right);
		Util.setMode(this , 0);
		SessionController.releaseCall(session);
		MessageController.SetMessageListener(null);
        SessionController.SetSessionListener(null);
	}
	
	/**
	 * Releases the wake lock taken in mediaStateTalk and dismisses the volume popup before the
	 * window goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Util.wakeLock(this , false);
		PopupWindowDimmiss();
	}
	
	public static ChatActivity getInstance(){
		return mInstance;
	}
	

	/**
	 * Resolves the views and binds their listeners; onStart uses gridview, listjoin and the heads.
	 * The touch listeners only swap button images or hide the emotion panel, and onTouch returns
	 * false, so the click listeners still fire.
	 */
	@Override
	public void doInitFindView() {
		state_out = (ImageView)findViewById(R.id.state_out);
		sound = (ImageView)findViewById(R.id.sound);
		chat_head = (ImageView)findViewById(R.id.chat_head);
		listjoin = (ListView)findViewById(R.id.list_join);
		
		this.edit=(EditText) findViewById(R.id.EditText);
		sendBtn=(ImageView) findViewById(R.id.send);
	    emotion = (ImageView)findViewById(R.id.emotion_btn);
		talk_btn = (LinearLayout) findViewById(R.id.talk_panel);
		
		textTitle = (TextView) findViewById(R.id.nick_name);
		
		friend_panel = (LinearLayout) findViewById(R.id.friend);
		host_panel = (LinearLayout) findViewById(R.id.host);
		
		friendName = (TextView) findViewById(R.id.friend_name);
		hostName = (TextView) findViewById(R.id.host_name);
		
		friendHead = (ImageView)findViewById(R.id.friend_head);
		hostHead = (ImageView)findViewById(R.id.host_head);
		
		confim = (TextView)findViewById(R.id.confim);
		
		ainm_wait = (ProgressBar)findViewById(R.id.anim_wait);
		
		// The back control is kept only as a local; its clicks are handled by the back_btn case in
		// onClick.
		LinearLayout textBack = (LinearLayout) findViewById(R.id.back_btn);
		
		emotion_panel = (LinearLayout) findViewById(R.id.emotion);
		gridview = (GridView) findViewById(R.id.gridview);
		
		//bind listener
		gridview.setOnItemClickListener(this);
		edit.setOnTouchListener(this);
		textBack.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		emotion.setOnClickListener(this);
		talk_btn.setOnClickListener(this);
		
		textBack.setOnTouchListener(this);
		sendBtn.setOnTouchListener(this);
		emotion.setOnTouchListener(this);
		sound.setOnClickListener(this);
		
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_chat_page;
	}

	/**
	 * Remembers the pressed row for onListDialogOK. A message in STATE_SENT_FAIL gets the
	 * send-fail dialog, whose entry 0 deletes and entry 1 resends; any other message gets the
	 * plain dialog, where entry 0 deletes. If the lookup throws, the error is logged and no dialog
	 * is shown.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			currentIMessageIndex = position;
			menuArray = getResources().getStringArray(R.array.handle_message_txt);
			int dialogId = C.dialog.message_txt;
			if (currentIMessageIndex != -1){
				if(session.getMessages().get(currentIMessageIndex).getState() == IMessage.STATE_SENT_FAIL){
					dialogId = C.dialog.message_txt_send_fail;
					menuArray = getResources().getStringArray(R.array.handle_message_send_fail);
				}
			}
			// Managed dialogs are created once per id by Activity.showDialog, so each of the two
			// ids keeps the labels it was first built with.
			showDialog(dialogId);
		} catch (Exception e) {
			Log.e("m", "ChatActivity--onItemLongClick-->error--->"+e.getMessage());
		}
		return false;
	}

	/**
	 * Inserts the tapped smiley at the cursor. Carriage returns are stripped from the smiley text,
	 * and Util.buildPlainMessageSpannable turns its bytes, in the platform default charset, into a
	 * Spannable before the insert.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int cursor = edit.getSelectionStart();
		String msg_body = mSmileyGridAdapter.getSmiley(position);
		msg_body = msg_body.replaceAll("\r", "");
		Spannable spannable = Util.buildPlainMessageSpannable(Util.getContext(),
				msg_body.getBytes());
		edit.getText().insert(cursor, spannable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.talk_panel:
			// The tap is ignored unless the account check passes. If the peer is a UA-type contact
			// and the media state is LISTEN, a toast is shown instead of pressing; otherwise the
			// press goes to SessionController.VoicePress.
			if (AccountController.checkAccountState()) {
				pttAction = PTT_ACTION_CLICK;
				if ((session.getSessionMember() != null && session.getSessionMember().get(1) != null)
						&& session.getSessionMember().get(1).getType() == Contact.CONTACT_TYPE_UA) {
					if (session.getMediaState() == Session.MEDIA_STATE_LISTEN) {
						Util.makeToast(mInstance,
								getString(R.string.chat_reject_apply_text),
								Toast.LENGTH_LONG).show();
						// This break leaves the switch, so VoicePress is skipped while a UA peer
						// is being heard.
						break;

					}
				}
				SessionController.VoicePress(session);
			}
			break;
		case R.id.sound:
			// The sound button toggles the popup: a second tap while it is showing only dismisses
			// it.
			if ((mPopupWindow != null && mPopupWindow.isShowing())) {
				mPopupWindow.dismiss();
				break;
			}
			showsSoundPopupWindow();
			break;
		case R.id.emotion_btn:
			emotionPanelController();
			break;
		case R.id.send:
			if (AccountController.checkAccountState()) {
				String msg = edit.getText().toString();
				// Empty or whitespace-only input opens the quick-reply list instead of sending.
				// The field is cleared once the message is sent; when sending throws, the text
				// stays for another try.
				if (msg != null && !msg.trim().equals("")) {
					try {
						// Sends to the peer at member index 1; the adapter is refreshed so the new
						// message shows before the engine confirms it.
						MessageController.sendMessage(session,
								session.getSessionMember().get(1), msg);
						chatTextAdapter.notifyDataSetChanged();
						edit.setText("");
					} catch (Exception e) {
						Log.e("m", "ChatActivity--send-->error--->" + e.getMessage());
					}
				} else {
					// The quick-reply choice is later inserted at the cursor by onListDialogOK.
					showDialog(C.dialog.quick_revert);
				}
				// The emotion panel is hidden in both branches once the account check passes.
				emotion_panel.setVisibility(View.GONE);
			}
			break;
		}
	}
	
    /**
     * Back first closes the emotion panel when it is open; only the next back finishes the chat.
     * The key is always consumed.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
            if(emotion_panel.getVisibility() == View.VISIBLE){
            	emotion_panel.setVisibility(View.GONE);
            }else{
            	finish();
            }
            return true;
        }
    	return super.onKeyDown(keyCode, event);
	}

	/**
	 * super runs first, so normal dispatch still happens. Volume up and down are then reused as
	 * push-to-talk and reported as handled; every other key returns false here. The first
	 * ACTION_DOWN presses, held-key repeats are ignored, and ACTION_UP releases.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		super.dispatchKeyEvent(event);
		boolean handle = false;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		Log.e("m" , "keycode--> " +event.getKeyCode());
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (AccountController.checkAccountState()) {
				// repeat value larger than 0 means this value is 'Long press'
				if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					pttAction = PTT_ACTION_LONG_PRESS;
					// A UA peer that is currently talking (media state LISTEN) gets a toast
					// instead of VoicePressDown; every other peer gets the press.
					if ((session.getSessionMember() != null && session
							.getSessionMember().get(1) != null)
							&& session.getSessionMember().get(1).getType() == Contact.CONTACT_TYPE_UA) {
						if (session.getMediaState() == Session.MEDIA_STATE_LISTEN) {
							Util.makeToast(mInstance,
									getString(R.string.chat_reject_apply_text),
									Toast.LENGTH_LONG).show();
						} else {
							SessionController.VoicePressDown(session);
						}
					} else {
						SessionController.VoicePressDown(session);
					}
				} else if (action == KeyEvent.ACTION_UP) {
					pttAction = PTT_ACTION_NONE;
					SessionController.VoicePressUp(session);
				}
			}
			handle = true;
			break;
		}
    	return handle;
	}
	

	/**
	 * Gives press feedback: ACTION_DOWN swaps in the pressed image for the emotion and send
	 * buttons, ACTION_UP restores the normal one. Touching the text field hides the emotion panel
	 * and lets the field take focus.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.emotion_btn:
				emotion.setImageDrawable(getResources().getDrawable(R.drawable.chat_emotion));
				break;
			case R.id.EditText:
				emotion_panel.setVisibility(View.GONE);
				edit.setFocusableInTouchMode(true);
				break;
			case R.id.send:
				sendBtn.setImageDrawable(getResources().getDrawable(R.drawable.send1));
				break;
			default:
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.d("m", "ACTION_UP");
			switch (v.getId()) {
			case R.id.emotion_btn:
				emotion.setImageDrawable(getResources().getDrawable(R.drawable.chat_emotion_over));
				break;
			case R.id.send:
				sendBtn.setImageDrawable(getResources().getDrawable(R.drawable.send));
				break;
			}
		break;
		}
		return false;
	}

	/**
	 * Uses mInstance as both the context and the callback listener. When it is null or the id is
	 * unknown, the base dialog is returned.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (null != mInstance) {
			switch (id) {
			case C.dialog.del_message_record:
				return createWarningDialog(mInstance, id, getString(R.string.del_all),
						getString(R.string.ok), getString(R.string.cancel),
						mInstance);
			case C.dialog.message_txt:
			case C.dialog.message_txt_send_fail:
				return createItemLongClickListDialog(
						mInstance,
						id,
						getString(R.string.option),
						mSimpleAdapter(this, menuArray,R.layout.account_switch_listitem, R.id.AccountNameView), null, 0,
						mInstance);
			case C.dialog.chat_invite:
				return createWarningDialog(mInstance, id, getString(R.string.chat_offline_hint),
						getString(R.string.yes), getString(R.string.no),
						mInstance);
			case C.dialog.quick_revert:
				 String[] array = getResources().getStringArray(R.array.quick_revert); 
				// Passes the replies as values, so onListDialogOK can insert values[which].
				return createItemLongClickListDialog(mInstance, id, getString(R.string.option),mSimpleAdapter(this, array,R.layout.account_switch_listitem, R.id.AccountNameView), array, 0, mInstance);
			// The name defaults to the contact-tab string; it is replaced by the display name of
			// the session matching SessionController.incomingSessionCode when that session exists.
			case C.dialog.incoming_confim:
				//get name
				String name = getString(R.string.main_tab_contact);
				Session s = dataSet.getSessionByCode(SessionController.incomingSessionCode);
				if(s != null){
					name = s.getDisplayName();
				}
				return createWarningDialog(this, id, name+getString(R.string.session_builded),
						getString(R.string.yes), getString(R.string.no), this);
			}
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Delete-all clears the in-memory list, then the stored records, then refreshes both lists.
	 * chat_invite texts the peer's phone number with the user's display name appended in
	 * full-width parentheses. incoming_confim switches to the session screen for the incoming
	 * code.
	 */
	@Override
	public void onWarningDialogOK(int dialog) {
		switch (dialog) {
		case C.dialog.del_message_record:
			session.getMessages().clear();
			if (mInstance != null) {
				MessageController.delAllMessageBySessionCode(mInstance,
						session.getSessionCode());
				chatTextAdapter.notifyDataSetChanged();
				if (MainSessionListActivity.getInstance() != null)
					MainSessionListActivity.getInstance().adapter
							.notifyDataSetChanged();
			}
			break;
		case C.dialog.chat_invite:
			if (session.getSessionMember() != null && session.getSessionMember().get(1) != null) {
				AccountController.sendSMS(session.getSessionMember().get(1).getiPhoneNumber(), 
						getString(R.string.chat_sms_notice)+"\uff08"+dataSet.getUserInfo().getDisplayName()+"\uff09");
			}
			break;
		case C.dialog.incoming_confim:
			if(SessionController.incomingSessionCode != null){
				switchViews(C.activity.session, null,
						new String[] { SessionController.incomingSessionCode});
			}
			break;
		}
	}

	/**
	 * Both delete entries remove the stored record by id first, then the list entry at
	 * currentIMessageIndex, then refresh this list and the session list.
	 */
	@Override
	public void onListDialogOK(int dialog, CharSequence[] values, int which) {
		switch (dialog) {
		case C.dialog.message_txt:
			switch (which) {
			case 0:
				if (mInstance != null) {
					MessageController.delMessageById(mInstance,
							session.getMessages().get(currentIMessageIndex)
									.getId());
					session.getMessages().remove(currentIMessageIndex);
					chatTextAdapter.notifyDataSetChanged();
					if (MainSessionListActivity.getInstance() != null) {
						MainSessionListActivity.getInstance()
								.refreshSessionList();
					}
				}
				break;
			}
			break;
		case C.dialog.message_txt_send_fail:
			switch (which) {
			case 0:// delete
				try {
					if (mInstance != null) {
						MessageController.delMessageById(
								mInstance,
								session.getMessages().get(
										currentIMessageIndex).getId());
						session.getMessages()
								.remove(currentIMessageIndex);
						chatTextAdapter.notifyDataSetChanged();
						if (MainSessionListActivity.getInstance() != null) {
							MainSessionListActivity.getInstance()
									.refreshSessionList();
						}
					}
				} catch (Exception e) {
					Log.i("m", e.toString());
				}
				break;
			// Resend sends the failed message's body again as a new send; the failed entry itself
			// stays in the list.
			case 1:// resend
				try{
					MessageController.sendMessage(session, session.getSessionMember().get(1), 
							session.getMessages().get(currentIMessageIndex).getmBody());
					chatTextAdapter.notifyDataSetChanged();
				}catch (Exception e) {
					Log.i("m", e.toString());
				}
				break;
			}
			break;
		case C.dialog.quick_revert:
			// Inserts the chosen reply at the cursor; it does nothing when no values were passed.
			if (null != values && values.length > 0) {
				int cursor = edit.getSelectionStart();
				edit.getText().insert(cursor, values[which]);
			}
		}
	}
	
	/**
	 * Sets the visibility first, then animates. VISIBLE plays the in-animation and fills the name,
	 * INVISIBLE plays nothing, and any other value such as GONE plays the out-animation. For the
	 * host panel the contact argument is ignored and the "me" string is shown. Animations are
	 * loaded on first use and cached.
	 */
	private void panel_visable(View v , int visable , Contact contact){
      //handle animation 
        switch(v.getId()){
        case R.id.friend:
        	// contact is read only for VISIBLE, so callers that hide the panel may pass null.
        	if(leftin == null || leftout == null){
        		 leftin = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
                 leftout = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        	}
        	v.setVisibility(visable);
            if(visable ==LinearLayout.VISIBLE){
            	friendName.setText(contact.getDisplayName());
            	v.startAnimation(leftin);
            }else if(visable != LinearLayout.INVISIBLE){	
        	    v.startAnimation(leftout);
            }
        	break;
        case R.id.host:
        	if ( rightin == null)
			{
				rightin = AnimationUtils.loadAnimation(this,
						R.anim.push_right_in);
				rightout = AnimationUtils.loadAnimation(this,
						R.anim.push_right_out);
			}
        	v.setVisibility(visable);
        	if(visable == LinearLayout.VISIBLE){
        		hostName.setText(getString(R.string.chat_me));
        	 v.startAnimation(rightin);
        	}else if(visable != LinearLayout.INVISIBLE){
       	    v.startAnimation(rightout);
        	}
           break;
        }
	}

	/**
	 * 表情视图的控制
	 */
	private void emotionPanelController() {
		// Opening hides the soft keyboard and slides the panel up; any state other than GONE is
		// closed at once without animation.
		if(emotion_panel.getVisibility() == View.GONE){
			Util.hideSoftInput(mInstance);
			if (bottomin == null) {
				bottomin = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
			}
			emotion_panel.startAnimation(bottomin);
			emotion_panel.setVisibility(View.VISIBLE);
		}else{
			emotion_panel.setVisibility(View.GONE);
		}

	}

	/**
	 * The menu is rebuilt on every open. The audio-mode item shows the off indicator while in
	 * MODE_IN_CALL and the on indicator otherwise, and delete-all is disabled when the session has
	 * no messages.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		menu.removeGroup(C.menu.del_message_record);
		menu.clear();
		int drawable_res = android.R.drawable.button_onoff_indicator_on;
		if (Util.getMode(mInstance) == AudioManager.MODE_IN_CALL) {
			drawable_res = android.R.drawable.button_onoff_indicator_off;
		}
		menu.add(C.menu.audio_mode, C.menu.audio_mode,
				0, R.string.audio_mode).setIcon(
				getResources().getDrawable(drawable_res));
		menu.add(C.menu.del_message_record,
				C.menu.del_message_record, 0, R.string.del_all).setIcon(
				getResources().getDrawable(android.R.drawable.ic_menu_delete));
		if (session.getMessages().size() <= 0) {
			menu.setGroupEnabled(C.menu.del_message_record, false);
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These first items are cleared and rebuilt by onMenuOpened each time the menu opens.
		menu.add(C.menu.del_message_record,
				C.menu.del_message_record, 0, R.string.del_all).setIcon(
				android.R.drawable.ic_menu_delete);
		menu.add(C.menu.audio_mode, C.menu.audio_mode,
				0, R.string.audio_mode).setIcon(
				android.R.drawable.button_onoff_indicator_on);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case C.menu.del_message_record:
			showDialog(C.dialog.del_message_record);
			break;
		case C.menu.audio_mode:
			// Toggles between MODE_IN_CALL and MODE_NORMAL; any mode other than MODE_IN_CALL
			// switches to MODE_IN_CALL.
			int  mode = Util.getMode(mInstance);
			if (mode == AudioManager.MODE_IN_CALL) {
				mode = AudioManager.MODE_NORMAL;
			} else {
				mode = AudioManager.MODE_IN_CALL;
			}
			Util.setMode(mInstance, mode);
			break;
		}
		return true;
	}
	
	/**
	 * Maps the session state to the spinner or the coloured light; other states leave these views
	 * unchanged. It always ends with refreshMedia when a session exists.
	 */
	private void refreshSession() {
		if (session != null) {
			switch (session.getSessionState()) {
			case Session.SESSION_STATE_CALLING:
				ainm_wait.setVisibility(View.VISIBLE);
				state_out.setVisibility(View.GONE);
				break;
			case Session.SESSION_STATE_DIALOG:
				ainm_wait.setVisibility(View.GONE);
				state_out.setImageResource(R.drawable.session_green_light);
				state_out.setVisibility(View.VISIBLE);
				break;
			case Session.SESSION_STATE_IDLE:
				ainm_wait.setVisibility(View.GONE);
				state_out.setImageResource(R.drawable.session_red_light);
				state_out.setVisibility(View.VISIBLE);
				break;
			}
			// call refresh media
			refreshMedia();
		}
	}
	
	/**
	 * Sets the panel background and prompt: connect art with "building" for calling, connect art
	 * with "stop" for talking, idle art with "talk" for idle.
	 */
	private void refreshPttButton(int state){
		switch (state) {
		case PTT_STATE_CALLING:
			talk_btn.setBackgroundResource(R.drawable.media_connect_talk);
			confim.setText(getString(R.string.chat_building));
			break;
		case PTT_STATE_TALKING:
			talk_btn.setBackgroundResource(R.drawable.media_connect_talk);
			confim.setText(getString(R.string.chat_click_stop));
			break;
		case PTT_STATE_IDLE:
			talk_btn.setBackgroundResource(R.drawable.media_idle);
			confim.setText(getString(R.string.chat_click_talk));
			break;
		}
	}
	
	/**
	 * IDLE hides both panels. LISTEN shows the peer, taken from member index 1, and hides the
	 * host. TALK shows the host and hides the peer. The push-to-talk button is set to match, and
	 * other media states leave the screen unchanged.
	 */
	private void refreshMedia() {
		switch (session.getMediaState()) {
		case Session.MEDIA_STATE_IDLE:
			refreshPttButton(PTT_STATE_IDLE);
			panel_visable(friend_panel, View.INVISIBLE, null);
			panel_visable(host_panel, View.INVISIBLE, null);
			break;
		case Session.MEDIA_STATE_LISTEN:
			refreshPttButton(PTT_STATE_IDLE);
			Contact con = session.getSessionMember().get(1);
			 panel_visable( friend_panel, View.VISIBLE , con);
			 panel_visable( host_panel, View.INVISIBLE , null);
			break;
		case Session.MEDIA_STATE_TALK:
			PocEngine.serviceMmiTrace("refreshMedia - MEDIA_STATE_TALK");
			refreshPttButton(PTT_STATE_TALKING);
			panel_visable(host_panel, View.VISIBLE , dataSet.getUserInfo());
			panel_visable( friend_panel, View.INVISIBLE, null);
			break;
		}
	}
	
	/**
	 * Closes the emotion panel and the keyboard, then inflates the popup on first use. Each
	 * showing syncs the bar to the current stream volume and places the popup at the bottom of
	 * lay_talk, offset by the talk panel's right edge and its bottom plus 35. It then registers
	 * the 3000 ms EVENT_SEEKBAR_TIMEOUT.
	 */
	public void showsSoundPopupWindow() {
		if ((emotion_panel.getVisibility() == View.VISIBLE)) {
			emotion_panel.setVisibility(View.GONE);
		}
		Util.hideSoftInput(mInstance);
		if (mPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(
					R.layout.layout_popup_window_seekbar, null);
			mPopupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			seekBar = (SeekBar) layout.findViewById(R.id.SoundSettingBarView);
			streamVolume = (ImageView) layout.findViewById(R.id.SeekBar);
			seekBar.setOnSeekBarChangeListener(this);
		}

		// This local int shadows the streamVolume icon field for the rest of the method.
		int streamVolume = Util.getStreamVolume(this);
		seekBar.setProgress(streamVolume);

		mPopupWindow.showAtLocation((View) findViewById(R.id.lay_talk),
				Gravity.BOTTOM, talk_btn.getRight(),talk_btn.getBottom() + 35);
		
		// set timeout for the popup window
		TimeOut.RegisteTimeOutMessage(TimeOut.EVENT_SEEKBAR_TIMEOUT, 3000, null);
	}
	
	public void PopupWindowDimmiss() {

		if ((mPopupWindow != null && mPopupWindow.isShowing())) {
			mPopupWindow.dismiss();
		}
	}
	
	/**
	 * Only user drags change the volume, so setProgress in showsSoundPopupWindow does not write
	 * back. Progress 0 shows the sound-off icon; any higher value shows sound-on.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			Util.setStreamVolume(this, progress);
			if (progress == 0) {
				streamVolume.setImageDrawable(getResources().getDrawable(
						R.drawable.sound_off));
			} else {
				streamVolume.setImageDrawable(getResources().getDrawable(
						R.drawable.sound_on));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.e("m", "onStartTrackingTouch");
		TimeOut.time_out_handler
				.removeMessages(TimeOut.EVENT_SEEKBAR_TIMEOUT);

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.e("m", "onStopTrackingTouch");
		// reset timeout 3s
		TimeOut.RegisteTimeOutMessage(TimeOut.EVENT_SEEKBAR_TIMEOUT, 3000, null);

	}

	@Override
	public Session GetSession() {
		return this.session;
	}

	/**
	 * New incoming messages are already in the session's list that the adapter shows; this only
	 * redraws it and vibrates.
	 */
	@Override
	public void IncomingMessageEvent(IMessage message) {
		Log.e("m" , "IncomingMessageEvent");
		chatTextAdapter.notifyDataSetChanged();
		Util.vibrate();
	}

	@Override
	public void IncomingMessageIpaEvent(IMessage message) {
		Log.e("m" , "IncomingMessageIpaEvent");
		chatTextAdapter.notifyDataSetChanged();
		Util.vibrate();
	}

	@Override
	public void OutgoingMessageSentEvent(boolean isOk, IMessage message) {
		// Redraws on success and on failure, so a failed send shows its state and the long-click
		// offers resend.
		chatTextAdapter.notifyDataSetChanged();
		
		if (isOk) {
			Log.i("m", "OutgoingMessageSentEvent-ok");
		} else {
			Log.e("m", "OutgoingMessageSentEvent-failed");
		}
	}
	
	@Override
	public void SessionStateCalling(Session session) {
		refreshSession();
		refreshPttButton(0);
	}

	@Override
	public void SessionStateDialoging(Session session) {
		refreshSession();
		refreshPttButton(PTT_STATE_IDLE);
		chatTextAdapter.notifyDataSetChanged();
	}

	@Override
	public void SessionStateIdle(Session session , int reason) {
		refreshSession();
		refreshPttButton(PTT_STATE_IDLE);
		panel_visable(friend_panel, View.INVISIBLE, null);
		panel_visable(host_panel, View.INVISIBLE, null);
		//handle reason prompt
		boolean isUA = false;
		String displayname = "";
		String prompt = "";
		if(session != null && session.getSessionMember() != null 
		         && session.getSessionMember().get(1) != null && session.getSessionMember().get(1).getType() == Contact.CONTACT_TYPE_UA){
			isUA = true;
			displayname = session.getSessionMember().get(1).getDisplayName();
		}
		switch(reason){
		case SessionController.SESSION_RELEASE_REASON_FORBIDDEN: 
			prompt = getString(R.string.chat_calling_server_deny);
			break;
		case SessionController.SESSION_RELEASE_REASON_ERROR: 
			prompt = getString(R.string.chat_calling_fail);
			break;
		case SessionController.SESSION_RELEASE_REASON_INVALID: 
			prompt = getString(R.string.chat_calling_target_null);
			break;
		case SessionController.SESSION_RELEASE_REASON_NOTREACH:
			if(!isUA){
				showDialog(C.dialog.chat_invite);
			}
			break;
		case SessionController.SESSION_RELEASE_REASON_REJECTED: 
			prompt = getString(R.string.chat_line_busy);
			break;
		case SessionController.SESSION_RELEASE_REASON_NOANSWER: 
			if(!isUA){
				showDialog(C.dialog.chat_invite);
			}
			break;
		default:
			prompt = getString(R.string.chat_had_idel);
			break;
		}
		
		if(isUA){
			prompt = displayname+getString(R.string.chat_ua_hint);
		}
		if(null != mInstance && !prompt.equals("")){
			Util.makeToast(mInstance, prompt, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The queue, connection and shortage callbacks do nothing on this screen.
	 */
	@Override
	public void mediaInQueue() {
		
	}

	@Override
	public void mediaInqueueConfirm() {
		
	}

	@Override
	public void mediaStateIdel(Session session) {
		refreshMedia();
		Util.wakeLock(this , false);
	}

	@Override
	public void mediaStateListen(Session session) {
		refreshMedia();
		Util.wakeLock(this, false);
	}

	
	@Override
	public void mediaStateTalk(Session session) {
		refreshMedia();
		Util.wakeLock(this , true);
	}

	@Override
	public void connect() {
		
	}

	@Override
	public void disConnect() {
		
	}
	
	@Override
	public void Shortage() {
		
	}

	@Override
	public Session getCurrentSession() {
		return session;
	}

	@Override
	public void refushView(){
		chatTextAdapter.notifyDataSetChanged();
		if(MainSessionListActivity.getInstance() != null){
			 MainSessionListActivity.getInstance().refreshSessionList();
		}
	 }
}
