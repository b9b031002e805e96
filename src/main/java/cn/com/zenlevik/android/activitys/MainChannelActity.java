/*
 * Shows the channel list and opens a channel when one is tapped. The list view is built in code
 * and installed with setContentView, and getContentView returns -1 instead of a layout id. A tap
 * looks up the channel by row position, records a channel session in DataSet, and switches to the
 * channel screen with the channel id.
 */
package cn.com.zenlevik.android.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.adapters.MainChannelAdapter;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.entity.Channel;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.Session;

public class MainChannelActity extends BaseActivity implements
		AdapterView.OnItemClickListener
{
	/**
	 * Set in doInit so other code can reach the live instance through getInstance.
	 */
	private static MainChannelActity mInstance = null;

	public MainChannelAdapter adapter;
	private ListView mChannelListView;

	@Override
	public void doInit(Bundle saveInstanceState)
	{
		mInstance = this;
	}

	@Override
	public void doInitFindView()
	{
		mChannelListView = new ListView(this);
		mChannelListView.setDividerHeight(0);
		mChannelListView.setCacheColorHint(0);
		mChannelListView.setSelector(R.drawable.chat_page_item_press);
		mChannelListView.setOnItemClickListener(this);
		adapter = new MainChannelAdapter();
		mChannelListView.setAdapter(adapter);
		setContentView(mChannelListView);
	}

	@Override
	protected int getContentView()
	{
		return -1;
	}

	public static MainChannelActity getInstance()
	{
		return mInstance;
	}

	public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
	{
		DataSet dataSet = DataSet.getInstance();
		// The row position indexes the channel map's value order, so the adapter must list
		// channels in that same order.
		Object[] ct = (Object[]) dataSet.getChannels().values().toArray();
		Channel channel = (Channel) ct[position];
		if (channel != null)
		{
			// The session is recorded before switching, so the channel appears in the session
			// list.
			dataSet.sessionListUpdate(Session.TYPE_CHANNEL, channel);
			switchViews(C.activity.channel_activity,
					channel, new String[] { channel.getId() });
		}
	}

}
