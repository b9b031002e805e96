/*
 * Lists every channel held in DataSet, showing its head image, display name, online/max count and
 * id. A position maps to a channel through the order of dataSet.getChannels().values().toArray().
 * That array is built anew in each getItem and getView call, so rows stay matched only while the
 * map's iteration order is stable between calls. getCount and getItem treat a null map as empty,
 * but getView expects the map to exist.
 */
package cn.com.zenlevik.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.PicFactory;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.entity.Channel;
import cn.com.zenlevik.android.entity.DataSet;

public class MainChannelAdapter extends BaseAdapter {
	public DataSet dataSet = DataSet.getInstance();

	@Override
	public int getCount() {

		if (dataSet.getChannels() != null) {
			return dataSet.getChannels().size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {

		Channel channel = null;
		if (dataSet.getChannels() != null) {
			// Each call copies every channel into a new array just to pick one entry, so each
			// lookup costs time in proportion to the number of channels.
			Object[] channels = dataSet.getChannels().values().toArray();
			channel = ((Channel) channels[position]);
		}
		return channel;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			LayoutInflater inflater = Util.getLayoutInflater();

			convertView = inflater.inflate(R.layout.listitem_channel, null);

			holder = new ViewHolder();

			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.displayName = (TextView) convertView
					.findViewById(R.id.displayname);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.channelId = (TextView) convertView
					.findViewById(R.id.channel_id);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		Channel channel = null;
		Object[] channels = dataSet.getChannels().values().toArray();
		if (channels != null) {
			channel = ((Channel) channels[position]);

			if (channel != null) {
				// The channel id doubles as the key PicFactory uses to match the head image.
				PicFactory.matchHead(holder.head, channel.getId(),
						channel.getPhoto(), channel.getPhotoId());

				holder.displayName.setText(channel.getDisplayName());

				// Online and maximum numbers are joined with a slash: 3 online out of 10 displays
				// "3/10".
				String count = channel.getOnlineNumber() + "/"
						+ channel.getMaxNumber();

				holder.count.setText(count);

				holder.channelId.setText(channel.getId());
			}

		}

		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView displayName;
		TextView count;
		TextView channelId;
	}

}
