/*
 * Covers inviting phone-book contacts by SMS. open seeds phone and SIM contacts out of name order,
 * waits until the address book holds all three, and then reaches the invite screen through the
 * my-info tab. The list is sorted by name, and scrolling shows the first letter of the top item in
 * an overlay window. Clicks toggle contacts in the picked list, and the invite menu item sends one
 * SMS per pick and closes the screen. The overlay and the picked list are private fields, so they
 * are read by reflection.
 */
package cn.com.zenlevik.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.R;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

public class InviteContactActivityTest extends AppUser {

	@Test
	public void thePhoneBookIsListedByNameWithTheLetterOverlayAndEachPickedGetsAnSms() {
		InviteContactActivity invite = open();
		ListView book = list(invite);
		assertEquals("Amy", book.getAdapter().getItem(0));
		assertEquals("Bo", book.getAdapter().getItem(1));
		assertEquals("Cai", book.getAdapter().getItem(2));
		// The touch-scroll state is set first, then a scroll with first visible item 1 shows B,
		// the initial of the second name.
		invite.onScrollStateChanged(book, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		invite.onScroll(book, 1, 2, 3);
		TextView overlay = ReflectionHelpers.getField(invite, "overlay");
		assertEquals("B", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		clickItem(book, 0);
		clickItem(book, 2);
		List<Contact> picked = ReflectionHelpers.getField(invite, "inviteContacts");
		// The picked list keeps the order of the clicks.
		assertEquals(Arrays.asList("Amy", "Cai"), Arrays.asList(picked.get(0).getDisplayName(), picked.get(1).getDisplayName()));
		menu(invite, 0xB000009);
		// The last SMS goes to the third contact, whose number was entered with dashes; the dashes
		// are dropped before sending.
		assertEquals("13700000003", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(invite.getString(R.string.sms_invite_content), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertTrue(invite.isFinishing());
		// Running the queued work lets the finishing screen take its overlay off the window
		// manager.
		host.run();
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(invite.getWindowManager())).getViews().contains(overlay));
	}

	@Test
	public void withNobodyPickedTheInviteIsNotOffered() {
		InviteContactActivity invite = open();
		// Clicking the same row twice unpicks it. With nothing picked, the invite item is disabled
		// when the menu opens.
		clickItem(list(invite), 1);
		clickItem(list(invite), 1);
		MenuBuilder menu = new MenuBuilder(invite);
		invite.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		assertFalse(menu.findItem(0xB000009).isEnabled());
	}

	private InviteContactActivity open() {
		// Contacts are seeded out of name order and split between phone and SIM, so both the
		// sorting and the merging are tested.
		host.phoneBook.addPhoneContact("Cai", "137-0000-0003");
		host.phoneBook.addPhoneContact("Amy", "13700000001");
		host.phoneBook.addSimContact("Bo", "13700000002");
		ViewControlActivity home = homeAccepted();
		assertTrue(host.until(() -> DataSet.getInstance().getAddress_Book_List().size() == 3));
		tap(home, R.id.my_info);
		tap(tab(home), R.id.lay_invite);
		return (InviteContactActivity) host.top();
	}
}
