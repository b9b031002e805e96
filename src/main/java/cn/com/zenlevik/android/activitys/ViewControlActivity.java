/*
 * Hosts the home screen: four child activities are started through a LocalActivityManager, and
 * their decor views are swapped in and out of one FrameLayout as the bottom tabs are tapped.
 * currentIndex picks both the view in viewList and the highlighted tab in txtNavIds, so both lists
 * must keep the same order. The class registers itself as the listener for contact, account, chat
 * room and session events and passes them on to the child activities' adapters or to its own
 * header, system message panel and connected-channel bar. Dialogs for exit, the user protocol,
 * version updates and incoming sessions are built in onCreateDialog and answered in the two
 * warning-dialog callbacks.
 */
package cn.com.zenlevik.android.activitys;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.common.Download;
import cn.com.zenlevik.android.common.PicFactory;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.dao.SessionListDao;
import cn.com.zenlevik.android.engine.AccountController;
import cn.com.zenlevik.android.engine.ChatRoomController;
import cn.com.zenlevik.android.engine.PocContactController;
import cn.com.zenlevik.android.engine.SessionController;
import cn.com.zenlevik.android.entity.Channel;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.Session;
import cn.com.zenlevik.android.interfaces.ChatRoomListener;
import cn.com.zenlevik.android.interfaces.PocContactListener;
import cn.com.zenlevik.android.interfaces.PocSessionListener;
import cn.com.zenlevik.android.interfaces.PocUserInfoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <code>ViewControlActivity</code>
 * <p>
 * 该Activity为程序的Home界面,承载所有主界面的子Activity
 * 通过该Activity切换子Activity,或本次会话的子Activity
 * </p>
 */
public class ViewControlActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, PocUserInfoListener, PocContactListener, ChatRoomListener, PocSessionListener {

	/**
	 * Static handle returned by getInstance; set in doInit and onRestart and cleared in finish, so
	 * callers must check it for null.
	 */
	private static ViewControlActivity mInstance = null;
	/**
	 * Scratch reference reused for each tab text while generatePageControl walks the tabs.
	 */
	private TextView navText = null;
	/** ipoc Activity tag */
	private static final String IPOC_KEY = "T1";

	private static final String MYINFO_KEY = "T3";

	private static final String CHAT_ROOM_KEY = "T4";

	/**
	 * The session list is started under this key but sits at index 2 in viewList, because position
	 * follows the order of startActivity calls in initViews, not the key string.
	 */
	private static final String SESSIONLIST_KEY = "T2";

	/**
	 * 各view对应的Key<br>
	 * 0=ipoc,1=chatroom,2=session,3=my info
	 */
	private List<Integer> txtNavIds = Arrays.asList(R.id.ipoc, R.id.chat_room,
			R.id.session, R.id.my_info);

	/** 各个子Activity的View集合 */
	private List<View> viewList = new ArrayList<View>();

	/** 显示用户的头像控件 */
	private ImageView userHead;
	/** 显示用户的昵称控件 */
	private TextView userName;
	/** 显示用户的签名控件 */
	private TextView userTag;

	/** 查找用户控件 */
	private TextView search;

	/** 系统消息控件 */
	private TextView sysMsgCount, sysMsgContent;

	/** 子Activity显示的FrameLayout */
	private FrameLayout viewSwitcher;

	/**
	 * Warning bar shown whenever the account state is not STATE_ONLINE, see userInfoUpdateToUI.
	 */
	private LinearLayout systemWarming;

	/**
	 * Tappable system message panel; it slides in and out through panel_visable and opens the
	 * message box when clicked.
	 */
	private RelativeLayout system_msg;

	/**
	 * Shared singleton holding the user, session, channel and system message data read by every
	 * refresh here.
	 */
	private DataSet dataSet = DataSet.getInstance();

	/**
	 * Bottom bar for the connected channel; its visibility gates refreshChannel and goes with the
	 * viewSwitcher bottom padding.
	 */
	private LinearLayout channelConnected;

	/** 勿扰模式控件 */
	private ImageView statue_dnd;

	/** 退出频道控件 */
	private ImageView exit_channel;

	/** 频道状态控件 */
	private TextView channel_name, channel_speaker, channel_who;
	/**
	 * Slide animations for the system message panel, loaded lazily on the first panel_visable
	 * call.
	 */
	private Animation rightin, rightout;

	/** 当前显示的Activity View */
	private View currentView;
	/**
	 * Index of the shown tab, 0 to 3, into both viewList and txtNavIds; it starts at 0 and changes
	 * only on a tab click.
	 */
	public int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listeners are registered again on every start; the session listener is not set here but
		// in refreshConnectedChannel, and only while a channel is connected.
		PocContactController.SetContactListener(this);
		AccountController.SetUserInfoListener(this);
		ChatRoomController.setChatRoomListener(this);
		// Brings the system message panel in line with messages that arrived while the screen was
		// stopped.
		refreshSystemMsg();
		Log.d("m", "ViewControlActivity--onStart");
		// The session list child may not exist yet, hence the null check.
		if (MainSessionListActivity.getInstance() != null) {
			MainSessionListActivity.getInstance().refreshSessionList();
		}
		// The ongoing notification is posted only when the shared context has been set.
		if (Util.getContext() != null) {
			Util.showNotification(C.notifi.ipoc_app, Util.getContext(), LaunchActivity.class,
					getString(R.string.main_tab_contact), "", getString(R.string.main_banner), null);
		}
		// Version results can reach this screen through UserVersionUpdate, which passes a dialog
		// id straight to showDialog.
		AccountController.versionCheck();
	}

	/**
	 * 实例话Activity View
	 * 
	 * @param savedInstanceState
	 *            存储的Activity 信息
	 */
	@Override
	public void doInit(Bundle savedInstanceState) {
		// Set first so that getInstance is non-null for the rest of initialisation.
		mInstance = this;

		// 默认为ipoc Activity
		currentIndex = 0;

		// 初始化view
		initViews(savedInstanceState);

		// initViews must have filled viewList first, since getCurrentView reads
		// viewList.get(currentIndex); here that attaches the ipoc view at index 0.
		viewSwitcher.addView(getCurrentView());

		// Highlights tab 0 and wires click and touch listeners on the other tabs.
		generatePageControl();
		initDnd();
		userInfoUpdateToUI();
		// Shows the protocol dialog when it has not been accepted; accepting stores it, declining
		// logs out and finishes.
		initUserProtocol();
		Log.d("m", "ViewControlActivity--onCreate");
	}

	@Override
	public void doInitFindView() {
		// 初始化所有控件
		userHead = (ImageView) findViewById(R.id.head);
		userName = (TextView) findViewById(R.id.nick_name);
		userTag = (TextView) findViewById(R.id.info);

		search = (TextView) findViewById(R.id.txt_search);

		system_msg = (RelativeLayout) findViewById(R.id.system_msg);
		sysMsgCount = (TextView) findViewById(R.id.sms_count);
		sysMsgContent = (TextView) findViewById(R.id.msg_content);
		systemWarming = (LinearLayout) findViewById(R.id.system_warming);

		statue_dnd = (ImageView) findViewById(R.id.statue_dnd);
		exit_channel = (ImageView) findViewById(R.id.channel_exit);
		channel_name = (TextView) findViewById(R.id.channel_name);
		channel_speaker = (TextView) findViewById(R.id.speaker_name);
		channel_who = (TextView) findViewById(R.id.who_sp);

		channelConnected = (LinearLayout) findViewById(R.id.system_msg_bottom);

		// Taps on any part of the channel bar go to onClick, which opens the current session's
		// channel screen or, for the exit icon, leaves the channel.
		channel_who.setOnClickListener(this);
		channel_speaker.setOnClickListener(this);
		exit_channel.setOnClickListener(this);
		channel_name.setOnClickListener(this);

		system_msg.setOnClickListener(this);

		// Search text and the header views also route through onClick.
		search.setOnClickListener(this);
		userHead.setOnClickListener(this);
		userName.setOnClickListener(this);
		userTag.setOnClickListener(this);

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_main;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The handle is set again here as well as in doInit.
		mInstance = this;

		// 重新注册监听,并重新显示当前的子Activity View
		PocContactController.SetContactListener(this);
		AccountController.SetUserInfoListener(this);
		ChatRoomController.setChatRoomListener(this);
		// The current tab's view is removed and added back, then laid out again through
		// forceLayout, the same steps a tab click takes.
		View view = getCurrentView(currentIndex);
		viewSwitcher.removeView(currentView);
		viewSwitcher.addView(view);
		forceLayout(view);
		currentView = view;
		// Restores the tab highlight and the header after returning from another screen.
		generatePageControl();
		userInfoUpdateToUI();
	}

	@Override
	public void finish() {
		super.finish();
		// Clearing the handle lets other classes see through getInstance that this screen is gone.
		mInstance = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		mInstance = null;
	}

	/**
	 * 创建Activity的Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id not handled below.
		Dialog createDialog = null;
		switch (id) {
		case C.dialog.exit: // 退出
			createDialog = createWarningDialog(this,
					C.dialog.exit, getResources().getString(
							R.string.dialog_exit_iPoc), getResources()
							.getString(R.string.ok), getResources().getString(
							R.string.cancel), this);

			break;
		case C.dialog.user_protocol: // 用户协议
			createDialog = Util.createUserProtocolDialog(
					this, C.dialog.user_protocol,
					getString(R.string.protocol), this);
			break;
		case C.dialog.event_version: // 可选版本更新
			String version_msg = getString(R.string.version_dialog_msg);
			// The server-supplied text replaces the default message only when it is non-empty.
			if (!AccountController.versionInfo.equals("")) {
				version_msg = AccountController.versionInfo;
			}
			createDialog = createWarningDialog(
					this, C.dialog.event_version, version_msg,
					getString(R.string.ok), getString(R.string.cancel),
					this);
			break;
		case C.dialog.event_version_foce: // 强制版本更新
			String version_force_msg = getString(R.string.version_force_dialog_msg);
			if (!AccountController.versionInfo.equals("")) {
				version_force_msg = AccountController.versionInfo;
			}
			// The forced update passes an empty cancel label, and onWarningDialogCancel has no
			// case for this id.
			createDialog = createWarningDialog(
					this, C.dialog.event_version_foce,
					version_force_msg, getString(R.string.ok), "",
					this);
			break;
		case C.dialog.incoming_confim: // 会话建立
			String name = getString(R.string.main_tab_contact);
			// The title falls back to the contact tab label when no session matches
			// SessionController.incomingSessionCode.
			Session s = dataSet.getSessionByCode(SessionController.incomingSessionCode);
			if (s != null) {
				name = s.getDisplayName();
			}
			createDialog = createWarningDialog(this,
					C.dialog.incoming_confim, name
							+ getString(R.string.session_builded),
					getString(R.string.yes), getString(R.string.no),
					this);
			break;
		default:
			break;
		}
		return createDialog;
	}

	@Override
	public void onWarningDialogOK(int id) {
		// Each id matches one created in onCreateDialog.
		switch (id) {
		case C.dialog.exit:
			// Exit closes the notification, logs out and finishes, in that order.
			Util.closeNotification();
			AccountController.logout(true);
			finish();
			break;
		case C.dialog.user_protocol:
			AccountController.setProtocol(mInstance, true);
			break;
		case C.dialog.event_version_foce:
		case C.dialog.event_version:
			// Both update kinds start the same download.
			new Download(mInstance).getFile();
			break;
		case C.dialog.incoming_confim:			
			// Opens the session screen for the incoming code only while that code is still set.
			if (SessionController.incomingSessionCode != null) 
				switchViews(C.activity.session, null,
						new String[] { SessionController.incomingSessionCode });
			break;
		}
	}

	@Override
	public void onWarningDialogCancel(int dialogId) {
		super.onWarningDialogCancel(dialogId);
		// Only the protocol dialog reacts to cancel: declining logs out and closes the home
		// screen, the same steps as confirming exit.
		switch (dialogId) {
		case C.dialog.user_protocol:
			Util.closeNotification();
			AccountController.logout(true);
			finish();
			break;
		}
	}

	/**
	 * 获取当前viewId对应的View
	 * 
	 * @return Activity View
	 */
	private View getCurrentView() {

		// Caches the first lookup; later callers get the same view until currentView is reassigned
		// by a tab click or onRestart.
		if (currentView == null) {
			currentView = viewList.get(currentIndex);
		}
		return currentView;
	}

	/**
	 * 根据传入的ID获取ChildActivity View
	 * 
	 * @param viewId
	 *            viewId=-1时返回null
	 * @return Activity View
	 */
	private View getCurrentView(int viewId) {
		View view = null;
		// -1 yields null; any other index outside 0 to 3 makes viewList.get throw.
		if (viewId != -1) {
			view = viewList.get(viewId);
		}
		return view;
	}

	/**
	 * 设置点击之后Bottoms对应的显示与不现实
	 */
	private void generatePageControl() {
		// Loops over viewList.size(), so txtNavIds needs at least as many ids as there are child
		// views.
		for (int i = 0; i < viewList.size(); i++) {
			navText = (TextView) findViewById(txtNavIds.get(i));
			// The tag holds the tab's index, read back in onClick; for example the session tab at
			// position 2 gets tag 2, and tapping it shows viewList.get(2).
			navText.setTag(i);

			if (currentIndex == i) {
				navText.setBackgroundResource(R.drawable.nav_bg);
				navText.setTextColor(Color.WHITE);
			} else {
				// Inactive tabs use half-transparent white (alpha 0x7F) and get listeners; the
				// highlighted tab's listeners are left as they are, and none are ever removed.
				navText.setTextColor(0x7FFFFFFF);
				navText.setBackgroundResource(R.drawable.nav_bg_null);
				navText.setOnClickListener(this);
				navText.setOnTouchListener(this);
			}
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The menu is cleared and rebuilt on every open, so its items follow the tab shown at that
		// moment.
		menu.removeGroup(C.menu.main);
		menu.clear();
		// Index 2 is the session list; only there is close all offered.
		if (currentIndex == 2) {
			menu.add(C.menu.main, C.menu.claos_all, 0,
					R.string.close_all).setIcon(
					android.R.drawable.ic_menu_close_clear_cancel);
			menu.add(C.menu.search, C.menu.search, 0,
					R.string.menu_search).setIcon(
					android.R.drawable.ic_menu_search);
			menu.add(Menu.NONE, C.menu.about, 0,
					R.string.about).setIcon(
					android.R.drawable.ic_menu_info_details);
			menu.add(Menu.NONE, C.menu.login_out, 0,
					R.string.exit)
					.setIcon(android.R.drawable.ic_menu_revert);

			// With no visible sessions the main group, which here holds only close all, is
			// disabled.
			if (dataSet.getVisableSessionList().size() <= 0) {
				// 没有会话时禁用"关闭所有"
				menu.setGroupEnabled(C.menu.main, false);
			}
		} else {
			menu.add(C.menu.search, C.menu.search, 0,
					R.string.menu_search).setIcon(
					android.R.drawable.ic_menu_search);
			menu.add(Menu.NONE, C.menu.about, 0,
					R.string.about).setIcon(
					android.R.drawable.ic_menu_info_details);
			menu.add(Menu.NONE, C.menu.login_out, 0,
					R.string.exit)
					.setIcon(android.R.drawable.ic_menu_revert);
		}

		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Builds an initial menu with every item in the main group; onMenuOpened clears it and
		// adds items again each time the menu opens.
		menu.removeGroup(C.menu.main);
		menu.add(C.menu.main, C.menu.claos_all, 0,
				R.string.close_all).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(C.menu.main, C.menu.search, 0,
				R.string.menu_search).setIcon(android.R.drawable.ic_menu_search);
		menu.add(C.menu.main, C.menu.login_out, 0,
				R.string.exit)
				.setIcon(android.R.drawable.ic_menu_revert);
		menu.add(C.menu.main, C.menu.about, 0,
				R.string.about).setIcon(
				android.R.drawable.ic_menu_info_details);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// Always returns true after the switch, whether or not the id matched.
		switch (item.getItemId()) {
		case C.menu.about: // 关于
			switchViews(C.activity.about_activity, null, null);
			break;
		case C.menu.claos_all: // 关闭所有会话
			// Clears sessions in three places, active calls, stored rows and the in-memory set,
			// then closes the message notification.
			SessionController.releaseAllCall();
			SessionListDao sDao = SessionListDao.getInstance(mInstance);
			sDao.deleteAllSessions();
			dataSet.sessionRemoveAll();
			Util.closeNotification(C.notifi.message);
		
			// The session list child is refreshed only if it exists.
			if (MainSessionListActivity.getInstance() != null) {
				MainSessionListActivity.getInstance().refreshSessionList();
			}
			break;

		case C.menu.login_out: // 退出
			showDialog(C.dialog.exit);
			break;
		case C.menu.search: // 搜索
			// Search opens only when the account state check passes.
			if (AccountController.checkAccountState()) {
				switchViews(C.activity.search, null, null);
			}
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nick_name:
		case R.id.info:
			// Nickname and tag open the feelings screen, the head opens the my-info screen; both
			// receive the user's own Contact.
			switchViews(C.activity.feelings_activity, DataSet
					.getInstance().getUserInfo(), null);
			break;
		case R.id.head:
			switchViews(C.activity.main_my_info, DataSet
					.getInstance().getUserInfo(), null);
			break;
		case R.id.txt_search:
			if (AccountController.checkAccountState()) {
				switchViews(C.activity.search, null, null);
			}
			break;
		case R.id.system_msg:
			// The panel hides before the message box opens; its slide-out plays only if it was
			// visible.
			panel_visable(View.INVISIBLE, null);
			switchViews(C.activity.message_box, null, null);
			break;
		case R.id.channel_name:
		case R.id.speaker_name:
		case R.id.who_sp:
			Session s = dataSet.getCurrentSession();
			
			
			// Nothing happens without a current session.
			if (s != null) {
				switchViews(C.activity.channel_activity, null,
						 new String[] { s.getSessionCode()});
			}
			break;
		case R.id.channel_exit:
			 s  = dataSet.getCurrentSession();
			if(s!=null)
			{
				SessionController.releaseCall(s);
			}
			// After the call is released, the online-count service is turned off and the session
			// listener dropped; refreshConnectedChannel then sets the listener again only if a
			// channel is still connected, and otherwise hides the bar.
			ChatRoomController.serviceEveryChatRoomsOnlineCount(false);
			SessionController.SetSessionListener(null);
			refreshConnectedChannel();
			break;
		case R.id.ipoc:
		case R.id.chat_room:
		case R.id.session:
		case R.id.my_info:
			// Tab views carry their index as tag from generatePageControl.
			currentIndex = Integer.parseInt(v.getTag().toString());
			View view = getCurrentView(currentIndex);

			// Removing currentView before adding the new one keeps a single child in the
			// FrameLayout.
			viewSwitcher.removeView(currentView);
			viewSwitcher.addView(view);
			forceLayout(view);
			currentView = view;
			generatePageControl();
			break;
		}
	}

	/**
	 * A list attached again counts its data as changed and takes no tap or long press until it is
	 * laid out. A tab comes back at the same size, so its whole tree is laid out again.
	 */
	private static void forceLayout(View view) {
		view.forceLayout();
		if (view instanceof ViewGroup) {
			// Recurses because View.forceLayout marks only the view it is called on.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				forceLayout(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private void refreshConnectedChannel()
	{
		Channel channel = dataSet.getConnectedChannel();
		if (channel != null) {
			// Bottom padding uses the max dimension while the channel bar shows and the min
			// dimension otherwise.
			viewSwitcher.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.viewSwitcher_max_padding));
			channelConnected.setVisibility(View.VISIBLE);
			// The session listener is set only while a channel is connected, so media events
			// update the bar through mediaStateIdel and mediaStateListen.
			SessionController.SetSessionListener(this);
			Session session = dataSet.getCurrentSession();
			refreshChannel(session);
			
		} else {
			viewSwitcher.setPadding(0, 0, 0,(int) getResources().getDimension(R.dimen.viewSwitcher_min_padding));
			channelConnected.setVisibility(View.GONE);
		}
	}
	
	private void refreshChannel(Session s) {
		// This returns early unless the channel bar is showing. Media states other than the three
		// named ones leave both status texts empty.
		if (s != null && channelConnected.getVisibility()==View.VISIBLE) {
			String sp = "";
			String speaker = "";
			// 0=空闲,1/2=有人讲话
			switch (s.getMediaState()) {
			case Session.MEDIA_STATE_IDLE:
				sp = getString(R.string.idle);
				speaker = "";
				break;
			case Session.MEDIA_STATE_LISTEN:
			case Session.MEDIA_STATE_TALK:
				// Speaker stays empty when the session has no speaker or the speaker has no
				// display name.
				Contact ct = s.getSpeaker();
				if (ct != null && ct.getDisplayName() != null) {
					speaker = ct.getDisplayName();
				}
				sp = getString(R.string.chat_talk);
				break;
			}

			// A null or empty display name leaves the channel name blank.
			String channelName = "";
			if (s.getDisplayName() != null
					&& !s.getDisplayName().equals("")) {
				channelName = s.getDisplayName();
			}
			channel_speaker.setText(speaker);
			channel_who.setText(sp);
			channel_name.setText(channelName);
		}
	}
	
	/**
	 * 刷新系统消息列表
	 */
	private void refreshSystemMsg() {
		// The panel shows the message count as text, e.g. three messages give args {"3", hint}; a
		// null or empty list hides it.
		if (dataSet.getSystemMessage() != null
				&& dataSet.getSystemMessage().size() > 0) {
			panel_visable(View.VISIBLE, new String[] {
					dataSet.getSystemMessage().size() + "",
					getString(R.string.main_sys_msg_hint) });
		} else {
			panel_visable(View.INVISIBLE, null);
		}
	}

	private void panel_visable(int visable, String[] args) {
		// Both animations are loaded together, so checking rightin alone covers rightout.
		if (rightin == null) {
			rightin = AnimationUtils.loadAnimation(this,
					R.anim.push_right_in);
			rightout = AnimationUtils.loadAnimation(this,
					R.anim.push_right_out);
		}

		// The slide-out plays only for a panel that was showing.
		boolean shown = system_msg.getVisibility() == View.VISIBLE;
		system_msg.setVisibility(visable);

		if (visable == View.VISIBLE) {
			// VISIBLE requires args with at least two entries, the count first and the hint text
			// second.
			sysMsgCount.setText(args[0]);
			sysMsgContent.setText(args[1]);
			system_msg.startAnimation(rightin);
		} else if (shown) {
			system_msg.startAnimation(rightout);
		}

	}

	/**
	 * Touch Event,始终不消费事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {

		// Every branch returns false, so the touch is never consumed and the tab's click listener
		// still fires.
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;

		default:
			return false;

		}
		return false;
	}

	public void initDnd() {
		// The dnd icon is hidden when SessionController.disturb is true and shown otherwise.
		if (SessionController.disturb) {
			statue_dnd.setVisibility(View.INVISIBLE);
		} else {
			statue_dnd.setVisibility(View.VISIBLE);
		}
	}

	private void initUserProtocol() {
		if (!AccountController.isAcceptProtocol) {

			showDialog(C.dialog.user_protocol);
		}
	}

	private void userInfoUpdateToUI() {

		Contact userInfo = dataSet.getUserInfo();

		// Nothing is updated, not even the channel bar, until user info exists.
		if (userInfo != null) {

			// Any state other than STATE_ONLINE shows the head through the extra-flag overload,
			// greys the name and tag, and shows the warning bar.
			switch (AccountController.getState()) {
			case AccountController.STATE_ONLINE: // 已就绪
				PicFactory.matchHead(userHead, userInfo.getIpocId(), userInfo
						.getPhoto(), userInfo.getPhotoId());
				userName.setTextColor(Color.WHITE);
				userTag.setTextColor(Color.WHITE);
				systemWarming.setVisibility(View.GONE);
				break;
			default:
				PicFactory.matchHead(userHead, userInfo.getIpocId(), userInfo
						.getPhoto(), userInfo.getPhotoId(), true);
				userName.setTextColor(0xFF838383);
				userTag.setTextColor(0xFF838383);
				systemWarming.setVisibility(View.VISIBLE);
				break;
			}
			// A null, empty or whitespace-only tag shows AccountController.TAG_DEFAULT_TXT.
			if (userInfo.getTag() != null
					&& !userInfo.getTag().trim().equals("")) {
				userTag.setText(userInfo.getTag());
			} else {
				userTag.setText(AccountController.TAG_DEFAULT_TXT);
			}
			// The name is set only when both id and display name exist; otherwise the previous
			// text stays.
			if (userInfo.getIpocId() != null
					&& userInfo.getDisplayName() != null) {
				userName.setText(userInfo.getDisplayName());
			}
			// Refreshing the channel bar here means login, logout and profile events also update
			// it.
			refreshConnectedChannel();
		}
	}

	/**
	 * 当View 创建的时候,初始化布局中的View
	 */
	private void initViews(Bundle savedInstanceState) {

		viewSwitcher = (FrameLayout) findViewById(R.id.viewSwitcher);

		// Single mode is on, and dispatchCreate hands the saved state to the manager before any
		// child starts.
		LocalActivityManager activityManager = new LocalActivityManager(this,
				true);

		activityManager.dispatchCreate(savedInstanceState);

		// The order of the four startActivity calls sets the indexes: ipoc 0, chat room 1, session
		// list 2, my set 3, matching txtNavIds.
		Intent iPoc = new Intent(this, MainIpocActivity.class);
		Window iPocWindow = activityManager
				.startActivity(IPOC_KEY, iPoc);
		// The child's decor view is what gets placed into viewSwitcher.
		View iPocView = iPocWindow.getDecorView();
		viewList.add(iPocView);

		Intent chatRoom = new Intent(this, MainChannelActity.class);
		Window chatRoomWindow = activityManager.startActivity(
				CHAT_ROOM_KEY, chatRoom);
		View chatRoomView = chatRoomWindow.getDecorView();
		viewList.add(chatRoomView);

		Intent sessionList = new Intent(this, MainSessionListActivity.class);
		Window sessionListWindow = activityManager.startActivity(
				SESSIONLIST_KEY, sessionList);
		View sessionListview = sessionListWindow.getDecorView();
		viewList.add(sessionListview);

		Intent mySet = new Intent(this, MainMySetActivity.class);
		Window mySetWindow = activityManager.startActivity(MYINFO_KEY,
				mySet);
		View myInfoView = mySetWindow.getDecorView();
		viewList.add(myInfoView);

	}

	// 自己的信息更新
	@Override
	public void UserInfoGetEvent(Contact user) {
		Log.d("m", "userinfoGetEvent");
		userInfoUpdateToUI();
	}

	// 用户信息提交是否成功判断
	@Override
	public void UserInfoUpdateEvent(boolean isOk, Contact user) {

		// The my-info screen is told first, whatever the outcome.
		if (MainMyInfoActivity.getInstance() != null) {
			MainMyInfoActivity.getInstance().UserInfoUpdateEvent();
		}

		// Success needs both isOk and a non-null user; only then is the header refreshed before
		// the success toast.
		if (user != null && isOk) {
			userInfoUpdateToUI();
			Util.makeToast(this,
					getString(R.string.myinfo_update_success_hint),
					Toast.LENGTH_LONG).show();
		} else {
			Util.makeToast(this,
					getString(R.string.myinfo_update_fail_hint),
					Toast.LENGTH_LONG).show();

		}

	}

	@Override
	public void UserLoginEvent(boolean success) {
		// Login and logout both repaint the header, which greys it unless the state is
		// STATE_ONLINE.
		userInfoUpdateToUI();
	}

	@Override
	public void UserLogoutEvent(boolean success) {
		userInfoUpdateToUI();

	}

	/**
	 * Registration events need no action on this screen.
	 */
	@Override
	public void UserRegisterEvent(boolean isOk, Contact user,
			String message) {

	}

	@Override
	public void UserUnregisterEvent() {

	}

	/**
	 * @param contact
	 *            联系人信息
	 * @param isConfirm
	 *            true=已经添加为好友
	 */
	@Override
	public void ContactConfirmEvent(Contact contact, boolean isConfirm) {
		// Only a confirmed add refreshes the contact list; a refusal does nothing.
		if (isConfirm) {
			// 刷新IPOC中联系人列表
			if (MainIpocActivity.getInstance() != null
					&& MainIpocActivity.getInstance().adapter != null) {
				MainIpocActivity.getInstance().adapter
						.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void ContactDelEvent(boolean isOk, String ipocid) {
		// Failed deletes leave the list as it is.
		if (isOk) {
			Log.e("m", ipocid);
			// 刷新IPOC中联系人列表
			if (MainIpocActivity.getInstance() != null
					&& MainIpocActivity.getInstance().adapter != null) {

				MainIpocActivity.getInstance().adapter
						.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void ContactGetEvent(List<Contact> contacts) {
		// Contact events redraw the ipoc tab's list when that child and its adapter exist.
		if (MainIpocActivity.getInstance() != null
				&& MainIpocActivity.getInstance().adapter != null) {
			MainIpocActivity.getInstance().adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void ContactSyncEvent(List<Contact> contacts) {
		if (MainIpocActivity.getInstance() != null
				&& MainIpocActivity.getInstance().adapter != null) {
			MainIpocActivity.getInstance().adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void ContactInfoEvent(Contact contact) {
		if (MainIpocActivity.getInstance() != null
				&& MainIpocActivity.getInstance().adapter != null) {
			// 刷新IPOC中联系人列表
			MainIpocActivity.getInstance().adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void ContactInviteEvent() {
		// Invitations are counted among system messages, so the panel is refreshed.
		refreshSystemMsg();

	}

	public void ContactSearchEvent(boolean isOk, List<Contact> contacts,
			int contactMax) {

	}

	@Override
	public void UserVersionUpdate(int id) {
		// The id goes straight to showDialog and so to onCreateDialog, e.g. C.dialog.event_version
		// or C.dialog.event_version_foce.
		showDialog(id);

	}

	@Override
	public void ChatRoomListGet() {
		// The chat room list and the online count both redraw the chat room tab's adapter when
		// present.
		if (MainChannelActity.getInstance() != null
				&& MainChannelActity.getInstance().adapter != null) {
			MainChannelActity.getInstance().adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void ChatRoomMemberGet() {
		// Member lists belong to ChannelMemberActivity, refreshed only while it and its adapter
		// exist.
		if (ChannelMemberActivity.getInstance() != null
				&& ChannelMemberActivity.getInstance().adapter != null) {
			ChannelMemberActivity.getInstance().adapter
					.notifyDataSetChanged();
		}

	}

	@Override
	public void ChatRoomOnLineCountGet() {
		if (MainChannelActity.getInstance() != null
				&& MainChannelActity.getInstance().adapter != null) {
			MainChannelActity.getInstance().adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void ContactSearchEvent(boolean isOk, List<Contact> contacts,
			int contactMax, int isFinish) {
		
	}

	@Override
	public void ChatRoomUserChange() {
		
	}
	
	/**
	 * Null before doInit and after finish.
	 */
	public static ViewControlActivity getInstance() {
		return mInstance;
	}

	@Override
	public Session getCurrentSession() {
		Session s = dataSet.getCurrentSession();
		return s;
	}

	@Override
	public void refushView() {
		
	}

	/**
	 * Call state and queue events leave this screen unchanged.
	 */
	@Override
	public void SessionStateCalling(Session session) {
		
	}

	@Override
	public void SessionStateDialoging(Session session) {
		
	}

	@Override
	public void SessionStateIdle(Session session, int reason) {
		
	}

	@Override
	public void connect() {
		
	}

	@Override
	public void disConnect() {
		
	}

	@Override
	public void mediaInQueue() {
		
	}

	@Override
	public void mediaInqueueConfirm() {
		
	}

	@Override
	public void mediaStateIdel(Session session) {
		// Idle and listen states redraw the channel bar; refreshChannel does nothing while the bar
		// is hidden.
		refreshChannel(session);
		
	}

	@Override
	public void mediaStateListen(Session session) {
		refreshChannel(session);
		
	}

	@Override
	public void mediaStateTalk(Session session) {
		
	}

	@Override
	public void Shortage() {
		
	}

	
}
