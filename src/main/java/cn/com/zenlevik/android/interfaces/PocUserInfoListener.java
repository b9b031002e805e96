/*
 * Callbacks reporting login, logout, registration and unregistration outcomes, user info fetches
 * and updates, and version update notices identified by an int type.
 */
package cn.com.zenlevik.android.interfaces;

import cn.com.zenlevik.android.entity.Contact;

public interface PocUserInfoListener extends Listener{
	public void UserLoginEvent(boolean success);
	public void UserLogoutEvent(boolean success);
	public void UserRegisterEvent(boolean success,Contact user,String content);
	public void UserUnregisterEvent();
	public void UserInfoGetEvent(Contact user);
	public void UserInfoUpdateEvent(boolean success,Contact user);
	public void UserVersionUpdate(int type);
}
