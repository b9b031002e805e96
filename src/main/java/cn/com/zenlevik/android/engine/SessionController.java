/*
 * Keeps each call session's state in step between the screens and the PocEngine service layer.
 * User actions (makeCall, releaseCall and the VoicePress methods) send PocEngine requests and set
 * session states at once. The protected event methods are called back with a session code, look
 * the session up in the shared DataSet, and move it between idle, calling and dialog call states,
 * or between idle, listen and talk media states. Most listener callbacks fire only when the
 * listener's current session has the same code; otherwise a dialog or toast is shown or the
 * session list is refreshed. Static fields hold the push-to-talk progress, the time of the last
 * talk release and the disturb flag that decides incoming calls.
 */
package cn.com.zenlevik.android.engine;

import android.util.Log;
import android.widget.Toast;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.activitys.ChatActivity;
import cn.com.zenlevik.android.activitys.MainSessionListActivity;
import cn.com.zenlevik.android.activitys.ViewControlActivity;
import cn.com.zenlevik.android.common.ApnManager;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.common.PicFactory;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.entity.Channel;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.IMessage;
import cn.com.zenlevik.android.entity.Session;
import cn.com.zenlevik.android.interfaces.PocSessionListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SessionController {
	//其他挂断的原因
	public static final int SESSION_RELEASE_REASON_GENERAL=0;
	/**
	 * Release reasons are passed on to the listener's SessionStateIdle. eventCallRelease treats
	 * any nonzero reason as a failed call, and EXPIRE (7) also closes the account connection.
	 */
	public static final int SESSION_RELEASE_REASON_ERROR=1;
	public static final int SESSION_RELEASE_REASON_NOTREACH=2;
	public static final int SESSION_RELEASE_REASON_INVALID=3;
	public static final int SESSION_RELEASE_REASON_FORBIDDEN=4;
	public static final int SESSION_RELEASE_REASON_REJECTED=5;
	public static final int SESSION_RELEASE_REASON_NOANSWER=6;
	public static final int SESSION_RELEASE_REASON_EXPIRE=7;
	
	/**
	 * Push-to-talk progress kept in voicePressAction. eventMediaTalk keeps a floor grant only
	 * while the progress is TALK_APPLYING or SESSION_CALLING; otherwise it releases the floor at
	 * once.
	 */
	private static final int ACTION_COMPLETE = 0;
	private static final int ACTION_DOING_TALK_APPLYING = 1;
	private static final int ACTION_DOING_SESSION_CALLING = 2;
	
	/**
	 * Minimum gap in milliseconds between a talk release and the next talk request. For example, a
	 * release at t=5000 and a press at t=5800 give 800, which is not over 1000, so the request is
	 * refused.
	 */
	private static final int TIME_TAG = 1000;
	
	private static PocSessionListener sessionListener = null;
	/**
	 * Shared store of sessions, contacts, channels and the local user that every method reads and
	 * updates.
	 */
	private static DataSet dataSet = DataSet.getInstance();
    private static int voicePressAction = ACTION_COMPLETE;
    /**
     * Set in eventCallEstablish to the code of the last established call, whatever its direction.
     */
    public static String incomingSessionCode = null;
    /**
     * When false, every incoming call is rejected at once. When true, eventCallIncoming accepts
     * the call unless some session is already non-idle.
     */
    public static boolean disturb = false;
    /**
     * Time of the last talk release, read by VoicePressDown. It starts at 0, so the first request
     * passes the time check.
     */
    private static long previousInMillis = 0; // 记录时间

    /**
	 * 设置sessionListener
	 * @param listener PocSessionListener
	 *
	 */
	public static void SetSessionListener(PocSessionListener listener){
		// Only one listener is kept, and a later call replaces it. Passing null turns the
		// callbacks off, because every use checks for null.
		sessionListener = listener;
	}
	
	/**
	 * 建立通话
	 * @param session Session
	 *
	 */
	public static Session makeCall(Session session){
		// Returns null at once when there is no session or the account check fails.
		if(session==null||!AccountController.checkAccountState()){
			return null;
		}
		Session s = null;
		boolean readyCall = false;
		List<Session> sessions = dataSet.getSessionList();
		// Only one session may be active: every other non-idle session is left (a channel exits its
		// chat room) and set idle before the new call. If the target is already active it is
		// returned as is and no new call is placed.
		for (Session ms : sessions) {
			if(ms.getSessionState()!=Session.SESSION_STATE_IDLE){
				if(session.getSessionCode().equals(ms.getSessionCode())){
					s = ms;
					readyCall = true;
				}else{
					if(ms.getType()==Session.TYPE_CHANNEL){
						PocEngine.serviceSessionExitChat(ms.getSessionCode());
						ms.setInqueue(false);
					}else{
						PocEngine.serviceSessionLeaveCall(ms.getSessionCode());
					}
					// Audio is torn down once for each session left, so it may run several times.
					AudioController.AudioUnint();
					ms.setSessionState(Session.SESSION_STATE_IDLE);
					if(sessionListener!=null){
						if(sessionListener.getCurrentSession()!=null){
							if(sessionListener.getCurrentSession().getSessionCode().equals(ms.getSessionCode())){
								sessionListener.SessionStateIdle(ms,SESSION_RELEASE_REASON_GENERAL);
							}
						}
					}
				}
			}
		}
		// Reached only when the target was not already active. The returned Session is the DataSet
		// entry from sessionListUpdate, not necessarily the argument object.
		if(!readyCall){
			if(session.getType()!=Session.TYPE_CHANNEL){
				// The contact is looked up first, so no call is placed that would go untracked.
				Contact contact = dataSet.getContact(session.getIpocidCallRetrieve());
				if(contact==null){
					return null;
				}
				PocEngine.serviceSessionCall1to1(session.getIpocidCallRetrieve());
				s = dataSet.sessionListUpdate(Session.TYPE_1TO1,session.getSessionCode(),contact);
			}else{
				// For a channel, the call id is looked up as a channel id. A missing channel
				// returns null before anything is sent.
				Channel channel = dataSet.getChannelByCmId(session.getIpocidCallRetrieve());
				if(channel==null){
					return null;
				}
				// Joins the channel's chat at its server data port, passing the local IP address,
				// then requests the room's member list over the server's TCP port.
				PocEngine.serviceSessionEnterChat(channel.getId(),channel.getServerIp(),channel.getServerDataPort(),ApnManager.getLocalIpAddress(true),8000);
				ChatRoomController.serviceChatRoomsMemberGet(channel.getServerIp(),channel.getServerTcpPort(),channel.getId());
				s = dataSet.sessionListUpdate(Session.TYPE_CHANNEL,channel);
			}
			// The session becomes CALLING with an outgoing direction. eventCallEstablish or
			// eventConnect later moves it to DIALOG, and eventCallRelease moves it to IDLE.
			s.setSessionState(Session.SESSION_STATE_CALLING, Session.CALL_DIRECTION_OUTGOING);
			if(sessionListener!=null){
				if(sessionListener.getCurrentSession()!=null){
					if(sessionListener.getCurrentSession().getSessionCode().equals(s.getSessionCode())){
						sessionListener.SessionStateCalling(s);
					}
				}
			}
		}
		return s;
	}
	
	/**
	 * 释放一路通话，挂断电话
	 *
	 */
	public static void releaseCall(Session session){
		// A null session is ignored. An idle session only causes the list to refresh.
		if(session==null){
			return;
		}
		// Only a calling or dialog session is torn down, so a second call on the same session
		// plays no sound.
		if(session.getSessionState()==Session.SESSION_STATE_DIALOG||session.getSessionState()==Session.SESSION_STATE_CALLING){
			if(session.getType()!=Session.TYPE_CHANNEL){
				PocEngine.serviceSessionLeaveCall(session.getSessionCode());
			}else{
				PocEngine.serviceSessionExitChat(session.getSessionCode());
				session.setInqueue(false);
				Channel c = dataSet.getChannelByCmId(session.getSessionCode());
				if(c!=null){
					// Also drops the local user from the channel's member list and clears its
					// queue, which releaseAllCall and releaseSingleCall do not do.
					c.removeChannelsMember(dataSet.getUserInfo().getIpocId());
					c.inqueueClean();
				}
			}
			AudioController.AudioUnint();
			session.setSessionState(Session.SESSION_STATE_IDLE);
			session.setMediaState(Session.MEDIA_STATE_IDLE);
			if(sessionListener!=null){
				if(sessionListener.getCurrentSession()!=null){
					if(sessionListener.getCurrentSession().getSessionCode().equals(session.getSessionCode())){
						sessionListener.SessionStateIdle(session,SESSION_RELEASE_REASON_GENERAL);
					}
				}
			}
			Util.startSound(6, R.raw.sound_callend);
		}
		// The session list is refreshed even when nothing was released.
		if(MainSessionListActivity.getInstance() != null) {
    		MainSessionListActivity.getInstance().refreshSessionList();
    	}
	}
	
	/**
	 * 
	 * 释放所有通话
	 */
	public static void releaseAllCall(){
		// Leaves every non-idle session without telling the listener, playing a sound or
		// refreshing the list.
		List<Session> sessions = dataSet.getSessionList();
		for (int i=0;i<sessions.size();i++) {
			if(sessions.get(i).getSessionState()!=Session.SESSION_STATE_IDLE){
				if(sessions.get(i).getType()==Session.TYPE_CHANNEL){
					PocEngine.serviceSessionExitChat(sessions.get(i).getSessionCode());
					sessions.get(i).setInqueue(false);
				}else{
					PocEngine.serviceSessionLeaveCall(sessions.get(i).getSessionCode());
				}
				AudioController.AudioUnint();
				sessions.get(i).setSessionState(Session.SESSION_STATE_IDLE);
			}
		}
	}
	
	/**
	 * 
	 * 释放session参数指定的通话
	 * @param session Session
	 *
	 */
	public static void releaseSingleCall(Session session){
		// The session must not be null. Unlike releaseCall, this acts on any non-idle state, skips
		// the audio teardown and does not tell the listener.
		if(session.getSessionState()!=Session.SESSION_STATE_IDLE){
			if(session.getType()!=Session.TYPE_CHANNEL){
				PocEngine.serviceSessionLeaveCall(session.getSessionCode());
			}else{
				PocEngine.serviceSessionExitChat(session.getSessionCode());
				session.setInqueue(false);
			}
			session.setSessionState(Session.SESSION_STATE_IDLE);
		}
	}
	
	/**
	 * Removes the incoming-call dialog from the chat screen if that screen exists, otherwise from
	 * the view control screen. Only one of the two is tried.
	 */
	private static void closeIncomingDlg(){
		if(ChatActivity.getInstance()!=null){
         	ChatActivity.getInstance().removeDialog(C.dialog.incoming_confim);
        }else if(ViewControlActivity.getInstance()!=null){
        	ViewControlActivity.getInstance().removeDialog(C.dialog.incoming_confim);
        }
	}
	
	/**
	 * True when any channel session is not idle. The loop keeps scanning after a match, but the
	 * result does not change.
	 */
	private static boolean haveChannelConnectted(){
		List<Session> sessions = dataSet.getSessionList();
		boolean ret = false;
		for(int i=0;i<sessions.size();i++){
			if(sessions.get(i).getType()==Session.TYPE_CHANNEL){
				if(sessions.get(i).getSessionState()!=Session.SESSION_STATE_IDLE){
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * 通话建立请求，网络主动发来建立通话请求
	 * @param sessionCode String
	 * @param user StructUser
	 *
	 */
	protected static void eventCallIncoming(String sessionCode,StructUser user){
		// With disturb false, the call is rejected and nothing else is recorded.
		if(disturb){
			boolean talking = false;
			Session s = null;
			if(sessionListener!=null){
				s = sessionListener.getCurrentSession();
	        }
			if(s!=null){
				if(s.getSessionCode().equals(sessionCode)){
					talking = false;
				}
			}
			// Any non-idle session, including one with this code, marks the user as busy and leads
			// to a rejection.
			List<Session> sessions = dataSet.getSessionList();
			for (int i=0;i<sessions.size();i++) {
				if(sessions.get(i).getSessionState()!=Session.SESSION_STATE_IDLE){
					talking = true;
					break;
				}
			}
			// A caller who is not in the contacts gets a temporary Contact built from the
			// network's name and id, with no photo.
			Contact c = dataSet.getContact(user.ipocid);
			Contact contact = new Contact();
			if(c!=null){
				contact = c;
			}else{
				contact.setDisplayName(user.name);
				contact.setPhoto(null);
				contact.setIpocId(user.ipocid);
			}
			// sessionListUpdate runs before the accept or reject decision, so it runs for rejected
			// calls as well.
			Session session = dataSet.sessionListUpdate(Session.TYPE_1TO1,sessionCode,contact);
			if(talking){
				PocEngine.serviceMmiTrace("reject call");
				PocEngine.serviceSessionRejectCall(sessionCode);
			}else{
				PocEngine.serviceMmiTrace("accept call");
				PocEngine.serviceSessionAcceptCall(sessionCode);
				// The accepted call waits in CALLING with an incoming direction until
				// eventCallEstablish moves it to DIALOG.
				session.setSessionState(Session.SESSION_STATE_CALLING, Session.CALL_DIRECTION_INCOMING);
				if(sessionListener!=null){
					if(sessionListener.getCurrentSession()!=null){
						if(sessionListener.getCurrentSession().getSessionCode().equals(sessionCode)){
							sessionListener.SessionStateCalling(session);
						}
					}
		        }
				if(MainSessionListActivity.getInstance() != null) {
		    		MainSessionListActivity.getInstance().refreshSessionList();
		    	}
			}
			// Runs for accepted and rejected calls alike.
			PocContactController.contactInviteAuto(contact);
		}else{
			PocEngine.serviceSessionRejectCall(sessionCode);
			Log.d("m","disturb="+disturb);
		}
	}
	
	/**
	 * 通话挂断
	 * @param sessionCode String
	 *
	 */
	protected static void eventCallRelease(String sessionCode,int reason){
		PocEngine.serviceMmiTrace("eventCallRelease");
		Log.d("m","eventCallRelease");
		// The whole release is skipped while any channel session is not idle, including when the
		// released code belongs to that channel.
		if(!haveChannelConnectted()){
	        Session session = dataSet.getSessionByCode(sessionCode);
			if(session!=null){
				session.setSessionState(Session.SESSION_STATE_IDLE);
				session.setMediaState(Session.MEDIA_STATE_IDLE);
				session.setInqueue(false);
				closeIncomingDlg();
		        // Resets the push-to-talk progress, so a later floor grant is released by
		        // eventMediaTalk.
		        voicePressAction = ACTION_COMPLETE;
				AudioController.AudioUnint();
				// A nonzero reason counts as a failed call. An IPA message is sent against the
				// other party, using a placeholder stranger contact if that party is unknown, and
				// the error sound plays. Reason 0 plays the normal end sound instead.
				if(reason!=0){
					Contact con = dataSet.getContact(session.getIpocidCallRetrieve());
					if(con==null){
						con = new Contact();
						con.setIpocId(session.getIpocidCallRetrieve());
						con.setDisplayName(Util.getContext().getString(R.string.stranger));
					}
					MessageController.sendMessageIpa(session,con,Util.getContext().getString(R.string.ipa_you_text));
					if(sessionListener!=null){
						if(sessionListener.getCurrentSession()!=null){
							if(sessionListener.getCurrentSession().getSessionCode().equals(sessionCode)){
								sessionListener.refushView();
							}
						}
					}
					Util.startSound(4, R.raw.sound_callerror);
				}else{
					Util.startSound(6, R.raw.sound_callend);
				}
				if(sessionListener!=null){
					if(sessionListener.getCurrentSession()!=null){
						if(sessionListener.getCurrentSession().getSessionCode().equals(sessionCode)){
							sessionListener.SessionStateIdle(session,reason);
						}
					}
				}
				if(MainSessionListActivity.getInstance() != null) {
		    		MainSessionListActivity.getInstance().refreshSessionList();
		    	}			
				// An expired release (7) also closes the account connection, after the screens
				// have been updated.
				if (reason==SESSION_RELEASE_REASON_EXPIRE) {
					PocEngine.serviceMmiTrace("call release reason = SESSION_RELEASE_REASON_EXPIRE");
					AccountController.eventConnectionClose();				
				}
			}
		}
	}
	
	/**
	 * 通话建立
	 * @param sessionCode String
	 *
	 */
	protected static void eventCallEstablish(String sessionCode) {
		PocEngine.serviceMmiTrace("eventCallEstablish");
        Session session = dataSet.getSessionByCode(sessionCode);
        // Recorded before the lookup, so it is set even when no session matches.
        incomingSessionCode = sessionCode;
		if(session!=null){
			session.setSessionState(Session.SESSION_STATE_DIALOG,session.getCallDirection());
			AudioController.AudioInit();
			Contact from = null;
			Contact to = null;
			// Member index 1 is taken as the other party. from and to are ordered by call
			// direction so the call can be logged.
			switch(session.getCallDirection()){
			case Session.CALL_DIRECTION_INCOMING:
				PocEngine.serviceMmiTrace("CALL_DIRECTION_INCOMING");
				if(session.getSessionMember()!=null){
					from = session.getSessionMember().get(1);
				}else{
					from = null;
				}
				to = dataSet.getUserInfo();
				break;
			case Session.CALL_DIRECTION_OUTGOING:
				PocEngine.serviceMmiTrace("CALL_DIRECTION_OUTGOING");
				from = dataSet.getUserInfo();
				if(session.getSessionMember()!=null){
					to = session.getSessionMember().get(1);
				}else{
					to = null;
				}
				break;
			}
			// A call record is saved only when both ends are known. For an outgoing call, name
			// stays the chat_me string and nameto becomes the peer's display name, which is
			// substituted for {nameto} in the nameto text.
			if(from!=null&&to!=null){
				PocEngine.serviceMmiTrace("saveMessage for call");
				String name = Util.getContext().getString(R.string.chat_me);
				String nameto = Util.getContext().getString(R.string.chat_me);
				if(!from.getIpocId().equals(dataSet.getUserInfo().getIpocId())){
					name = from.getDisplayName();
				}
				if(!to.getIpocId().equals(dataSet.getUserInfo().getIpocId())){
					nameto = to.getDisplayName();
				}
				MessageController.saveMessage(true,session,"",IMessage.TYPE_CALL,from,to,name+Util.getContext().getString(R.string.nameto).replace("{nameto}", nameto));
			}
			// If this session is not on screen, an incoming call shows the confirm dialog on
			// whichever screen exists, or a toast when neither does. An outgoing call shows
			// nothing here.
			if(sessionListener!=null&&sessionListener.getCurrentSession()!=null
					&&sessionListener.getCurrentSession().getSessionCode().equals(sessionCode)){
				sessionListener.SessionStateDialoging(session);
			}else if(Util.getContext()!=null&&session.getCallDirection()==Session.CALL_DIRECTION_INCOMING){
				if(ChatActivity.getInstance()!=null){
					ChatActivity.getInstance().showDialog(C.dialog.incoming_confim);
				}else if(ViewControlActivity.getInstance()!=null){
					ViewControlActivity.getInstance().showDialog(C.dialog.incoming_confim);
				}else{
					Util.makeToast(Util.getContext(), session.getDisplayName() + Util.getContext().getString(R.string.new_session_builded),Toast.LENGTH_SHORT).show();
				}
			}
			if(MainSessionListActivity.getInstance() != null) {
	    		MainSessionListActivity.getInstance().refreshSessionList();
	    	}
		}
	}

	/**
	 * Outgoing ringing events are accepted and ignored.
	 */
	protected static void eventCallOutgoingRinging(String sessionCode) {}

	/**
	 * In DIALOG, a press asks for the floor unless the last release was within TIME_TAG ms; in
	 * that case a toast is shown and the view refreshed. On an idle session, a press places the
	 * call. Other states do nothing.
	 */
	public static void VoicePressDown(Session session) {
		if (session.getSessionState() == Session.SESSION_STATE_DIALOG) { // 会话建立
			if (getCurrentTimeInMillis() - previousInMillis > TIME_TAG) {
				PocEngine.serviceMmiTrace("serviceMediaTalkRequest");
				PocEngine.serviceMediaTalkRequest(session.getSessionCode());
				voicePressAction = ACTION_DOING_TALK_APPLYING;
			} else {
				if (Util.getContext() != null) {
					Util.makeToast(Util.getContext(), Util.getContext().getString(R.string.handle_error), Toast.LENGTH_SHORT).show();
				}
				if (sessionListener != null) {
		            sessionListener.refushView();
		        }
			}
		} else if (session.getSessionState() == Session.SESSION_STATE_IDLE) {
			PocEngine.serviceMmiTrace("makeCall");
			// The progress is set to SESSION_CALLING whatever makeCall returns, and eventMediaTalk
			// then keeps the first floor grant.
			makeCall(session);
			voicePressAction = ACTION_DOING_SESSION_CALLING;
		}
	}

	/**
	 * In DIALOG, the floor is released only while not listening to someone else, or while queued,
	 * and that release time starts the TIME_TAG gap. In CALLING, the press-up cancels the call.
	 * The progress is reset to COMPLETE in every case.
	 */
	public static void VoicePressUp(Session session) {
		if (session.getSessionState() == Session.SESSION_STATE_DIALOG) {
			if (session.getMediaState() != Session.MEDIA_STATE_LISTEN || session.isInqueue()) {
				previousInMillis = getCurrentTimeInMillis();
				PocEngine.serviceMediaTalkRelease(session.getSessionCode(), session);
			}
		} else if (session.getSessionState() == Session.SESSION_STATE_CALLING) {
			releaseCall(session);
		}
		voicePressAction = ACTION_COMPLETE;
	}

	/**
	 * Toggle form for a single tap: an idle session starts a call and a calling session is
	 * cancelled. In a dialog, a tap releases the floor while talking or queued, and otherwise
	 * requests it.
	 */
	public static void VoicePress(Session session) {
		if (session.getSessionState() == Session.SESSION_STATE_IDLE) {
			VoicePressDown(session);
		} else if (session.getSessionState() == Session.SESSION_STATE_CALLING) { // 第一次点击按钮后，至会话变为capture
			VoicePressUp(session);
		} else if (session.getSessionState() == Session.SESSION_STATE_DIALOG) {
			if (session.getMediaState() == Session.MEDIA_STATE_TALK) { // 自己讲话
				VoicePressUp(session);
			} else if (session.isInqueue()) { // 用户在排队
				VoicePressUp(session);
			} else {
				VoicePressDown(session);
			}
		}
	}

	/**
	 * 媒体状态切换为IDLE
	 * @param args String
	 *
	 */
	protected static void eventMediaIdle(String sessionCode,String args) {
		Session session = dataSet.getSessionByCode(sessionCode);
		if (session != null) {
			PocEngine.serviceMmiTrace("eventMediaIdle");
			session.setMediaState(Session.MEDIA_STATE_IDLE);
			session.setSpeaker(null);
			if (sessionListener != null) {
				if (sessionListener.getCurrentSession() != null) {
					if (sessionListener.getCurrentSession().getSessionCode().equals(sessionCode)) {
						sessionListener.mediaStateIdel(session);
					}
				}
			}
			// A DENY argument adds the error sound and a toast. args must not be null.
			if (args.equals("DENY")) {
				Util.startSound(4, R.raw.sound_callerror);
				Util.makeToast(Util.getContext(), Util.getContext().getString(R.string.network_bujia), Toast.LENGTH_SHORT).show();
			}
		}
	}
																																								
	/**
	 * 媒体状态切换为EVENT_MEDIA_LISTEN
	 * @param sessionCode String
	 * @param userMark StructUserMark
	 *
	 */
	protected static void eventMediaListen(String sessionCode,StructUserMark userMark) {
		Session session = dataSet.getSessionByCode(sessionCode);
		if(session!=null){
			PocEngine.serviceMmiTrace("eventMediaListen  ipoc_id="+(userMark!=null?userMark.ipocid:null)+"user_name="+(userMark!=null?userMark.userName:null));
			Util.startSound(1, R.raw.sound_medialistern);
			Contact contact = new Contact();
			// The speaker contact takes the reported name, or else the id, from userMark. Without
			// an id, it gets an empty id and the name or the contacts tab label.
			if(userMark!=null&&userMark.ipocid!=null){
				//获取图片id
				contact.setPhotoId(PicFactory.getPhotoIdByContactId(userMark.ipocid));
				contact.setIpocId(userMark.ipocid);
				if(userMark.userName!=null&&!userMark.userName.equals("")){
					contact.setDisplayName(userMark.userName);
				}else{
					contact.setDisplayName(userMark.ipocid);
				}
			}else{
				contact.setIpocId("");
				if(userMark!=null&&userMark.userName!=null&&!userMark.userName.equals("")){
					contact.setDisplayName(userMark.userName);
				}else{
					contact.setDisplayName(Util.getContext().getString(R.string.main_tab_contact));
				}
			}
			PocEngine.serviceMmiTrace("ipoc_id="+contact.getIpocId()+"user_name="+contact.getDisplayName());
			session.setMediaState(Session.MEDIA_STATE_LISTEN);
			session.setSpeaker(contact);
			// When another session is on screen, the toast shows the display name of member index
			// 1.
			if(sessionListener!=null&&sessionListener.getCurrentSession()!=null
					&&sessionListener.getCurrentSession().getSessionCode().equals(sessionCode)){
				sessionListener.mediaStateListen(session);
			}else if(Util.getContext()!=null){
				List<Contact> cons = session.getSessionMember();
				if(cons!=null && cons.get(1)!=null){
					Util.makeToast(Util.getContext(),cons.get(1).getDisplayName() + Util.getContext().getString(R.string.talk_to_you),Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 抢麦成功，媒体状态切换为EVENT_MEDIA_TALK
	 * @param sessionCode String
	 *
	 */
	protected static void eventMediaTalk(String sessionCode) {
		Session session = dataSet.getSessionByCode(sessionCode);
		if(session!=null){
			PocEngine.serviceMmiTrace("eventMediaTalk");
			// A floor grant ends any queueing. The speaker is set to the local user and, if the
			// grant is kept, replaced below by a contact named with chat_me.
			session.setInqueue(false);
			session.setSpeaker(dataSet.getUserInfo());
            Util.startSound(2, R.raw.sound_mediatalk);
            // The floor is kept only after a press to talk or to call. Otherwise, for example
            // after eventCallRelease has reset the progress, it is released at once and the media
            // state never becomes TALK.
            if(voicePressAction == ACTION_DOING_TALK_APPLYING || voicePressAction == ACTION_DOING_SESSION_CALLING){
            	PocEngine.serviceMmiTrace("eventMediaTalk");
            	Contact contact = new Contact();
	            contact.setDisplayName(Util.getContext().getString(R.string.chat_me));
	            session.setSpeaker(contact);
				session.setMediaState(Session.MEDIA_STATE_TALK);
				if(sessionListener!=null&&sessionListener.getCurrentSession()!=null
						&&sessionListener.getCurrentSession().getSessionCode().equals(sessionCode)){
					sessionListener.mediaStateTalk(session);
				}else if(Util.getContext()!=null){
					Util.makeToast(Util.getContext(),Util.getContext().getString(R.string.i_talk),Toast.LENGTH_SHORT).show();
				}
            }else{
            	PocEngine.serviceMediaTalkRelease(session.getSessionCode(),session);
            }
		}
	}
	
	/**
	 * 加入队列，媒体状态切换为EVENT_MEDIA_INQUEUE
	 * @param args int
	 * @param sessionCode String
	 *
	 */ 
	protected static void eventMediaInqueueConfirm(int args,String sessionCode){
		Session s = dataSet.getSessionByCode(sessionCode);
		if(s!=null){
			// args 0 means the user was queued. Any other value is shown as a full-queue toast.
			// mediaInqueueConfirm is sent in both cases without checking the current session.
			if(args==0){
				PocEngine.serviceMmiTrace("eventMediaInqueueConfirm-ok");
				s.setInqueue(true);
			}else{
				PocEngine.serviceMmiTrace("eventMediaInqueueConfirm-full");
				s.setInqueue(false);
				if(Util.getContext()!=null){
					Util.makeToast(Util.getContext(),Util.getContext().getString(R.string.paidui_full),Toast.LENGTH_SHORT).show();
				}
				if(sessionListener!= null) {
					sessionListener.refushView();
				}
			}
			if(sessionListener!=null){
				sessionListener.mediaInqueueConfirm();
			}
		}
	}
	
	/**
	 * 取消排队
	 * @param sessionCode
	 *
	 */
	protected static void eventMediaOutqueueConfirm(String sessionCode){
		if(sessionCode!=null){
			Session s = dataSet.getSessionByCode(sessionCode);
			if(s!=null){
				PocEngine.serviceMmiTrace("eventMediaOutqueueReply");
				s.setInqueue(false);
				if(sessionListener!=null){
					sessionListener.mediaInqueueConfirm();
				}
			}
		}
	}
	
	/**
	 * 加入队列的人员状态回报
	 * @param sessionCode String
	 * @param usersInqueue StructParamInfo
	 *
	 */
	protected static void eventMediaQueue(String sessionCode,StructParamInfo usersInqueue){
		Session session = dataSet.getSessionByCode(sessionCode);
		if(session!=null){
			// The channel is used without a null check, so the session code must name a known
			// channel.
			Channel channel = dataSet.getChannelByCmId(sessionCode);
			Contact ct;
			// The queue is cleared and rebuilt in the reported order, and a missing list just
			// empties it. Users who are not in the contacts get a placeholder with the trimmed id,
			// or an empty id when none is sent.
			if(usersInqueue!=null && usersInqueue.userList != null){
				channel.inqueueClean();
				for(StructUserMark userMark:usersInqueue.userList){
					ct = null;
					if(userMark.ipocid != null) {
						ct = dataSet.getContact(userMark.ipocid);
					}
					if(ct==null){
						ct = new Contact();
						PocEngine.serviceMmiTrace("eventMediaInQueue userName= "+ userMark.userName);
						ct.setIpocId(userMark.ipocid != null ? userMark.ipocid.trim() : "");
		           		ct.setDisplayName(userMark.userName);
					}
					PocEngine.serviceMmiTrace("eventMediaInQueue ipocid="+ct.getIpocId()+"userName="+ct.getDisplayName());
					channel.usersInqueuesAdd(ct);
				}
			}else{
				channel.inqueueClean();
			}
			if(sessionListener!=null){
				sessionListener.mediaInQueue();
			}
		}
	}
	
	/**
	 * 网络剧本结果
	 * @param sessionCode String
	 * @param args int
	 *
	 */
	protected static void eventConnect(String sessionCode,int args){
		Session session = dataSet.getSessionByCode(sessionCode);
		// Result 0 moves the session to DIALOG and starts audio. Any other result sets the session
		// idle and reports disConnect, even when the session is unknown.
		if(args==0){
			Log.d("m","eventConnect--sessionCode-->"+sessionCode);
			if(session!=null){
				session.setSessionState(Session.SESSION_STATE_DIALOG,session.getCallDirection());
				AudioController.AudioInit();
				if(sessionListener!=null){
					sessionListener.connect();
				}
			}
		}else{
			if(session!=null){
				session.setSessionState(Session.SESSION_STATE_IDLE,session.getCallDirection());
			}
			if(sessionListener!=null){
				sessionListener.disConnect();
			}
		}
	}
	
	protected static void eventDisConnect(String sessionCode,int args){
		Log.d("m","eventDisConnect");
		Session session = dataSet.getSessionByCode(sessionCode);
		if(session!=null){
			session.setSessionState(Session.SESSION_STATE_IDLE,session.getCallDirection());
			AudioController.AudioUnint();
			if(sessionListener!=null){
				sessionListener.disConnect();
			}
		}
	}
	
	protected static void eventShortage(String sessionCode){
		Log.d("m","eventShortage");
		Session session = dataSet.getSessionByCode(sessionCode);
		if(session!=null){
			Util.startSound(4, R.raw.sound_callerror);
			Util.makeToast(Util.getContext(),Util.getContext().getString(R.string.shortage), Toast.LENGTH_SHORT).show();
		}
		// The listener is told of the shortage even when no session matches the code.
		if(sessionListener!=null){
			sessionListener.Shortage();
		}
	}
	
	/**
	 * Returns the current time in epoch milliseconds, or 0 if building the Calendar throws.
	 */
	private static long getCurrentTimeInMillis(){
		long minute = 0;
		try{
			Date date = new Date();
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			minute = c.getTimeInMillis();
		}catch (Exception e){
		}
		return minute;
	}
	
	/**
	 * Package-private constructor; every member of the class is static.
	 */
	SessionController(){}
	
}
