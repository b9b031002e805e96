/*
 * Sends outgoing one-to-one text and IPA messages through PocEngine, records every message in its
 * session's in-memory list and in the database through IMessageDao, and handles the engine's
 * received and sent callbacks. saveMessage is the shared storage path: the two send methods call
 * it with local=true, and eventMessageRecv calls it with local=false. An outgoing text message is
 * stored in STATE_SENDING under the engine's message code, and eventMessageSent later finds it by
 * that code to set its final state. The static listener and the DataSet singleton are shared by
 * all methods, and the listener is called only when its open session's code matches the event's
 * session code.
 */
package cn.com.zenlevik.android.engine;

import android.content.Context;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.activitys.MainSessionListActivity;
import cn.com.zenlevik.android.activitys.ViewControlActivity;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.dao.IMessageDao;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.IMessage;
import cn.com.zenlevik.android.entity.Session;
import cn.com.zenlevik.android.interfaces.PocMessageListener;

import java.util.List;

public class MessageController
{
    /**
     * Null, or a listener showing another session, sends incoming messages down the unread-count
     * and notification path instead of IncomingMessageEvent.
     */
    private static PocMessageListener messageListener = null;
   
    /**
     * Captured once at class load; supplies sessions, known contacts and the user's own Contact,
     * which is the sender of outgoing messages and the recipient of incoming ones.
     */
    private static DataSet dataSet = DataSet.getInstance();
    
    public static void SetMessageListener(PocMessageListener listener)
    {
       messageListener = listener;
    }
    
    /**
     * Only TYPE_1TO1 sessions are sent; any other type returns "" and stores nothing. The code
     * returned by the engine is kept on the stored message so the later delivery report can be
     * matched to it.
     */
    public static String sendMessage(Session session, Contact user, String message)
    {
        String msgCode = "";
        
        int type = session.getType();
        
        switch(type) {
            case Session.TYPE_1TO1:
            	msgCode = PocEngine.serviceMessageSend1to1(session.getSessionCode(), user.getIpocId(), message);
            	// Saved after the engine call so the real message code is stored; local=true makes
            	// this text entry STATE_SENDING.
            	saveMessage(true, session, msgCode, IMessage.TYPE_TEXT, 
            	dataSet.getUserInfo(), user, message);
            	PocEngine.serviceMmiTrace("MessageCode=" + msgCode); 
                break;
            default:
                break;
        }
        
        return msgCode;
    }
    
    /**
     * Sends only when the contact's type is not CONTACT_TYPE_UA, otherwise returns "". The stored
     * body is the localized ipa_me_text string, not the text that was sent.
     */
    public static String sendMessageIpa(Session session, Contact user, String message)
    {
        String msgCode = "";
       
        int type = user.getType();
        
        // A UA contact gets nothing sent and nothing stored, and the caller receives "".
        if(type != Contact.CONTACT_TYPE_UA){
            msgCode = PocEngine.serviceMessageIpa(session.getSessionCode(), user.getIpocId(), message);
            saveMessage(true, session, msgCode, IMessage.TYPE_IPA, dataSet.getUserInfo(), user, 
            Util.getContext().getString(R.string.ipa_me_text));
            PocEngine.serviceMmiTrace("MessageCode=" + msgCode);  
        }
        return msgCode;
    }
    
    /**
     * The delivery state is set separately below. Type 1 may merge into the last entry, type 2
     * replaces earlier type 2 entries, and any other type is appended.
     */
    public static IMessage saveMessage(boolean local, Session session, String m_id, int type, Contact from, Contact to, String body)
    {
        // The session's own list is changed in place and then set back, so callers holding the
        // session see the new entry.
        List<IMessage> msges = session.getMessages();
        
        String date = Util.getDate();
        // New entries start at 1; only the merge branch raises it. Example: the last entry is an
        // IPA from A to B dated today with repeat 2, and another arrives; that entry becomes
        // repeat 3 with the current time, its body stays the same, and no new entry is added.
        int repeat = 1;
        String time = Util.getTime();
        
        IMessage message = null;
        
        // Type 1 messages repeated from the same sender on the same day are merged into the last entry
        if (type == IMessage.TYPE_IPA && msges.size() > 0 && msges.get(msges.size()-1) != null && msges.get(msges.size()-1).getType() == IMessage.TYPE_IPA
            && msges.get(msges.size()-1).getIpocidFrom().equals(from.getIpocId())
            && msges.get(msges.size()-1).getIpocidTo().equals(to.getIpocId())
            && msges.get(msges.size()-1).getDate().equals(date))
        {
            message = msges.get(msges.size() - 1);
            repeat = message.getRepeat() + 1;
            
            message.setRepeat(repeat);
            message.setDate(date);
            message.setTime(time);

            session.setMessages(msges);

            // The merged entry already has a database row, so it is updated rather than inserted.
            updateMessageDataToDB(message);
        }
        else
        {
            message = new IMessage(session.getSessionCode(), type, from.getIpocId(), from.getDisplayName(),
                to.getIpocId(), to.getDisplayName(), body, time, date);
            message.setMessageCode(m_id);

            int i = 0;
	
            // Only the latest call message is kept per session
            if (type == IMessage.TYPE_CALL) 
            {
                // i advances only past non-call entries, because removing at i shifts the next
                // entry into i. Example: [text, call, call] keeps text (i=1), removes the call at
                // 1, removes the next call now at 1, and stops when i=1 reaches size 1. An empty
                // list skips the loop.
                while (msges.size() > 0)
                {
                    if (msges.get(i).getType() == IMessage.TYPE_CALL) 
                    {
                        msges.remove(i);
                    } 
                    else 
                    {
                        i++;
                    }

                    if (i >= msges.size()) 
                    {
                        break;
                    }
                }

                msges.add(message);
                session.setMessages(msges);
 
                // Call entries go through updateCallMessage together with the session code instead
                // of an insert, and the early return skips the sending state and the trace below.
                updateCallMessageDataToDB(session.getSessionCode(), message);
                return message;
            }

            // Outgoing text waits here for eventMessageSent; received messages and IPA entries
            // keep the state set by the IMessage constructor.
            if (local && type != IMessage.TYPE_CALL && type != IMessage.TYPE_IPA) 
            {
                message.setState(IMessage.STATE_SENDING);
            }

            PocEngine.serviceMmiTrace("Save Message, MessageCode=" + message.getMessageCode() 
            + " Type=" + message.getType() + " State=" + message.getState());
                            
            msges.add(message);
            session.setMessages(msges);
            
            saveMessageDataToDB(message);
        }
        
        return message;
    }
    
    /**
     * Each DAO wrapper traces and drops any exception, so a storage failure never stops the
     * in-memory update or the listener calls that follow.
     */
    public static void saveMessageDataToDB(IMessage message)
    {
        try 
        {
            IMessageDao imDao=IMessageDao.getInstance(Util.getContext());
            imDao.addMesssage(message);
        }
        catch(Exception e)
        {
            PocEngine.serviceMmiTrace("saveMessageDataToDB-->erroe"+e.toString());
        }
    }
    
    public static void updateMessageDataToDB(IMessage message)
    {
        try 
        {
            IMessageDao imDao=IMessageDao.getInstance(Util.getContext());
            imDao.updateMessage(message);
        }
        catch(Exception e)
        {
            PocEngine.serviceMmiTrace("updateMessageDataToDB-->erroe"+e.toString());
        }
    }
    
    /**
     * Used only after a delivery report, to store the new state and time of an outgoing message.
     */
    public static void updateSentMessageDataToDB(IMessage message)
    {
	    try
	    {
		    IMessageDao imDao=IMessageDao.getInstance(Util.getContext());
            imDao.updateSentMessage(message);    	
	    }
	    catch(Exception e)
	    {
			PocEngine.serviceMmiTrace("updateSentMessageDataToDB-->erroe"+e.toString());	    	
	    }
    }    
    
    public static void updateCallMessageDataToDB(String sessionCode, IMessage message)
    {
        try 
        {
            IMessageDao imDao=IMessageDao.getInstance(Util.getContext());
            imDao.updateCallMessage(sessionCode, message);
        }
        catch(Exception e)
        {
            PocEngine.serviceMmiTrace("updateCallMessageDataToDB-->erroe"+e.toString());
        }
    }
    
    /**
     * Uses the caller's context instead of Util.getContext(); failures are traced, not thrown.
     */
    public static void delAllMessageBySessionCode(Context context, String sessionCode)
    {
        try 
        {
            IMessageDao imDao=IMessageDao.getInstance(context);
            imDao.deleteAllMessageBySessionCode(sessionCode);
        }
        catch(Exception e)
        {
            PocEngine.serviceMmiTrace("delAllMessageBySessionCode-->erroe"+e.toString());
        }
    }
    /**
     * Unlike the other DAO wrappers this one has no try/catch, so DAO exceptions reach the caller.
     */
    public static void delMessageById(Context context,int id)
    {
        IMessageDao imDao=IMessageDao.getInstance(context);        
        imDao.deleteMessageById(id);
    }
    
    /**
     * Resolves the sender, gets the 1-to-1 session for param.session_code, stores the message,
     * then either hands it to the open screen or counts it unread with a notification and sound.
     * iMessageType goes straight to saveMessage, so IPA merging and call replacement apply to
     * received messages too.
     */
    protected static void eventMessageRecv(boolean isBroadcast, int iMessageType, StructParamMessage param)
    {
        if (param == null) 
        {
		    return;
        }
        
        // The fallback name is also used as the placeholder contact's display name and as the
        // notification's contact text.
        if (param.name == null || "".equals(param.name))
        {
            param.name = Util.getContext().getString(R.string.main_tab_contact);
	    }
	    
	    try
	    {
            Contact from =dataSet.getContact(param.ipocid);
            if(from ==null)
            {
                // An unknown sender gets a Contact built here with no photo; it is passed on but
                // not added to DataSet in this method.
                from =new Contact();
                from.setPhoto(null);
                from.setIpocId(param.ipocid);
                from.setDisplayName(param.name);            
            }
                  
        	Session session = dataSet.sessionListUpdate(Session.TYPE_1TO1, param.session_code, from);
               
        	IMessage message = saveMessage(false, session, param.m_id, iMessageType, from, 
			dataSet.getUserInfo(), param.message);
                
        	if (messageListener != null && messageListener.GetSession() != null 
            && messageListener.GetSession().getSessionCode().equals(param.session_code))
        	{
                messageListener.IncomingMessageEvent(message);
        	}
        	else 
        	{
                // Incremented before the title is built, so {unread} shows the new total. Example:
                // a count of 2 becomes 3 and the title shows "3".
                session.setMessageUnreadCount(session.getMessageUnreadCount() + 1);

                if(Util.getContext()!=null) 
                {
                    String contact = param.name;
                    // The stored body is used, which for a merged IPA entry is the body of the
                    // earlier entry.
                    String content = message.getmBody();

                    String title = Util.getContext().getString(R.string.unread_sms_count);
                    String txtContext = Util.getContext().getString(R.string.ipoc_msg_incoming) + content;
                    title = title.replace("{unread}", String.valueOf(session.getMessageUnreadCount()));              
                    if (ViewControlActivity.getInstance() != null) 
                    {
                        ViewControlActivity.getInstance().currentIndex = 2;
                    }
                    Util.showNotification(C.notifi.message, Util.getContext(), 
                        ViewControlActivity.class, contact, title, txtContext, session.getSessionCode());
                }

                // The sound plays even when no context is available for the notification.
                Util.startSound(0, R.raw.sound_message);
            }
                
        	// The session is passed back after its messages and unread count have changed.
        	dataSet.sessionListUpdate(session);
                
        	if (MainSessionListActivity.getInstance() != null) 
        	{
                MainSessionListActivity.getInstance().refreshSessionList();
        	}
                
        	PocContactController.contactInviteAuto(from);
        }catch(Exception e)
        {
            PocEngine.serviceMmiTrace("eventMessageRecv--->error-->"+e.toString());
        }
    }
    
    /**
     * Resolves a pending outgoing message. A null, empty or blank m_id is ignored. Every exception
     * is traced and dropped.
     */
    protected static void eventMessageSent(boolean isOk, StructParamMessage param)
    {
        try
        {
	    if (param == null || param.m_id == null || param.m_id.trim().equals("")) 
	    {
                return ;
	    }
	    
	    // An unknown session code, or a session with no list, ends after the trace and changes
	    // nothing.
	    Session session = dataSet.getSessionByCode(param.session_code);
	
	    PocEngine.serviceMmiTrace("eventMessageSent SessionCode=" + param.session_code + " MessageCode=" + param.m_id);
	    
	    if (session != null && session.getMessages() != null)
	    {
                // Searches newest to oldest, so the latest sending entry with the matching code is
                // updated; only one entry changes, because of the return after it.
                for (int i = session.getMessages().size() - 1; i >= 0; i--)
                {
                    PocEngine.serviceMmiTrace("eventMessageSent MessageCode=" + session.getMessages().get(i).getMessageCode() + " State=" + session.getMessages().get(i).getState());
            
                    if (session.getMessages().get(i).getState() == IMessage.STATE_SENDING
                        && session.getMessages().get(i).getMessageCode() != null
                        && session.getMessages().get(i).getMessageCode().equals(param.m_id))
                    {
                        PocEngine.serviceMmiTrace("eventMessageSent refresh message");
			
                        session.getMessages().get(i).setState(
                        isOk ? 2 : 3);
                        // Date and time are replaced with when the report arrived, not when the
                        // message was first saved.
                        session.getMessages().get(i).setDate(Util.getDate());
                        session.getMessages().get(i).setTime(Util.getTime());
                        
                        updateSentMessageDataToDB(session.getMessages().get(i));
            
                        if (messageListener != null && messageListener.GetSession() != null 
                            && messageListener.GetSession().getSessionCode().equals(param.session_code))
                        {
                            messageListener.OutgoingMessageSentEvent(isOk, session.getMessages().get(i));
                        }

                        // accept equal to 1 adds the offline_sms_send toast; the vibration below
                        // runs for both success and failure.
                        if (param.accept == 1 && Util.getContext() != null) 
                        {
                            Util.makeToast(Util.getContext(), 
                            Util.getContext().getString(R.string.offline_sms_send), 1).show();
                        }
            
                        Util.vibrate(100);

                        return;
                    }
                }
	    }
        }catch (Exception e)
        {
            PocEngine.serviceMmiTrace("eventMessageSent--->error-->"+e.toString());
        }
    }
}
