/*
 * Holds process-wide static state: the Context passed to setContext, sound pools per stream, one
 * screen wake lock and the parsed smiley table. Most helpers that take no context read the static
 * one and do nothing while it is unset. The smiley table is loaded once from resources and shared
 * by the message text builder and SmileyGridAdapter, so codes and images stay matched by index.
 * Phone-book reads write straight into DataSet's address book list.
 */
package cn.com.zenlevik.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.interfaces.DialogListener;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers: the context the background service sets, toasts, dates, notifications, sounds,
 * audio mode and volume, the phone book and smiley text.
 */
public class Util {

	/**
	 * Read by the notification, vibration, sound, phone-book and audio helpers that take no
	 * context of their own.
	 */
	private static Context context = null;
	private static boolean soundSilent = false;
	/**
	 * One SoundPool per audio stream type, each made on first use and kept until clearSound.
	 */
	private static SparseArray<SoundPool> soundPools = new SparseArray<SoundPool>();
	/**
	 * Keys join stream and resource as "stream:resId", for example "3:r" for resource r on stream
	 * 3, so the same sound used on two streams loads once into each pool.
	 */
	private static HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
	/**
	 * Made on the first wakeLock call and then kept; it is not reference counted, so one release
	 * undoes any number of acquires.
	 */
	private static PowerManager.WakeLock screenLock = null;
	private static String[] smileyCodes = null;
	private static int[] smileyImages = null;
	/**
	 * null means the smiley table has not been loaded yet; loadSmileys sets it last, after both
	 * arrays.
	 */
	private static Pattern smileyPattern = null;

	public static void setContext(Context ct) {
		context = ct;
	}

	public static Context getContext() {
		return context;
	}

	public static LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(context);
	}

	/**
	 * Before a context is set, the given fallback text is used.
	 */
	public static String TagDefaultTxt(int resId, String defaultTxt) {
		// Lets code that runs before setContext still get a label.
		return context == null ? defaultTxt : context.getString(resId);
	}

	public static Toast makeToast(Context ct, CharSequence text, int duration) {
		return Toast.makeText(ct, text, duration);
	}

	/**
	 * Drops line breaks and other control characters; null gives "".
	 */
	public static String filterDisplayName(String name) {
		// \p{Cntrl} matches the ASCII control characters 0-31 and 127, so "Tom\nLee" becomes
		// "TomLee".
		return name == null ? "" : name.replaceAll("\\p{Cntrl}", "");
	}

	public static String getDate() {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe; it uses the
		// default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String getTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/**
	 * The SIM's IMSI; without a SIM the device id stands in for it.
	 */
	public static String getImsi(Context ct) {
		String imsi = ((TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		return imsi != null ? imsi : getDeviceId(ct);
	}

	public static String getDeviceId(Context ct) {
		return ((TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public static void startActivitySetting(Context ct) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// NEW_TASK is required to start an activity from a context that is not an activity, such
		// as a service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ct.startActivity(intent);
	}

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With nothing focused there is no window token to pass, and so nothing to hide.
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Asks the user to accept the user protocol: accepting answers onWarningDialogOK, declining
	 * onWarningDialogCancel.
	 */
	public static Dialog createUserProtocolDialog(Context ct, final int id, String title,
			final DialogListener listener) {
		// Not cancelable, so the user must accept or reject before going on.
		return new AlertDialog.Builder(ct).setTitle(title).setMessage(R.string.user_protocol)
				.setCancelable(false)
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onWarningDialogOK(id);
					}
				}).setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onWarningDialogCancel(id);
					}
				}).create();
	}

	/**
	 * Shows notification id; tapping it opens cls with the session code, as a notification.
	 */
	public static void showNotification(int id, Context ct, Class<?> cls, String ticker,
			String title, String text, String sessionCode) {
		Intent intent = new Intent(ct, cls);
		// With SINGLE_TOP, a cls already on top receives the intent through onNewIntent instead of
		// opening a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Without a session code, neither extra is set, so the screen opens without a session.
		if (sessionCode != null) {
			intent.putExtra(C.str.sessionCode, sessionCode);
			intent.putExtra(C.str.type, "Notification");
		}
		Notification notification = new Notification.Builder(ct).setSmallIcon(R.drawable.icon)
				.setTicker(ticker).setContentTitle(title).setContentText(text)
				.setContentIntent(PendingIntent.getActivity(ct, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) ct.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	public static void closeNotification(int id) {
		if (context != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
		}
	}

	public static void closeNotification() {
		if (context != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		}
	}

	public static void setSoundSilent(boolean silent) {
		soundSilent = silent;
	}

	/**
	 * Plays a raw sound on the given audio stream, unless sounds are silenced.
	 */
	public static void startSound(int streamType, int resId) {
		// Also silent before setContext, because loading a sound needs a context.
		if (soundSilent || context == null) {
			return;
		}
		SoundPool pool = soundPools.get(streamType);
		if (pool == null) {
			// Each pool plays up to 4 sounds at once on its stream.
			pool = new SoundPool(4, streamType, 0);
			soundPools.put(streamType, pool);
		}
		String key = streamType + ":" + resId;
		if (!soundIds.containsKey(key)) {
			// Each sound is loaded once per key, and later calls reuse the stored sound id.
			soundIds.put(key, pool.load(context, resId, 1));
		}
		// Plays at full volume left and right, priority 1, with no loop and at normal rate.
		pool.play(soundIds.get(key), 1, 1, 1, 0, 1);
	}

	public static void clearSound() {
		// All pools are released and both maps emptied together, since a stored sound id is valid
		// only in the pool that loaded it.
		for (int i = 0; i < soundPools.size(); i++) {
			soundPools.valueAt(i).release();
		}
		soundPools.clear();
		soundIds.clear();
	}

	public static void vibrate() {
		vibrate(300);
	}

	public static void vibrate(long milliseconds) {
		if (context != null) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
		}
	}

	/**
	 * Keeps the screen on while on is true.
	 */
	public static void wakeLock(Context ct, boolean on) {
		// ct is needed only on the first call; later calls use the lock already made.
		if (screenLock == null) {
			screenLock = ((PowerManager) ct.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ipoc_talk");
			screenLock.setReferenceCounted(false);
		}
		if (on) {
			// Acquired with no timeout, so the screen stays on until a call with on set to false.
			screenLock.acquire();
		} else if (screenLock.isHeld()) {
			screenLock.release();
		}
	}

	private static AudioManager audioManager(Context ct) {
		// A given ct is used first; otherwise the static context stands in.
		return (AudioManager) (ct != null ? ct : context).getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * A null context falls back to the service's context.
	 */
	public static int getMode(Context ct) {
		return audioManager(ct).getMode();
	}

	public static void setMode(Context ct, int mode) {
		audioManager(ct).setMode(mode);
	}

	public static int getStreamVolume(Context ct) {
		// Volume is read and set on the music stream only; the flags value 0 shows no volume panel
		// and plays no sound.
		return audioManager(ct).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static void setStreamVolume(Context ct, int volume) {
		audioManager(ct).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * Reads the phone's contacts into DataSet's address book, replacing what it held.
	 */
	public static void GetLocalContact() {
		// The list belongs to DataSet and is cleared in place, so anyone holding it sees the new
		// contents.
		ArrayList<Contact> book = DataSet.getInstance().getAddress_Book_List();
		book.clear();
		readPhoneBook(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER, book);
	}

	/**
	 * Adds the contacts stored on the SIM at uri to DataSet's address book.
	 */
	public static void GetSimContact(String uri) {
		// Appends without clearing, so called after GetLocalContact it adds the SIM entries to the
		// phone's; a number in both books appears twice.
		readPhoneBook(Uri.parse(uri), "name", "number", DataSet.getInstance().getAddress_Book_List());
	}

	private static void readPhoneBook(Uri uri, String nameColumn, String numberColumn,
			ArrayList<Contact> book) {
		Cursor c = null;
		try {
			// Only the name and number columns are asked for, in that order, so indexes 0 and 1
			// below refer to them.
			c = context.getContentResolver().query(uri, new String[] { nameColumn, numberColumn },
					null, null, null);
			while (c != null && c.moveToNext()) {
				String number = c.getString(1);
				// Rows with no number, or only spaces, are skipped.
				if (number != null && number.trim().length() > 0) {
					Contact ct = new Contact();
					// When a row has no name, the raw number is shown as the name.
					ct.setDisplayName(c.getString(0) != null ? c.getString(0) : number);
					// Keeps only digits and '+', so "+86 (10) 555-1234" becomes "+86105551234".
					ct.setiPhoneNumber(number.replaceAll("[^0-9+]", ""));
					book.add(ct);
				}
			}
		} catch (Exception e) {
			// a phone without this book
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Turns the text into a Spannable where every smiley code shows as its image.
	 */
	public static Spannable buildPlainMessageSpannable(Context ct, byte[] body) {
		loadSmileys(ct);
		// The bytes are decoded with the platform's default charset.
		SpannableString spannable = new SpannableString(new String(body));
		Matcher m = smileyPattern.matcher(spannable);
		while (m.find()) {
			// The matched code's index picks its image; if a code is listed twice, the first one
			// wins.
			int smiley = Arrays.asList(smileyCodes).indexOf(m.group());
			// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image span.
			spannable.setSpan(new ImageSpan(ct, smileyImages[smiley]), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * The codes that stand for smileys in a message, in the order of smileyImages.
	 */
	public static String[] getSmileyCodes(Context ct) {
		loadSmileys(ct);
		return smileyCodes;
	}

	public static int[] getSmileyImages(Context ct) {
		loadSmileys(ct);
		return smileyImages;
	}

	/**
	 * Reads the smiley arrays once, with the pattern that finds any of the codes.
	 */
	private static void loadSmileys(Context ct) {
		// Loads only once; the ct given on later calls is ignored.
		if (smileyPattern == null) {
			smileyCodes = ct.getResources().getStringArray(R.array.smiley_code_array);
			// Each code takes the image at the same index in smiley_resid_array.
			smileyImages = new int[smileyCodes.length];
			TypedArray images = ct.getResources().obtainTypedArray(R.array.smiley_resid_array);
			StringBuilder regex = new StringBuilder();
			for (int i = 0; i < smileyCodes.length; i++) {
				smileyImages[i] = images.getResourceId(i, 0);
				// Pattern.quote makes each code match literally: codes ":)" and ":-)" become
				// "\Q:)\E|\Q:-)\E". Alternation takes the first listed code that matches at a
				// position, so a code listed earlier that is a prefix of a later one hides it.
				regex.append(i > 0 ? "|" : "").append(Pattern.quote(smileyCodes[i]));
			}
			// The TypedArray must be recycled after use; its ids have already been copied into
			// smileyImages.
			images.recycle();
			smileyPattern = Pattern.compile(regex.toString());
		}
	}

	/**
	 * Orders names as people read them in the phone's language.
	 */
	public static class Mycomparator implements Comparator<String> {
		public int compare(String a, String b) {
			// A collator for the default locale is fetched on each comparison, so a change of
			// locale takes effect at once.
			return Collator.getInstance().compare(a, b);
		}
	}

	/**
	 * Orders contacts by display name, the same way Mycomparator orders names.
	 */
	public static class MyContact implements Comparator<Contact> {
		public int compare(Contact a, Contact b) {
			return new Mycomparator().compare(a.getDisplayName(), b.getDisplayName());
		}
	}
}
