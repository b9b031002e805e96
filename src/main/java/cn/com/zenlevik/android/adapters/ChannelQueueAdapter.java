/*
 * Lists the users waiting in a channel's queue, drawing the logged-in user's row with its own
 * layout. Unlike the member adapter, every call goes through getChannel, which looks the channel
 * up in DataSet again, so changes to the shared data appear on the next refresh. room_id is null
 * until setRoom_id is called, so that call has to come before the list asks for data. getView
 * chooses the layout by comparing the queued contact's ipoc id with the current user's.
 */
package cn.com.zenlevik.android.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.entity.Channel;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

public class ChannelQueueAdapter extends BaseAdapter {
	private String room_id;

	public void setRoom_id(String roomId) {
		room_id = roomId;
	}

	/**
	 * Looked up on each call, never cached, so a single getCount may query DataSet up to three
	 * times.
	 */
	public Channel getChannel() {
		return dataSet.getChannelByCmId(room_id);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (getChannel() != null) {
			// A channel with no queue list counts as an empty queue.
			if (getChannel().getUsersInqueues() == null) {
				return 0;
			}
			count = getChannel().getUsersInqueues().size();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		Log.d("m", "ChannelQueueAdapter getItem");
		Object ret = null;
		if (getChannel() != null) {
			if (getChannel().getUsersInqueues() != null) {
				ret = getChannel().getUsersInqueues().get(position);
			}
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	DataSet dataSet = DataSet.getInstance();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Layout ids are reused as keys for setTag(int, Object), which accepts only resource ids
		// as keys; each holder kind is stored under its own key.
		int me_tag = R.layout.listitem_channel_queue_me;
		int otherTag = R.layout.listitem_channel_queue_other;

		// Expects a channel with a non-null queue list; unlike getCount and getItem, there is no
		// guard here.
		Contact contact = getChannel().getUsersInqueues().get(
				position);

		if (contact.getIpocId().equals(
				DataSet.getInstance().getUserInfo().getIpocId())) {
			ViewHolderMe me;

			// The adapter declares only one view type, so the list may hand back a view built for
			// the other kind of row. The missing keyed tag shows this, and a fresh row is inflated
			// instead of reusing the wrong holder.
			if (convertView == null || convertView.getTag(me_tag) == null) {

				LayoutInflater inflater = Util.getLayoutInflater();

				convertView = inflater.inflate(
						R.layout.listitem_channel_queue_me, null);

				me = new ViewHolderMe();

				me.body = (TextView) convertView.findViewById(R.id.body);

				convertView.setTag(me_tag, me);
			} else {

				me = (ViewHolderMe) convertView.getTag(me_tag);

			}

		
			// The user's own row shows only the fixed "me" label and the queue text, not a name.
			me.body.setText(Util.getContext().getString(R.string.chat_me) + "  "
					+ Util.getContext().getString(R.string.paidui));
		} else {

			ViewHolderOther other;

			if (convertView == null || convertView.getTag(otherTag) == null) {

				LayoutInflater inflater = Util.getLayoutInflater();

				convertView = inflater.inflate(
						R.layout.listitem_channel_queue_other, null);

				other = new ViewHolderOther();

				other.body = (TextView) convertView.findViewById(R.id.body);

				convertView.setTag(otherTag, other);
			} else {

				other = (ViewHolderOther) convertView.getTag(otherTag);

			}

		
			// Other users' rows show their display name followed by the queue text.
			other.body.setText(contact.getDisplayName() + "   "
					+ Util.getContext().getString(R.string.paidui));
		}
		return convertView;
	}

	class ViewHolderMe {
		ImageView headImg;
		TextView body;
	}

	class ViewHolderOther {
		ImageView headImg;
		TextView body;
	}

}
