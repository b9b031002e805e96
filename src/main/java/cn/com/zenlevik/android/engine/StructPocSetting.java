/*
 * Holds the settings for one login. Account fields start empty, while each server address and port
 * starts from the class constants. A new instance therefore points at the default SIP and data
 * servers until a caller overwrites those fields.
 */
package cn.com.zenlevik.android.engine;

public class StructPocSetting {
	public final static String SIP_SERVER_DOMAIN = "sip.example";

	public final static String SIP_IP = "203.0.113.10";

	public final static int SIP_PORT = 6096;

	/**
	 * The data server and the data center server default to different hosts but share port 4001.
	 */
	public final static String DM_IP = "203.0.113.10";

	public final static int DM_PORT = 4001;

	public final static String DM_CENTER_IP = "203.0.113.20";

	public final static int DM_CENTER_PORT = 4001;

	public byte am;

	public byte isb;

	public String user_id;

	public String user_name;

	public String password;

	public String local_ip;

	public String sip_server_ip;

	public String sip_server_domain;

	public int sip_server_port;

	public String xdm_server_ip;

	public int xdm_server_port;

	public String xdm_center_server_ip;

	public int xdm_center_port;

	public StructPocSetting() {
		// am starts at 1 and isb at 0; nothing else in this class changes them.
		am = 1;
		isb = 0;
		user_id = "";
		user_name = "";
		password = "";
		local_ip = "";
		sip_server_ip = SIP_IP;
		sip_server_domain = SIP_SERVER_DOMAIN;

		sip_server_port = SIP_PORT;
		xdm_server_ip = DM_IP;
		xdm_server_port = DM_PORT;
		xdm_center_server_ip = DM_CENTER_IP;
		xdm_center_port = DM_CENTER_PORT;
	}
}
