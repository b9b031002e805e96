package cn.com.zenlevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import cn.com.zenlevik.android.activitys.ViewControlActivity;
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

	protected final Host host = new Host();

	/** Starts the app and waits for the home screen. */
	protected ViewControlActivity home() {
		host.launch();
		assertTrue(host.until(() -> host.top() instanceof ViewControlActivity));
		return (ViewControlActivity) host.top();
	}

	/** Starts the app and accepts the user protocol if it asks. */
	protected ViewControlActivity homeAccepted() {
		ViewControlActivity home = home();
		if (host.dialog() != null) {
			press(AlertDialog.BUTTON_POSITIVE);
		}
		return home;
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		host.run();
	}

	/** Presses a button of the dialog on top. */
	protected void press(int button) {
		((AlertDialog) host.dialog()).getButton(button).performClick();
		host.run();
	}

	/** Picks an item of the list dialog on top. */
	protected void pick(int item) {
		shadowOf((AlertDialog) host.dialog()).clickOnItem(item);
		host.run();
	}

	protected void menu(Activity activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		host.run();
	}

	protected CharSequence dialogMessage() {
		Dialog dialog = host.dialog();
		return dialog == null ? null : shadowOf((AlertDialog) dialog).getMessage();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
