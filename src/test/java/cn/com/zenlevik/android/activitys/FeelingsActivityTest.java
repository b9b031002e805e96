/*
 * Edits the user's signature through FeelingsActivity, opened from the home header. The sign
 * helper taps the header field, types into the edit box and submits. A non-blank signature appears
 * in the header and becomes the second profile field on the fake server. A blank one, such as two
 * spaces, shows AccountController.TAG_DEFAULT_TXT instead.
 */
package cn.com.zenlevik.android.activitys;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import cn.com.zenlevik.AppUser;
import cn.com.zenlevik.R;
import cn.com.zenlevik.android.engine.AccountController;
import cn.com.zenlevik.android.engine.ShadowPocNative;
import cn.com.zenlevik.android.entity.DataSet;

import org.junit.Test;

public class FeelingsActivityTest extends AppUser {

	@Test
	public void aNewSignatureIsSavedAndShownInTheHeaderAndAnEmptyOneShowsTheDefault() {
		ViewControlActivity home = homeAccepted();
		sign(home, "周末去爬山");
		assertEquals("周末去爬山", text(home, R.id.info));
		assertEquals("周末去爬山", ShadowPocNative.profile(DataSet.getInstance().getUserInfo().getIpocId())[1]);
		sign(home, "  ");
		assertEquals(AccountController.TAG_DEFAULT_TXT, text(home, R.id.info));
	}

	private void sign(ViewControlActivity home, String signature) {
		tap(home, R.id.info);
		FeelingsActivity feelings = (FeelingsActivity) host.top();
		((EditText) feelings.findViewById(R.id.edit)).setText(signature);
		tap(feelings, R.id.submit);
	}
}
