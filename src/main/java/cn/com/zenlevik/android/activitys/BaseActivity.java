/*
 * Every screen starts in the same order: onCreate may set a layout, then calls doInitFindView,
 * then doInit. That way a subclass can look up its views in the first step and use them in the
 * second. The create*Dialog methods wrap Android dialogs so that each button or cancel calls back
 * into a DialogListener with the caller's id. This class is itself a listener, with empty
 * callbacks that a screen overrides as needed. switchViews turns a screen code into an activity
 * class and passes a Contact, a Channel or a session code along as Intent extras.
 */
package cn.com.zenlevik.android.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.engine.SessionController;
import cn.com.zenlevik.android.entity.Channel;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.interfaces.DialogListener;

/**
 * Base of the app's screens: sets the content view from getContentView (-1 = the screen sets its
 * own), then runs doInitFindView and doInit. It builds the dialogs the screens show and answers
 * their buttons through DialogListener, and opens the screen of each C.activity code.
 */
public abstract class BaseActivity extends Activity implements DialogListener {

	/**
	 * onCreate calls this twice, once to test it against -1 and once to inflate it, so it must
	 * return the same value both times.
	 */
	protected abstract int getContentView();

	/**
	 * Runs after any layout is set and before doInit, so findViewById can already see the inflated
	 * views here.
	 */
	public abstract void doInitFindView();

	/**
	 * Gets onCreate's Bundle unchanged, which is null on a first start and holds saved state after
	 * a re-creation.
	 */
	public abstract void doInit(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With -1, setContentView is skipped and building the view is left entirely to the
		// subclass.
		if (getContentView() != -1) {
			setContentView(getContentView());
		}
		doInitFindView();
		doInit(savedInstanceState);
	}

	/**
	 * Opens the screen for code. A Contact goes as "userinfo", a Channel as "channel_data", and
	 * args[0] as the session code.
	 */
	public void switchViews(int code, Object object, String[] args) {
		Class<?> screen;
		// A code with no case here reaches default and returns without starting anything, so an
		// unknown code is silently ignored.
		switch (code) {
		case C.activity.viewcontrol:
			screen = ViewControlActivity.class;
			break;
		case C.activity.session:
		// The view id R.id.VIEW_CHAT opens the same chat screen as C.activity.session, so callers
		// can pass either as the code.
		case R.id.VIEW_CHAT:
			screen = ChatActivity.class;
			break;
		case C.activity.main_my_info:
			screen = MainMyInfoActivity.class;
			break;
		case C.activity.search:
			screen = SearchActivity.class;
			break;
		case C.activity.message_box:
			screen = MessageBoxActivity.class;
			break;
		case C.activity.invite_contact:
			screen = InviteContactActivity.class;
			break;
		case C.activity.feelings_activity:
			screen = FeelingsActivity.class;
			break;
		case C.activity.channel_activity:
			screen = ChannelActivity.class;
			break;
		case C.activity.channel_member:
			screen = ChannelMemberActivity.class;
			break;
		case C.activity.about_activity:
			screen = AboutActivity.class;
			break;
		default:
			return;
		}
		Intent intent = new Intent(this, screen);
		// instanceof is false for null, so a null object adds no extra; objects of any other type
		// are dropped the same way.
		if (object instanceof Contact) {
			intent.putExtra(C.str.user_info, (Contact) object);
		} else if (object instanceof Channel) {
			intent.putExtra(C.str.channel_data, (Channel) object);
		}
		// Only args[0] is read; a null or empty array sends no session code, and later entries are
		// never used.
		if (args != null && args.length > 0) {
			intent.putExtra(C.str.sessionCode, args[0]);
		}
		startActivity(intent);
		// Must come right after startActivity to replace that start's default transition with the
		// slide animations.
		overridePendingTransition(R.anim.i_slide_in_left, R.anim.i_slide_out_left);
	}

	/**
	 * An empty cancelText leaves out the cancel button, and the dialog then cannot be dismissed
	 * without answering.
	 */
	public Dialog createWarningDialog(Context context, final int id, String message, String okText,
			String cancelText, final DialogListener listener) {
		// The title is always the app name; only the message and the button labels change per
		// call.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.app_name)
				.setMessage(message).setPositiveButton(okText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onWarningDialogOK(id);
					}
				});
		// null and "" are treated alike; setCancelable(false) also stops the back key from closing
		// the dialog, so the OK button is the only way out.
		if (cancelText == null || cancelText.equals("")) {
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onWarningDialogCancel(id);
				}
			});
		}
		return builder.create();
	}

	/**
	 * Shows a single-choice list with checkedItem preselected. A pick reports the index into
	 * items, and cancelling reports onListDialogCancel with the same array, so the listener can
	 * tell the lists apart by id.
	 */
	public Dialog createListDialog(Context context, final int id, String title,
			final String[] items, int checkedItem, final DialogListener listener) {
		return new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A single-choice list does not close itself when an item is picked, so it
						// is dismissed here before the listener runs.
						dialog.dismiss();
						listener.onListDialogOK(id, items, which);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.onListDialogCancel(id, items);
					}
				}).create();
	}

	/**
	 * The rows come from adapter, but the listener receives values with the tapped row's index, so
	 * values must list the same rows in the same order as the adapter.
	 */
	public Dialog createItemLongClickListDialog(Context context, final int id, String title,
			ListAdapter adapter, final CharSequence[] values, int icon, final DialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onListDialogOK(id, values, which);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.onListDialogCancel(id, values);
					}
				});
		// 0 is never a valid resource id, so it serves as "no icon" and leaves the builder's icon
		// unset.
		if (icon != 0) {
			builder.setIcon(icon);
		}
		return builder.create();
	}

	/**
	 * textViewId is the TextView inside layout that shows each string, one row per entry of items.
	 */
	public ListAdapter mSimpleAdapter(Context context, String[] items, int layout, int textViewId) {
		return new ArrayAdapter<String>(context, layout, textViewId, items);
	}

	/**
	 * An empty buttonText leaves out the button. Closing the dialog either way reports
	 * onProgressDialogCancel.
	 */
	public Dialog createSBProgressDialog(Context context, final int id, String message,
			String buttonText, final DialogListener listener) {
		// Indeterminate, so it shows a spinner with no progress value; the caller shows and
		// dismisses it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		// Fires only on a real cancel, such as the back key, which is possible only while the
		// dialog stays cancelable.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				listener.onProgressDialogCancel(id);
			}
		});
		if (buttonText != null && !buttonText.equals("")) {
			// A button click dismisses the dialog without going through onCancel, so the button
			// must report onProgressDialogCancel itself; otherwise the listener would never hear
			// of it.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							listener.onProgressDialogCancel(id);
						}
					});
		} else {
			// With no button and no back key, the user cannot close it, so the caller must dismiss
			// it when the work ends.
			dialog.setCancelable(false);
		}
		return dialog;
	}

	/**
	 * Empty defaults let each screen override only the callbacks its own dialogs need.
	 */
	public void onClickDialogButton() {
	}

	public void onInfoDialogOK(int dialogId) {
	}

	public void onWarningDialogOK(int dialogId) {
	}

	public void onWarningDialogMiddle(int dialogId) {
	}

	/**
	 * "No" to the incoming session (201326627), on whichever screen asked, ends that session.
	 */
	public void onWarningDialogCancel(int dialogId) {
		// This runs in every screen that does not override the method, so a screen that overrides
		// it must call super to keep ending the incoming session.
		if (dialogId == C.dialog.incoming_confim) {
			// The session is looked up in DataSet by the code that SessionController holds for the
			// pending incoming session.
			SessionController.releaseCall(DataSet.getInstance().getSessionByCode(SessionController.incomingSessionCode));
		}
	}

	public void onCheckBoxWarningDialogOK(int dialogId, boolean isChecked) {
	}

	public void onMultiCheckBoxWarningDialogOK(int dialogId, boolean[] isChecked) {
	}

	public void onListDialogOK(int dialogId, CharSequence[] items, int whichItem) {
	}

	public void onListDialogCancel(int dialogId, CharSequence[] items) {
	}

	public void onInputDialogOK(int dialogId, String text) {
	}

	public void onInputDialogCancel(int dialogId) {
	}

	public void onProgressDialogCancel(int dialogId) {
	}
}
