/*
 * Shows a contact's profile, either the signed-in user's own editable profile or another contact's
 * read-only one. doInit reads a Contact from the intent extras and compares its id with DataSet's
 * current user to pick initUserInfo or initFriendInfo. It then registers as the contact listener
 * and asks for fresh data, which ContactInfoEvent uses to rebuild the view. Sex, birthday and
 * portrait edits go through dialogs and activity results that set the pending bitmap or photoid.
 * Saving, from the button or the menu, builds a Contact in getUserInfo and passes it to
 * AccountController, and UserInfoUpdateEvent closes the progress dialog.
 */
package cn.com.zenlevik.android.activitys;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.common.PicFactory;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.engine.AccountController;
import cn.com.zenlevik.android.engine.PocContactController;
import cn.com.zenlevik.android.engine.PocEngine;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;
import cn.com.zenlevik.android.entity.Session;
import cn.com.zenlevik.android.interfaces.PocContactListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainMyInfoActivity extends BaseActivity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener, PocContactListener {
	/**
	 * The three LIST_DIALOG_ITEM values are positions in the set_photo_mode array shown by
	 * DIALOG_SET_PHOTO, and they are matched against the clicked index in onListDialogOK.
	 */
	private static final int LIST_DIALOG_ITEM_GET_DEFAULT_PORTRAIT = 0;
	private static final int LIST_DIALOG_ITEM_BROWSE_IMAGE = 1;
	private static final int LIST_DIALOG_ITEM_CREATE_IMAGE = 2;
	/**
	 * The three request codes tell apart the image sources when results come back in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_BROWSE_IMAGE = 111;
	private static final int REQUEST_CODE_CREATE_IMAGE = 112;
	private static final int REQUEST_CODE_GET_DEFAULT_PORTRAIT = 113;

	/**
	 * Set in doInit and cleared in finish, so getInstance returns null whenever no profile screen
	 * is live.
	 */
	private static MainMyInfoActivity mInstance = null;
	private ImageView my_info_head;
	private EditText my_nick_name;
	private TextView my_sex;
	private EditText my_iPoc_num;
	private EditText my_email;
	private TextView my_birth;
	private EditText my_about;
	private EditText my_qq;
	private EditText my_msn;
	private LinearLayout lay_invite;
	private LinearLayout lay_chat;
	private TextView infoBack;
	private TextView invite_txt;
	private TextView edit_head_txt;
	private TextView title;
	/**
	 * Width and height in pixels of the rounded portrait, also sent to the picker as the square
	 * crop output size.
	 */
	private static final int PHOTO_BOUNDARY_SIZE = 65;

	public static final String MINE_TYPE_IMAGE = "image/*";

	/**
	 * A newly chosen picture not yet saved; getUserInfo prefers it over photoid, and each pick
	 * clears the other field so only the latest choice is sent.
	 */
	private Bitmap bitmap;
	private Contact userInfo;
	/**
	 * m_cal and m_datavalue are filled only by setValue; getYear, getMonth and getDay read
	 * m_datavalue and fail if setValue has not run.
	 */
	private Calendar m_cal;
	private String m_datavalue;
	/**
	 * Index of a chosen default portrait, kept as text because it is sent as the contact's photo
	 * id.
	 */
	private String photoid = null;

	/**
	 * Only delegates; this screen's own setup lives in doInit and doInitFindView.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void finish() {
		super.finish();
		// Plays the slide-out-to-the-right animation in place of the default transition.
		overridePendingTransition(R.anim.i_slide_in_right,
				R.anim.i_slide_out_right);
		// The listener and the instance are cleared here so contact callbacks stop reaching this
		// screen after it finishes.
		PocContactController.SetContactListener(null);
		mInstance = null;
	}

	public static MainMyInfoActivity getInstance() {
		return mInstance;
	}

	/**
	 * With no extras, or no Contact under user_info, this returns before registering the listener
	 * or requesting info, leaving the screen unfilled.
	 */
	@Override
	public void doInit(Bundle bundle) {
		mInstance = this;
		Bundle bm = getIntent().getExtras();
		if (bm != null) {
			userInfo = (Contact) bm.getSerializable(C.str.user_info);
			if (userInfo != null) {
				if (userInfo.getIpocId().equals(
						DataSet.getInstance().getUserInfo().getIpocId()))
					initUserInfo();
				else
					initFriendInfo();
			} else
				return;

			// The listener is registered before the request, so that the ContactInfoEvent reply
			// reaches this screen.
			PocContactController.SetContactListener(this);
			PocContactController.contactInfo(userInfo.getIpocId(),
					userInfo.getVersion(), userInfo.getDmnode());
			Util.makeToast(this, getString(R.string.myinfo_waiting_hint),
					Toast.LENGTH_LONG).show();
		} else
			return;
	}

	/**
	 * Only chat and back get click listeners here; head, sex, birth and invite are wired in
	 * initUserInfo or initFriendInfo. Those methods use these fields, so the lookups must have run
	 * first.
	 */
	public void doInitFindView() {
		title = (TextView) findViewById(R.id.title_text);
		my_nick_name = (EditText) findViewById(R.id.edit_nick_name);
		my_sex = (TextView) findViewById(R.id.edit_sex);
		my_iPoc_num = (EditText) findViewById(R.id.edit_ipoc_num);
		my_email = (EditText) findViewById(R.id.edit_email);
		my_birth = (TextView) findViewById(R.id.edit_birth);
		my_info_head = (ImageView) findViewById(R.id.my_info_head);
		my_about = (EditText) findViewById(R.id.edit_my_about);
		my_qq = (EditText) findViewById(R.id.edit_qq);
		my_msn = (EditText) findViewById(R.id.edit_msn);
		lay_invite = (LinearLayout) findViewById(R.id.lay_invite);
		invite_txt = (TextView) findViewById(R.id.invite_txt);
		edit_head_txt = (TextView) findViewById(R.id.edit_head_txt);
		infoBack = (TextView) findViewById(R.id.info_back);
		lay_chat = (LinearLayout) findViewById(R.id.lay_chat);
		lay_chat.setOnClickListener(this);
		infoBack.setOnClickListener(this);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_my_info;
	}

	/**
	 * The head, sex and birth cases can only fire on the own profile, since only initUserInfo
	 * attaches listeners to those views.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_back:
			finish();
			break;
		// 修改头像
		case R.id.my_info_head:
			showDialog(R.id.DIALOG_SET_PHOTO);
			break;
		// 设置性别
		case R.id.edit_sex:
			showDialog(R.id.DIALOG_SEXLIST);
			break;
		// 设置出生日期
		case R.id.edit_birth:
			showDialog(R.id.DIALOG_BIRTH);
			break;
		case R.id.lay_chat: // 启动聊天
			if (userInfo != null) {
				// Gets the one-to-one session code and records the session. It refreshes the
				// session list screen if one is live, then opens the chat and closes this screen.
				String sessionIpocid = PocEngine
						.serviceGetSessionCode1to1(userInfo.getIpocId());
				DataSet.getInstance().sessionListUpdate(
						Session.TYPE_1TO1, sessionIpocid, userInfo);
				if (MainSessionListActivity.getInstance() != null)
					MainSessionListActivity.getInstance().refreshSessionList();
				switchViews(R.id.VIEW_CHAT, null, new String[] { sessionIpocid });
				finish();
			}
			break;
		// The same button saves on the own profile and invites otherwise. Nothing happens when the
		// account check fails.
		case R.id.lay_invite: // 保存资料或邀请
			if (AccountController.checkAccountState()) {
				if (userInfo != null
						&& userInfo.getIpocId().equals(
								DataSet.getInstance().getUserInfo().getIpocId())) {
					Util.hideSoftInput(this);
					Contact ct = getUserInfo();
					// A null result from getUserInfo means building the profile threw, so nothing
					// is sent and no progress dialog appears.
					if (ct == null)
						return;
					// The progress dialog stays up until UserInfoUpdateEvent removes it.
					showDialog(R.id.DIALOG_USERINFO_UPDATE);
					AccountController.userInfoUpdate(ct);
					// After the update is handed off, the photo sent becomes the stored one and
					// the pending picture and portrait id are reset, so a later save keeps it.
					userInfo.setPhoto(ct.getPhoto());
					userInfo.setPhotoId(ct.getPhotoId());
					bitmap = null;
					photoid = null;
				} else {
					if (userInfo != null) {
						PocContactController.contactInvite(userInfo);
						Util.makeToast(mInstance,
								getString(R.string.invite_sms_hint),
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// 修改头像
		case R.id.DIALOG_SET_PHOTO:
			return createListDialog(this, id, null, getResources()
					.getStringArray(R.array.set_photo_mode), 0, this);
		case R.id.DIALOG_USERINFO_UPDATE:
			return createSBProgressDialog(mInstance, id,
					getString(R.string.myinfo_updating_hint),
					getString(R.string.close), mInstance);
		// 修改性别
		case R.id.DIALOG_SEXLIST:
			// The sex list opens with the stored sex code preselected as the checked index.
			return createListDialog(this, id, null, getResources()
					.getStringArray(R.array.str_gendertable),
					userInfo.getSex(), this);
		// 修改出生日期
		case R.id.DIALOG_BIRTH:
			// The picker always opens at today's date, not at the stored birthday.
			Calendar mCal = Calendar.getInstance(Locale.CHINA);
			Date date = new Date();// 取时间
			mCal.setTime(date);
			int mYear = mCal.get(Calendar.YEAR);
			int mMonth = mCal.get(Calendar.MONTH);
			int mDay = mCal.get(Calendar.DATE);
			DatePickerDialog dlg = new DatePickerDialog(this, this, mYear,
					mMonth, mDay);
			// 2.2.1版系统上直接显示时间控件，不交由对话框管理
			if (Build.VERSION.RELEASE.equals("2.2.1")) {
				dlg.show();
				return null;
			} else
				return dlg;
		default:
			break;
		}
		return null;
	}

	@Override
	public void onListDialogOK(int dlg, CharSequence[] chars, int which) {
		switch (dlg) {
		case R.id.DIALOG_SET_PHOTO:
			switch (which) {
			case LIST_DIALOG_ITEM_GET_DEFAULT_PORTRAIT: {
				Intent intent = new Intent(super.getBaseContext(),
						GetDefaultPortrait.class);
				startActivityForResult(intent,
						REQUEST_CODE_GET_DEFAULT_PORTRAIT);
			}
				break;
			case LIST_DIALOG_ITEM_BROWSE_IMAGE:
				// Browsing requires mounted external storage; otherwise only a toast is shown.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Util.makeToast(this,
							getString(R.string.insert_sd_card),
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType(MINE_TYPE_IMAGE);
					// These extras ask a picker that supports them for a 1:1 crop of 65x65 pixels,
					// returned inline as "data".
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", PHOTO_BOUNDARY_SIZE);
					intent.putExtra("outputY", PHOTO_BOUNDARY_SIZE);
					// If no activity can handle the intent, the exception is caught and the tap
					// does nothing.
					try {
						intent.putExtra("return-data", true);
						startActivityForResult(intent, REQUEST_CODE_BROWSE_IMAGE);
					} catch (ActivityNotFoundException e) {
					}
				}
				break;
			case LIST_DIALOG_ITEM_CREATE_IMAGE:
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(Intent.EXTRA_STREAM, true);
				startActivityForResult(intent, REQUEST_CODE_CREATE_IMAGE);
				break;
			}
			break;
		case R.id.DIALOG_SEXLIST:
			// The clicked list index is passed straight to sexIntToStr, so it is treated as a
			// Contact sex code.
			my_sex.setText(sexIntToStr(which));
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_BROWSE_IMAGE: {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				// The inline "data" bitmap is tried first, and the content URI is read only when
				// it is missing.
				Bitmap m_bitmap = extras != null ? (Bitmap) extras.getParcelable("data") : null;
				// A picker that ignores the crop extras hands back only the image's content
				// address, which is read here.
				if (m_bitmap == null && data.getData() != null) {
					try {
						InputStream is = getContentResolver().openInputStream(data.getData());
						m_bitmap = BitmapFactory.decodeStream(is);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The picture is scaled to 65x65 with corner radius 4.0F. The source is recycled
				// once the rounded copy is shown, and photoid is cleared so the new picture wins
				// on save.
				if (m_bitmap != null) {
					bitmap = PicFactory.getRoundedCornerBitmap(m_bitmap, 4.0F,
							PHOTO_BOUNDARY_SIZE, PHOTO_BOUNDARY_SIZE);
					my_info_head.setImageBitmap(bitmap);
					m_bitmap.recycle();
					photoid = null;
				}
			}
		}
			break;
		case REQUEST_CODE_CREATE_IMAGE: {
			if (resultCode == RESULT_OK) {
				Bitmap m_bitmap = null;
				Uri uri = data.getData();
				// A camera result without a URI is taken to carry an inline thumbnail; otherwise
				// the image is read from the URI below.
				if (uri == null)
					// 使用getExtras来取得bitmap
					m_bitmap = data.getParcelableExtra("data");
				ContentResolver cr = getContentResolver();
				try {
					if (m_bitmap == null) {
						// 使用getData来取得bitmap
						InputStream is = cr.openInputStream(uri);
						m_bitmap = BitmapFactory.decodeStream(is);
						is.close();
					}
					// This overload takes no corner radius, unlike the browse path.
					bitmap = PicFactory.getRoundedCornerBitmap(m_bitmap,
							PHOTO_BOUNDARY_SIZE, PHOTO_BOUNDARY_SIZE);
					my_info_head.setImageBitmap(bitmap);
					m_bitmap.recycle();
					photoid = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
			break;
		case REQUEST_CODE_GET_DEFAULT_PORTRAIT:
			if (resultCode == RESULT_OK) {
				// The returned "type" value picks the drawable from LaunchActivity's portrait
				// table and, as text, becomes the photo id sent on save. Clearing bitmap makes
				// getUserInfo take photoid.
				Integer resid = data.getIntExtra("type", R.drawable.h001);
				bitmap = null;
				photoid = resid.toString();
				my_info_head
						.setImageResource(LaunchActivity.m_defaultPortraitsResIds[resid]);
			}
			break;
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The menu is rebuilt every time it opens; only the own profile gets the save item, and it
		// is disabled while the account check fails.
		menu.removeGroup(R.id.MENU_SAVE);
		menu.clear();
		if (userInfo.getIpocId().equals(
				DataSet.getInstance().getUserInfo().getIpocId()))
			menu.add(R.id.MENU_SAVE, R.id.MENU_SAVE, 0,
					R.string.update)
					.setIcon(getResources().getDrawable(
							android.R.drawable.ic_menu_save));
		if (!AccountController.checkAccountState())
			menu.setGroupEnabled(R.id.MENU_SAVE, false);
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * Adds the save item only for the own profile when the menu is first built; onMenuOpened
	 * rebuilds it on every later opening.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		if (userInfo.getIpocId().equals(
				DataSet.getInstance().getUserInfo().getIpocId()))
			menu.add(R.id.MENU_SAVE, R.id.MENU_SAVE, 0,
					R.string.update)
					.setIcon(getResources().getDrawable(
							android.R.drawable.ic_menu_save));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Saves the same way as the lay_invite save branch, but hides the keyboard even when the
	 * account check fails. It reports every item as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// 保存个人资料
		case R.id.MENU_SAVE:
			Util.hideSoftInput(this);
			if (AccountController.checkAccountState()) {
				Contact ct = getUserInfo();
				if (ct == null)
					return true;
				showDialog(R.id.DIALOG_USERINFO_UPDATE);
				AccountController.userInfoUpdate(ct);
				userInfo.setPhoto(ct.getPhoto());
				userInfo.setPhotoId(ct.getPhotoId());
				bitmap = null;
				photoid = null;
			}
			break;
		}
		return true;
	}

	/*
	 * 设置生日到mCal mDatavalue 独立于Android日期时间控件 格式必须为：YYYY-M-DD 可以设置任意日期
	 */
	public void setValue(String value) {
		// Example: "2000-1-05" gives year 2000, then s becomes "1-05", month 1, and day
		// substring(2,4) "05", so 5. The day must be exactly two digits while the month may have
		// one or two.
		String s = value;
		// 分析年
		int m_index = s.indexOf("-");
		int m_Year = Integer.parseInt(s.substring(0, m_index));
		s = s.substring(m_index + 1);
		// 分析月
		m_index = s.indexOf("-");
		int m_Month = Integer.parseInt(s.substring(0, m_index));
		// 分析日
		int m_Day = Integer.parseInt(s.substring(m_index + 1, m_index + 3));
		// m_cal is created lazily with the current time, so only year, month and day are
		// overwritten. Calendar is lenient by default, so "2000-02-30" normalises to "2000-03-01".
		if (m_cal == null)
			m_cal = Calendar.getInstance();
		m_cal.set(Calendar.YEAR, m_Year);
		m_cal.set(Calendar.MONTH, m_Month - 1);
		m_cal.set(Calendar.DAY_OF_MONTH, m_Day);
		m_datavalue = value;
		// 格式化日期，Calendar中月份从0开始，需加一
		int iCurrentYear = m_cal.get(Calendar.YEAR);
		int iCurrentMonth = m_cal.get(Calendar.MONTH) + 1;
		int iCurrentDay = m_cal.get(Calendar.DAY_OF_MONTH);
		m_datavalue = Integer.toString(iCurrentYear) + "-"
				+ (iCurrentMonth > 9 ? "" : "0")
				+ Integer.toString(iCurrentMonth) + "-"
				+ (iCurrentDay > 9 ? "" : "0") + Integer.toString(iCurrentDay);
	}

	/**
	 * Returns the text before the first dash, so "1990-01-07" gives 1990.
	 */
	public int getYear() {
		int index = m_datavalue.indexOf("-");
		String year = m_datavalue.substring(0, index);
		return Integer.valueOf(year);
	}

	/**
	 * Drops the year and returns the text up to the next dash, so "1990-01-07" gives 1.
	 */
	public int getMonth() {
		String wipedYear = m_datavalue.substring(
				m_datavalue.indexOf("-") + 1, m_datavalue.length());
		int index = wipedYear.indexOf("-");
		String month = wipedYear.substring(0, index);
		return Integer.valueOf(month);
	}

	/**
	 * Returns everything after the last dash, so "1990-01-07" gives 7.
	 */
	public int getDay() {
		int indexM = m_datavalue.lastIndexOf('-') + 1;
		int indexE = m_datavalue.length();
		String day = m_datavalue.substring(indexM, indexE);
		return Integer.valueOf(day);
	}

	public int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * Calendar months start at 0, so one is added to return 1 to 12.
	 */
	public int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The picker month is 0-based. For example, year 1990, month 0 and day 7 become
		// "1990-01-07", which is displayed and then parsed by setValue.
		int m_month = monthOfYear + 1;
		int m_day = dayOfMonth;
		String temp = Integer.toString(year) + "-"
				+ (m_month > 9 ? "" : "0") + Integer.toString(m_month)
				+ "-" + (m_day > 9 ? "" : "0") + Integer.toString(m_day);
		my_birth.setText(temp);
		setValue(temp);
	}

	private void initFriendInfo() {
		// A contact already in the local list gets no invite button, and chat is resized to 54
		// pixels high. A stranger instead gets an "add" button that sends an invite through
		// onClick.
		if (DataSet.getInstance().getContact(userInfo.getIpocId()) != null) {
			lay_invite.setVisibility(View.GONE);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 54);
			lay_chat.setLayoutParams(p);
		} else {
			lay_invite.setOnClickListener(this);
			invite_txt.setText(getString(R.string.add));
		}
		title.setText(getString(R.string.myinfo_friend_title));
		// Making every field unfocusable keeps a friend's profile read-only.
		my_nick_name.setFocusable(false);
		my_sex.setFocusable(false);
		my_iPoc_num.setFocusable(false);
		my_email.setFocusable(false);
		my_birth.setFocusable(false);
		my_about.setFocusable(false);
		my_qq.setFocusable(false);
		my_msn.setFocusable(false);
		// The about text can wrap over several lines and is cut in the middle when too long.
		my_about.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		my_about.setSingleLine(false);
		edit_head_txt.setVisibility(View.INVISIBLE);
		if (userInfo == null)
			return;
		my_nick_name.setText(userInfo.getDisplayName());
		my_sex.setText(sexIntToStr(userInfo.getSex()));
		// The id is shown as text here, while the own profile puts it in the hint.
		my_iPoc_num.setText(userInfo.getIpocId());
		my_email.setText(userInfo.getiEmail());
		my_birth.setText(userInfo.getBirthday());
		my_about.setText(userInfo.getTag());
		my_qq.setText(userInfo.getiQq());
		my_msn.setText(userInfo.getiMsn());
		PicFactory.matchHead(my_info_head, userInfo.getIpocId(),
				userInfo.getPhoto(), userInfo.getPhotoId());
	}

	private void initUserInfo() {

		title.setText(getString(R.string.myinfo_my_title));
		my_birth.setOnClickListener(this);
		my_info_head.setOnClickListener(this);
		my_sex.setOnClickListener(this);
		lay_invite.setOnClickListener(this);
		// Enables the editable fields. The id field is left as it is and only gets the id as a
		// hint below.
		my_nick_name.setEnabled(true);
		my_sex.setEnabled(true);
		my_birth.setEnabled(true);
		my_about.setEnabled(true);
		my_qq.setEnabled(true);
		my_msn.setEnabled(true);
		my_email.setEnabled(true);
		edit_head_txt.setVisibility(View.VISIBLE);
		lay_chat.setVisibility(View.GONE);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 54);
		lay_invite.setLayoutParams(p);
		if (userInfo == null)
			return;
		my_nick_name.setText(userInfo.getDisplayName());
		my_sex.setText(sexIntToStr(userInfo.getSex()));
		// The id goes into the hint, and getUserInfo reads the hint back, so the saved id never
		// comes from edited text.
		my_iPoc_num.setHint(userInfo.getIpocId());
		my_email.setText(userInfo.getiEmail());
		my_birth.setText(userInfo.getBirthday());
		my_about.setText(userInfo.getTag());
		my_qq.setText(userInfo.getiQq());
		my_msn.setText(userInfo.getiMsn());
		PicFactory.matchHead(my_info_head, userInfo.getIpocId(),
				userInfo.getPhoto(), userInfo.getPhotoId());
	}

	/**
	 * Builds the profile to upload from the form fields. The photo is chosen in this order: a new
	 * bitmap as JPEG at quality 80, then a pending default portrait id, then the stored photo
	 * bytes, then a non-empty stored photo id, and finally id "0".
	 */
	private Contact getUserInfo() {
		Contact ct = new Contact();
		// Any exception is logged and null is returned, so no half-filled profile is sent.
		try {
			ct.setDisplayName(
				Util.filterDisplayName(my_nick_name.getText().toString()).trim());
			ct.setSex(sexStrToInt(my_sex.getText().toString()));
			ct.setIpocId(my_iPoc_num.getHint().toString());
			ct.setiEmail(my_email.getText().toString().trim());
			ct.setBirthday(my_birth.getText().toString().trim());
			ct.setTag(my_about.getText().toString().trim());
			ct.setiQq(my_qq.getText().toString().trim());
			ct.setiMsn(my_msn.getText().toString().trim());
			if (bitmap != null) {
				ByteArrayOutputStream streamOut = new ByteArrayOutputStream();
				// Each branch sets one of photo bytes or photo id and nulls the other, so exactly
				// one portrait source is sent.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, streamOut);
				byte[] bphoto = streamOut.toByteArray();
				Log.i("m", "Photo size = " + bphoto.length);
				ct.setPhoto(bphoto);
				ct.setPhotoId(null);
			} else if (photoid != null) {
				ct.setPhoto(null);
				ct.setPhotoId(photoid);
			} else if (userInfo.getPhoto() != null) {
				ct.setPhoto(userInfo.getPhoto());
				ct.setPhotoId(null);
			} else {
				if (!userInfo.getPhotoId().equals("")) {
					ct.setPhoto(null);
					ct.setPhotoId(userInfo.getPhotoId());
				} else {
					ct.setPhoto(null);
					ct.setPhotoId("0");
				}
			}
		} catch (Exception e) {
			Log.e("m", "getUserInfo---bphoto-->error" + e.getMessage());
			return null;
		}
		return ct;
	}

	/**
	 * Any value other than SEX_MAN and SEX_WOMEN, SEX_NONE included, maps to other.
	 */
	private String sexIntToStr(int iSex) {
		// Starts with the "other" label, which the switch replaces only for man or woman.
		String sSex = getString(R.string.myinfo_sex_other);
		switch (iSex) {
		case Contact.SEX_MAN:
			sSex = getString(R.string.myinfo_sex_man);
			break;
		case Contact.SEX_WOMEN:
			sSex = getString(R.string.myinfo_sex_woman);
		}
		return sSex;
	}

	/**
	 * This is the inverse of sexIntToStr: text that matches neither label gives SEX_NONE.
	 */
	private int sexStrToInt(String sSex) {
		int iSex = Contact.SEX_NONE;
		// The text is compared with the same label strings sexIntToStr produces, so the two
		// round-trip for man and woman.
		if (sSex.equals(getString(R.string.myinfo_sex_man)))
			iSex = Contact.SEX_MAN;
		else if (sSex.equals(getString(R.string.myinfo_sex_woman)))
			iSex = Contact.SEX_WOMEN;
		return iSex;
	}

	/**
	 * removeDialog, not dismissDialog, is used, so the progress dialog is built anew the next time
	 * it is shown.
	 */
	public void UserInfoUpdateEvent() {
		removeDialog(R.id.DIALOG_USERINFO_UPDATE);
	}

	/**
	 * Of the listener callbacks, only ContactInfoEvent does anything; the rest are empty.
	 */
	@Override
	public void ContactConfirmEvent(Contact ct, boolean hasBegunSession) {
	}

	@Override
	public void ContactDelEvent(boolean isOk, String ipocId) {
	}

	@Override
	public void ContactGetEvent(List<Contact> list) {
	}

	@Override
	public void ContactInfoEvent(Contact ct) {
		// A null reply is ignored. Otherwise the fresh contact replaces userInfo and the view is
		// rebuilt, switching between own and friend layouts if needed.
		if (ct != null) {
			userInfo = ct;
			if (userInfo.getIpocId().equals(
					DataSet.getInstance().getUserInfo().getIpocId()))
				initUserInfo();
			else
				initFriendInfo();
		}
	}

	@Override
	public void ContactInviteEvent() {
	}

	@Override
	public void ContactSearchEvent(boolean isOk, List<Contact> contacts, int contactMax,
			int isFinish) {
	}

	@Override
	public void ContactSyncEvent(List<Contact> list) {
	}
}
