/*
 * Lets the user edit their own tag text and save it to their account. The shared user contact is
 * read once, when the activity is created. doInit fills the field from that contact's tag, so edit
 * must already be assigned by doInitFindView. Pressing submit stores the trimmed text on the
 * contact, asks AccountController to push the update, and closes the screen.
 */
package cn.com.zenlevik.android.activitys;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.engine.AccountController;
import cn.com.zenlevik.android.engine.PocContactController;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

public class FeelingsActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit;
	/**
	 * Taken from the DataSet singleton when the activity object is built, so later changes to the
	 * stored user are not seen here.
	 */
	Contact user = DataSet.getInstance().getUserInfo();

	@Override
	public void doInit(Bundle saveInstanceState) {
		// The default placeholder is not put in the field, so it is never saved as the tag.
		if (user.getTag() != null && !user.getTag().equals(PocContactController.TAG_DEFAULT_TXT)) {
			edit.setText(user.getTag());
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The same translucent background is applied in either orientation.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			this.getWindow().setBackgroundDrawableResource(R.drawable.translucent_background6);
		}else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
			this.getWindow().setBackgroundDrawableResource(R.drawable.translucent_background6);
		}
	}

	@Override
	public void doInitFindView() {
		TextView btn = (TextView) findViewById(R.id.submit);
		// Must run before doInit, which writes the existing tag into this field.
		edit = (EditText) findViewById(R.id.edit);
		btn.setOnClickListener(this);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_feelings;
	}

	@Override
	public void finish(){
		super.finish();		Log.i("m", "FeelingsActivity---finish");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// An empty entry is kept as an empty tag, not turned back into the default
			// placeholder.
			String tag = edit.getText().toString().trim();
			if (user != null) {
				user.setTag(tag);
				AccountController.userInfoUpdate(user);
			}
			// The screen closes whether or not a user was present to update.
			finish();
			break;
		default:
			break;
		}
	}
}
