/*
 * Lists the contacts in DataSet's mContactList, with head image, display name, tag and ipoc id.
 * Every method reads the list from DataSet on each call, and getCount calls size() on it directly,
 * so the list must be non-null before the adapter is attached. Rows reuse the contact layout
 * through a ViewHolder, and the row background depends on the contact's type.
 */
package cn.com.zenlevik.android.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.PicFactory;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

public class MainIpocAdapter extends BaseAdapter {

	public DataSet dataSet = DataSet.getInstance();

	@Override
	public int getCount() {
		return dataSet.getMContactList().size();
	}

	@Override
	public Object getItem(int position) {
		// Logs the selected contact's ipoc id at error level on every getItem call.
		Log.e("m", dataSet.getMContactList().get(position).getIpocId());
		return dataSet.getMContactList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public int currentItem = -1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			LayoutInflater inflater = Util.getLayoutInflater();

			convertView = inflater.inflate(R.layout.listitem_contact, null);

			holder = new ViewHolder();

			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.nick_name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.sendTime = (TextView) convertView
					.findViewById(R.id.sendTime);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.list_ctrl_inner);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contact contact = dataSet.getMContactList().get(position);

		if (contact != null) {
			PicFactory.matchHead(holder.head,contact.getIpocId(), contact.getPhoto(),
					contact.getPhotoId());

			holder.nickName.setText(contact.getDisplayName());	
			// The contact's tag is shown in the view named address.
			holder.address.setText(contact.getTag());
			// The sendTime view carries the id line: ipoc id "2001" displays as "ID 2001".
			holder.sendTime.setText("ID "+contact.getIpocId());
			
			// Contacts of type CONTACT_TYPE_UA get the list_item_press background and all other
			// types get list_item_select. Both branches set a background, so a recycled row never
			// keeps the previous contact's.
			if (contact.getType() == Contact.CONTACT_TYPE_UA) {
				holder.layout.setBackgroundResource(R.drawable.list_item_press);
			} else {
				holder.layout.setBackgroundResource(R.drawable.list_item_select);
			}

		}

		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView nickName;
		TextView address;
		TextView sendTime;
		RelativeLayout layout;
	}
}
