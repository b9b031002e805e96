/*
 * Feeds the main screen's session list from the shared DataSet singleton. Count, item lookup and
 * row binding each read the visible session list afresh, so the adapter keeps no copy of its own.
 * Each row is inflated once, and its child views are cached in a ViewHolder stored as the view's
 * tag. Later calls rebind the recycled row from three sources: the session's member at index 1,
 * its newest message, and its unread count and state.
 */
package cn.com.zenlevik.android.adapters;

import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.PicFactory;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.IMessage;
import cn.com.zenlevik.android.entity.Session;

/**
 * 程序主界面主页面ADAPTER
 * @see DataSet
 */
public class MainSessionListAdapter extends BaseAdapter {
	
	/**
	 * Shared and public; every method re-reads the visible session list from it rather than
	 * holding a snapshot.
	 */
	public DataSet dataBase = DataSet.getInstance();

	/**
	 * 获取可见会话个数
	 */
	@Override
	public int getCount() {
		return dataBase.getVisableSessionList().size();
	}

	@Override
	public Object getItem(int position) {
		return dataBase.getVisableSessionList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// With an empty visible list nothing is bound, and convertView is returned as it was
		// passed, which is null when no recycled row was offered.
		if (dataBase.getVisableSessionList().size() != 0) {
			Session currentSession = dataBase.getVisableSessionList().get(position);
			if (convertView == null) {
				
				// 获取列表页面布局
				convertView = Util.getLayoutInflater().inflate(R.layout.listitem_sessionlist, null);
				// A new row looks up its child views once and keeps them in a holder set as the
				// view's tag, so recycled rows skip the findViewById calls.
				holder = new ViewHolder();
				
				// 获取当前页面所有控件
				holder.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
				holder.head = (ImageView) convertView.findViewById(R.id.head);
				holder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
				holder.currentMessage = (TextView) convertView.findViewById(R.id.currentMessage);
				holder.read = (TextView) convertView.findViewById(R.id.read);
				holder.smsCount = (TextView) convertView.findViewById(R.id.sms_count);
				holder.mic = (ImageView) convertView.findViewById(R.id.mic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if ( currentSession != null ) {
				// Head, id, photo and title all come from the session member at index 1. Any
				// exception in this block is only logged, and any field not yet set keeps what the
				// recycled row last showed.
				try{
					// 获取头像
					PicFactory.matchHead(holder.head, 
							currentSession.getSessionMember().get(1).getIpocId(), 
							currentSession.getSessionMember().get(1).getPhoto(), currentSession.getSessionMember()
								.get(1).getPhotoId());
					
					/**
					 *	设置标题
					 */
					holder.nickName.setText(currentSession.getSessionMember().get(1).getDisplayName());
					
					String new_Message = null;
					// The last element of the message list is taken as the newest. A null or empty
					// list, or a newest message without a body, falls back to the default text.
					if (currentSession.getMessages() != null && currentSession.getMessages().size() > 0) {
						new_Message = currentSession.getMessages().get(currentSession.getMessages().size() - 1).getmBody();
					}
					if (new_Message == null) {
						new_Message = convertView.getResources().getString(R.string.main_default_message);
					}
					
					// 设置当前会话消息
					if (Util.getContext() != null) {
						// The body is converted to bytes with the platform default charset before
						// the span is built. When no context is available, the message text is
						// left as it was.
						Spannable spannable = Util.buildPlainMessageSpannable(Util.getContext(), new_Message.getBytes());
						holder.currentMessage.setText(spannable);
					}

					// 设置发送时间
					String time = "";
					// The time starts out empty, so a recycled row does not keep another session's
					// time when this session has no messages.
					if (currentSession.getMessages() != null && currentSession.getMessages().size() > 0) {
						time = currentSession.getMessages().get(currentSession.getMessages().size() - 1).getTime();
					}
					holder.sendTime.setText(time);

					/**
					 * 设置当前会话提醒
					 */
					if (currentSession.getMessageUnreadCount() > 0) {
						// For example, an unread count of 3 shows the new tag and "3"; a count of
						// zero or less hides both views.
						holder.smsCount.setVisibility(View.VISIBLE);
						holder.read.setVisibility(View.VISIBLE);
						holder.read.setText(convertView.getResources().getString(R.string.new_tag));
						holder.smsCount.setText(currentSession.getMessageUnreadCount() + "");
					} else {
						holder.read.setVisibility(View.GONE);
						holder.smsCount.setVisibility(View.GONE);
					}

					/*
					 *  会话状态为2时显示麦克风
					 */
					int session_State = currentSession.getSessionState() ;
					// Only state 2 shows the mic. Any other value sets it INVISIBLE rather than
					// GONE, so the icon's space stays reserved in the row.
					if ( session_State == 2 ) {
						holder.mic.setVisibility(View.VISIBLE);
					} else {
						holder.mic.setVisibility(View.INVISIBLE);
					}

				}catch (Exception e) {
					Log.e("m", "MainSessopmListAdapter--error-->" + e.toString());
				}
				
			}
		}
		return convertView;
	}

	/**
	 * 控件容器，防止控件加载错乱
	 * @see MainSessionListAdapter
	 */
	class ViewHolder {
		/**
		 * session time
		 */
		TextView sendTime;
		/**
		 * head view
		 */
		ImageView head;
		/**
		 * session displayName
		 */
		TextView nickName;
		/**
		 * session last message detail
		 */
		TextView currentMessage;
		/**
		 * 标识是否为新消息
		 */
		TextView read;
		/**
		 * 为新消息数量
		 */
		TextView smsCount;
		/**
		 * 对讲麦克风
		 */
		ImageView mic;

	}

}
