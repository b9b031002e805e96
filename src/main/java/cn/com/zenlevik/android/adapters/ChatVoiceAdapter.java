/*
 * Shows the display names of contacts that joined a voice session, one row each. initSessionList
 * replaces the list only when given a non-null one, so a null argument keeps the previous list.
 * The field starts null, so getCount needs one earlier call with a real list. getView inflates a
 * new row on every call, ignoring convertView, and hides the speaking indicator image.
 */
package cn.com.zenlevik.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

import java.util.List;

public class ChatVoiceAdapter extends BaseAdapter {
	List<Contact> sessionJoinList ;
	public DataSet dataBase = DataSet.getInstance();
	
   public void initSessionList(List<Contact> sessionJoinList){
	   
	   if(sessionJoinList != null){
		   this.sessionJoinList = sessionJoinList;
	   }
	   
   }
	@Override
	public int getCount() {
	  
		return sessionJoinList.size();
		
	}

	@Override
	public Object getItem(int position) {
		
		return sessionJoinList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = Util.getLayoutInflater();
		
		View view = inflater.inflate(R.layout.listitem_session_join, null);
		
		TextView text1 = (TextView) view.findViewById(R.id.nick_name);
		
		ImageView picView = (ImageView) view.findViewById(R.id.spake);
		// INVISIBLE rather than GONE, so the hidden image still takes up its space in the row.
		picView.setVisibility(View.INVISIBLE);
		
		text1.setText(sessionJoinList.get(position).getDisplayName());
		return view;
	}
	

	
	
}
