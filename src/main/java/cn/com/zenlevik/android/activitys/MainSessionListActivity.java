/*
 * Lists the visible sessions held by the DataSet singleton and shows their count in the title. A
 * tap marks the session as updated and opens it. A long press keeps the session in tempSession and
 * shows the close_session option dialog. From that dialog the user can close the session or open
 * the profile of one of its members. The static mInstance, set in onCreate, serves as the context
 * for that dialog and for the DAO.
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
import cn.com.zenlevik.android.adapters.MainSessionListAdapter;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.dao.SessionListDao;
import cn.com.zenlevik.android.engine.SessionController;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.Session;

public class MainSessionListActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	
	private DataSet dataSet = DataSet.getInstance();
	private ListView mSessionListView;
	public MainSessionListAdapter adapter;
	private TextView mSessionListTitle;
	/**
	 * Set in onCreate and never cleared here. onCreateDialog and the session DAO lookup read it.
	 */
	private static MainSessionListActivity mInstance =null;
	/**
	 * Session picked by the last long press. It is kept until the dialog callback runs, then
	 * cleared after a close or a cancel.
	 */
	private Session tempSession = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
	}
	
	public static MainSessionListActivity getInstance(){
		return mInstance;
	}

	@Override
	public void doInit(Bundle savedInstanceState) {
		
	}

	@Override
	public void doInitFindView() {

		mSessionListTitle = (TextView) findViewById(R.id.sessionlist_text);
		mSessionListView  = (ListView) findViewById(R.id.sessionlistview);
		adapter = new MainSessionListAdapter();
		mSessionListView.setAdapter(adapter);
		mSessionListView.setDividerHeight(0);
		mSessionListView.setCacheColorHint(0);
		mSessionListView.setSelector(R.drawable.chat_page_item_press);
		mSessionListView.setOnItemClickListener(this);
		mSessionListView.setOnItemLongClickListener(this);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_session_list;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
		try{	
			// position is used as an index into DataSet's visible session list, so that list's
			// order must match the rows shown.
			Session session = DataSet.getInstance().getVisableSessionList().get(position);
			// If anything throws here, the session does not open; the exception is logged.
			DataSet.getInstance().sessionListUpdate(session.getSessionCode());
			// Scrolls back to the top before leaving, so the list starts at its first row on
			// return.
			if(adapter.getCount()>0){
				mSessionListView.setSelection(0);
			}
			// The session code is passed as the only string argument to the session screen.
			switchViews(C.activity.session,null,new String[]{session.getSessionCode()});
    	}catch(Exception e){
    		Log.e("m", "MainSessionListActivity--->Item_click-->error" + e.getMessage());
    	}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,	int position, long id) {
		try {
			tempSession = (Session)dataSet.getVisableSessionList().get(position);
			showDialog(C.dialog.close_session);
		} catch (Exception e) {
			Log.e("m", "MainSessionListActivity--->Item_long_click-->error" + e.getMessage());
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id)
		{
		case C.dialog.close_session:
			if(MainSessionListActivity.getInstance() != null){
				// Options come from the handle_session_item array. The chosen row's index comes
				// back to onListDialogOK as selectedId.
				String [] menuArray = getResources().getStringArray(R.array.handle_session_item);
				dialog = createItemLongClickListDialog(MainSessionListActivity.getInstance(),
						id, getString(R.string.option), this.mSimpleAdapter(this,
								menuArray,R.layout.account_switch_listitem,R.id.AccountNameView),null,
								0,MainSessionListActivity.getInstance());
				break;
			}
			// without an instance, fall back to the default dialog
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
		case C.dialog.close_session:
			switch(selectedId)
			{
			// Close order: release the call, delete the stored row by session code, remove it from
			// DataSet, clear the message notification, redraw the list, then drop the held
			// session.
			case 0:
				if(tempSession != null){
					SessionController.releaseSingleCall(tempSession);
					SessionListDao sDao = SessionListDao.getInstance(MainSessionListActivity.getInstance());
					sDao.deleteSessionBySessionCode(tempSession.getSessionCode());
					dataSet.sessionRemove(tempSession);
					Util.closeNotification(C.notifi.message);
					refreshSessionList();
					tempSession = null;
				}		
				break;

			case 1://user info
				// Opens the profile of the session member at index 1, so the member list needs at
				// least two entries.
				Contact contact = tempSession.getSessionMember().get(1);
				if(contact != null)
					switchViews(C.activity.main_my_info, contact, null);
				break;
			}
			
		break;
			
		}
	}
	
	@Override
	public void onListDialogCancel(int id, CharSequence[] str) {
		super.onListDialogCancel(id, str);
		switch(id)
		{
		case C.dialog.close_session:
			Log.d("m", "onListDialogCancel");
			// A cancelled dialog drops the held session, so a later close cannot act on a stale
			// one.
			tempSession = null;
		break;
		}
	}
	
	@Override
	public void onWarningDialogOK(int id) {
		super.onWarningDialogOK(id);
	}
	
	public void refreshSessionList(){
		
		// With 0 sessions the title shows the default text. Otherwise "{count}" in session_count
		// is replaced, so 3 sessions give that text with "3".
		int count = dataSet.getVisableSessionList().size();

		if(count == 0)
		{
			mSessionListTitle.setText(R.string.mysession_default);
		}else{
			String param = getString(R.string.session_count);
			String countHint = param.replace("{count}", String.valueOf(count));
			mSessionListTitle.setText(countHint);
		}
		// Invalidating, rather than just notifying a change, makes the list rebuild its rows after
		// a removal.
		adapter.notifyDataSetInvalidated();
	}
	
}
