/*
 * Works in two steps. getFile checks the SD card on the calling thread, then fetch copies the URL
 * held in the static Path into a file named after the URL's last segment. A Handler made on the
 * calling thread receives the result and shows a toast or starts the package installer. Path must
 * be set before getFile is called.
 */
package cn.com.zenlevik.android.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import cn.com.zenlevik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches the update file that the version check named and hands it to the installer.
 */
public class Download {

	/**
	 * URL of the update file, set by the version check.
	 */
	public static String Path = "";

	private final Activity activity;

	public Download(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Downloads on a background thread onto the SD card, then starts the install on the main
	 * thread; a missing card or a failed download is told instead.
	 */
	public void getFile() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Util.makeToast(activity, activity.getString(R.string.sd_no_exisit), Toast.LENGTH_LONG).show();
			return;
		}
		// A Handler made with no arguments binds to the calling thread's looper, so getFile must
		// run on a thread with a looper, such as the main thread, for the result to be posted
		// back.
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				final File file = fetch();
				handler.post(new Runnable() {
					public void run() {
						// fetch returns null for any failure, so a bad URL, a network error and a
						// write error all show the same toast.
						if (file == null) {
							Util.makeToast(activity, activity.getString(R.string.url_error), Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						}
					}
				});
			}
		}.start();
	}

	private File fetch() {
		try {
			// The file name is the text after the last '/': "a/b/app.apk" gives "app.apk", and a
			// URL ending in '/' gives "", which becomes "update.apk".
			String name = Path.substring(Path.lastIndexOf('/') + 1);
			File file = new File(Environment.getExternalStorageDirectory(), name.length() > 0 ? name : "update.apk");
			InputStream in = new URL(Path).openStream();
			// FileOutputStream replaces any file of the same name already on the card.
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			return null;
		}
	}
}
