/*
 * Checks the version prompt raised at login from the newest and oldest versions the server
 * reports. An optional update can be cancelled, or downloaded and handed to the installer; a
 * forced one has no cancel; an up-to-date client is asked nothing.
 */
package cn.com.zenlevik.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.android.engine.ShadowPocNative;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class VersionUpdateTest extends AppUser {

	@After
	public void noUpdateFile() {
		System.clearProperty("poc.update.url");
	}

	@Test
	public void anOptionalUpdateAsksAndOkDownloadsAndInstallsIt() throws Exception {
		File update = File.createTempFile("update", ".apk");
		// Four bytes that begin like a ZIP archive; the test only checks that all four reach the
		// downloaded file.
		Files.write(update.toPath(), new byte[] { 'P', 'K', 3, 4 });
		System.setProperty("poc.update.url", update.toURI().toString());
		// These tests expect the app's own version to be at or above V1.1.2 R20110822 and below
		// V1.2.0 R20111001, compared number by number.
		ShadowPocNative.setNewestVersion("V1.2.0 R20111001", "V1.0.0 R20110101", "频道支持排队");
		home();
		assertEquals("频道支持排队", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.until(() -> !host.otherApps.isEmpty()));
		Intent install = host.otherApps.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(4, new File(install.getData().getPath()).length());
	}

	@Test
	public void cancelGoesOnAndWithoutANewerVersionNothingIsAsked() {
		ShadowPocNative.setNewestVersion("V1.2.0 R20111001", "V1.0.0 R20110101", "频道支持排队");
		home();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(host.top() instanceof ViewControlActivity);
		assertTrue(host.otherApps.isEmpty());
		press(AlertDialog.BUTTON_POSITIVE);
		exit();
		ShadowPocNative.setNewestVersion("V1.1.2 R20110822", "V1.0.0 R20110101", "");
		home();
		assertNull(host.dialog());
	}

	@Test
	public void aForcedUpdateHasNoCancel() {
		ShadowPocNative.setNewestVersion("V1.2.0 R20111001", "V1.2.0 R20111001", "");
		ViewControlActivity home = home();
		assertEquals(home.getString(cn.com.zenlevik.R.string.version_force_dialog_msg), dialogMessage());
		assertEquals(View.GONE, ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}
}
