/*
 * Serializable profile of one contact: identity, profile fields, presence state, session code and
 * password. Fields start from non-null defaults (empty strings, sex SEX_NONE, type
 * CONTACT_TYPE_NOMAL), except photo, which starts null, and state and age, which start at 0. Each
 * constructor overwrites only the fields it takes, so the rest keep those defaults. version and
 * dmnode read back as "0" whenever they are null or empty.
 */
package cn.com.zenlevik.android.entity;

import java.io.Serializable;

public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;
	public final static int SEX_NONE = 0;
	public final static int SEX_MAN = 1;
	public final static int SEX_WOMEN = 2;
	/*
	 * 用ua注册的号码
	 * ****/
	public final static int CONTACT_TYPE_UA = 0;
	/*
	 * 服务器测试机
	 * ****/
	public final static int CONTACT_TYPE_TEST = 1;
	/*
	 * 正常使用的号码
	 * ****/
	public final static int CONTACT_TYPE_NOMAL = 2;

	/**
	 * Channel uses this id to tell members apart and to find them. No constructor or setter here
	 * checks it for null.
	 */
	private String ipocId = "";
	private String imsi = "";
	private String user = "";
	/**
	 * Set only by the first full constructor and by setUserId; it stays 0 otherwise.
	 */
	private int userId = 0;
	private String displayName = "";
	private String Tag = "";
	private byte[] photo = null;
	private String photoId = "";
	private String iPhoneNumber = "";
	private String iEmail = "";
	private String iQq = "";
	private String iMsn = "";
	private String address = "";
	private String birthday = "";
	private String version = "";
	private String dmnode = "";
	private int sex = SEX_NONE;
	private int type = CONTACT_TYPE_NOMAL;
	private int state;
	private int age;
	private String sessionCode = "";
	private String pwd ="";

	public Contact() {
	}
	
	/**
	 * Sets userId and age but not sex, so sex stays SEX_NONE. Arguments are stored as given, so a
	 * null string replaces the empty default with null.
	 */
	public Contact(int userId, String ipocId, String displayName, String tag,
			byte[] photo, String phoneNum, String email, String qq,
			String msn, String address, String birthday, int state, int age,
			String sesssionCode) {
		this.ipocId = ipocId;
		this.userId = userId;
		this.displayName = displayName;
		this.Tag = tag;
		this.photo = photo;
		this.iPhoneNumber = phoneNum;
		this.iEmail = email;
		this.iQq = qq;
		this.iMsn = msn;
		this.address = address;
		this.birthday = birthday;
		this.state = state;
		this.age = age;
		this.sessionCode = sesssionCode;
	}

	/**
	 * Sets sex, but not userId or age, which stay 0. imsi, user, photoId, type, version, dmnode
	 * and pwd keep their defaults.
	 */
	public Contact(String ipocId, String displayName, String tag, int sex,
			byte[] photo, String phoneNum, String email, String qq,
			String msn, String address, String birthday, String sesssionCode,
			int state) {
		this.ipocId = ipocId;
		this.displayName = displayName;
		this.Tag = tag;
		this.photo = photo;
		this.iPhoneNumber = phoneNum;
		this.iEmail = email;
		this.iQq = qq;
		this.iMsn = msn;
		this.address = address;
		this.birthday = birthday;
		this.state = state;
		this.sessionCode = sesssionCode;
		this.sex = sex;
	}

	/**
	 * 带密码的构造
	 * @param ipocId
	 * @param displayName
	 * @param tag
	 * @param sex
	 * @param photo
	 * @param phoneNum
	 * @param email
	 * @param qq
	 * @param msn
	 * @param address
	 * @param birthday
	 * @param sesssionCode
	 * @param state
	 * @param pwd
	 */
	public Contact(String ipocId, String displayName, String tag, int sex,
					byte[] photo, String phoneNum, String email, String qq,
					String msn, String address, String birthday, String sesssionCode,
					int state, String pwd) {
		
		// Same assignments as the constructor without a password; pwd is then stored as given.
		this.ipocId = ipocId;
		this.displayName = displayName;
		this.Tag = tag;
		this.photo = photo;
		this.iPhoneNumber = phoneNum;
		this.iEmail = email;
		this.iQq = qq;
		this.iMsn = msn;
		this.address = address;
		this.birthday = birthday;
		this.state = state;
		this.sessionCode = sesssionCode;
		this.sex = sex;	
		this.pwd = pwd;
	}
	
	public String getIpocId() {
		return ipocId;
	}

	public void setIpocId(String ipocId) {
		this.ipocId = ipocId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	public byte[] getPhoto() {
		return photo;
	}

	/**
	 * The array is stored by reference, so later changes to the caller's array show through
	 * getPhoto.
	 */
	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String Id) {
		this.photoId = Id;
	}

	public String getiPhoneNumber() {
		return iPhoneNumber;
	}

	public void setiPhoneNumber(String iPhoneNumber) {
		this.iPhoneNumber = iPhoneNumber;
	}

	public String getiEmail() {
		return iEmail;
	}

	public void setiEmail(String iEmail) {
		this.iEmail = iEmail;
	}

	public String getiQq() {
		return iQq;
	}

	public void setiQq(String iQq) {
		this.iQq = iQq;
	}

	public String getiMsn() {
		return iMsn;
	}

	public void setiMsn(String iMsn) {
		this.iMsn = iMsn;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * No state constants are declared here; a contact built by the no-argument constructor reads
	 * 0.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public void setSessionCode(String sessionCode) {
		this.sessionCode = sessionCode;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/****
	 * 
	 * @return 返回结果为性别0未知1男2女
	 */
	public int getSex() {
		return sex;
	}

	/***
	 * 
	 * @param sex
	 *            请用SEX_NONE,SEX_MAN,SEX_WOMEN
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getImsi() {
		return imsi;
	}

	/*
	 * 请使用CONTACT_TYPE_*常量值
	 */
	public void setType(int type) {
		this.type = type;
	}

	/*
	 * 请使用CONTACT_TYPE_*常量值
	 */
	public int getType() {
		return type;
	}

	/**
	 * Maps null or "" to "0". For example, setVersion("") followed by getVersion() returns "0".
	 */
	public void setVersion(String version) {
		if (version == null || version.length() == 0)
			this.version = "0";
		else
			this.version = version;
	}

	/**
	 * Also writes "0" back into the field. Since no constructor sets version, a new contact
	 * returns "0" on its first call.
	 */
	public String getVersion() {
		if (version == null || version.length() == 0)
			version = "0";
		return version;
	}

	/**
	 * Same rule as setVersion: null or "" is stored as "0".
	 */
	public void setDmnode(String dmnode) {
		if (dmnode == null || dmnode.length() == 0)
			this.dmnode = "0";
		else
			this.dmnode = dmnode;
	}

	/**
	 * Writes "0" back when the field is null or empty. A new contact starts with "" and so returns
	 * "0".
	 */
	public String getDmnode() {
		if (dmnode == null || dmnode.length() == 0)
			dmnode = "0";
		return dmnode;
	}
}
