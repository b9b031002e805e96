/*
 * Holds one chat or system message as a serializable record: sender and receiver ids and names,
 * session and message codes, date and time, a body or a picture or file payload, a send state and
 * a repeat count. String fields default to empty strings rather than null. dmnode is normalised so
 * that null or empty always reads back as "0". DataSet keys system messages by ipocidFrom and
 * raises repeat when the same sender sends again.
 */
package cn.com.zenlevik.android.entity;

import java.io.Serializable;

public class IMessage implements Serializable{

	/**
	 * Values for type. The constructor stores whatever int it is given, without checking it
	 * against these.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IPA = 1;
	public static final int TYPE_CALL = 2;
	public static final int TYPE_PICTURE = 3;
	public static final int TYPE_FILE = 4;
	
	/**
	 * Values for state. A new message starts at STATE_NONE.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_SENDING=1;
	public static final int STATE_SENT_OK=2;
	public static final int STATE_SENT_FAIL=3;
	

	/**
	 * Defaults to 0 when unset, since neither constructor assigns it.
	 */
	private int id;
	
	private String sessionCode = "";
	private String messageCode = "";
	private String ipocidFrom = "";//发送方id
	private String inameFrom = "";
	private String ipocidTo = "";//接收方id
	private String inameTo = "";
	private String time = "";
	private String date="";
	private String dmnode = "";
	private int repeat=0;
	
	private int type = TYPE_TEXT;
	private String mBody = "";
	private byte[] mPicture = null;
	private byte[] mFile = null;
	private int state=STATE_NONE;
	
	public IMessage() {
	}
	
	/**
	 * Fills the addressing, type, body, time and date fields. messageCode, dmnode, id and repeat
	 * keep their defaults.
	 */
	public IMessage(String sessionCode, int type, String from,String fromName, String to,String toName, String body ,String time,String date) {
		this.ipocidFrom = from;
		this.inameFrom =fromName;
		this.inameTo=toName;
		this.ipocidTo = to;
		this.sessionCode = sessionCode;
		this.type = type;
		this.mBody = body;
		this.time = time;
		this.date=date;
	}
	
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public void setSessionCode(String sessionCode) {
		this.sessionCode = sessionCode;
	}

	public String getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

	public String getIpocidFrom() {
		return ipocidFrom;
	}

	public void setIpocidFrom(String ipocidFrom) {
		this.ipocidFrom = ipocidFrom;
	}

	public String getIpocidTo() {
		return ipocidTo;
	}

	public void setIpocidTo(String ipocidTo) {
		this.ipocidTo = ipocidTo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getmBody() {
		return mBody;
	}

	public void setmBody(String mBody) {
		this.mBody = mBody;
	}

	public byte[] getmPicture() {
		return mPicture;
	}

	public void setmPicture(byte[] mPicture) {
		this.mPicture = mPicture;
	}

	public byte[] getmFile() {
		return mFile;
	}

	public void setmFile(byte[] mFile) {
		this.mFile = mFile;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}



	public void setInameFrom(String inameFrom) {
		this.inameFrom = inameFrom;
	}

	public String getInameFrom() {
		return inameFrom;
	}

	public void setInameTo(String inameTo) {
		this.inameTo = inameTo;
	}

	public String getInameTo() {
		return inameTo;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Stores "0" in place of a null or empty node.
	 */
	public void setDmnode(String node) {
		if (node == null ||node.length()==0) 
			this.dmnode = "0";
		else
			this.dmnode = node;
	}

	public String getDmnode() {
		// Also repairs a value set in some other way, such as by deserialization, by writing "0"
		// back before returning it.
		if (dmnode == null ||dmnode.length()==0) 
			this.dmnode = "0";
		return dmnode;
	}

	/**
	 * Counts repeats beyond the first, so a message seen once stays at 0.
	 */
	public void setRepeat(int repeat) {
		this.repeat=repeat;
	}

	public int getRepeat() {
		return repeat;
	}
	
	private static final long serialVersionUID = 1L;

}
