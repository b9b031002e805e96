/*
 * Mutable record of one user's account, profile and presence details. The constructor sets every
 * String field to empty and every int field to zero, but leaves photo null.
 */
package cn.com.zenlevik.android.engine;

public class StructUser {
	public String ipocid;

	public String imsi;

	public String user;

	public String password;

	public String name;

	public String tag;

	public byte[] photo;

	public String iphonenumber;

	public String iemail;

	public String iqq;

	public String imsn;

	public String birthday;

	public int sex;

	public int type;

	public String smscenter;

	public int index;

	public int indexgroup;

	public String photoId;

	/**
	 * Holds one of the USER_STATE_* values. Its default of 0 equals USER_STATE_ONLINE, so a
	 * freshly built user reads as online until state is set.
	 */
	public int state;

	public final static int USER_STATE_ONLINE = 0;

	public final static int USER_STATE_OFFLINE = 1;

	public final static int USER_STATE_BUSY = 2;

	public final static int USER_STATE_UNKNOWN = 3;

	public String info;

	public String version;

	public String dmnode;

	public StructUser() {
		ipocid = "";
		imsi = "";
		user = "";
		password = "";
		name = "";
		tag = "";
		iphonenumber = "";
		iemail = "";
		iqq = "";
		imsn = "";
		birthday = "";
		sex = 0;
		type = 0;
		smscenter = "";
		index = 0;
		indexgroup = 0;
		photoId = "";
		state = 0;
		info = "";
		version = "";
		dmnode = "";
	}
}
