/*
 * Keeps the contact list in step with the PocEngine service: request methods forward to the
 * engine, and the event methods turn StructUser results into Contact objects, update DataSet,
 * write them through ContactDao and notify one PocContactListener. Bulk results from get and sync
 * replace the in-memory list and rewrite the database from it, then ask for details of every
 * contact in memory through contactInfoM. eventContactInfo applies those details only to contacts
 * already held. The static mInstance context must be set through setContext before events that
 * write the database, save the list version or show toasts.
 */
package cn.com.zenlevik.android.engine;

import android.content.Context;
import android.util.Log;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.IOoperate;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.dao.ContactDao;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.IMessage;
import cn.com.zenlevik.android.interfaces.PocContactListener;

import java.util.ArrayList;
import java.util.List;

public class PocContactController
{
    /**
     * A Context despite its name; it is null until setContext and is used for ContactDao,
     * IOoperate, toasts and system messages.
     */
    private static Context mInstance =null;
    public static void setContext(Context context)
    {
    	mInstance=context;
    }
    
    public static final String KEY_CONTACT_LIST_VERSION = "KEY_CONTACT_LIST_VERSION";  
    private static PocContactListener contactListener = null;
    private static DataSet dataSet=DataSet.getInstance();
    
    /**
     * "0" at start and after reset_contact_list_version; replaced by param.list_version when a
     * contact list is received, and saved under KEY_CONTACT_LIST_VERSION each time.
     */
    public static String contact_list_version="0";
    /**
     * Computed once at class load from the localized tag_default_txt, with a built-in fallback
     * text passed to Util.TagDefaultTxt, and wrapped in angle brackets. Example: text X gives
     * "<X>". It replaces any null or blank tag from the server.
     */
    public static final String TAG_DEFAULT_TXT="<"+Util.TagDefaultTxt(R.string.tag_default_txt, "还未发布个性签名！")+">";

    public static void SetContactListener(PocContactListener listener)
    {
        contactListener = listener;
    }
    
    public static void contactInfo(String contact_ipocid, String version, String dmnode)
    {
        PocEngine.serviceContactInfo(contact_ipocid, version, dmnode);
    }
    
    /**
     * Each StructUser carries only ipocid, version and dmnode, as built in eventContactGet and
     * eventContactSync.
     */
    public static void contactInfoM(StructUser[] users)
    {
       PocEngine.serviceContactInfoM(users);
    }
    
    public static void contactInviteAuto(Contact contact)
    {
    }
    
    /**
     * A null contact is ignored, and nothing is stored locally until a confirmation.
     */
    public static void contactInvite(Contact contact)
    {
	    if(contact !=null)
	    {
	    	PocEngine.serviceContactAdd(contact.getIpocId(), contact.getDisplayName(), contact.getDmnode());            
	    }
	  
    }
    
    /**
     * On acceptance the contact is added to memory and its details are requested before the
     * confirmation is sent with 1; a rejection only sends 0.
     */
    public static void contactInviteConfirm(Contact contact, boolean isOK)
    {
	if(contact !=null)
	{
            if(isOK)
            {
                // 内存添加&信息获取
                dataSet.addContact(contact);
                contactInfo(contact.getIpocId(), contact.getVersion(), contact.getDmnode());            
            }
            
            PocEngine.serviceContactAddConfirm(contact.getIpocId(), contact.getDisplayName(), contact.getDmnode(), isOK ? 1 : 0);
	}
	  
    }
   
    /**
     * This overload always sends acceptance and leaves DataSet unchanged; eventContactInvite uses
     * it to answer an inviter who is already a contact. A null or empty ipocid sends nothing.
     */
    public static void contactInviteConfirm(String ipocid, String name, String dmnode)
    {
        if(ipocid == null || ipocid.equals("")) 
        {
            return;
        }
        
        PocEngine.serviceContactAddConfirm(ipocid, name, dmnode, 1);
    }
    
    public static void contactDelete(String contact_ipocid)
    {
        PocEngine.serviceContactDelete(contact_ipocid); 
    }
    
    public static void contactSearch(String keyword, int iBeginNum, int iExpetedNum, int isFirst)
    {
        PocEngine.serviceContactSearch(keyword, iBeginNum, iExpetedNum, isFirst); 
    }

    /**
     * Only phone number and name are copied. A null list is passed on as a null array, not an
     * empty one; for example, two new entries and a null old list give an array of 2 and null.
     */
    public static void contactSync(List<Contact> newPhonebook, List<Contact> oldPhonebook)
    {
        StructUser[] structNewPhoneBook = null, structOldPhoneBook = null;
        
        if (newPhonebook != null)
        {
            structNewPhoneBook = new StructUser[newPhonebook.size()];
            for (int i = 0; i < newPhonebook.size(); i++)
            {
                structNewPhoneBook[i] = new StructUser();
                structNewPhoneBook[i].iphonenumber = newPhonebook.get(i).getiPhoneNumber();
                structNewPhoneBook[i].name = newPhonebook.get(i).getDisplayName();
		    
            }
        }
        
        if(oldPhonebook != null)
        {
            structOldPhoneBook = new StructUser[oldPhonebook.size()];
            for (int i = 0; i < oldPhonebook.size(); i++)
            {
                structOldPhoneBook[i] = new StructUser();
                structOldPhoneBook[i].iphonenumber=oldPhonebook.get(i).getiPhoneNumber();
                structOldPhoneBook[i].name = oldPhonebook.get(i).getDisplayName();
            }
        }
        Log.i("m","to do serviceContactSync");
        PocEngine.serviceContactSync(structNewPhoneBook, structOldPhoneBook);
    }
    
    /**
     * Writes "0" both in memory and in the stored preferences, so mInstance must already be set.
     */
    public static void reset_contact_list_version()
    {
        contact_list_version="0";
    	IOoperate iOpr = new IOoperate(mInstance);
        iOpr.putString(KEY_CONTACT_LIST_VERSION, contact_list_version);
    }
    
    /**
     * A successful result with a user array replaces the contact list, saves the list version,
     * rewrites the database and notifies the listener. A failure, a null param or a null array
     * skips all of that, but the detail request for contacts already in memory still runs; an
     * empty memory list requests nothing.
     */
    protected static void eventContactGet(boolean isOk, StructParamInfo param)
    {
    	ArrayList<Contact> contacts = new ArrayList<Contact>();
    	
        if (isOk && param != null) 
        {
        	if(param.users != null)
        	{
		        for (int i = 0; i < param.users.length; i++)
		        {
		            final Contact con = new Contact();
		    
		            con.setIpocId(param.users[i].ipocid);
		            con.setPwd(param.users[i].password);
		            con.setUser(param.users[i].user);
		            con.setDisplayName(param.users[i].name);
		            con.setiPhoneNumber(param.users[i].iphonenumber);
		            con.setiEmail(param.users[i].iemail);
		            con.setiQq(param.users[i].iqq);
		            con.setiMsn(param.users[i].imsn);
		            con.setPhoto(param.users[i].photo);
		            con.setPhotoId(param.users[i].photoId);
		            con.setSex(param.users[i].sex);
		            con.setBirthday(param.users[i].birthday);
		            con.setType(param.users[i].type);
		            con.setVersion(param.users[i].version);
		            con.setDmnode(param.users[i].dmnode);
		            // A null, empty or whitespace-only tag becomes TAG_DEFAULT_TXT.
		            if(param.users[i].tag == null || param.users[i].tag == null|| param.users[i].tag.trim().equals("")) 
		            {
		                con.setTag(TAG_DEFAULT_TXT);
		            } else 
		            {
		                con.setTag(param.users[i].tag);
		            }
		
		            contacts.add(con);
		        }
		        
		        // The version is saved through IOoperate with mInstance before the in-memory list
		        // is replaced.
		        contact_list_version = param.list_version;
		        IOoperate iOpr = new IOoperate(mInstance);
		        iOpr.putString(KEY_CONTACT_LIST_VERSION, contact_list_version);
                // 内存更新
                dataSet.setContact(contacts);

                // DB更新
                writeContactDatabase();
	      
	            if (contactListener != null)
	            {
	                contactListener.ContactGetEvent(contacts);
	            }
	        }
        }
        // 联系人信息获取
		ArrayList<Contact> contactList=dataSet.getMContactList();
		
		if(contactList.size() > 0)
		{
	        StructUser[] users = null;
			users = new StructUser[contactList.size()];
			
			for (int j = 0; j < contactList.size(); j++)
			{
			    Contact c = contactList.get(j);
			    
			    users[j] = new StructUser();
			    users[j].ipocid =  c.getIpocId();
			    users[j].version = c.getVersion();
			    users[j].dmnode =  c.getDmnode();
			}
			PocContactController.contactInfoM(users);
		}
    }
    
    /**
     * Reads only users[0], so a non-null param must carry at least one user. Memory and the
     * database are updated only for a contact already in DataSet, while the listener is told in
     * both cases.
     */
    protected static void eventContactInfo(StructParamInfo param)
    {
        if(param == null) 
        {
            return;
        }

        final Contact con = new Contact();
        
        con.setIpocId(param.users[0].ipocid);
        con.setPwd(param.users[0].password);
        con.setUser(param.users[0].user);
        con.setDisplayName(param.users[0].name);
        con.setiPhoneNumber(param.users[0].iphonenumber);
        con.setiEmail(param.users[0].iemail);
        con.setiQq(param.users[0].iqq);
        con.setiMsn(param.users[0].imsn);
        con.setPhoto(param.users[0].photo);
        con.setPhotoId(param.users[0].photoId);
        con.setSex(param.users[0].sex);
        con.setBirthday(param.users[0].birthday);
        con.setType(param.users[0].type);
        con.setVersion(param.users[0].version);
        con.setDmnode(param.users[0].dmnode);
        if(param.users[0].tag == null || param.users[0].tag == null|| param.users[0].tag.trim().equals("")) 
        {
            con.setTag(TAG_DEFAULT_TXT);
        }else 
        {
            con.setTag(param.users[0].tag);
        }

        // 内存更新,DB更新
        if(dataSet.getContact(con.getIpocId())!=null)
        {
            dataSet.updateContact(con);
   	    
      	    updateContactDb(con);
        }
        
        if (contactListener != null)
        {
            contactListener.ContactInfoEvent(con);
        }
    }
    
    protected static void eventContactInvite(StructParamMessage param)
    {
        if(param != null)
        {
            // An unknown inviter becomes a system message in the "MSGBOX" session with the
            // invite_friend text, plays a sound and tells the listener; a known one is accepted at
            // once with no message.
            if(dataSet.getContact(param.ipocid) == null)
            {
                // 添加系统消息
                IMessage msgs = new IMessage();

                msgs.setIpocidFrom(param.ipocid);
                msgs.setInameFrom(param.name);
                msgs.setmBody(Util.getContext().getString(R.string.invite_friend));
                msgs.setSessionCode("MSGBOX");
                msgs.setDate(Util.getDate());
                msgs.setTime(Util.getTime());
                msgs.setDmnode(param.dm_node);
                
            	dataSet.updateSystemMessage(mInstance, msgs);

                Util.startSound(3, R.raw.sound_welcome);

        	    if (contactListener != null)
        	    {
	                contactListener.ContactInviteEvent();
        	    }
            }
            else
            {
	    		// 自动回复添加
	    		contactInviteConfirm(param.ipocid, param.name, param.dm_node);
        	}
    	}
    }
    
    /**
     * The Contact built here has the default tag and no version. accept equal to 1 shows the
     * accept toast, adds the contact and requests its details; any other value only shows the
     * reject toast. The listener receives the accept flag either way.
     */
    protected static void eventContactInviteConfirm(StructParamMessage param)
    {
        if(param != null)
        {
            Contact contact = new Contact();
            contact.setIpocId(param.ipocid);
            contact.setDisplayName(param.name);
	        contact.setTag(TAG_DEFAULT_TXT);
	        contact.setDmnode(param.dm_node);
        
            if(param.accept == 1) 
            {	
                String name_replace=Util.getContext().getString(R.string.accept_add).replace("{name}", param.name);
                Util.makeToast(mInstance, name_replace, 1).show();
	            // 内存更新,信息获取
				dataSet.addContact(contact);
	            contactInfo(contact.getIpocId(), contact.getVersion(), contact.getDmnode());
            }
            else 
            {
                Util.makeToast(mInstance, Util.getContext().getString(R.string.reject_add).replace("{name}", param.name), 1).show();
            }

    		if (contactListener != null)
    		{
    		    contactListener.ContactConfirmEvent(contact, param.accept == 1);
    		}
	    }
    }
    
    /**
     * The database row is deleted only when DataSet held and removed the contact; the success
     * toast and the listener call happen either way.
     */
    protected static void eventContactDel(boolean isOk, String contact_ipocid)
    {
        if(isOk)
        {
    	    if(dataSet.delContactByIpocId(contact_ipocid))
    	    {
        		ContactDao.getInstance(mInstance).deleteContactById(contact_ipocid);
    	    }
    	    Util.makeToast(mInstance, Util.getContext().getString(R.string.del_contact_hint).replace("{ipocid}", contact_ipocid), 1).show();
        }
        else 
        {
            Util.makeToast(mInstance, Util.getContext().getString(R.string.del_contact_fail_hint), 1).show();
        }

        if (contactListener != null)
        {
            contactListener.ContactDelEvent(isOk, contact_ipocid);
        }
    }
    
    /**
     * After a failure or a null param the listener receives a null list, 0 as the user maximum and
     * 1 as the finished flag. userMax is read only when users is non-null, and search results
     * carry no version.
     */
    protected static void eventContactSearch(boolean isOk, StructParamInfo param)
    {
	    List<Contact> contacts = null;
        int iUserMax = 0, iIsSearchFinish = 1;
	
        if(isOk && param != null)
        {
            contacts=new ArrayList<Contact>();
            if(param.users != null)
            {
                for (int i = 0; i < param.users.length; i++)
                {
		            Contact con = new Contact();
		    
		            con.setIpocId(param.users[i].ipocid);
		            con.setPwd(param.users[i].password);
		            con.setUser(param.users[i].user);
		            con.setDisplayName(param.users[i].name);
		            con.setiPhoneNumber(param.users[i].iphonenumber);
		            con.setiEmail(param.users[i].iemail);
		            con.setiQq(param.users[i].iqq);
		            con.setiMsn(param.users[i].imsn);
		            con.setPhoto(param.users[i].photo);
		            con.setPhotoId(param.users[i].photoId);
		            con.setSex(param.users[i].sex);
		            con.setBirthday(param.users[i].birthday);
		            con.setType(param.users[i].type);
		            con.setDmnode(param.users[i].dmnode);
		    
		            if(param.users[i].tag == null || param.users[i].tag == null|| param.users[i].tag.trim().equals("")) 
		            {
		                con.setTag(TAG_DEFAULT_TXT);
		            } 
		            else 
		            {
		                con.setTag(param.users[i].tag);
		            }
		            
		            contacts.add(con);
                }

        	    iUserMax = param.userMax;
            }
            
        	iIsSearchFinish = param.isSearchFinish;
            
            dataSet.appendSearchContactList(contacts);
        }
        
    	if (contactListener != null) 
    	{
    	    contactListener.ContactSearchEvent(isOk, contacts, iUserMax, iIsSearchFinish);
    	}    	
    }
    
    /**
     * Unlike eventContactGet, there is no isOk flag and no list version is saved, and version and
     * dmnode are not copied from the results. So the detail request below sends whatever values
     * those new Contact objects hold. The list and database are replaced only when users is
     * non-null, and the listener still receives the list, which may be empty.
     */
    protected static void eventContactSync(StructParamInfo param)
    {
        if(param == null)
        {
            return;
        }
        ArrayList<Contact> contacts = new ArrayList<Contact>();

        if(param.users !=null)
        {
            for (int i = 0; i < param.users.length; i++) 
            {
                final Contact con = new Contact();
    
                con.setIpocId(param.users[i].ipocid);
                con.setPwd(param.users[i].password);
                con.setUser(param.users[i].user);
                con.setDisplayName(param.users[i].name);
                con.setiPhoneNumber(param.users[i].iphonenumber);
                con.setiEmail(param.users[i].iemail);
                con.setiQq(param.users[i].iqq);
                con.setiMsn(param.users[i].imsn);
                con.setPhoto(param.users[i].photo);
                con.setPhotoId(param.users[i].photoId);
                con.setSex(param.users[i].sex);
                con.setBirthday(param.users[i].birthday);
                con.setType(param.users[i].type);
                if(param.users[i].tag == null || param.users[i].tag == null
                    || param.users[i].tag.trim().equals("")) 
                {
                    con.setTag(TAG_DEFAULT_TXT);
                }else 
                {
                    con.setTag(param.users[i].tag);
                }

                contacts.add(con);
            }
            
            // 内存更新,DB更新
            dataSet.setContact(contacts);
            
            writeContactDatabase();
        }
	    
        // 网络获取info信息
        List<Contact> contactList=dataSet.getMContactList();
		StructUser[] users = null;
        
		if(contactList.size()> 0)
		{
			users=new StructUser[contactList.size()];
			for (int j = 0; j < contactList.size(); j++) 
            {
			    Contact c=contactList.get(j);
			    users[j]=new StructUser();
				users[j].ipocid=c.getIpocId();
				users[j].version=c.getVersion();
				users[j].dmnode=c.getDmnode();
			}
		
			PocContactController.contactInfoM(users);        
		}
        if (contactListener != null)
        {
            contactListener.ContactSyncEvent(contacts);
        }
    }
    
    // 更新一个联系人
    private static void updateContactDb(Contact ct)
    {
        ContactDao cDao = ContactDao.getInstance(mInstance);
                
        if (ct != null)
        {
            cDao.updateContact(ct);
        }
    }
    
    // 全部联系人写入
    private static void writeContactDatabase()
    {
	    ContactDao cDao = ContactDao.getInstance(mInstance);       
	    cDao.setContact(
	    dataSet.getMContactList(), 
	    dataSet.getUserInfo() != null ? dataSet.getUserInfo().getIpocId() : "");
    }
}
