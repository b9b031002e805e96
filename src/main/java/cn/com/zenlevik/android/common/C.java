/*
 * Holds the app's shared integer and string constants in nested classes, with no methods and no
 * state. Each ID group (activity, menu, dialog, db, notifi) adds small offsets to its own base.
 * Each base has a different high byte, 0x0A to 0x0E, so IDs from different groups never share a
 * value. The table classes count up from 0 instead, one value per position. The str class holds
 * literal names used as keys and table names. Every field is static final and set from a constant
 * expression, so each one is a compile-time constant.
 */
package cn.com.zenlevik.android.common;

public final class C {
	/**
	 * Public no-argument constructor. An instance carries nothing, since every member is a static
	 * nested class.
	 */
	public C() {
	}

	/**
	 * Menu item IDs are base 0x0B000000 plus offsets 1 to 12, each used once. For example,
	 * login_out is 0x0B000001 and exit_channel is 0x0B00000C.
	 */
	public static final class menu {
		public static final int MIN = 0x0B000000;
		public static final int login_out = MIN + 1;
		public static final int set = MIN + 2;
		public static final int about = MIN + 3;
		public static final int claos_all = MIN + 4;
		public static final int save = MIN + 5;
		public static final int main = MIN + 6;
		public static final int search = MIN + 7;
		public static final int del_message_record = MIN + 8;
		public static final int import_contact = MIN + 9;
		public static final int update = MIN + 10;
		public static final int audio_mode = MIN + 11;
		public static final int exit_channel = MIN + 12;
		
	}
	
	/**
	 * Action choices numbered 0 to 3 with no base. They overlap values in other classes here, such
	 * as constant and the table positions, so they only make sense compared with each other.
	 */
	public static final class item_click {
		public static final int look_info = 0;
		public static final int del_contact = 1;
		public static final int send_msg = 2;
		public static final int phone_call = 3;
	}

	/**
	 * Dialog IDs on base 0x0C000000. Offsets 1 to 38 are each used exactly once but not in
	 * declaration order: exit is +5 while logout is +4, and connect_server (+17) sits near the
	 * end. A new entry needs the next free offset, 39, not its neighbour's value plus one.
	 */
	public static final class dialog {
		public static final int MIN = 0x0C000000;
		public static final int check_num = MIN + 1;
		public static final int handle_contact = MIN + 2;
		public static final int check_num_warming = MIN + 3;
		public static final int exit = MIN + 5;
		public static final int logout = MIN + 4;
		public static final int myinfo_nickname = MIN + 6;
		public static final int myinfo_sex = MIN + 7;
		public static final int myinfo_num = MIN + 8;
		public static final int myinfo_mail = MIN + 9;
		public static final int myinfo_birth = MIN + 10;
		public static final int myinfo_address = MIN + 11;
		public static final int myinfo_head = MIN + 12;
		public static final int myinfo_about = MIN + 13;
		public static final int myinfo_qq = MIN + 14;
		public static final int myinfo_msn = MIN + 15;
		public static final int search_contact = MIN + 20;
		public static final int del_message_record = MIN + 21;
		public static final int message_txt = MIN + 22;
		public static final int message_txt_send_fail = MIN + 23;
		public static final int close_session = MIN + 24;
		public static final int invite_contact = MIN + 27;
		public static final int search_wait = MIN + 26;
		public static final int chat_invite = MIN + 28;
		public static final int event_version = MIN + 29;
		public static final int event_version_foce = MIN + 30;
		public static final int update_myinfo_wait = MIN + 25;
		public static final int handle_contact_dia_ua = MIN + 32;
		public static final int login_fail_network = MIN + 31;
		public static final int handle_contact_dia = MIN + 33;
		public static final int quick_revert = MIN + 34;
		public static final int incoming_confim = MIN + 35;
		public static final int login_failed = MIN + 36;
		public static final int channel_member_wait = MIN + 37;
		public static final int channel_disconnect_wait = MIN + 38;
		public static final int connect_server = MIN + 17;
		public static final int user_protocol = MIN + 16;
		public static final int contact_invite = MIN + 18;
		public static final int list_smiley = MIN + 19;
	}

	/**
	 * String names rather than numeric IDs. The db_ entries are table names and the rest are keys.
	 * Each literal is the name itself, so changing one changes what name is written and looked up.
	 */
	public static final class str {
		public static final String type_num_pwd = "num_pwd";
		public static final String type = "type";
		public static final String id = "ID";
		public static final String user_info = "userinfo";
		public static final String db_user_name = "t_user";
		public static final String db_content_resolver_name = "t_content_resolver";
		public static final String db_contact_name = "t_contact";
		public static final String db_message_name = "t_message";
		public static final String db_sessionlist_name = "t_sessionlist";
		public static final String db_session_member_name = "t_session_member";
		public static final String sessionCode = "sessionCode";
		public static final String db_chat_room_name = "t_chat_room";
		public static final String user_login_num = "USER_LOGIN_NUM";
		public static final String user_login_pwd = "USER_LOGIN_PWD";
		public static final String user_login_ims = "USER_LOGIN_IMS";
		public static final String re_remarked = "RE_REMARKED";
		public static final String au_remarked = "AU_REMARKED";
		public static final String dnd_key = "dnd_key";
		public static final String user_protocol = "user_protocol";
		public static final String channel_data = "channel_data";
	}

	/**
	 * Activity IDs on base 0x0A000000 with offsets 1 to 13, each used once. viewcontrol (+1) and
	 * main_my_info (+4) are declared out of order, so check the existing offsets before adding
	 * one.
	 */
	public static final class activity {
		public static final int MIN = 0x0A000000;
		public static final int main_ipoc = MIN + 2;
		public static final int main_session_list = MIN + 3;
		public static final int session = MIN + 5;
		public static final int search = MIN + 6;
		public static final int main_my_set = MIN + 7;
		public static final int invite_contact = MIN + 9;
		public static final int message_box = MIN + 8;
		public static final int viewcontrol = MIN + 1;
		public static final int main_my_info = MIN + 4;
		public static final int feelings_activity = MIN +10;
		public static final int channel_activity = MIN +11;
		public static final int channel_member = MIN +12;
		public static final int about_activity = MIN +13;
	}


	/**
	 * Database targets (contact, message) and actions (add, del, update, select_*) share one
	 * sequence on base 0x0D000000, offsets 1 to 8. Because of that, no two of these values are
	 * equal.
	 */
	public static final class db {
		public static final int MIN = 0x0D000000;
		public static final int contact = MIN + 1;
		public static final int message = MIN + 2;
		public static final int add = MIN + 3;
		public static final int del = MIN + 4;
		public static final int update = MIN + 5;
		public static final int select_one = MIN + 6;
		public static final int select_more = MIN + 7;
		public static final int select_userInfo = MIN +8;
	}

	/**
	 * Plain status and flag values with no base. USER_ID_MAX, USER_PWD_MIN, SUCCESS,
	 * CONTACT_STATE_ONLINE and RE_MARKED are all 0, and CONTACT_STATE_OFFLINE and AU_RE_MARKED are
	 * both 1. A value alone cannot say which of them was meant.
	 */
	public static final class constant {
		public static final int USER_ID_MAX = 0;
		public static final int USER_PWD_MIN = 0;
		public static final int SUCCESS = 0;
		public static final int CONTACT_STATE_ONLINE = 0;
		public static final int CONTACT_STATE_OFFLINE = 1;
		public static final int RE_MARKED = 0;
		public static final int AU_RE_MARKED = 1;

	}

	/**
	 * Zero-based positions for session members, each defined as smId plus an offset from 0 to 16.
	 * Inserting an entry in the middle would shift every later value. Positions 0 to 16 line up
	 * with the same-named entries of t_contact.
	 */
	public static final class t_session_member {
		public static final int smId = 0;
		public static final int sm_ipocUserId = smId + 1;
		public static final int sm_ipocId = smId + 2;
		public static final int sm_displayName = smId + 3;
		public static final int sm_tag = smId + 4;
		public static final int sm_phoneNum = smId + 5;
		public static final int sm_email = smId + 6;
		public static final int sm_qq = smId + 7;
		public static final int sm_msn = smId + 8;
		public static final int sm_address = smId + 9;
		public static final int sm_birthday = smId + 10;
		public static final int sm_age = smId + 11;
		public static final int sm_sex = smId + 12;
		public static final int sm_type= smId + 13;
		public static final int sm_sessionCode = smId + 14;
		public static final int sm_phonto = smId + 15;
		public static final int sm_photoId = smId + 16;
	}
	/**
	 * Zero-based positions 0 to 18 for contacts. The first 17 match t_session_member; version (17)
	 * and dmnode (18) exist only here.
	 */
	public static final class t_contact {
		public static final int userId = 0;
		public static final int ipocUserId = userId + 1;
		public static final int ipocId = userId + 2;
		public static final int displayName = userId + 3;
		public static final int tag = userId + 4;
		public static final int phoneNum = userId + 5;
		public static final int email = userId + 6;
		public static final int qq = userId + 7;
		public static final int msn = userId + 8;
		public static final int address = userId + 9;
		public static final int birthday = userId + 10;
		public static final int age = userId + 11;
		public static final int sex= userId + 12;
		public static final int type= userId + 13;
		public static final int sessionCode = userId + 14;
		public static final int phonto = userId + 15;
		public static final int photoId = userId + 16;
		public static final int version = userId + 17;
		public static final int dmnode = userId + 18;
	}

	/**
	 * Chat room positions 0 to 8, counted from cr_id.
	 */
	public static final class t_chatroom {
		public static final int cr_id = 0;
		public static final int cr_roomid = cr_id + 1;
		public static final int cr_name = cr_id + 2;
		public static final int cr_display= cr_id + 3;
		public static final int cr_type = cr_id + 4;
		public static final int cr_ip = cr_id + 5;
		public static final int cr_port = cr_id + 6;
		public static final int cr_photo = cr_id + 7;
		public static final int cr_tcp_port = cr_id + 8;
	}
	/**
	 * User positions 0 to 16. There is no ipocUserId here, so from ipocId on each index is one
	 * lower than its t_contact namesake. For example, displayName is 2 here but 3 in t_contact,
	 * and pwd takes 15, where t_contact has phonto.
	 */
	public static final class t_user {
		public static final int userId = 0;
		public static final int ipocId = userId + 1;
		public static final int displayName = userId + 2;
		public static final int tag = userId + 3;
		public static final int phoneNum = userId + 4;
		public static final int email = userId + 5;
		public static final int qq = userId + 6;
		public static final int msn = userId + 7;
		public static final int address = userId + 8;
		public static final int birthday = userId + 9;
		public static final int age = userId + 10;
		public static final int sex = userId + 11;
		public static final int sessionCode = userId + 12;
		public static final int phonto = userId + 13;
		public static final int photoId = userId + 14;
		public static final int pwd = userId + 15;
		public static final int version = userId + 16;
	}

	/**
	 * Session positions 0 to 7, counted from s_id.
	 */
	public static final class t_session {
		public static final int s_id = 0;
		public static final int s_sessionCode = s_id + 1;
		public static final int s_name = s_id + 2;
		public static final int s_type = s_id + 3;
		public static final int s_unreadCount = s_id + 4;
		public static final int s_phont = s_id + 5;
		public static final int s_cRetrieveId = s_id + 6;
		public static final int s_date = s_id + 7;
	}

	/**
	 * Message positions 0 to 13, counted from mgId.
	 */
	public static final class t_message {
		public static final int mgId = 0;
		public static final int ipocidFrom = mgId + 1;
		public static final int ipocidTo = mgId + 2;
		public static final int dateTime = mgId + 3;
		public static final int body = mgId + 4;
		public static final int type = mgId + 5;
		public static final int state = mgId + 6;
		public static final int sessionCode = mgId + 7;
		public static final int messageCode = mgId + 8;
		public static final int mPicture = mgId + 9;
		public static final int mFile = mgId + 10;
		public static final int date = mgId + 11;
		public static final int repeat = mgId + 12;
		public static final int dmnode = mgId + 13;
	}

	/**
	 * Content-resolver positions 0 to 2.
	 */
	public static final class t_content_resolve {
		public static final int crId = 0;
		public static final int displayName = crId + 1;
		public static final int phoneNum = crId + 2;
	}

	/**
	 * Notification IDs on base 0x0E000000, offsets 1 to 5. This keeps them clear of the other ID
	 * groups.
	 */
	public static final class notifi {
		public static final int MIN = 0x0E000000;
		public static final int message = MIN + 1;
		public static final int add_friend = MIN + 2;
		public static final int network_error = MIN + 3;
		public static final int session = MIN + 4;
		public static final int ipoc_app = MIN + 5;

		
	}
}
