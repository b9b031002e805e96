/*
 * Shows the contact list; a tap opens a one-to-one chat and a long press offers actions on the
 * contact. A tap builds a session code from the contact's id, records the session, refreshes the
 * session list screen if it exists, and switches to the chat. A long press picks a menu by contact
 * type and shows it as a dialog. The chosen item either shows the contact's info or asks for
 * confirmation before deleting the contact. currentContact carries the pressed contact from the
 * click through the dialogs to the delete.
 */
package cn.com.zenlevik.android.activitys;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.adapters.MainIpocAdapter;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.engine.PocContactController;
import cn.com.zenlevik.android.engine.PocEngine;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.Session;

public class MainIpocActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private static MainIpocActivity mInstance = null;
	public MainIpocAdapter adapter;
	private ListView mContacListView;

	/**
	 * Filled just before showDialog so onCreateDialog can build the list; Android's managed
	 * dialogs call onCreateDialog once per id, so later long presses reuse the list built the
	 * first time.
	 */
	private String[] menuArray = null;
	/**
	 * Shared by the click, long press and dialog handlers; the delete acts on whichever contact
	 * was pressed last.
	 */
	private Contact currentContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	public static MainIpocActivity getInstance()
	{
		return mInstance;
	}

	@Override
	public void doInit(Bundle saveInstanceState)
	{
		mInstance = this;

	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	public void doInitFindView()
	{
		mContacListView = new ListView(this);
		mContacListView.setDividerHeight(0);
		mContacListView.setCacheColorHint(0);
		mContacListView.setSelector(R.drawable.chat_page_item_press);
		mContacListView.setOnItemLongClickListener(this);
		mContacListView.setOnItemClickListener(this);
		adapter = new MainIpocAdapter();
		mContacListView.setAdapter(adapter);
		setContentView(mContacListView);
	}

	@Override
	protected int getContentView()
	{
		return -1;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
	{
		DataSet dataSet = DataSet.getInstance();
		currentContact = dataSet.getMContactList().get(position);
		// The same contact id always gives the session code used both to record the session and to
		// open the chat.
		String sessionCode = PocEngine.serviceGetSessionCode1to1(
				currentContact.getIpocId());
		dataSet.sessionListUpdate(Session.TYPE_1TO1, sessionCode, currentContact);
		// The session list screen may not exist yet, so it is refreshed only when its instance is
		// live.
		if (MainSessionListActivity.getInstance() != null)
			MainSessionListActivity.getInstance().refreshSessionList();
		
		switchViews(C.activity.session, null, new String[]{sessionCode});
	}

	public void mainIpocActivityStartChatActivity(String sessionCode)
	{
		switchViews(C.activity.session, null, new String[]{sessionCode});
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view,
			int position, long id) 
	{
		DataSet dataSet = DataSet.getInstance();
		currentContact = dataSet.getMContactList().get(position);

		int dlgId;

		// Contacts of the UA type get their own menu and dialog id, handled separately in
		// onListDialogOK.
		if (currentContact.getType() == Contact.CONTACT_TYPE_UA)
		{
			dlgId = C.dialog.handle_contact_dia_ua;
			menuArray = getResources().getStringArray(R.array.handle_contact_ua);
		}
		else 
		{
			dlgId = C.dialog.handle_contact_dia;
			menuArray = getResources().getStringArray(R.array.handle_contact);
		}

		showDialog(dlgId);

		// The long press is consumed, so lifting the finger does not also open the chat.
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dlg = null;

		switch (id)
		{
		case C.dialog.handle_contact:
			dlg = createWarningDialog(this, id, getString(R.string.confirm_del), getResources().getString(R.string.ok), getResources().getString(R.string.cancel), this);
			break;

		case C.dialog.handle_contact_dia_ua:
		case C.dialog.handle_contact_dia:
			dlg = createItemLongClickListDialog(mInstance, id, getString(R.string.option), mSimpleAdapter(this, menuArray,
					R.layout.account_switch_listitem, R.id.AccountNameView), null, 0, mInstance);
			break;
		}
		return dlg;
	}

	@Override
	public void onListDialogOK(int id, CharSequence[] items,
			int selectedItem) 
	{
		super.onListDialogOK(id, items, selectedItem);

		switch (id)
		{
		case C.dialog.handle_contact_dia_ua:
			// For UA contacts any chosen item opens the info screen.
			switchViews(C.activity.main_my_info, currentContact, null);
			break;

		case C.dialog.handle_contact_dia:
			switch (selectedItem)
			{

			case C.item_click.look_info:
				switchViews(C.activity.main_my_info, currentContact, null);
				break;

			case C.item_click.del_contact:
				// Deleting needs a second confirmation; the delete itself runs in
				// onWarningDialogOK.
				showDialog(C.dialog.handle_contact);
				break;
			}
			break;
		}

	}

	@Override
	public void onWarningDialogOK(int id) 
	{
		super.onWarningDialogOK(id);

		switch (id)
		{
		case C.dialog.handle_contact:
			// Removes the contact by its id through the contact controller.
			PocContactController.contactDelete(currentContact.getIpocId());
			break;
		}

	}

}
