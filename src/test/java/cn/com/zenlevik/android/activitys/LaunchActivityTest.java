/*
 * Tests startup and the home shell. It covers SIM registration on first start, the user protocol
 * dialog, logging straight in on later starts, network and server failures, tab switching, and the
 * about and exit menu items. home and homeAccepted come from AppUser; homeAccepted also accepts
 * the protocol. exit ends the run, so the next launch behaves as a later start with stored state.
 * Login status is read from AccountController's state and from whether IpocServices is running.
 */
package cn.com.zenlevik.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.provider.Settings;
import android.widget.FrameLayout;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.engine.AccountController;
import cn.com.zenlevik.android.engine.ShadowPocNative;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.services.IpocServices;
import cn.com.zenlevik.host.Host;

import org.junit.Test;

public class LaunchActivityTest extends AppUser {

	@Test
	public void firstStartRegistersTheSimAndShowsHomeWithTheProtocol() {
		ViewControlActivity home = home();
		// The fake server issued an id for the test SIM's IMSI, and the app adopted it as the
		// user's id.
		String ipocid = ShadowPocNative.ipocidOfImsi(Host.IMSI);
		assertNotNull(ipocid);
		assertEquals(ipocid, DataSet.getInstance().getUserInfo().getIpocId());
		assertEquals(AccountController.STATE_ONLINE, AccountController.getState());
		assertNotNull(host.service(IpocServices.class));
		// With no nickname set, the header shows the contact tab string followed by 6789.
		assertEquals(home.getString(R.string.main_tab_contact) + "6789", text(home, R.id.nick_name));
		assertEquals(home.getString(R.string.user_protocol), dialogMessage());
	}

	@Test
	public void theProtocolOnceAcceptedIsNotAskedAndTheNextStartLogsStraightIn() {
		homeAccepted();
		String ipocid = DataSet.getInstance().getUserInfo().getIpocId();
		exit();
		home();
		// The second start shows no protocol dialog and reuses the same id instead of registering
		// again.
		assertNull(host.dialog());
		assertEquals(ipocid, DataSet.getInstance().getUserInfo().getIpocId());
		assertEquals(AccountController.STATE_ONLINE, AccountController.getState());
	}

	@Test
	public void decliningTheProtocolLogsOut() {
		home();
		// Declining closes every activity, logs out and stops the service.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(host.top());
		assertEquals(AccountController.STATE_OFFLINE, AccountController.getState());
		assertNull(host.service(IpocServices.class));
	}

	@Test
	public void withoutNetworkTheErrorDialogShowsAfterTheRetries() {
		host.setNetwork(false);
		host.launch();
		// After 10000 ms there is still no dialog while the retries run. By 20000 ms in total, the
		// error dialog has appeared.
		host.pass(10000);
		assertNull(host.dialog());
		host.pass(10000);
		LaunchActivity launch = (LaunchActivity) host.top();
		assertEquals(launch.getString(R.string.network_error_hint), dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		// The positive button hands off to the wireless settings, which the host records as
		// another app.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, host.otherApps.get(0).getAction());
		host.setNetwork(true);
		// With the network back, returning must resume within two seconds of real time and then
		// reach home.
		long left = System.nanoTime();
		host.leaveAndComeBack();
		assertTrue(System.nanoTime() - left < 2_000_000_000L);
		assertTrue(host.until(() -> host.top() instanceof ViewControlActivity));
	}

	@Test
	public void aRefusedLoginShowsLoginFailedAndReLoginGetsIn() {
		homeAccepted();
		exit();
		ShadowPocNative.setServerDown(true);
		host.launch();
		// The server refuses the login, and the failure dialog appears within 2000 ms. Its button
		// logs in again once the server is back up.
		host.pass(2000);
		assertEquals(host.top().getString(R.string.login_failed), dialogMessage());
		ShadowPocNative.setServerDown(false);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.until(() -> host.top() instanceof ViewControlActivity));
	}

	@Test
	public void theTabsSwitch() {
		ViewControlActivity home = homeAccepted();
		// Each tab places its activity's decor view as the single child of the switcher frame.
		FrameLayout frame = (FrameLayout) home.findViewById(R.id.viewSwitcher);
		tap(home, R.id.chat_room);
		assertSame(MainChannelActity.getInstance().getWindow().getDecorView(), frame.getChildAt(0));
		tap(home, R.id.my_info);
		assertEquals(1, frame.getChildCount());
		assertTrue(tab(home).findViewById(R.id.lay_dnd) != null);
		tap(home, R.id.ipoc);
		assertSame(MainIpocActivity.getInstance().getWindow().getDecorView(), frame.getChildAt(0));
	}

	@Test
	public void menuAboutShowsTheVersion() {
		menu(homeAccepted(), C.menu.about);
		// The about screen's version field shows a fixed build string.
		assertEquals("ANDROIDV1.1.2 R20110822", text(host.top(), R.id.version));
	}

	@Test
	public void menuExitAsksThenLogsOut() {
		ViewControlActivity home = homeAccepted();
		menu(home, C.menu.login_out);
		assertEquals(home.getString(R.string.dialog_exit_iPoc), dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertNull(host.top());
		assertEquals(AccountController.STATE_OFFLINE, AccountController.getState());
		assertNull(host.service(IpocServices.class));
	}
}
