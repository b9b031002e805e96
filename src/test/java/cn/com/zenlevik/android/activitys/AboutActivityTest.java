package cn.com.zenlevik.android.activitys;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.com.zenlevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsTheVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("ANDROIDV1.1.2 R20110822", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}
}
