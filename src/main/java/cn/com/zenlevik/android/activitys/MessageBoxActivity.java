/*
 * Lists pending system messages (friend invitations) from DataSet and lets the user act on one. A
 * tap stores the message's contact and shows the invite_contact dialog. That dialog can open the
 * contact's profile, accept the invitation or refuse it. Accepting or refusing sends the answer
 * through PocContactController, removes the message, redraws the list, and closes the screen once
 * no message is left. doInit uses the list view that doInitFindView finds, so the views are looked
 * up first.
 */
package cn.com.zenlevik.android.activitys;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.adapters.MessageBoxAdapter;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.engine.PocContactController;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

public class MessageBoxActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	ListView list;
	TextView text;
	MessageBoxAdapter messageBoxAdapter;	
	/**
	 * Contact of the last tapped message, kept for the dialog callback.
	 */
	Contact currentContact = null;
	DataSet dataSet = DataSet.getInstance();
	
	
	@Override
	public void doInit(Bundle savedInstanceState) {
		// Reuses an existing adapter, so a repeated doInit does not build a second one.
		if (messageBoxAdapter == null) {
			messageBoxAdapter = new MessageBoxAdapter();
		}
		list.setAdapter(messageBoxAdapter);
		list.setDividerHeight(0);
		list.setCacheColorHint(0);
		list.setSelector(R.drawable.chat_page_item_press);
		list.setOnItemClickListener(this);
		// Sets the title text before the list is first shown.
		refreshMessageBox();
	}

	@Override
	public void doInitFindView() {
		TextView finish = (TextView)findViewById(R.id.back);
		list = (ListView)findViewById(R.id.message_box_listview);	
		text = (TextView)findViewById(R.id.messagebox_text);
		finish.setOnClickListener(this);
		
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_message_box;
	}
	
	@Override
	public void finish() {
		super.finish();
		// The slide-out animation runs on every exit, including the automatic one after the last
		// message.
		overridePendingTransition(R.anim.i_slide_in_right, R.anim.i_slide_out_right);
	}

	@Override
	public void onClick(View v) {
		// Only the back view is registered, so any click here closes the screen.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// position maps straight to the index of a system message in DataSet.
			currentContact = dataSet.getContactFromSystemMessage(position);
			showDialog(C.dialog.invite_contact);
		} catch (Exception e) {
			Log.e("m", "MessageBoxActivity-OnItemClick-error-->" + e.toString());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id)
		{
		case C.dialog.invite_contact:
			String [] menuArray = getResources().getStringArray(R.array.handle_invite_contact);
			// Options come from handle_invite_contact. The index of the chosen row reaches
			// onListDialogOK.
			dialog = createItemLongClickListDialog(this, id, getString(R.string.option),
					 mSimpleAdapter(this, menuArray,R.layout.account_switch_listitem,R.id.AccountNameView),
						null, 0,this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public void onListDialogOK(int id, CharSequence[] str, int selectedId) {
		switch(id)
		{
		case C.dialog.invite_contact:
			switch(selectedId)
			{
			case 0:
				switchViews(C.activity.main_my_info, currentContact, null);
				break;
			case 1://接收好友邀请
				if(currentContact!=null)		
				{	
					Log.d("m", "ipocID-->"+currentContact.getIpocId());
					// true accepts the invitation. The matching message is then looked up by
					// ipocId and removed.
					PocContactController.contactInviteConfirm(currentContact,true);	
					dataSet.removeSystemMessage(this, dataSet.getSystemMessageById(currentContact.getIpocId()));
					refreshMessageBox();
					// With no messages left there is nothing to show, so the screen closes.
					if(dataSet.getSystemMessage().size() == 0)
						finish();
				}
				break;
			case 2://拒绝好友邀请
				if(currentContact!=null)		
				{	
					Log.d("m", "ipocID-->"+currentContact.getIpocId());
					// false refuses the invitation, then the same remove, redraw and close steps
					// follow as for accepting.
					PocContactController.contactInviteConfirm(currentContact,false);	
					dataSet.removeSystemMessage(this, dataSet.getSystemMessageById(currentContact.getIpocId()));
					refreshMessageBox();
					if(dataSet.getSystemMessage().size() == 0)
					{
						finish();
					}					
				}
				break;
			}

		break;
		}
	}
	
	/*
	 * pull datas from dataset and refresh ui
	 */
	
	private void refreshMessageBox()
	{
		// The title switches between "new" and default text depending on whether any message
		// remains.
		if(dataSet.getSystemMessage().size() > 0)
		{
			text.setText(R.string.mybox_new);
		}else{
			text.setText(R.string.mybox_default);
		}
		messageBoxAdapter.notifyDataSetChanged();
	}
}
