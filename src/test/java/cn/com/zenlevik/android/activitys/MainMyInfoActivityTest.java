/*
 * Edits the user's own profile. The text fields, the sex and birthday dialogs and a built-in
 * portrait are filled in, then saved. Saving sends nickname, about and portrait index to
 * ShadowPocNative and updates the Contact in DataSet. Leaving the screen refreshes the home
 * header. Two more tests cover a picked image given as a content address, and a save attempted
 * while offline.
 */
package cn.com.zenlevik.android.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.R;
import cn.com.zenlevik.android.engine.ShadowPocNative;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class MainMyInfoActivityTest extends AppUser {

	@Test
	public void theOwnProfileIsEditedAndSaved() {
		ViewControlActivity home = homeAccepted();
		tap(home, R.id.head);
		MainMyInfoActivity info = (MainMyInfoActivity) host.top();
		assertEquals(info.getString(R.string.myinfo_my_title), text(info, R.id.title_text));
		((EditText) info.findViewById(R.id.edit_nick_name)).setText("老王");
		((EditText) info.findViewById(R.id.edit_email)).setText("wang@example.com");
		((EditText) info.findViewById(R.id.edit_qq)).setText("123456");
		((EditText) info.findViewById(R.id.edit_msn)).setText("wang@msn.example.com");
		((EditText) info.findViewById(R.id.edit_my_about)).setText("爱钓鱼");
		tap(info, R.id.edit_sex);
		pick(Contact.SEX_MAN);
		tap(info, R.id.edit_birth);
		((DatePickerDialog) host.dialog()).updateDate(1990, 4, 12);
		press(AlertDialog.BUTTON_POSITIVE);
		tap(info, R.id.my_info_head);
		// Item 0 opens the built-in portrait grid. Position 5 is saved as portrait 5, and home
		// draws it with h006, whose number is one higher.
		pick(0);
		GridView portraits = (GridView) host.top().findViewById(R.id.portraits);
		portraits.performItemClick(portraits.getAdapter().getView(5, null, portraits), 5, 5);
		// host.run lets the grid screen close and the choice reach the info screen.
		host.run();
		// Tapping lay_invite on this screen saves. Success shows a toast and leaves no dialog
		// open.
		tap(info, R.id.lay_invite);
		assertEquals(info.getString(R.string.myinfo_update_success_hint), toast());
		assertNull(host.dialog());
		Contact me = DataSet.getInstance().getUserInfo();
		// The server profile holds nickname, about and portrait index, in that order.
		assertArrayEquals(new String[] { "老王", "爱钓鱼", "5" }, ShadowPocNative.profile(me.getIpocId()));
		assertEquals("1990-05-12", me.getBirthday());
		assertEquals(Contact.SEX_MAN, me.getSex());
		assertEquals("123456", me.getiQq());
		((EditText) info.findViewById(R.id.edit_nick_name)).setText("老王头");
		// A second save sends the changed nickname and keeps the other two fields.
		tap(info, R.id.lay_invite);
		assertArrayEquals(new String[] { "老王头", "爱钓鱼", "5" }, ShadowPocNative.profile(me.getIpocId()));
		tap(info, R.id.info_back);
		assertEquals("老王头", text(home, R.id.nick_name));
		assertEquals(R.drawable.h006, shadowOf(((ImageView) home.findViewById(R.id.head)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anImagePickedAsAContentAddressBecomesTheHead() {
		tap(homeAccepted(), R.id.head);
		MainMyInfoActivity info = (MainMyInfoActivity) host.top();
		tap(info, R.id.my_info_head);
		pick(1);
		// Item 1 asks another app for content with GET_CONTENT. The last recorded intent is that
		// request.
		Intent asked = host.otherApps.get(host.otherApps.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		Uri image = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 80 by 80 PNG is served at the content address. The head then shows a bitmap 65 wide,
		// so the picked image is scaled down to 65.
		Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(host.app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(info).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(65, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.my_info_head)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aSaveWhileOfflineIsRefusedWithTheReconnectingHint() {
		tap(homeAccepted(), R.id.head);
		MainMyInfoActivity info = (MainMyInfoActivity) host.top();
		// The network drops while the screen is open. Saving from the menu then shows only the
		// reconnecting toast and no progress dialog.
		host.changeNetwork(false);
		menu(info, R.id.MENU_SAVE);
		assertEquals(info.getString(R.string.netword_rebuild), toast());
		assertNull(host.dialog());
	}
}
