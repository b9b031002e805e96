/*
 * Lets the user tick phone-book contacts and send each of them an SMS invitation. onCreate loads
 * the address book from DataSet, fills a multiple-choice list with sorted display names, and adds
 * a floating letter overlay to the window. Row clicks add or remove contacts in inviteContacts,
 * and the Invite menu item, disabled while nothing is selected, sends one message per selected
 * contact. While the list scrolls, the overlay shows the first letter of the top visible name and
 * hides when scrolling stops. onDestroy removes the overlay that fastSearchText added.
 */
package cn.com.zenlevik.android.activitys;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InviteContactActivity extends Activity implements
View.OnClickListener, AbsListView.OnScrollListener{

	DataSet dataSet = DataSet.getInstance();
	List<Contact> inviteContacts = new ArrayList<Contact>();
	List<Contact> phoneBookContacts = new ArrayList<Contact>();
	String selectedPhone = "";
	ListView list;
	TextView back;
	boolean visible;
	/**
	 * Inflated with no parent, because it is attached directly to the window manager rather than
	 * to the layout.
	 */
	private TextView overlay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_contact);
		phoneBookContacts = dataSet.getAddress_Book_List();
		list = (ListView) findViewById(R.id.invite_contact_listview);
		overlay=(TextView)View.inflate(this,R.layout.overlay, null);
		list.setFastScrollEnabled(true);
		
		back = (TextView) findViewById(R.id.invite_back);
		back.setOnClickListener(this);
		// A fully transparent cache hint and a disabled scrolling cache let the list background
		// show through while scrolling.
		list.setCacheColorHint(0x00000000);
		list.setScrollingCacheEnabled(false);
		list.setOnScrollListener(this);
		handleOfListOnClick();
		fastSearchText();
		
	}
	public void fastSearchText(){
		WindowManager windowManager=getWindowManager();
		// The overlay can neither take focus nor receive touches, so taps pass through it to the
		// list below.
		windowManager.addView(overlay, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	  		  |WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT));
		
	}
	
	public void finish(){
		super.finish();	
		overridePendingTransition(R.anim.i_slide_in_right, 
				R.anim.i_slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The overlay added in fastSearchText leaves the window manager with this screen.
		getWindowManager().removeView(overlay);
	}
	
	/**
	 * Collects the display names, then sorts the names and the contact list separately, each with
	 * its own comparator. A row position matches a contact only while both orders agree. On an
	 * empty book nothing is sorted. An ArrayIndexOutOfBoundsException is swallowed, and whatever
	 * names were gathered so far are returned.
	 */
	public List<String> listItem() {
		List<String> listItems = new ArrayList<String>();
		try {
			for (int i = 0; i < phoneBookContacts.size(); i++) {
				listItems.add(phoneBookContacts.get(i).getDisplayName());
			}
			if (listItems.size() > 0&&phoneBookContacts.size()>0) {
				Comparator comp = new Util.Mycomparator();
				Comparator comp1 = new Util.MyContact();
				Collections.sort(listItems, comp);
				Collections.sort(phoneBookContacts, comp1);
			}
		} catch (ArrayIndexOutOfBoundsException e) {

		}
		return listItems;
	}

	private void handleOfListOnClick() {
		 // Kept in a field because onScroll reads the first letter of the top visible row from it.
		 PbListItem = listItem();
		list.setAdapter(new ArrayAdapter<String>(this,
				R.layout.simple_list_item_multiple_choice,
				PbListItem));
		list.setCacheColorHint(0x00000000);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The list has already toggled the row: a row now checked is being selected;
				// otherwise its contact is removed.
				boolean checked = list.getCheckedItemPositions().get(position);
				// The contact is looked up by row position in the DataSet list, not in the sorted
				// name list shown on screen.
				Contact itemc = dataSet.getAddress_Book_List().get(position);
				if (checked) {
					Log.i("m", "check-->" + itemc.getiPhoneNumber());
					inviteContacts.add(itemc);
				} else {
					Log.i("m", "remove_check-->" + itemc.getiPhoneNumber());
					// Removes only the first contact equal to this one.
					inviteContacts.remove(itemc);
				}
			}
		};

		list.setOnItemClickListener(itemClickListener);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The menu is rebuilt each time it opens, so its enabled state follows the current
		// selection.
		menu.removeGroup(C.menu.import_contact);
		menu.clear();
		menu.add(C.menu.import_contact, C.menu.import_contact, 0, R.string.invite)
				.setIcon(getResources().getDrawable(R.drawable.import_friends));
		if (inviteContacts.size() <= 0) {
			menu.setGroupEnabled(C.menu.import_contact, false);
		}
		return super.onMenuOpened(featureId, menu);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(C.menu.import_contact, C.menu.import_contact, 0, R.string.invite)
				.setIcon(getResources().getDrawable(R.drawable.import_friends));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()){
		case C.menu.import_contact:
				try {
					String messageText = getString(R.string.sms_invite_content);
					// Uses an empty broadcast intent with request code 0, so nothing specific is
					// delivered when a message is sent.
					PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
					// Sends one SMS per selected contact. An exception ends the loop, so later
					// contacts are not sent, and the screen stays open without the sent toast.
					for (int i = 0; i < inviteContacts.size(); i++) {
						SmsManager sms = SmsManager.getDefault();
						sms.sendTextMessage(inviteContacts.get(i).getiPhoneNumber(), null, messageText, pi, null);
						Log.d("m", "checked_name-->"
								+ inviteContacts.get(i).getiPhoneNumber());
					}
					Util.makeToast(this, getString(cn.com.zenlevik.R.string.invite_sms_hint),
							Toast.LENGTH_LONG).show();
					finish();
				} catch (Exception e) {
					Log.e("m", "sendMessage--Error-->"
							+ e.getMessage());
				}
			break;
		}
		// Reports every menu item as handled, including ones not matched above.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_back:
			finish();
			break;

		default:
			break;
		}

	}
	/**
	 * Stays null until handleOfListOnClick runs; onScroll's catch covers any access before then.
	 */
	List<String> PbListItem=null;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only becomes true after the first scroll-state change, so layout-time onScroll calls do
		// not show the overlay.
		if (visible) {
			try {
				// Shows the first character of the top visible name; an empty name or an
				// out-of-range index throws and is ignored.
				overlay.setText(PbListItem.get(firstVisibleItem).substring(0,1));
				overlay.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}	
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		visible = true;
		if (scrollState == SCROLL_STATE_IDLE) {
			// The overlay is hidden, not removed, so it can be shown again on the next scroll.
			overlay.setVisibility(View.INVISIBLE);
		}
	}
}
