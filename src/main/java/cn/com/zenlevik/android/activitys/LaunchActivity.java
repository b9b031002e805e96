/*
 * Startup screen that loads the default portrait ids and starts the account engine when it is not
 * already running. On each onStart, doStart either sends the user straight to the main view
 * control screen or sets up the controllers and schedules a launch timer. appLaunch checks that
 * the network gives an address and then starts the account check. An empty address is retried once
 * after 15 seconds before a network dialog appears. Login results arrive through the listener
 * callbacks: success switches screens, and failure shows a dialog that can retry or exit.
 */
package cn.com.zenlevik.android.activitys;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.ApnManager;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.common.TimeOut;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.engine.AccountController;
import cn.com.zenlevik.android.engine.ChatRoomController;
import cn.com.zenlevik.android.engine.PocContactController;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.interfaces.PocUserInfoListener;

/**
 * 应用启动界面
 */
public class LaunchActivity extends BaseActivity implements PocUserInfoListener
{
	/**
	 * Two network attempts in total: retry starts at 2; the first empty address leaves 1 and
	 * schedules another attempt; the second leaves 0 and shows the network dialog.
	 */
	private static final int RETRY_MAX = 2;

	TextView btnCreat;
	TextView btnLogin;

	private int retry = RETRY_MAX;

	/**
	 * Set in doInit and used as the context for dialogs and network calls; it stays pointing at
	 * the last created instance.
	 */
	private static LaunchActivity mInstance = null;

	/**
	 * Filled from the default_portraits resource array and read by the default portrait picker;
	 * entries with no resource fall back to h001.
	 */
	public static int[] m_defaultPortraitsResIds;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public static LaunchActivity getInstance()
	{
		return mInstance;
	}

	@Override
	public void doInit(Bundle saveInstanceState)
	{
		mInstance = this;

		TypedArray portraits = getResources().obtainTypedArray(
				R.array.default_portraits);

		m_defaultPortraitsResIds = new int[portraits.length()];

		for (int i = 0; i < portraits.length(); i++)
			m_defaultPortraitsResIds[i] = portraits.getResourceId(i,
					R.drawable.h001);

		// The TypedArray is recycled only after every id has been copied into the plain int array.
		portraits.recycle();
		
		Log.i("m", "LaunchActivity-->onStart");
	}

	@Override
	public void finish() {
		Log.i("m", "LaunchActivity-->doInit");
		super.finish();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		doStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onStart follows and runs doStart once, without holding up the screen.
	}

	private void doStart()
	{
		if (AccountController.isRunning == false)
		{
			// Each fresh start, including a retry from the login-failed dialog, gets the full
			// number of network attempts again.
			retry = RETRY_MAX;

			AccountController.setContext(getApplicationContext());
			PocContactController.setContext(getApplicationContext());
			ChatRoomController.setContext(getApplicationContext());

			// Registers this screen to receive the login and registration results handled below.
			AccountController.SetUserInfoListener(this);
			
			TimeOut.RegisteTimeOutMessage(TimeOut.EVENT_APP_LAUNCH_TIMER, 500, null);

		}
		else
		{
			// When the engine is already running, login is skipped and the screen goes straight
			// on.
			switchViews(C.activity.viewcontrol, null, null);
			finish();
		}
	}

	@Override
	public void doInitFindView()
	{
	}

	@Override
	protected int getContentView()
	{
		return R.layout.activity_launch;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
		case C.dialog.login_fail_network:
		{
			dialog = createWarningDialog(mInstance, id,
					getString(R.string.network_error_hint),
					getString(R.string.set_network), getString(R.string.exit),
					this);
		}
			break;

		case C.dialog.login_failed:
		{
			dialog = createWarningDialog(mInstance, id,
					getString(R.string.login_failed),
					getString(R.string.re_login), getString(R.string.exit),
					this);
		}
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public void onWarningDialogCancel(int id)
	{
		super.onWarningDialogCancel(id);

		switch (id)
		{
		case C.dialog.login_fail_network:
		case C.dialog.login_failed:
		{
			AccountController.exit(true);
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onWarningDialogOK(int id)
	{
		super.onWarningDialogOK(id);

		switch (id)
		{
		case C.dialog.login_fail_network:
		{
			Util.startActivitySetting(mInstance);
		}
			break;

		case C.dialog.login_failed:
		{
			doStart();
		}

			break;

		default:
			break;
		}
	}

	public void appLaunch()
	{
		Log.i("m", "appLaunch");
		
		// Clears any pending launch timer so an older scheduled attempt does not run a second
		// check.
		TimeOut.time_out_handler.removeMessages(TimeOut.EVENT_APP_LAUNCH_TIMER);
		
		String ip = ApnManager.startUsingNetworkFeature(mInstance);

		// An empty or blank address is taken as the network not being ready yet.
		if (ip.trim().equals("") == false)
		{
			Log.i("m", "LaunchActivity-->onStart");
			AccountController.accountCheck();
		}
		else
		{
			Log.i("m", "Network is not ready!!!");
			retry--;

			if (retry <= 0)
			{
				showDialog(C.dialog.login_fail_network);
			}
			else
			{

				// The 15-second wait gives the network time to come up before the last attempt.
				TimeOut.RegisteTimeOutMessage(TimeOut.EVENT_APP_LAUNCH_TIMER, 15 * 1000, null);
			}
		}
	}

	@Override
	public void UserInfoGetEvent(Contact user)
	{

	}

	@Override
	public void UserInfoUpdateEvent(boolean isOk, Contact user)
	{

	}

	@Override
	public void UserLoginEvent(boolean success)
	{
		if (success)
		{
			switchViews(C.activity.viewcontrol, null, null);
			finish();
		}
		else
			showDialog(C.dialog.login_failed);
	}

	@Override
	public void UserLogoutEvent(boolean success)
	{

	}

	@Override
	public void UserRegisterEvent(boolean isOk, Contact user, String errInfo)
	{
		// A failed registration reuses the login-failed dialog, so the user gets the same retry or
		// exit choice.
		if (!isOk)
			showDialog(C.dialog.login_failed);

	}

	@Override
	public void UserUnregisterEvent()
	{

	}

	@Override
	public void UserVersionUpdate(int level)
	{

	}

}
