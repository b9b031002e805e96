/*
 * Shows the contacts found by a search, read from the shared DataSet on every call. Each row shows
 * the contact's head, display name, tag in the address field and id in the time field. Rows are
 * inflated once and rebound through a ViewHolder kept in the view's tag.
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
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

/**
 * 
 * 通过搜索获得联系人
 *
 */
public class SearchContactListAdapter extends BaseAdapter {
	
	DataSet dataSet = DataSet.getInstance();
	
	@Override
	public int getCount() {
		return dataSet.getSearchContactList().size();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null ;
		try {
			obj = dataSet.getSearchContactList().get(position);
		} catch (Exception e) {
			Log.e("m", "SearchContactListAdapter-->error" + e.getMessage());
			// A failed lookup, such as a position past the end of the list, is logged and yields
			// an Integer 0, so callers receive an Integer instead of a Contact.
			obj = 0;
		}
		
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("m", "mainIpocAdapter-getView");
		ViewHolder holder;
		// Inflation, lookup and binding share one try block. An exception is logged and the row is
		// returned as it stands, which is null if inflation itself failed.
		try{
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
			
			// The contact is read straight from the list. A null entry leaves the recycled row
			// unchanged.
			Contact obj = dataSet.getSearchContactList().get(position) ;
			if ( obj != null ) {
				// 加载头像
				PicFactory.matchHead(holder.head, obj.getIpocId(), obj.getPhoto(), obj.getPhotoId());
				//昵称
				holder.nickName.setText(obj.getDisplayName());
				//地址
				holder.address.setText(obj.getTag());
				//ipocid
				holder.sendTime.setText(obj.getIpocId());
			}
		}catch (Exception e) {
			Log.e("m", "SearchContactListAdapter-->error" + e.getMessage());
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
