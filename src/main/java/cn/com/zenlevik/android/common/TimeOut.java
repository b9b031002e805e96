/*
 * Runs delayed timeout events on one static Handler. RegisteTimeOutMessage queues a Message whose
 * what is the event code. After the delay, handleMessage calls the account, chat room, launch or
 * popup code for that code. The no-argument Handler binds to the Looper of the thread that first
 * loads this class. Pending events can be cancelled with removeMessages, which three of the cases
 * do before logging in again.
 */
package cn.com.zenlevik.android.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.zenlevik.android.activitys.ChannelActivity;
import cn.com.zenlevik.android.activitys.ChatActivity;
import cn.com.zenlevik.android.activitys.LaunchActivity;
import cn.com.zenlevik.android.engine.AccountController;
import cn.com.zenlevik.android.engine.ChatRoomController;

/**
 * 消息检测
 * 
 * 
 */
public class TimeOut {
	public static final int EVENT_LOGIN_TIMEOUT = 0x00; // 登录超时事件
	public static final int EVENT_LOGOUT_TIMEOUT = 0x01; // 注销超时
	public static final int EVENT_REGISTER_TIMEOUT = 0x02; // register中的超时
	public static final int EVENT_RELOGIN_TIMER = 0x03; // 自动登录超时事件
	public static final int EVENT_APP_LAUNCH_TIMER = 0x04; // 启动事件
	public static final int EVENT_INCOMINGIPA = 0x0d;
	public static final int EVENT_INCOMINGIPA1 = 0x0f;
	public static final int EVENT_INCOMING = 0xe;
	public static final int EVENT_UPDATETIMER = 0xc;
	public static final int EVENT_CALLING_TIMEOUT = 0xb; // 呼叫超时
	public static final int EVENT_GET_P_TIMEOUT = 0x10;
	public static final int EVENT_GET_CHATROOM_ONLINE_COUNT = 0x11; // 群聊获取在线人数
	public static final int EVENT_CONNECTION_TIMEOUT = 0x14; // 建立连接超时事件
	public static final int EVENT_SEEKBAR_TIMEOUT = 0x15;

	/**
	 * 超时消息处理handler
	 */
	@SuppressWarnings("static-access")
	public static Handler time_out_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any exception from a callee is logged under tag m and dropped, so one failing event
			// does not stop the handler. Codes with no case, such as EVENT_INCOMING, are ignored.
			try {
				switch (msg.what) {
				case EVENT_LOGIN_TIMEOUT:
					// 登录操作超时
					AccountController.eventLogin(false, AccountController.LOGIN_CODE_SERVER_ERROR_BEGIN);
					break;
				case EVENT_LOGOUT_TIMEOUT:
					// 注销超时
					AccountController.eventLogout(false);
					break;
				case EVENT_REGISTER_TIMEOUT:
					// 超时后重新登录
					AccountController.eventRegister(false, null);
					// Clears any queued connection timeout so it cannot start another login after
					// this one.
					time_out_handler.removeMessages(EVENT_CONNECTION_TIMEOUT);
					AccountController.login();
					break;
				case EVENT_RELOGIN_TIMER:
					// 重新登录
					time_out_handler.removeMessages(msg.what);
					AccountController.login();
					break;
				case EVENT_GET_CHATROOM_ONLINE_COUNT:
					// 获取chaoom在线人数
					ChatRoomController.serviceEveryChatRoomsOnlineCount(true);
					break;
				case EVENT_APP_LAUNCH_TIMER:
					// 启动
					if (LaunchActivity.getInstance() != null)
						LaunchActivity.getInstance().appLaunch();
					break;
				case EVENT_CONNECTION_TIMEOUT:
					// 连接超时
					time_out_handler.removeMessages(EVENT_CONNECTION_TIMEOUT);
					AccountController.login();
					break;
				case EVENT_SEEKBAR_TIMEOUT:
					// seekbar超时
					if (ChatActivity.getInstance() != null)
						ChatActivity.getInstance().PopupWindowDimmiss();
					if (ChannelActivity.getInstance() != null)
						ChannelActivity.getInstance().PopupWindowDimmiss();
					break;
				}
			} catch (Exception e) {
				Log.e("m", "error   " + e.getMessage());
			}
		}
	};

	/**
	 * Delays in milliseconds: 30,000 for operation timeouts and the chat room refresh, and 5,000,
	 * 1,000 and 3,000 for the others.
	 */
	public static final int TIMEROUT = 30 * 1000; // 达到这么长时间就认为超时（ms）
	public static final int GET_CHATROOM_ONLINE_COUNT = 30 * 1000; // 每30秒更新数据
	public static final int TIMERWAIT = 5 * 1000; // 倒计时
	public static final int texttimeout = 1000;
	public static final int SEEKBARTIMEOUT = 3000;

	/**
	 * 注册超时事件
	 * 
	 * @param Event
	 *            Event type.
	 * @param TimeOut
	 *            Time out.
	 * @param Date
	 *            Date object.
	 */
	public static void RegisteTimeOutMessage(int Event, int TimeOut, Object Date) {
		// Date is carried as msg.obj, and no case above reads it.
		Message msg = new Message();
		msg.what = Event;
		msg.obj = Date;
		// 延迟指定时间,发送超时通知
		time_out_handler.sendMessageDelayed(msg, TimeOut);
	}
}
