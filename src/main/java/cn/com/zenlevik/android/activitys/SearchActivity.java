/*
 * Searches contacts by keyword in pages of EXPECTED_RECORD and lists the results from DataSet's
 * search list. The search button resets the paging state and requests page 1. Results arrive in
 * ContactSearchEvent, which updates the totals and advances beginRecord. Scrolling to the last row
 * while idle adds a loading footer and requests the next page. The activity registers itself as
 * PocContactController's listener in doInit and unregisters in finish. searchRepeat blocks another
 * button search until a result arrives or the wait dialog is cancelled.
 */
package cn.com.zenlevik.android.activitys;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.adapters.SearchContactListAdapter;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.engine.AccountController;
import cn.com.zenlevik.android.engine.PocContactController;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.interfaces.PocContactListener;

import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener,PocContactListener , AbsListView.OnScrollListener,AdapterView.OnItemClickListener,View.OnKeyListener{
	
	private static SearchActivity mInstance = null;
	private SearchContactListAdapter searchAdapter;
	private EditText keyWrod;
	private ListView searchListView;
	private TextView search_hint;
	private ImageButton search_btn;
	private Contact currentHandle;
	private DataSet dataSet = DataSet.getInstance();
	/**
	 * Number of records asked for per request.
	 */
	private final int EXPECTED_RECORD = 10;
	/**
	 * 1-based index of the next record to request. It grows by the number of contacts each result
	 * brings.
	 */
	private int beginRecord = 1;
	/**
	 * Total reported by the latest result. It is 0 before any result and after paging restarts.
	 */
	private int maxRecord = 0;
	private int firstVisableItem = 0;
	private int lastItem = 0;
	/**
	 * Total shown in the hint. It is only updated when a result follows a fresh start.
	 */
	private int maxSearchNum = 0;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(  
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * True while a button search is waiting. It blocks further presses of the search button.
	 */
	boolean searchRepeat = false;
	/**
	 * isFinish value from the latest result. At 1, scrolling asks for nothing more.
	 */
	private int isSearchFinish = 0;	
	
	
	public static SearchActivity getInstance(){
		return mInstance;
	}
	
	@Override
	public void doInit(Bundle savedInstanceState) {
		// Several toasts and dialogs use mInstance as their context, so it is set before anything
		// else.
		mInstance = this;
		PocContactController.SetContactListener(this);		
		searchAdapter = new SearchContactListAdapter();
		searchListView.setAdapter(searchAdapter);
		searchListView.setDividerHeight(0);
		searchListView.setCacheColorHint(0);
		searchListView.setSelector(R.drawable.chat_page_item_press);
		searchListView.setOnScrollListener(this);
		searchListView.setOnItemClickListener(this);
		// Old results are dropped each time the screen starts.
		dataSet.cleanSearchContactList();
		searchRepeat = false;
	}

	@Override
	public void doInitFindView() {

		search_hint = (TextView) findViewById(R.id.search_hint);
		search_btn = (ImageButton) findViewById(R.id.search_btn);
		keyWrod = (EditText)findViewById(R.id.edit_search);
		searchListView  = (ListView) findViewById(R.id.search_contact_listview);

		
		LinearLayout back = (LinearLayout)findViewById(R.id.search_back_btn);
		back.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		keyWrod.setOnKeyListener(this);
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_search;
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.i_slide_in_right, R.anim.i_slide_out_right);
		PocContactController.SetContactListener(null);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		Log.i("m", "Scroll>>>"+"first: "+firstVisibleItem+", visible: "+visibleItemCount+", total: "+totalItemCount);
		// Index of the last visible row. For example, first 5 with 6 visible gives 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;		
		firstVisableItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when the last row shown is the adapter's last row and scrolling has stopped.
		// With 10 results that means lastItem 9.
		if(lastItem + 1 == searchAdapter.getCount() && scrollState==SCROLL_STATE_IDLE)
		{		
			if(isSearchFinish == 1){
				Log.i("m", "isSearchFinish == 1");
			}else{
			    // Once beginRecord passes maxRecord, every record was fetched and paging restarts
			    // from record 1; at 21 of 21 the last record is still to come.
			    if(beginRecord > maxRecord){
			    	Log.i("m", "beginRecord >= maxRecord");
					beginRecord = 1;
					maxRecord = 0;
			    }
				// A new footer is built for each request, and ContactSearchEvent removes it again.
				loadingLayout = initLoadLayout();
				searchListView.addFooterView(loadingLayout);
				// The adapter is set again after the footer is added, then the list jumps back to
				// the row that was last visible.
				searchListView.setAdapter(searchAdapter);
				searchListView.setSelection(lastItem);
				Log.i("m", "beginRecord-->"+beginRecord+"  EXPECTED_RECORD+-->"+EXPECTED_RECORD);
				// Paging requests pass 0 as the last argument, while the button search passes 1.
				PocContactController.contactSearch(keyWrod.getText().toString(), beginRecord,
						EXPECTED_RECORD, 0);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
		try{	
			currentHandle = (Contact)dataSet.getSearchContactList().get(position);
			showDialog(C.dialog.search_contact);
    	}catch(Exception e){
    		Log.e("m", "searchActivity-OnItemClick-error-->" + e.toString());
    	}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_btn:
			// Presses are ignored while an earlier search is still waiting.
			if(!searchRepeat){
				Util.hideSoftInput(mInstance);	
				// The old results are cleared before the account and keyword checks, so the list
				// empties even when no search is sent.
				dataSet.cleanSearchContactList();
				if(AccountController.checkAccountState()){
					// A blank or whitespace-only keyword sends no request and only shows a toast.
					if(keyWrod.getText()==null||keyWrod.getText().equals("")||keyWrod.getText().toString().trim().equals("")){
						Util.makeToast(mInstance,getString(R.string.keyword_input),Toast.LENGTH_LONG).show();
					}else{
					    showDialog(C.dialog.search_wait);
					    Log.d("m", "keyWrod-->" + keyWrod.getText().toString());
					    // Paging state is reset so the new keyword starts at record 1 with no
					    // known total.
					    beginRecord = 1;
					    maxRecord = 0;
					    firstVisableItem = 0;
					    maxSearchNum = 0;
					    isSearchFinish = 0;
				        PocContactController.contactSearch(keyWrod.getText().toString(), beginRecord, EXPECTED_RECORD, 1);
				        searchRepeat = true;
					}
				}
				searchAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.search_back_btn:
			finish();
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id)
		{
		case C.dialog.search_contact:
			String [] menuArray = getResources().getStringArray(R.array.handle_search_contact);
			dialog = createItemLongClickListDialog(mInstance, id, getString(R.string.option),
					mSimpleAdapter(this, menuArray,R.layout.account_switch_listitem,R.id.AccountNameView),
							null,0,mInstance);
			break;
		case C.dialog.search_wait:
		    // Wait dialog with a close button. Cancelling it comes back through
		    // onProgressDialogCancel.
		    dialog = this.createSBProgressDialog(mInstance, id, getString(R.string.searching), getString(R.string.close),mInstance);
		    break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public void onProgressDialogCancel(int id) {
		super.onProgressDialogCancel(id);
		if(id == C.dialog.search_wait){
			// Cancelling the wait re-enables the search button.
			searchRepeat = false;
		}
	}
	
	@Override
	public void onListDialogOK(int id, CharSequence[] str, int selectedId) {
		switch(id)
		{
		case C.dialog.search_contact:
			switch(selectedId)
			{
			case 0://添加邀请
				// An invite is sent only when the person is not already in DataSet's contacts.
				// Otherwise a toast names the existing friend.
				if(dataSet.getContact(currentHandle.getIpocId())== null){
					Log.d("m", "ipocID-->"+currentHandle.getIpocId());
					PocContactController.contactInvite(currentHandle);
					Util.makeToast(mInstance, getString(R.string.invite_sms_hint), 1).show();
				}else{
					Util.makeToast(mInstance,currentHandle.getDisplayName()+ getString(R.string.exists_friend), Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				switchViews(C.activity.main_my_info, currentHandle, null);
				break;
			}
			break;
		}
	}
	
	private LinearLayout initLoadLayout()
	{
		// Builds a horizontal row with a spinner and the loading text, centred inside an outer
		// layout. The method also stores that outer layout in the loadingLayout field.
		LinearLayout loading = new LinearLayout(this);
		loading.setOrientation(LinearLayout.HORIZONTAL);
		
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		
		loading.addView(progressBar,mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText(getString(R.string.loading));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		loading.addView(textView,FFlayoutParams);
		loading.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(loading,mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		return loadingLayout;
	}

	/**
	 * Of the listener callbacks, only ContactSearchEvent does any work. This one only logs, and
	 * the others are empty.
	 */
	@Override
	public void ContactConfirmEvent(Contact contact,boolean isConfirm) {
		Log.d("m", "ContactConfirmEvent");	
	}

	@Override
	public void ContactDelEvent(final boolean isOk, final String ipocid) {}

	@Override
	public void ContactGetEvent(List<Contact> contactList) {}

	@Override
	public void ContactInviteEvent() {}

	@Override
	public void ContactSearchEvent(final boolean isOk,final List<Contact> contactList,int maxNum
			,int isFinish) {	
		// Any result, successful or not, re-enables the search button and closes the wait dialog.
		searchRepeat = false;
		removeDialog(C.dialog.search_wait);
		Log.d("m", "ContactSearchEvent");	
		// Checked before maxRecord is overwritten below. The first result (begin 1, max 0) always
		// sets the total to its maxNum, also when paging has restarted.
		if(beginRecord >= maxRecord){
			maxSearchNum = maxNum;
		}
		     String param = getString(R.string.search_result);
		// "{result}" in the search_result text is replaced by the total number of matches.
		search_hint.setText(param.replace("{result}", String.valueOf(maxSearchNum)));
		searchListView.removeFooterView(loadingLayout);	
		// The footer is gone and the new total is stored. The next scroll compares beginRecord
		// against this total.
		maxRecord = maxNum;
		isSearchFinish = isFinish;	
		if(contactList != null){
			searchAdapter.notifyDataSetChanged();
			// Worked example with a total of 25: beginRecord goes 1 → 11 → 21 → 26. At 26 the next
			// scroll restarts paging at 1.
			beginRecord += contactList.size();
			searchListView.setSelection(firstVisableItem);
		}else if((!isOk || contactList == null || maxRecord == 0) && maxSearchNum <= 0){
			Util.makeToast(mInstance,getString(R.string.record_count),Toast.LENGTH_LONG).show();
		}	
	}

	@Override
	public void ContactSyncEvent(List<Contact> contactList) {}

	@Override
	public void ContactInfoEvent(Contact contact) {}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Backspace on an empty or blank field restores the default hint. Returning false lets the
		// EditText still handle the key.
		if(keyCode == KeyEvent.KEYCODE_DEL && (keyWrod.getText().equals("")||keyWrod.getText().toString().trim().equals("")))
		{
			search_hint.setText(getString(R.string.search_hint));
		}
		return false;
	}

}
