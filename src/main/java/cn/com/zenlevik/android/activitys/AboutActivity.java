/*
 * Shows a fixed version string on the about screen. doInit writes to the label that doInitFindView
 * binds, so doInitFindView must run first, and finish slides the screen out to the right.
 */
package cn.com.zenlevik.android.activitys;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.zenlevik.R;

public class AboutActivity extends BaseActivity {

	private TextView version;
	
	
	@Override
	protected int getContentView() {
		return R.layout.activity_about;
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.i_slide_in_right,R.anim.i_slide_out_right);
	}
	@Override
	public void doInit(Bundle savedInstanceState) {
		version.setText("ANDROIDV1.1.2 R20110822");
	}

	@Override
	public void doInitFindView() {
		version = (TextView) findViewById(R.id.version);
	}

}
