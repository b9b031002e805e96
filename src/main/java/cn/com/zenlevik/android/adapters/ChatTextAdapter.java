/*
 * Renders the messages of one chat session, splitting rows into messages sent by the logged-in
 * user and messages from others. The constructor finds the session in DataSet and, if its flag is
 * false, loads the messages from IMessageDao and sets the flag, so each session object reads the
 * database once. getItemViewType and getView both compare the message's sender id with the user's
 * id, so the list hands each row a recycled view holding the matching holder class. Message types
 * 1 and 2 are drawn as full-width notices with no status icon; other types are drawn as bubbles
 * with a head image. A date header appears above the first message and above each message whose
 * date differs from the one before.
 */
package cn.com.zenlevik.android.adapters;

import android.graphics.Color;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.activitys.ChatActivity;
import cn.com.zenlevik.android.common.PicFactory;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.dao.IMessageDao;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.IMessage;
import cn.com.zenlevik.android.entity.Session;

public class ChatTextAdapter extends BaseAdapter {
	 
	 Session currentSession = null;

	/**
	 * If no session matches the code, currentSession stays null and the list shows no rows.
	 */
	public ChatTextAdapter(String sessionCode) {
		currentSession = DataSet.getInstance().getSessionByCode(sessionCode) ;
		if(currentSession!=null)
		if(!currentSession.isFlag()){
			
			IMessageDao mgDao = IMessageDao.getInstance(ChatActivity.getInstance());
			
			// Messages are stored before the flag is set, so the flag marks a session whose list
			// is already loaded.
			currentSession.setMessages(mgDao.getMessagesbySessionCode(currentSession.getSessionCode()));
			
			currentSession.setFlag(true);
		}
	}

	public int getCount() {
		int size = 0;
		if(currentSession!=null)
			if(currentSession.getMessages()!=null)
		{
			size = currentSession.getMessages().size();
		}
		return size;
	}

	public Object getItem(int position) {

		// Expects a session with a loaded message list; there is no null guard here.
		return currentSession.getMessages().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when messages are inserted ahead of a row.
		return position;
	}

	/**
	 * getViewTypeCount returns TYPE_MAX, and Android requires every value from getItemViewType to
	 * lie in 0 to count-1, so any new type must stay below TYPE_MAX.
	 */
	final int TYPE_ME = 0;
	final int TYPE_YOU = 1;
	final int TYPE_MAX = 2;

	@Override
	public int getItemViewType(int position) {
		// With no session the type defaults to 0, which is the same value as TYPE_ME.
		int type = 0;
		
		if(currentSession!=null)
		{
			String ipocid_msg = currentSession.getMessages().get(position)
			.getIpocidFrom();
			 type = ipocid_msg.equals(DataSet.getInstance().getUserInfo()
					.getIpocId()) ? TYPE_ME : TYPE_YOU;
		}
		

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The whole method works on one local reference to the session field.
		Session currentSession = this.currentSession;
		// Any exception during binding is logged, and the convertView as it stands at that point
		// is returned, possibly only partly bound.
		try {
			if(currentSession!=null)
				
			{
				String ipocid_msg = currentSession.getMessages().get(position)
				.getIpocidFrom();
				int mType =currentSession.getMessages()
				.get(position).getType();
				// The stored repeat count is shown plus one: getRepeat() of 2 displays as "[3"
				// followed by the times string and "]".
				int repeat =currentSession.getMessages()
				.get(position).getRepeat() + 1;
				int state = currentSession.getMessages().get(position).getState();
				if (ipocid_msg.equals(DataSet.getInstance().getUserInfo()
						.getIpocId())) {
					ViewHolder1 holder1;
					if (convertView == null) {
			
						LayoutInflater inflater = Util.getLayoutInflater();
			
						convertView = inflater.inflate(
								R.layout.listitem_conversation_message_me, null);
			
						holder1 = new ViewHolder1();
			
						holder1.nickName = (TextView) convertView
								.findViewById(R.id.nickName);
			
						holder1.time = (TextView) convertView
								.findViewById(R.id.time);
			
						holder1.body = (TextView) convertView
								.findViewById(R.id.body);
			
						
						holder1.headImg = (ImageView) convertView
								.findViewById(R.id.img1);
						
						holder1.date = (TextView) convertView
								.findViewById(R.id.sessionDate);
						
						holder1.dateline = (LinearLayout) convertView
								.findViewById(R.id.sessionDateLayout);
						
						holder1.icon = (LinearLayout) convertView
								.findViewById(R.id.sessionIcon);
						
						holder1.smsCount = (TextView) convertView
						.findViewById(R.id.sms_count);
						
			
						convertView.setTag(holder1);
			
					} else {
			
						holder1 = (ViewHolder1) convertView.getTag();
			
					}
					// Cleared first so a recycled view never keeps an earlier message's count.
					holder1.smsCount.setText("");
					// Types 1 and 2 are notices: the body spans the full width, the time moves
					// into the nickName view in gray, and the status icon is hidden.
					if(mType==1||mType==2)
					{
						LayoutParams param = new LayoutParams(
			                    LayoutParams.FILL_PARENT,
			                    LayoutParams.WRAP_CONTENT);
			            holder1.body.setLayoutParams(param);;
			            
						holder1.body.setBackgroundResource(R.drawable.list_item_channel);
						holder1.nickName.setText( (currentSession.getMessages()
							.get(position).getTime()));
						holder1.nickName.setTextColor(Color.GRAY);
						holder1.time.setText("");
						holder1.icon.setVisibility(View.GONE);
						// Only type 1 shows the repeat count; type 2 leaves smsCount empty.
						if(mType==1)
							holder1.smsCount.setText("["+repeat+Util.getContext().getString(R.string.times)+"]");
					}
					else
					{
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				                LayoutParams.WRAP_CONTENT,
				                LayoutParams.WRAP_CONTENT
				                );
						
						// LayoutParams margins are raw pixels, so this margin does not scale with
						// screen density.
						layoutParams.leftMargin = 78;
			            
						
						
			            holder1.body.setLayoutParams(layoutParams);
			            holder1.smsCount.setText("");
						holder1.body.setBackgroundResource(R.drawable.list1_bg);
						// Own bubbles always use the logged-in user's photo, whatever the message
						// holds.
						PicFactory.matchHead(holder1.headImg, DataSet.getInstance()
								.getUserInfo().getIpocId(), DataSet.getInstance()
								.getUserInfo().getPhoto(), DataSet.getInstance()
								.getUserInfo().getPhotoId());
			
						
						holder1.icon.setVisibility(View.VISIBLE);
						// The send state picks the status text. Sending shows the sending label
						// with no time. Failure shows red text with the time. Any other state
						// counts as sent and shows gray text with the time.
						switch(state){
			
						case IMessage.STATE_SENDING:
							holder1.nickName.setText(convertView.getResources().getString(R.string.chat_sending));
							holder1.nickName.setTextColor(0xfffb9503);
							holder1.time.setText("");
							break;
						case IMessage.STATE_SENT_FAIL:
							holder1.nickName.setText(convertView.getResources().getString(R.string.chat_send_fail));
							holder1.nickName.setTextColor(Color.RED);
							holder1.time.setText( (currentSession.getMessages()
								.get(position).getTime()));
							break;
						default:
							holder1.nickName.setText(convertView.getResources().getString(R.string.chat_send_success));
							holder1.nickName.setTextColor(Color.GRAY);
							holder1.time.setText( (currentSession.getMessages()
								.get(position).getTime()));
							break;
			
			
						}
					}
					
					String msg_body =currentSession.getMessages().get(position).getmBody();
			        	
		        	// Carriage returns are removed before the body is turned into a spannable.
		        	msg_body = msg_body.replaceAll("\r","");
		        	if(Util.getContext()!=null)
		        	{
		        		 // String.getBytes() encodes with the platform default charset before the
		        		 // bytes are handed to the spannable builder.
		        		 Spannable spannable = Util.buildPlainMessageSpannable(Util.getContext(), msg_body.getBytes());
				         holder1.body.setText(spannable);
		        	}
		        	
			        // The date text is always filled in; needShowDateline alone decides whether
			        // its header is visible.
			        holder1.date.setText(currentSession.getMessages()
							.get(position).getDate());
			        
			        boolean needShow = needShowDateline(position);
			        if(needShow)
			        {
			        	holder1.dateline.setVisibility(View.VISIBLE);
			        }
			        else{
			        	holder1.dateline.setVisibility(View.GONE);
			        }
				} else {
					ViewHolder2 holder2;
					if (convertView == null) {
			
						LayoutInflater inflater = Util.getLayoutInflater();
			
						convertView = inflater
								.inflate(
										R.layout.listitem_conversation_message_other,
										null);
			
						holder2 = new ViewHolder2();
			
						holder2.nickName = (TextView) convertView
								.findViewById(R.id.nickName);
			
						
			
						holder2.time = (TextView) convertView
								.findViewById(R.id.time);
			
						holder2.body = (TextView) convertView
								.findViewById(R.id.body);
			
						holder2.headImg = (ImageView) convertView
								.findViewById(R.id.img1);
			
						
						
			
						holder2.date = (TextView) convertView
								.findViewById(R.id.sessionDate);
						
						
						holder2.dateline = (LinearLayout) convertView
								.findViewById(R.id.sessionDateLayout);
						
						holder2.icon = (LinearLayout) convertView
								.findViewById(R.id.sessionIcon);
						
						holder2.smsCount = (TextView) convertView
						.findViewById(R.id.sms_count);
						convertView.setTag(holder2);
			
					} else {
			
						holder2 = (ViewHolder2) convertView.getTag();
			
					}
					holder2.smsCount.setText("");
					if(mType==1||mType==2)
					{
						 
						LayoutParams param = new LayoutParams(
			                    LayoutParams.FILL_PARENT,
			                    LayoutParams.WRAP_CONTENT);
			            holder2.body.setLayoutParams(param);;
			            
						holder2.body.setBackgroundResource(R.drawable.list_item_channel);
						// The other party's name comes from session member index 1, so the session
						// needs at least two members. When it has fewer, the exception is caught
						// and the row is left unbound.
						holder2.nickName.setText(  (currentSession.getMessages()
							.get(position).getTime()) 
							+"  " +(currentSession.getSessionMember().get(1)).getDisplayName());
						
						
						holder2.icon.setVisibility(View.GONE);
						if(mType==1)
							holder2.smsCount.setText("["+repeat+Util.getContext().getString(R.string.times)+"]");
					}
					else
					{
						holder2.smsCount.setText("");
			            LayoutParams param = new LayoutParams(
			                    LayoutParams.WRAP_CONTENT,
			                    LayoutParams.WRAP_CONTENT);
			            holder2.body.setLayoutParams(param);;
						holder2.body.setBackgroundResource(R.drawable.list2_2_bg);
						// The head image and name also come from member index 1, not from the
						// message's sender, so every incoming bubble shows the same person.
						PicFactory.matchHead(holder2.headImg, (currentSession.getSessionMember().get(1)).getIpocId(),
								(currentSession.getSessionMember().get(1)).getPhoto(),
								(currentSession.getSessionMember().get(1)).getPhotoId());
						holder2.nickName.setText( (currentSession.getSessionMember().get(1)).getDisplayName());
						holder2.icon.setVisibility(View.VISIBLE);
					}
					
		        	
		        	String msg_body =currentSession.getMessages().get(position).getmBody();
		        	
		        	msg_body = msg_body.replaceAll("\r","");
	        		// Unlike the own-message branch, this branch does not check Util.getContext()
	        		// before building the spannable.
	        		Spannable spannable = Util.buildPlainMessageSpannable(Util.getContext(), msg_body.getBytes());
	        			
	        		holder2.body.setText(spannable);
		      
			         holder2.time.setText(
			        				(currentSession.getMessages().get(position).getTime()));
			      
	                holder2.date.setText( (currentSession.getMessages()
							.get(position).getDate()));
	                boolean needShow = needShowDateline(position);
			        if(needShow)
			        {
			        	holder2.dateline.setVisibility(View.VISIBLE);
			        }
			        else{
			        	holder2.dateline.setVisibility(View.GONE);
			        }
				}
			}
		} catch (Exception e) {
			Log.e("m", "ChatTextAdapter-->getView--error " + e.getMessage());
		}
		return convertView;
	}
	
	/**
	 * Shows a header at index 0 and wherever the date changes. For dates d1, d1, d2 it returns
	 * true, false, true. An empty list, or any exception such as a null date or an index out of
	 * range, gives false.
	 */
	private boolean needShowDateline(int index) {

		try {
			if (currentSession.getMessages().size() == 0) {
				return false;
			}
			if (index == 0) {
				return true;
			}
			IMessage msgPre = currentSession.getMessages().get(index - 1);
			

			if (!msgPre.getDate().equals(currentSession.getMessages().get(index).getDate())) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;

	}
	/**
	 * The two holder classes have the same fields but stay separate types, so a view from one
	 * branch is never cast as the other's holder; this relies on getItemViewType separating them.
	 */
	class ViewHolder1 {
		LinearLayout dateline;
		TextView date;
		TextView nickName;
		TextView time;
		ImageView headImg;
		TextView body;
		TextView smsCount;
		LinearLayout icon;
	}

	class ViewHolder2 {
		LinearLayout dateline;
		TextView date;
		TextView nickName;
		TextView time;
		ImageView headImg;
		TextView body;
		TextView smsCount;
		LinearLayout icon;
	}

}
