/*
 * Callbacks for contact results: fetched lists, deletions, invitations, confirmations, details,
 * paged search results and contacts added by a sync.
 */
package cn.com.zenlevik.android.interfaces;

import cn.com.zenlevik.android.entity.Contact;

import java.util.List;

public interface PocContactListener extends Listener {
	public void ContactGetEvent(List<Contact> list);
	public void ContactDelEvent(boolean success,String contactId);
	public void ContactInviteEvent();
	public void ContactConfirmEvent(Contact inv, boolean authorized);
	public void ContactInfoEvent(Contact st);
	public void ContactSearchEvent(boolean success,List<Contact> userList,int currentPage,int totalPage);
	public void ContactSyncEvent(List<Contact> addedContact);
}
