package cn.com.zenlevik.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host gap: at SDK 34 and up ActivityThread.performLaunchActivity asks whether an intent starts
 * an SDK-sandbox activity, with a null system context under Robolectric, so LocalActivityManager
 * cannot start the home screen's tabs. No intent of this app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", minSdk = 34, isInAndroidSdk = false)
public class ShadowSdkSandboxAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// This ignores both arguments, where the real check reads the intent.
		return false;
	}
}
