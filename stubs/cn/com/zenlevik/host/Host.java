/*
 * Drives a Robolectric app the way the Android system would. serve() builds activities and
 * services from the intents the app starts and keeps them in its own stack and map. run() and
 * pass() drain the main looper and advance the clock, calling serve() between tasks.
 */
package cn.com.zenlevik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The Android host's part, which Robolectric leaves to its caller: the device (SIM, network, SD
 * card, phone book) and the system's running of the app. It starts the activities and services
 * the app asks for, finishes them, hands results back, and runs the main thread's messages as
 * time passes.
 */
public class Host {

	public static final String IMSI = "460001234567890";
	public static final String DEVICE_ID = "351234567890123";

	public final Application app = RuntimeEnvironment.getApplication();
	public final PhoneBook phoneBook;
	/** Intents for other apps (settings, the installer), which this host does not run. */
	public final List<Intent> otherApps = new ArrayList<Intent>();

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

	/** A phone with a SIM, a network, an SD card, and a user who speaks into the microphone. */
	public Host() {
		this(IMSI);
	}

	public Host(String imsi) {
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setSubscriberId(imsi);
		phone.setDeviceId(DEVICE_ID);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork(true);
		// The microphone always returns the same repeating byte ramp of 0 to 63 and fills every
		// read completely, unlike a real AudioRecord, which returns recorded sound.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = (byte) (i % 64);
				}
				return size;
			}
		});
		ProviderInfo books = new ProviderInfo();
		books.authority = ContactsContract.AUTHORITY + ";icc;sim";
		phoneBook = Robolectric.buildContentProvider(PhoneBook.class).create(books).get();
	}

	/** Sets the device's network, as it stands before the app starts. */
	public void setNetwork(boolean connected) {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Whatever the caller does, the network is always a connected mobile one, with one fixed
		// address. On Android, the type and address come from the device's real connection.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
		if (connected) {
			LinkProperties link = new LinkProperties();
			link.addLinkAddress(new LinkAddress("10.0.2.15/24"));
			shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
		}
	}

	/** The network comes or goes while the app runs: the system tells the app. */
	public void changeNetwork(boolean connected) {
		setNetwork(connected);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run();
	}

	/** The user taps the app's icon. */
	public void launch() {
		app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		run();
	}

	/** Runs the main thread's messages that are due, doing the system's part between them. */
	public void run() {
		do {
			serve();
			if (looper.isIdle()) {
				return;
			}
			looper.runOneTask();
		} while (true);
	}

	/** Lets millis of time pass, running each message when it comes due. */
	public void pass(long millis) {
		long end = SystemClock.uptimeMillis() + millis;
		run();
		while (SystemClock.uptimeMillis() < end) {
			long next = looper.getNextScheduledTaskTime().toMillis();
			long to = next == 0 || next > end ? end : Math.max(next, SystemClock.uptimeMillis());
			ShadowSystemClock.advanceBy(Duration.ofMillis(to - SystemClock.uptimeMillis()));
			run();
		}
	}

	/** Runs the app, letting up to 60 s pass and background work finish, until done holds. */
	public boolean until(BooleanSupplier done) {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			pass(100);
			sleep(5);
		}
		return done.getAsBoolean();
	}

	/** The screen the user sees. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T activity(Class<T> type) {
		for (ActivityController<? extends Activity> c : stack) {
			if (type.isInstance(c.get())) {
				return (T) c.get();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> c = services.get(type.getName());
		return c == null ? null : (T) c.get();
	}

	/** The user presses the back key on the screen on top. */
	public void back() {
		top().onBackPressed();
		run();
	}

	/** The user goes to another app, settings say, and comes back to the screen on top. */
	public void leaveAndComeBack() {
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		c.pause().stop();
		c.restart().resume();
		run();
	}

	/** The dialog showing on top, null if none. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The texts the user can see: the screen on top, then the dialogs that show over it. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), texts);
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				collect(d.getWindow().getDecorView(), texts);
			}
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The system's part: services started and stopped, screens opened and finished. */
	private void serve() {
		boolean changed = true;
		while (changed) {
			changed = false;
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				String name = resolveService(intent);
				ServiceController<? extends Service> c = services.get(name);
				if (c == null) {
					c = Robolectric.buildService(load(name).asSubclass(Service.class), intent).create();
					services.put(name, c);
				}
				// Every start is delivered with flags 0 and start ID 1, unlike Android, which
				// gives each onStartCommand call a new start ID.
				c.withIntent(intent).startCommand(0, 1);
				changed = true;
			}
			while ((intent = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<? extends Service> c = services.remove(resolveService(intent));
				if (c != null) {
					c.destroy();
					changed = true;
				}
			}
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
					// Intents for other apps are only recorded here and are never started, unlike
					// Android, which would launch the matching app.
					otherApps.add(intent);
					continue;
				}
				ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				if (below != null) {
					below.pause();
				}
				stack.add(Robolectric.buildActivity(load(intent.getComponent().getClassName()).asSubclass(Activity.class),
						intent).setup());
				if (below != null && !below.get().isFinishing()) {
					below.stop();
				}
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing()) {
					boolean onTop = i == stack.size() - 1;
					stack.remove(i);
					if (onTop) {
						c.pause();
					}
					c.stop().destroy();
					if (onTop && !stack.isEmpty()) {
						ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
						giveResult(c.get(), back.get());
						back.restart().resume();
					}
					changed = true;
				}
			}
		}
	}

	private void giveResult(Activity finished, Activity caller) {
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		if (asked != null) {
			ShadowActivity done = shadowOf(finished);
			shadowOf(caller).receiveResult(asked.intent, done.getResultCode(), done.getResultIntent());
		}
	}

	private String resolveService(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		return info.serviceInfo.name;
	}

	private Class<?> load(String name) {
		try {
			return Class.forName(name, true, getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
