/*
 * Checks the background service. It starts at login and holds a wake lock, follows the network by
 * going offline and logging in again, and turns phone-book numbers of server users into friends.
 */
package cn.com.zenlevik.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.R;
import cn.com.zenlevik.android.activitys.ChatActivity;
import cn.com.zenlevik.android.activitys.MainIpocActivity;
import cn.com.zenlevik.android.activitys.ViewControlActivity;
import cn.com.zenlevik.android.engine.AccountController;
import cn.com.zenlevik.android.engine.ShadowPocNative;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class IpocServicesTest extends AppUser {

	@Test
	public void theServiceStartedAtLoginHoldsTheWakeLock() {
		homeAccepted();
		assertTrue(host.service(IpocServices.class) != null);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void losingTheNetworkTakesTheUserOfflineAndGettingItBackLogsInAgain() {
		ChatActivity chat = establishedWith("20001");
		ViewControlActivity home = host.activity(ViewControlActivity.class);
		Session call = chat.GetSession();
		// Losing the network ends the established call on both sides and shows the warning on the
		// home screen.
		host.changeNetwork(false);
		assertEquals(AccountController.STATE_OFFLINE, AccountController.getState());
		assertEquals(Session.SESSION_STATE_IDLE, call.getSessionState());
		assertFalse(ShadowPocNative.inCall("20001"));
		tap(chat, R.id.back_btn);
		assertEquals(View.VISIBLE, home.findViewById(R.id.system_warming).getVisibility());
		host.changeNetwork(true);
		// The new login is asynchronous, so the state is awaited before the warning is checked.
		assertTrue(host.until(() -> AccountController.getState() == AccountController.STATE_ONLINE));
		assertEquals(View.GONE, home.findViewById(R.id.system_warming).getVisibility());
	}

	@Test
	public void phoneBookNumbersOfServerUsersBecomeFriends() {
		// The server compares digits only, so the dashed number still matches; the SIM entry
		// counts too, and 10086 matches no user.
		host.phoneBook.addPhoneContact("Fang", "138-0013-8001");
		host.phoneBook.addSimContact("Na", "13900139001");
		host.phoneBook.addPhoneContact("Mobile service", "10086");
		homeAccepted();
		assertTrue(host.until(() -> DataSet.getInstance().getMContactList().size() == 2));
		String me = DataSet.getInstance().getUserInfo().getIpocId();
		assertTrue(ShadowPocNative.areFriends(me, "20001"));
		assertTrue(ShadowPocNative.areFriends(me, "20013"));
		ListView contacts = list(MainIpocActivity.getInstance());
		assertEquals(2, contacts.getAdapter().getCount());
	}
}
