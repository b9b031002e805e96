/*
 * Keeps the signed-in account as static state and drives its life cycle through PocEngine.
 * accountCheck loads the stored credentials and then either registers a new account built from the
 * SIM's IMSI or logs in with the stored id. PocEngine answers through the event methods, which
 * move iState between registering, logging in, online, logging out and offline, cancel the
 * matching TimeOut timer and notify the single PocUserInfoListener. A successful login loads the
 * local database into the shared DataSet, then asks the server for user info, contacts and chat
 * rooms. setContext must be called before any method that touches preferences, the database,
 * resources or services.
 */
package cn.com.zenlevik.android.engine;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.ApnManager;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.common.Download;
import cn.com.zenlevik.android.common.IOoperate;
import cn.com.zenlevik.android.common.PicFactory;
import cn.com.zenlevik.android.common.TimeOut;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.dao.ChannelDao;
import cn.com.zenlevik.android.dao.ContactDao;
import cn.com.zenlevik.android.dao.DBHelp;
import cn.com.zenlevik.android.dao.IMessageDao;
import cn.com.zenlevik.android.dao.SessionListDao;
import cn.com.zenlevik.android.dao.UserDao;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.IMessage;
import cn.com.zenlevik.android.entity.Session;
import cn.com.zenlevik.android.interfaces.PocUserInfoListener;

import java.util.ArrayList;
import java.util.List;

	/**
 * 账号控制类
 */
public class AccountController
{
	
	/**
	 * Placeholder shown for an empty signature, wrapped in angle brackets; the resource string is
	 * looked up once, when the class loads.
	 */
	public static final String TAG_DEFAULT_TXT ="<" + Util.TagDefaultTxt(R.string.edit_tag,"快快编辑自己的个性签名吧！")+">";
	public static final int LOGIN_CODE_USER_NOT_EXIST = 431;				//用户不存在
	public static final int LOGIN_CODE_USER_AUTHORIZED_ERROR = 432;			//用户授权失败
	/**
	 * Together with the next constant these bound the codes treated as server errors.
	 */
	public static final int LOGIN_CODE_SERVER_ERROR_BEGIN = 500;			//服务器错误
	public static final int LOGIN_CODE_SERVER_ERROR_END = 510;				//服务器错误	
	
	private static final String iPocId = "IPOCID";
	/**
	 * Preference keys under which IOoperate stores the account; KEY_ID, DM_IP and DM_PORT are also
	 * used as field labels in the text that sendSMStoGate builds.
	 */
	private static final String KEY_ID ="IPOCID";
	private static final String KEY_IMSI ="IPOCIMSI";
	private static final String KEY_PWD ="IPOCPWD";
	private static final String KEY_NAME ="IPOCNAME";
	private static final String KEY_VERSION ="IPOCVERSION";
	private static final String DM_IP ="DMIP";
	private static final String DM_PORT ="DMPORT";
	private static final String iPocDefaultSmsCenter = "19900000000";
	
	/**
	 * Context behind every preference, DAO, resource and service call; it stays null until
	 * setContext is called.
	 */
	private static Context mInstance = null;													//实例
	/**
	 * iState always holds one of these values, and only register, login, logout, exit and the
	 * event handlers change it.
	 */
	public static final int STATE_OFFLINE = 0;													//下线			
	public static final int STATE_REGISTERING = 1;												//正在注册			
	public static final int STATE_LOGINING = 3;													//正在登陆	
	public static final int STATE_ONLINE = 4;													//上线
	public static final int STATE_LOGOUTING = 5;												//正在注销
	
	public static String versionInfo = "";
	public static final String VERSION_PLATFORM = "ANDROID";									//版本平台名			
	public static final String VERSION_TYPE = "ANDROID 2.0~";									//版本类型名			
	public static final String VERSION_CODE_DEFAULT = "V1.1.2 R20110822";						//版本号
	/**
	 * Compared against StructVersion.flag in eventVersion.
	 */
	public static final int VERSION_FLAG_IGNORE = 0;											//忽略的更新		
	public static final int VERSION_FLAG_OPTION = 1;											//可选的更新		
	public static final int VERSION_FLAG_FORCE = 2;												//强制的更新			
	public static final String MARKET_CODE_HAOLIAN = "WP0004";
	public static String MarketCode = MARKET_CODE_HAOLIAN;										//市场代码			


	/**
	 * Cached by accountCheck from preferences and replaced by eventRegister with the values the
	 * server returns.
	 */
	private static String ipoc_id="";															//ipoc号
	private static String ipoc_imsi="";															//无线身份代码
	private static String ipoc_pwd="";															//密码
	private static String ipoc_name="";															//用户名
	private static int versionCode = 0;															//版本代码																							
	/**
	 * Taken from the server's register or user-info reply; sendSMStoGate uses the default centre
	 * when this is null or shorter than 11 characters after trimming.
	 */
	private static String ipoc_smscenter = null;													//短信中心号码

	/**
	 * Set on the first successful login; the shown code never clears it.
	 */
	public static boolean isRunning = false;
	/**
	 * Mirrors the stored user_protocol flag; it is refreshed on login and by setProtocol.
	 */
	public static boolean isAcceptProtocol = false;	
	private static int iState = STATE_OFFLINE;
	/**
	 * Becomes true after a successful login, so that a later failed login schedules a retry; it is
	 * cleared only when exit kills the process.
	 */
	private static boolean isAuto = false;														//是否自动重连
	/**
	 * Remembers the flag passed to logout, so that the no-argument exit reached from eventLogout
	 * knows whether to kill the process; login resets it to false.
	 */
	private static boolean toExit = false;
	/**
	 * Makes the nickname hint and the phone-number SMS check run only for the first successful
	 * user-info reply in the process.
	 */
	private static boolean isDataLoad = false;
	private static boolean isVersionChecked = false;											//版本是否检测更新
	
	private static PocUserInfoListener userinfoListener = null;

	/**
	 * Shared in-memory store, filled by readDatabase and by the server replies handled below.
	 */
	private static DataSet dataSet = DataSet.getInstance();;
	
	/**
	 * Replaced by eventServerCfg; in this class the value only appears in the SMS text.
	 */
	private static String dm_ip = "203.0.113.1";
	private static int dm_port = 4001;
	/**
	 * Only one listener is kept, and each call replaces the previous one; while it is null, events
	 * are not forwarded.
	 */
	public static void SetUserInfoListener(PocUserInfoListener listener)
	{
		userinfoListener = listener;
	}
	
	public static void setContext(Context context)
	{
		mInstance = context;
	}	
	
	public static int getState()
	{
		return iState;
	}
	
	//读数据库
	private static void readDatabase()
	{
		// Loads the user, contacts, channels, system messages and sessions into DataSet, so the UI
		// has data before the server replies.
		try {
			UserDao uDao = UserDao.getInstance(mInstance);
			ContactDao cDao = ContactDao.getInstance(mInstance);
			
			dataSet.setUserInfo(uDao.getUserinfo());
			
			//好友列表
			ArrayList<Contact> contacts = (ArrayList<Contact>) cDao.getAllContactList();
			// An empty contact table resets the contact list version, and so does any exception in
			// this block.
			if(contacts.size()<=0)
				PocContactController.reset_contact_list_version();
			dataSet.setContact(contacts);
			
			//共享
			ChannelDao chDao = ChannelDao.getInstance(mInstance);
			dataSet.setChannels(chDao.getAllChannels());
			
			PocEngine.serviceMmiTrace("readDatabase-->contacts_count="+contacts.size());
			
			//消息数据库
			IMessageDao mgDao = IMessageDao.getInstance(mInstance);
			//系统消息
			List<IMessage> systemMessage = mgDao.getMessagesbySessionCode("MSGBOX");
			// System messages are stored under the fixed session code MSGBOX.
			dataSet.setSystemMessage(systemMessage);
			
			//会话信息
			SessionListDao sDao = SessionListDao.getInstance(mInstance);
			dataSet.setSessionList(sDao.getAllSessionList());

			//会话概要
			for(Session s : dataSet.getSessionList())
			{
				// Each session gets its messages and its member list by session code and is
				// flagged.
				s.setMessages(mgDao.getMessagesbySessionCode(s.getSessionCode()));
				s.setFlag(true);
				
				//群聊成员列表
				s.setSessionMember(sDao.getSessionListMemberBySessionCode(s.getSessionCode()));
			}
		
		} catch (Exception e) 
		{
			PocContactController.reset_contact_list_version();
		}
	}
	
	//写入数据库
	private static void writeDatabase()
	{
		// Only the user row is persisted; contacts and sessions are written elsewhere.
		UserDao userDao = UserDao.getInstance(mInstance);
		userDao.setUser(dataSet.getUserInfo());
	}
	
	/**
	 * Wipes every local table; accountCheck calls it when a different SIM is found, so data from
	 * one account never shows under another.
	 */
	private static void delDataRecord()
	{
		ContactDao contactDao = ContactDao.getInstance(mInstance);
		ChannelDao chDao = ChannelDao.getInstance(mInstance);
		IMessageDao mgDao = IMessageDao.getInstance(mInstance);
		UserDao userDao = UserDao.getInstance(mInstance);
		SessionListDao sessionDao = SessionListDao.getInstance(mInstance);
		mgDao.deleteAllMessage();
		chDao.delAllChannels();
		contactDao.deleteAllContact();
		sessionDao.deleteAllSessions();
		userDao.deleteUser();
	}
	
	public static void versionCheck()
	{
		// Sends the version request at most once per process; eventVersion handles the answer.
		if(!isVersionChecked)
		{
			PocEngine.serviceVersion(ipoc_id, VERSION_PLATFORM, VERSION_TYPE, VERSION_CODE_DEFAULT);
		}
		isVersionChecked = true;
	}
	
	//帐号检查
	public static boolean accountCheck()
	{
		// Returns true only when login was attempted; it returns false when registration starts or
		// no SIM is present.
		boolean result = false;
		IOoperate iOpr = new IOoperate(mInstance);
		ipoc_id = iOpr.getString(KEY_ID);
		ipoc_imsi = iOpr.getString(KEY_IMSI);
		ipoc_pwd = iOpr.getString(KEY_PWD);
		ipoc_name = Util.filterDisplayName(iOpr.getString(KEY_NAME)).trim();
		versionCode = iOpr.getInt(KEY_VERSION);
		int curVersionCode = 0;
		
		//获取当前版本号:
        String PackageName = mInstance.getPackageName();
        try {
			// If the package lookup fails, curVersionCode stays 0, so neither upgrade branch below
			// is taken.
			curVersionCode = mInstance.getPackageManager().getPackageInfo(PackageName, 0).versionCode;
			iOpr.putInt(KEY_VERSION, curVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//清数据库
		if(curVersionCode > versionCode && ipoc_id != null)
		{
			//清除数据库
			DBHelp db = new DBHelp(mInstance);
			db.dropTable(null);		
			db.createTable();
		}
			
		// A missing or empty id, or an upgrade, leads to a fresh registration that uses the IMSI
		// as both the user and the password.
		if(null == ipoc_id || (ipoc_id != null && ipoc_id.equals("")) || curVersionCode > versionCode)
		{
			ipoc_imsi = Util.getImsi(mInstance);
			ipoc_pwd = ipoc_imsi;
			// The default name is the contact-tab string followed by four IMSI characters. For an
			// IMSI ending in 123456, subSequence(len-5, len-1) gives 2345, so the last digit is
			// dropped.
			ipoc_name = mInstance.getString(R.string.main_tab_contact)+ipoc_imsi.subSequence(ipoc_imsi.length()-5, ipoc_imsi.length()-1);
			iOpr.putString(KEY_IMSI, ipoc_imsi);
			iOpr.putString(KEY_PWD, ipoc_pwd);
			iOpr.putString(KEY_NAME, ipoc_name);
			if(ipoc_imsi != null)
				register();
			else
				Util.makeToast(mInstance, mInstance.getString(R.string.insert_sim), Toast.LENGTH_LONG).show();
			
			PocEngine.serviceMmiTrace("accountCheck-first");
		}
		else
		{
			//判断imsi是否相同
			if(!Util.getImsi(mInstance).equals(ipoc_imsi))
			{
				//判断无卡情况
				if(Util.getImsi(mInstance).equals(Util.getDeviceId(mInstance)) && !ipoc_imsi.equals(""))
				{
					// An IMSI equal to the device id is treated as no SIM inserted. In that case,
					// as long as an IMSI is stored, the stored account logs in unchanged instead
					// of being re-registered.
					PocEngine.serviceMmiTrace("accountCheck-no-sim-card");
					//连接服务器
					login();
					result = true;
				}
				else
				{
					//清除数据库
					delDataRecord();
					
					// A different SIM clears the stored id and all local data, then registers the
					// new IMSI.
					ipoc_imsi = Util.getImsi(mInstance);
					ipoc_pwd = ipoc_imsi;
					ipoc_id = "";
					ipoc_name = mInstance.getString(R.string.main_tab_contact)+ipoc_imsi.subSequence(ipoc_imsi.length()-5, ipoc_imsi.length()-1);
					iOpr.putString(KEY_IMSI, ipoc_imsi);
					iOpr.putString(KEY_ID, ipoc_id);
					iOpr.putString(KEY_PWD, ipoc_pwd);
					iOpr.putString(KEY_NAME, ipoc_name);
					if(ipoc_imsi != null)
						register();
					PocEngine.serviceMmiTrace("accountCheck-update-sim-card");
				}
			}
			else
			{
				PocEngine.serviceMmiTrace("accountCheck-login");
				login();
				result = true;
			}
		}
		
		return result;
	}
	
	//注册
	public static void register()
	{
		// The 30-second timeout is armed before the request is sent; eventRegister cancels it only
		// while the state is still REGISTERING.
		TimeOut.RegisteTimeOutMessage(TimeOut.EVENT_REGISTER_TIMEOUT, 30000, null);
		iState = STATE_REGISTERING;
		PocEngine.serviceEngineDmStart("203.0.113.2", 4001);//注册用设置地址	
		Contact user = new Contact();
		user.setImsi(ipoc_imsi);
		user.setUser(ipoc_imsi);
		user.setPwd(ipoc_pwd);
		// The display name uses the same four-character IMSI suffix as in accountCheck.
		user.setDisplayName(mInstance.getString(R.string.main_tab_contact)+ipoc_imsi.subSequence(ipoc_imsi.length()-5, ipoc_imsi.length()-1));
		PocEngine.serviceUserInfoRegister(user);
	}
	
	//登录
	public static void login()
	{
		// Acts only from the offline state; calls in any other state are ignored, which keeps a
		// connection-open event from starting a second login.
		if(STATE_OFFLINE == iState)
		{
			PocEngine.serviceMmiTrace("AccountController----login");
			toExit = false;
			Log.i("m","AccountController----login");
			// Logging in needs network access and an engine state of 0; otherwise the relogin
			// timer is armed to try again after 5 seconds.
			if(ApnManager.getNetworkState(mInstance) && (PocEngine.serviceEngineState() == 0))
			{
				// Without a stored id, login falls back to accountCheck, which registers a new
				// account.
				if(ipoc_id != null && !(ipoc_id != null && ipoc_id.trim().equals("")))
				{
					Log.i("m","AccountController----login--1");
					startIpocService();

					// The database is read before the request so that eventLogin can send the
					// stored user version.
					readDatabase();
					TimeOut.RegisteTimeOutMessage(TimeOut.EVENT_LOGIN_TIMEOUT, 30000, null);
					// The state is set before sending, because eventLogin ignores replies that
					// arrive in any other state.
					iState = STATE_LOGINING;
					StructPocSetting pocSetting = new StructPocSetting();
					pocSetting.local_ip = ApnManager.startUsingNetworkFeature(mInstance);
					pocSetting.password = ipoc_pwd;
					pocSetting.user_id = ipoc_id;
					pocSetting.user_name = ipoc_name;
					// With an empty local IP nothing is sent; the state stays LOGINING and only
					// the 30-second login timeout stays armed.
					if(! pocSetting.local_ip.trim().equals("")){
						Log.i("m","AccountController----login--2");
						Log.i("m","AccountController----ipoc_id="+ipoc_id);
						// Order of calls: settings first, then the server address, then the engine
						// start, and only then the login request.
						PocEngine.servicePocSetting(pocSetting);
						PocEngine.serviceEngineDmStart("203.0.113.2", 4001);//设置地址
						PocEngine.serviceEngineStart();
						PocEngine.serviceMmiTrace( "IP: " + pocSetting.local_ip);
						PocEngine.serviceLogin();
					}
				}
				else
					accountCheck();
			}
			else
			{
				PocEngine.serviceMmiTrace("delay login!!!");
				Log.i("m","delay login!!!");
				TimeOut.RegisteTimeOutMessage(TimeOut.EVENT_RELOGIN_TIMER, 5000, null);
			}
		}
	}

	//注销
	public static void logout(boolean toExit)
	{
		// Stores the flag so that the later exit() called from eventLogout can read it.
		AccountController.toExit = toExit;
		TimeOut.RegisteTimeOutMessage(TimeOut.EVENT_LOGOUT_TIMEOUT, 30000, null);
		// When not online, logout exits at once instead of waiting for a server reply; the logout
		// timeout armed above is still registered.
		if(iState != AccountController.STATE_ONLINE)
		{
			//非法的执行
			exit();
		}
		else
		{
			iState = AccountController.STATE_LOGOUTING;
			PocEngine.serviceLogout();
		}
	}
	
	//退出程序
	public static void exit()
	{
		 // Uses the flag remembered from the last logout, or false after a login.
		 exit(toExit);
	}
	
	
	//退出程序
	public static void exit(boolean toExit)
	{
		// Stops the engine and releases the network feature. With toExit set it also clears
		// sounds, stops the service and kills the process, so no code after killProcess runs.
		iState = STATE_OFFLINE;
		PocEngine.serviceMmiTrace("to stop the engine!!");
		PocEngine.serviceEngineDmStop();
		PocEngine.serviceEngineStop();
		PocEngine.serviceMmiTrace("to stop the engine finished!!");
		ApnManager.stopUsingNetworkFeature(mInstance);
		if(toExit)
		{
			Util.clearSound();
			stopIpocService();
			isAuto = false;
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	
    private static void startIpocService(){
    	if(mInstance!=null){
			PocEngine.serviceMmiTrace("startIpocService!!");
    		// The service is addressed by its action name and restricted to this package with
    		// setPackage.
    		Intent intent = new Intent("cn.com.zenlevik.android.services.IpocServices");
    		intent.setPackage(mInstance.getPackageName());
    		mInstance.startService(intent);
    	}
    }

    private static void stopIpocService(){
    	if(mInstance!=null){
			PocEngine.serviceMmiTrace("stopIpocService!!");
    		Intent intent = new Intent("cn.com.zenlevik.android.services.IpocServices");
    		intent.setPackage(mInstance.getPackageName());
    		mInstance.stopService(intent);
    	}
    }
    
	public static void sendSMStoGate()
	{
		String messageText; 
		// Sends nothing without an id.
		if(ipoc_id != null && !ipoc_id.equals(""))
		{
			if(ipoc_smscenter == null || (ipoc_smscenter != null && ipoc_smscenter.trim().length()<11) )
			{
				ipoc_smscenter = iPocDefaultSmsCenter;
			}

			try {
				// Labels and values are joined with no separator; for example, id 100 with port
				// 4001 gives IPOCID100, then DMIP with the address, then DMPORT4001.
				messageText = KEY_ID+ipoc_id + DM_IP+dm_ip + DM_PORT+dm_port;
				// An empty broadcast intent is passed as the sent intent, and no delivery intent
				// is given.
				PendingIntent pi = PendingIntent.getBroadcast(mInstance, 0, new Intent(), 0);// 创建PendingIntent对象
				SmsManager sms = SmsManager.getDefault();// 获取短信管理器

				sms.sendTextMessage(ipoc_smscenter, null, messageText, pi, null);// 发送短信
				PocEngine.serviceMmiTrace("eventUserInfoGet Send Msg after");
			} catch (Exception e) {
				PocEngine.serviceMmiTrace(e.toString());
			}	
		}
		PocEngine.serviceMmiTrace("Send Msg error");
	}
	
	public static void sendSMS(String phonenumber, String body)
	{
		// A null or blank number shows the failure hint and sends nothing.
		if(phonenumber != null && !(phonenumber != null && phonenumber.trim().equals("")))
		{
			try
			{
				PendingIntent pi = PendingIntent.getBroadcast(mInstance, 0, new Intent(), 0);// 创建PendingIntent对象
				SmsManager sms = SmsManager.getDefault();// 获取短信管理器

				sms.sendTextMessage(phonenumber, null, body, pi, null);// 发送短信
				PocEngine.serviceMmiTrace( "Send Msg to " + phonenumber);
				Util.makeToast(mInstance, mInstance.getString(R.string.send_sms_suc_hint), Toast.LENGTH_LONG).show();
			}
			catch (Exception e)
			{
				PocEngine.serviceMmiTrace( e.toString());
				Util.makeToast(mInstance, mInstance.getString(R.string.send_sms_failed_hint), Toast.LENGTH_LONG).show();
			}
		}
		else
			Util.makeToast(mInstance, mInstance.getString(R.string.send_sms_fail_hint), Toast.LENGTH_LONG).show();
	}
	
	public static boolean checkAccountState()
	{
		// Returns whether the account is online and shows a hint when it is not; if the toast
		// through mInstance throws, it is retried with Util's context.
		boolean isOnline = iState == AccountController.STATE_ONLINE;
		if(!isOnline)
		{
			try{
				Util.makeToast(mInstance, mInstance.getString(R.string.netword_rebuild), Toast.LENGTH_LONG).show();
			}catch (Exception e) {
				if(Util.getContext()!=null)
					Util.makeToast(Util.getContext(), Util.getContext().getString(R.string.netword_rebuild), Toast.LENGTH_LONG).show();
			}
		}
		
		return isOnline;
	}
	
	private static void initProtocol()
	{
		if(mInstance != null)
		{
			IOoperate iO = new IOoperate(mInstance);
			if(iO!=null)
			{
				// Defaults to false when the flag has never been stored.
				isAcceptProtocol = iO.getBoolean(C.str.user_protocol,false);
			}
		}
	}
	
	/**
	 * Writes through the given context, so it works before setContext is called.
	 */
	public static void setProtocol(Context context,boolean isAccept)
	{
		if(context!=null)
		{
			IOoperate iO = new IOoperate(context);
			iO.putBoolean(C.str.user_protocol,isAccept);
			isAcceptProtocol = isAccept;
		}
	}
	
	//////////////////////////////engine event///////////////////////////////////
	
	public static void eventConnectionOpen() {
		// Only takes effect when offline, because login checks the state.
		login();
	}
	
	public static void eventConnectionClose() {
		// Marks the account offline, releases the call in every session, arms the connection
		// timeout and stops the engine, but exit(false) keeps the process alive.
		iState = STATE_OFFLINE;
		List<Session> slist = dataSet.getSessionList();
		for(int i = 0;i<slist.size();i++)
		{
			SessionController.releaseCall(slist.get(i));
		}
		
		TimeOut.RegisteTimeOutMessage(TimeOut.EVENT_CONNECTION_TIMEOUT, 10000, null);
		if(userinfoListener != null)
			userinfoListener.UserLogoutEvent(false);
		
		exit(false);
	}
	
	public static void eventLogin(boolean isOk,int code) {
		// Replies that arrive outside LOGINING, for example after a timeout or logout, are
		// dropped.
		if(iState == STATE_LOGINING)
		{
			Log.i("m","eventLogin");
			TimeOut.time_out_handler.removeMessages(TimeOut.EVENT_LOGIN_TIMEOUT);
			
			if(isOk)
			{
				Log.i("m","eventLogin-ok");
				initProtocol();
				
				isRunning = true;
				iState = STATE_ONLINE;
				IOoperate iO = new IOoperate(mInstance);
				// The contact list version comes from preferences; a missing or empty value
				// becomes 0 so that the full list is requested.
				PocContactController.contact_list_version = iO.getString(PocContactController.KEY_CONTACT_LIST_VERSION);
		
				if(null == PocContactController.contact_list_version || (PocContactController.contact_list_version != null && PocContactController.contact_list_version.equals("")))
					PocContactController.contact_list_version = "0";

				// Uses the version of the user row loaded by readDatabase, or 0 when none is
				// stored.
				Contact user = dataSet.getUserInfo();
				String version = "0";
				if(user != null)
				{
					version = user.getVersion();
				}
				PocEngine.serviceUserInfoGet(version);
				PocEngine.serviceContactGet(PocContactController.contact_list_version);
				PocEngine.serviceChatRoomsGet();
				
				isAuto = true;
			}
			else
			{
				// Retries only if a login already succeeded in this process; a first failure just
				// exits.
				if(isAuto)
				{
					PocEngine.serviceMmiTrace("delay login!!!");
					TimeOut.RegisteTimeOutMessage(TimeOut.EVENT_RELOGIN_TIMER, 5000, null);
				}
				iState = STATE_OFFLINE;
				exit(false);
			}

			// The listener hears both outcomes.
			if(userinfoListener != null)
				userinfoListener.UserLoginEvent(isOk);
		}
	}
	
	public static void eventLogout(boolean isOk) {
		// The server reply is handled only during a logout started by logout(); the no-argument
		// exit then uses the stored toExit flag.
		if(iState == STATE_LOGOUTING)
		{
			TimeOut.time_out_handler.removeMessages(TimeOut.EVENT_LOGOUT_TIMEOUT);
			iState = STATE_OFFLINE;
			if(userinfoListener != null)
				userinfoListener.UserLogoutEvent(false);
			
			exit();
		}
	}
	
	public static void eventRegister(boolean isOk, StructUser user) {
		// The state is set offline first so that the login call below passes its offline check.
		if(iState == STATE_REGISTERING)
		{
			iState = STATE_OFFLINE;
			TimeOut.time_out_handler.removeMessages(TimeOut.EVENT_REGISTER_TIMEOUT);
			// The listener always gets an empty error string, and a null contact on failure.
			String err_info = "";
			Contact con = null;
			if(isOk && user != null)
			{
				IOoperate iOpr = new IOoperate(mInstance);
				con = new Contact();
				con.setIpocId(user.ipocid);
				con.setPwd(user.password);
				con.setUser(user.user);
				con.setDisplayName(user.name);
				con.setTag(user.tag);

				con.setiPhoneNumber(user.iphonenumber);
				con.setiEmail(user.iemail);
				con.setiQq(user.iqq);
				con.setiMsn(user.imsn);
				con.setBirthday(user.birthday);
				con.setSex(user.sex);

				ipoc_id = user.ipocid;
				ipoc_pwd = user.password;
				ipoc_name = user.name;
				// Kept in memory only; sendSMStoGate reads it.
				ipoc_smscenter = user.smscenter;
				PocEngine.serviceMmiTrace("SMS center = "+ipoc_smscenter);
				iOpr.putString(KEY_ID, ipoc_id);
				iOpr.putString(KEY_PWD, ipoc_pwd);
				iOpr.putString(KEY_NAME, ipoc_name);
				
				// Now that the id is stored, login goes straight to the server.
				login();
			}

			if(userinfoListener != null)
				userinfoListener.UserRegisterEvent(isOk,con,err_info);
				
		}
	}
	
	public static void eventUnregister() {
		
	}



	public static void userInfoUpdate(Contact user)
	{	
		PocEngine.serviceUserInfoUpdate(user);
	}
	
	
	/**
	 * When the request fails or returns no user, the SMS is sent only if no phone number is known
	 * for the stored user.
	 */
	protected static void eventUserInfoGet(boolean isOk, StructUser user) {
		if(!isOk || user == null)
		{
			// With no stored user yet, as right after registration, the phone number is unknown too.
			Contact _user = dataSet.getUserInfo();
			if(_user == null || (_user.getiPhoneNumber() == null) || ( _user.getiPhoneNumber() != null && _user.getiPhoneNumber().trim().equals("")))
				sendSMStoGate();
		}
		else
		{
			Contact userInfo = new Contact();
			userInfo.setIpocId(user.ipocid);
			userInfo.setPwd(user.password);
			userInfo.setUser(user.user);
			userInfo.setDisplayName(user.name);
			userInfo.setTag(user.tag);

			
			userInfo.setiPhoneNumber(user.iphonenumber);
			userInfo.setiEmail(user.iemail);
			userInfo.setiQq(user.iqq);
			userInfo.setiMsn(user.imsn);
			userInfo.setPhoto(user.photo);
			userInfo.setPhotoId(user.photoId);
			userInfo.setBirthday(user.birthday);
			userInfo.setSex(user.sex);
			userInfo.setVersion(user.version);
			
			// Only the name goes to preferences; the full record goes to DataSet and the database.
			ipoc_smscenter = user.smscenter;
			IOoperate iOpr = new IOoperate(mInstance);
			iOpr.putString(KEY_NAME, user.name);
			
			dataSet.setUserInfo(userInfo);
			writeDatabase();
			if(userinfoListener != null)
				userinfoListener.UserInfoGetEvent(userInfo);

			if(!isDataLoad)
			{
				isDataLoad = true;
				// The nickname hint appears when the name is empty or still starts with the
				// default prefix given at registration.
				if(user.name == null || (user.name != null && user.name.trim().equals("")) ||
						(user.name != null && user.name.trim().startsWith(mInstance.getString(R.string.main_tab_contact))))
				{
					Util.makeToast(mInstance, mInstance.getString(R.string.update_nickname_hint), Toast.LENGTH_LONG).show();
				}
				
				if((user.iphonenumber == null) || ( user.iphonenumber != null && user.iphonenumber.trim().equals("")))
					sendSMStoGate();
			}
		}
	}
	
	/**
	 * A successful update replaces the user in DataSet and the database and drops the cached
	 * picture of the user's own photo, so the new one is loaded.
	 */
	protected static void eventUserInfoUpdate(boolean isOk, StructUser user) {
		if(isOk && user != null)
		{
			Contact userInfo = new Contact();
			userInfo.setIpocId(user.ipocid);
			userInfo.setPwd(user.password);
			userInfo.setUser(user.user);
			userInfo.setDisplayName(user.name);
			userInfo.setTag(user.tag);

			
			userInfo.setiPhoneNumber(user.iphonenumber);
			userInfo.setiEmail(user.iemail);
			userInfo.setiQq(user.iqq);
			userInfo.setiMsn(user.imsn);
			userInfo.setPhoto(user.photo);
			userInfo.setPhotoId(user.photoId);
			userInfo.setBirthday(user.birthday);
			userInfo.setSex(user.sex);
			userInfo.setVersion(user.version);
			
			dataSet.setUserInfo(userInfo);
			writeDatabase();
			
			//清除缓存我自己的头像
			PicFactory.cleanMyHead();
			if(userinfoListener != null)
				userinfoListener.UserInfoUpdateEvent(isOk,userInfo);
			
		}
	}
	
	protected static void eventVersion(boolean isOk, StructVersion version) {
		if(isOk && version != null)
		{
			// The download path and version text are stored whatever the flag, before the switch
			// decides whether to prompt.
			Download.Path = version.url;
			versionInfo = version.versionInfo;
			// The ignore flag does nothing; the optional and forced flags ask the listener to show
			// different dialogs.
			switch (version.flag) 
			{
				case VERSION_FLAG_IGNORE:
						break;
				case VERSION_FLAG_OPTION:
						if(userinfoListener != null)
							userinfoListener.UserVersionUpdate(C.dialog.event_version);
						break;
				case VERSION_FLAG_FORCE:
					Log.d("download", "VERSION_FLAG_FORCE");
					if(userinfoListener != null)
						userinfoListener.UserVersionUpdate(C.dialog.event_version_foce);
						break;
				default:
						break;
			}
		}
	}
	

	protected static void eventServerCfg(boolean isOk, StructServerCfg cfg) {

		// The new address and port are taken only when the reply succeeded.
		if(isOk)
		{
			dm_ip = cfg.dm_server_ip;
			dm_port = cfg.dm_server_port;
		}
	}
}
