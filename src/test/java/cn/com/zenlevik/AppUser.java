/*
 * Base class for the app's tests, run by HostTestRunner. It drives one Host, which launches the
 * app, runs pending work and reports the top activity and dialog. The setup helpers build on each
 * other: home, homeAccepted, homeWithFriends, chatWith, then establishedWith, each leaving the app
 * a step further along. Tap, press, pick and menu helpers end with host.run(), so the effects of
 * the action are done before the test reads the screen.
 */
package cn.com.zenlevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zenlevik.android.activitys.ChatActivity;
import cn.com.zenlevik.android.activitys.MainIpocActivity;
import cn.com.zenlevik.android.activitys.SearchActivity;
import cn.com.zenlevik.android.activitys.ViewControlActivity;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.engine.ShadowPocNative;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.host.Host;
import cn.com.zenlevik.host.HostTestRunner;

import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests do as a user would: start the app the way StartApp does, tap, answer dialogs,
 * read the screen.
 */
@RunWith(HostTestRunner.class)
public abstract class AppUser {

	/**
	 * One Host per test instance; every helper reads the top activity and dialog from it.
	 */
	protected final Host host = new Host();

	/** Starts the app and waits for the home screen. */
	protected ViewControlActivity home() {
		host.launch();
		// Fails the test if the home screen never comes to the top.
		assertTrue(host.until(() -> host.top() instanceof ViewControlActivity));
		return (ViewControlActivity) host.top();
	}

	/** Starts the app and accepts the user protocol if it asks. */
	protected ViewControlActivity homeAccepted() {
		ViewControlActivity home = home();
		// Presses only when a dialog is showing, so the helper works whether or not the protocol
		// is asked.
		if (host.dialog() != null) {
			press(AlertDialog.BUTTON_POSITIVE);
		}
		return home;
	}

	/** Starts the app once to register, makes it friends with these users, starts it again. */
	protected ViewControlActivity homeWithFriends(String... friends) {
		homeAccepted();
		// Read before exit, while the registered user is still loaded in DataSet.
		String me = DataSet.getInstance().getUserInfo().getIpocId();
		exit();
		for (String friend : friends) {
			// Friendships are made between the two starts, so the second start begins with these
			// friends.
			ShadowPocNative.makeFriends(me, friend);
		}
		return home();
	}

	/** Starts the app with this friend and opens the chat with them from the contact list. */
	protected ChatActivity chatWith(String friend) {
		homeWithFriends(friend);
		// Row 0 is taken to be the friend, which holds when the contact list has only this one
		// friend.
		clickItem(list(MainIpocActivity.getInstance()), 0);
		return (ChatActivity) host.top();
	}

	/** Opens the chat with this friend, calls them and they answer. */
	protected ChatActivity establishedWith(String friend) {
		ChatActivity chat = chatWith(friend);
		// Tapping the talk panel places the call; answerCall then acts as the friend answering.
		tap(chat, R.id.talk_panel);
		ShadowPocNative.answerCall(friend);
		// Runs the work the answer queued, so the chat is returned with the call already set up.
		host.run();
		return chat;
	}

	/** Starts the app and searches the server's users for keyword from the home screen. */
	protected SearchActivity search(String keyword) {
		tap(homeAccepted(), R.id.txt_search);
		SearchActivity search = (SearchActivity) host.top();
		((EditText) search.findViewById(R.id.edit_search)).setText(keyword);
		tap(search, R.id.search_btn);
		return search;
	}

	/** Exit from the home menu, confirmed. */
	protected void exit() {
		menu(host.activity(ViewControlActivity.class), C.menu.login_out);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** The first list the screen shows. */
	protected ListView list(Activity activity) {
		return find(activity.getWindow().getDecorView(), ListView.class);
	}

	/**
	 * Searches depth-first, in child order, and returns the view itself when it matches; null when
	 * nothing matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the row the list shows at position. */
	protected void clickItem(ListView list, int position) {
		// Lets time pass first, so pending list work is done before rows are read.
		host.pass(20);
		// getChildAt counts only visible rows, so the position is shifted by the first visible
		// one: position 5 with first visible 3 is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// A row that is off screen is built from the adapter, so the click still carries a view.
		list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, 0);
		host.run();
	}

	/** Holds a finger on the row the list shows at position until the long press, then lifts it. */
	protected void longClickItem(ListView list, int position) {
		host.pass(20);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// Touches the centre of the row, in the list's coordinates.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds past the tap and long-press timeouts plus a 100 ms margin, so the list fires its
		// long click before ACTION_UP.
		host.pass(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		// Uses the same downTime as the ACTION_DOWN event, so the two events form one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		host.run();
	}

	protected String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected void tap(Activity activity, int id) {
		tap(activity.getWindow().getDecorView(), id);
	}

	protected void tap(View root, int id) {
		root.findViewById(id).performClick();
		host.run();
	}

	/** The home screen's tab that shows. */
	protected View tab(ViewControlActivity home) {
		return ((ViewGroup) home.findViewById(R.id.viewSwitcher)).getChildAt(0);
	}

	/** Presses a button of the dialog on top. */
	protected void press(int button) {
		((AlertDialog) host.dialog()).getButton(button).performClick();
		host.run();
	}

	/** Picks an item of the list dialog on top. */
	protected void pick(int item) {
		// Clicks through the shadow, because the items of a list dialog have no button to press.
		shadowOf((AlertDialog) host.dialog()).clickOnItem(item);
		host.run();
	}

	protected void menu(Activity activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		host.run();
	}

	protected CharSequence dialogMessage() {
		Dialog dialog = host.dialog();
		// Returns null when no dialog is showing; any dialog shown is assumed to be an
		// AlertDialog.
		return dialog == null ? null : shadowOf((AlertDialog) dialog).getMessage();
	}

	protected String toast() {
		// Gives the latest toast of the whole test, not only of the last action.
		return ShadowToast.getTextOfLatestToast();
	}
}
