/*
 * Feeds a list view with the members of one channel, found by room id in the shared DataSet
 * singleton. The channel is looked up once in the constructor and kept in a field, so the list
 * shows a replaced channel only after setChannel is called again. getCount falls back to zero when
 * the channel or its member list is missing, but getItem and getView read channel.getMember()
 * directly and need both to be present. Rows reuse the contact list item layout through a
 * ViewHolder.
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
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

public class ChannelMemberAdapter extends BaseAdapter{
	private String room_id ="";
	/**
	 * Shared singleton; the channel itself lives there, and this adapter keeps only the reference
	 * obtained by setChannel.
	 */
	private DataSet dataSet = DataSet.getInstance();   
	Channel channel =null;
	public ChannelMemberAdapter(String room_id){
		this.room_id = room_id;
		setChannel();
	}
    /**
     * Refreshes the cached channel from DataSet; call it before notifying the list when the
     * channel under room_id may have been replaced.
     */
    public void setChannel(){
    	channel = dataSet.getChannelByCmId(room_id);
    }
	@Override
	public int getCount() {
	
		int nCount=0;
	   // The else binds to the inner if, so a null channel also leaves nCount at its initial 0.
	   if(channel!=null)
	   if(channel.getMember()!=null)
		   nCount =channel.getMember().size();
	   else
		   nCount =0;
		return nCount;
	}

	@Override
	public Object getItem(int position) {
		return channel.getMember().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell members apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			
			LayoutInflater inflater = Util.getLayoutInflater();
			
			convertView = inflater.inflate(R.layout.listitem_contact, null);
			
			holder = new ViewHolder();
			// The ipoc id is written into the view with id sendTime in the shared contact layout.
			holder.ipocId = (TextView) convertView.findViewById(R.id.sendTime);
			holder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Contact contact = channel.getMember().get(position);
		
	 
		if (contact != null) {
			
			String ipoc_id = "";
			if(contact.getIpocId()!=null)
				ipoc_id = contact.getIpocId();
			// The display name falls back to the ipoc id: with ipocId "1001" and no display name,
			// both text views show "1001"; with no ipoc id either, both show an empty string.
			String name = ipoc_id;
			if(contact.getDisplayName()!=null)
				 name =  contact.getDisplayName();
		    holder.nickName.setText(name);
		    holder.ipocId.setText(ipoc_id);
		   
		    PicFactory.matchHead(holder.head,contact.getIpocId(), contact.getPhoto(),
					contact.getPhotoId());
		} 
		
		
		
		return convertView;
	}
	

	

	class ViewHolder {
		
		ImageView head;
		TextView nickName;
		TextView ipocId;
		
	}
 
	
}
