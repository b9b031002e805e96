/*
 * Lists the system messages held by the shared DataSet, reusing the search-contact row layout. The
 * sender's id drives the head image and the sender name fills the title, while the message body
 * and time fill the address and time fields. Rows are inflated once and rebound through a
 * ViewHolder kept in the view's tag.
 */
package cn.com.zenlevik.android.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.PicFactory;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.IMessage;

public class MessageBoxAdapter extends BaseAdapter {

	DataSet dataSet = DataSet.getInstance();

	@Override
	public int getCount() {
		return dataSet.getSystemMessage().size();
	}

	@Override
	public Object getItem(int position) {
		return dataSet.getSystemMessage().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("m", "mainIpocAdapter-getView");
		ViewHolder holder;

		if (convertView == null) {
			convertView = Util.getLayoutInflater().inflate(R.layout.listitem_search_contact, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.list_ctrl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The message is fetched through the indexed getter, while getCount uses the list's size.
		// A null message leaves the recycled row showing its previous content.
		IMessage msg = dataSet.getSystemMessage(position);
		// Only the sender id is passed for the head image, with a null photo and an empty photo
		// id.
		if (msg != null) {
			// 加载头像
			PicFactory.matchHead(holder.head, msg.getIpocidFrom(), null, "");
			holder.nickName.setText(msg.getInameFrom());
			holder.address.setText(msg.getmBody());
			holder.sendTime.setText(msg.getTime());
		}

		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, so recycled rows are rebound without
	 * repeating the lookups.
	 */
	class ViewHolder {
		ImageView head;
		TextView nickName;
		TextView address;
		TextView sendTime;
		RelativeLayout layout;
	}

}
