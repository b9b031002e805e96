/*
 * Calls and rooms are keyed by session code, and a session id is the 1-based position of its code
 * in sessionCodes, which is added on first lookup. Every change of speaker goes through grant and
 * passFloor. All state sits in static fields reached under the class lock, and reset, which
 * Robolectric runs between tests, reloads the seed file.
 */
package cn.com.zenlevik.android.engine;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native engine libpoc and its server, which can't be had here: a Robolectric
 * shadow of PocNative that keeps the server's state in memory (users, contacts, invitations,
 * calls, rooms with their floor and queue, the newest client version) and answers through
 * PocEngine.SendMessage, as the engine does. It opens no socket.
 *
 * Its other face, the public static calls below the natives, acts for the other users of the
 * server: a test or a driver registers them, makes them friends, sends messages and alerts,
 * invites, calls, talks, enters and leaves rooms. Users and rooms that exist before anyone
 * registers come from poc_server.txt beside this file.
 */
@Implements(PocNative.class)
public class ShadowPocNative {

	static class User {
		String ipocid, password = "", imsi = "", name = "", tag = "", phone = "", email = "", qq = "",
				msn = "", birthday = "", photoId = "0";
		byte[] photo;
		int sex, type = 2, version = 1, listVersion = 1;
		boolean online = true;
		final Set<String> contacts = new LinkedHashSet<String>();
		final List<String> inbox = new ArrayList<String>();
	}

	static class Room {
		String id, name, description;
		int maxUser, maxQueue;
		String speaker;
		final List<String> members = new ArrayList<String>();
		final List<String> queue = new ArrayList<String>();
	}

	/** A one-to-one call; speaker holds the floor. */
	static class Call {
		String caller, callee, speaker;
		boolean established;
	}

	private static final Map<String, User> users = new LinkedHashMap<String, User>();
	private static final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	private static final Map<String, Call> calls = new HashMap<String, Call>();
	private static final Set<String> invitations = new HashSet<String>();
	private static final List<String> sessionCodes = new ArrayList<String>();
	private static final Map<String, byte[]> lastSpeech = new HashMap<String, byte[]>();
	private static final Map<String, byte[]> waitingSpeech = new HashMap<String, byte[]>();
	private static ByteArrayOutputStream speech = new ByteArrayOutputStream();
	private static byte[] playback = new byte[0];
	private static int played;
	private static int engineState, nextId, messageCount;
	private static boolean dmStarted, serverDown;
	private static StructPocSetting setting;
	private static User me;
	private static String newestVersion, oldestVersion, versionText;

	static {
		reset();
	}

	@Resetter
	public static synchronized void reset() {
		users.clear();
		rooms.clear();
		calls.clear();
		invitations.clear();
		sessionCodes.clear();
		lastSpeech.clear();
		waitingSpeech.clear();
		speech = new ByteArrayOutputStream();
		playback = new byte[0];
		engineState = 0;
		nextId = 30001;
		messageCount = 0;
		dmStarted = false;
		serverDown = false;
		setting = null;
		me = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				ShadowPocNative.class.getResourceAsStream("poc_server.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split("\\|", -1);
				if (f[0].equals("user")) {
					User u = new User();
					u.ipocid = f[1];
					u.name = f[2];
					u.phone = f[3];
					u.tag = f[4];
					u.online = f[5].equals("1");
					users.put(u.ipocid, u);
					nextId = Math.max(nextId, Integer.parseInt(u.ipocid) + 1);
				} else if (f[0].equals("room")) {
					Room r = new Room();
					r.id = f[1];
					r.name = f[2];
					r.description = f[3];
					r.maxUser = Integer.parseInt(f[4]);
					r.maxQueue = Integer.parseInt(f[5]);
					rooms.put(r.id, r);
				} else if (f[0].equals("version")) {
					setNewestVersion(f[1], f[2], f[3]);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("poc_server.txt", e);
		}
	}

	// ------------------------------------------------------------------ engine

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void serviceMmiTrace(String log) {
	}

	@Implementation
	protected static synchronized void serviceEngineStart() {
		engineState = 1;
	}

	/** The connection closes: the user goes offline, leaving calls and rooms. */
	@Implementation
	protected static synchronized void serviceEngineStop() {
		engineState = 0;
		if (me != null) {
			goOffline();
		}
	}

	@Implementation
	protected static synchronized int serviceEngineState() {
		return engineState;
	}

	@Implementation
	protected static synchronized void serviceEngineDmStart(String dmIP, int dmPort) {
		dmStarted = true;
	}

	@Implementation
	protected static synchronized void serviceEngineDmStop() {
		dmStarted = false;
	}

	@Implementation
	protected static synchronized void servicePocSetting(StructPocSetting ps) {
		setting = ps;
	}

	@Implementation
	protected static synchronized void serviceAudioActionComplete() {
	}

	// ------------------------------------------------------------------ account

	/** A new IMSI gets a new ipocid and password; a known one gets its account back. */
	@Implementation
	protected static synchronized int serviceUserInfoRegister(StructUser user, String marketCode) {
		if (!dmStarted || serverDown || user.imsi == null || user.imsi.equals("")) {
			send(PocEngine.EVENT_INFO_USER_REGISTER, -1, null);
			return -1;
		}
		String known = ipocidOfImsi(user.imsi);
		User u = users.get(known != null ? known : registerUser(user.name, user.iphonenumber));
		if (known == null) {
			u.password = UUID.randomUUID().toString().substring(0, 8);
			u.imsi = user.imsi;
		}
		StructUser answer = struct(u);
		answer.password = u.password;
		answer.user = user.user;
		send(PocEngine.EVENT_INFO_USER_REGISTER, 0, answer);
		return 0;
	}

	/** Refused with 431 for an unknown id, 432 for a wrong password, 500 or 503 with the engine or server down. */
	@Implementation
	protected static synchronized int serviceLogin() {
		User u = setting == null ? null : users.get(setting.user_id);
		String code = engineState == 0 ? "500" : serverDown ? "503" : u == null ? "431" : !u.password.equals(setting.password) ? "432" : null;
		if (code != null) {
			send(PocEngine.EVENT_LOGIN, -1, code);
			return -1;
		}
		me = u;
		me.online = true;
		send(PocEngine.EVENT_LOGIN, 0, null);
		send(PocEngine.EVENT_INFO_CONTACT_NOTIFY_TO_SYNC, 0, null);
		return 0;
	}

	@Implementation
	protected static synchronized int serviceLogout() {
		if (me == null) {
			send(PocEngine.EVENT_LOGOUT, -1, null);
			return -1;
		}
		goOffline();
		send(PocEngine.EVENT_LOGOUT, 0, null);
		return 0;
	}

	@Implementation
	protected static synchronized int serviceUserInfoGet(String version) {
		send(PocEngine.EVENT_INFO_USER_INFO_GET, me == null ? -1 : 0, me == null ? null : struct(me));
		return 0;
	}

	/** Stores the user's new profile, a new version of it, and answers with it. */
	@Implementation
	protected static synchronized int serviceUserInfoUpdate(StructUser user) {
		if (me == null || !me.ipocid.equals(user.ipocid)) {
			send(PocEngine.EVENT_INFO_USER_INFO_UPDATE, -1, null);
			return -1;
		}
		me.name = user.name;
		me.tag = user.tag;
		me.email = user.iemail;
		me.qq = user.iqq;
		me.msn = user.imsn;
		me.birthday = user.birthday;
		me.sex = user.sex;
		me.photo = user.photo;
		me.photoId = user.photoId;
		me.version++;
		send(PocEngine.EVENT_INFO_USER_INFO_UPDATE, 0, struct(me));
		return 0;
	}

	@Implementation
	protected static synchronized void serviceVersionCheck(String ipocid, String phone_platform, String phone_type,
			String current_version) {
		StructVersion v = new StructVersion();
		v.flag = compareVersions(current_version, oldestVersion) < 0 ? AccountController.VERSION_FLAG_FORCE
				: compareVersions(current_version, newestVersion) < 0 ? AccountController.VERSION_FLAG_OPTION
						: AccountController.VERSION_FLAG_IGNORE;
		v.updateVersion = newestVersion;
		v.url = System.getProperty("poc.update.url", "http://localhost:8080/update.apk");
		v.versionInfo = v.flag == AccountController.VERSION_FLAG_IGNORE ? "" : versionText;
		send(PocEngine.EVENT_VERSION_CHECK, 0, v);
	}

	// ------------------------------------------------------------------ contacts

	/** The whole list when the client's version is not the current one, none otherwise. */
	@Implementation
	protected static synchronized int serviceContactGet(String list_version) {
		if (me == null) {
			send(PocEngine.EVENT_INFO_CONTACT_LIST, -1, null);
			return -1;
		}
		StructParamInfo info = new StructParamInfo();
		info.list_version = String.valueOf(me.listVersion);
		if (!info.list_version.equals(list_version)) {
			info.users = contactsOf(me);
		}
		send(PocEngine.EVENT_INFO_CONTACT_LIST, 0, info);
		return 0;
	}

	@Implementation
	protected static synchronized int serviceContactInfo(String contact_ipocid, String version, String dmnode, int type) {
		User u = users.get(contact_ipocid);
		send(PocEngine.EVENT_INFO_CONTACT_INFO, u == null ? -1 : 0, u == null ? null : single(u));
		return u == null ? -1 : 0;
	}

	/** One answer for each user whose profile changed since the version the client holds. */
	@Implementation
	protected static synchronized int serviceContactInfoM(StructUser[] list, int type) {
		for (StructUser s : list) {
			User u = users.get(s.ipocid);
			if (u != null && !String.valueOf(u.version).equals(s.version)) {
				send(PocEngine.EVENT_INFO_CONTACT_INFO, 0, single(u));
			}
		}
		return 0;
	}

	@Implementation
	protected static synchronized int serviceContactDelete(String contact_ipocid) {
		boolean ok = me != null && me.contacts.contains(contact_ipocid);
		if (ok) {
			unfriend(me.ipocid, contact_ipocid);
		}
		send(PocEngine.EVENT_INFO_CONTACT_DEL, ok ? 0 : -1, contact_ipocid);
		return ok ? 0 : -1;
	}

	/** Users whose name or number holds the keyword, from the 1-based iBeginNum, iExpetedNum at most. */
	@Implementation
	protected static synchronized int serviceContactSearch(String keyword, int iBeginNum, int iExpetedNum, int isFirst,
			int type) {
		if (me == null) {
			send(PocEngine.EVENT_INFO_CONTACT_SEARCH, -1, null);
			return -1;
		}
		List<User> found = new ArrayList<User>();
		for (User u : users.values()) {
			if (u != me && (u.name.toLowerCase().contains(keyword.toLowerCase()) || u.ipocid.contains(keyword))) {
				found.add(u);
			}
		}
		int from = Math.min(Math.max(iBeginNum, 1) - 1, found.size());
		int to = Math.min(from + iExpetedNum, found.size());
		StructParamInfo info = new StructParamInfo();
		info.users = new StructUser[to - from];
		for (int i = from; i < to; i++) {
			info.users[i - from] = struct(found.get(i));
		}
		info.userMax = found.size();
		info.isSearchFinish = to >= found.size() ? 1 : 0;
		send(PocEngine.EVENT_INFO_CONTACT_SEARCH, 0, info);
		return 0;
	}

	/** Sends the user's invitation to contact_ipocid, who answers through answerInvitation. */
	@Implementation
	protected static synchronized int serviceContactAdd(String contact_ipocid, String name, String dmnode) {
		if (me == null || !users.containsKey(contact_ipocid) || me.contacts.contains(contact_ipocid)) {
			return -1;
		}
		invitations.add(me.ipocid + ">" + contact_ipocid);
		return 0;
	}

	/** The user's answer to an invitation from contact_ipocid: accept makes them friends. */
	@Implementation
	protected static synchronized int serviceContactAddConfirm(String contact_ipocid, String contact_name, String dmnode,
			int accept) {
		if (me == null || !invitations.remove(contact_ipocid + ">" + me.ipocid)) {
			return -1;
		}
		if (accept == 1) {
			befriend(me.ipocid, contact_ipocid);
		}
		return 0;
	}

	/** Phone-book numbers new since the last sync that belong to users become friends. */
	@Implementation
	protected static synchronized int serviceContactSync(StructUser[] newPb, StructUser[] oldPb) {
		if (me == null) {
			return -1;
		}
		Set<String> synced = new HashSet<String>();
		for (int i = 0; oldPb != null && i < oldPb.length; i++) {
			synced.add(digits(oldPb[i].iphonenumber));
		}
		for (int i = 0; newPb != null && i < newPb.length; i++) {
			String number = digits(newPb[i].iphonenumber);
			for (User u : users.values()) {
				if (u != me && number.length() > 0 && !synced.contains(number) && number.equals(digits(u.phone))) {
					befriend(me.ipocid, u.ipocid);
				}
			}
		}
		StructParamInfo info = new StructParamInfo();
		info.users = contactsOf(me);
		info.list_version = String.valueOf(me.listVersion);
		send(PocEngine.EVENT_INFO_CONTACT_SYNC, 0, info);
		return 0;
	}

	// ------------------------------------------------------------------ sessions and messages

	/** One stable code per pair of users. */
	@Implementation
	protected static synchronized String serviceGetSessionCode1to1(String contact_ipocid) {
		String self = me != null ? me.ipocid : setting != null ? setting.user_id : "";
		return code(self, contact_ipocid);
	}

	@Implementation
	protected static synchronized String serviceGetSessionCodeBySessionId(int session_id) {
		return session_id > 0 && session_id <= sessionCodes.size() ? sessionCodes.get(session_id - 1) : null;
	}

	@Implementation
	protected static synchronized int serviceGetSessionIdBySessionCode(String session_code) {
		if (!sessionCodes.contains(session_code)) {
			sessionCodes.add(session_code);
		}
		return sessionCodes.indexOf(session_code) + 1;
	}

	@Implementation
	protected static synchronized String serviceMessageSend1to1(String session_code, String contact_ipocid, String message) {
		return deliver(session_code, contact_ipocid, message, false);
	}

	@Implementation
	protected static synchronized String serviceMessageIpa(String session_code, String contact_ipocid, String message) {
		return deliver(session_code, contact_ipocid, message, true);
	}

	// ------------------------------------------------------------------ calls and the floor

	/** Rings contact_ipocid; an unknown user or one offline releases the call at once. */
	@Implementation
	protected static synchronized int serviceSessionCall1to1(int[] id, String contact_ipocid) {
		String code = serviceGetSessionCode1to1(contact_ipocid);
		int sid = serviceGetSessionIdBySessionCode(code);
		id[0] = sid;
		User u = users.get(contact_ipocid);
		if (me == null || u == null || !u.online) {
			releaseCall(code, me == null ? SessionController.SESSION_RELEASE_REASON_ERROR
					: u == null ? SessionController.SESSION_RELEASE_REASON_INVALID
							: SessionController.SESSION_RELEASE_REASON_NOTREACH);
			return -1;
		}
		Call call = new Call();
		call.caller = me.ipocid;
		call.callee = contact_ipocid;
		calls.put(code, call);
		send(PocEngine.EVENT_SESSION_OUTGOING_RINGING, sid, null);
		return 0;
	}

	@Implementation
	protected static synchronized int serviceSessionAcceptCall(int session_id) {
		String code = serviceGetSessionCodeBySessionId(session_id);
		Call call = calls.get(code);
		if (me == null || call == null || call.established || !call.callee.equals(me.ipocid)) {
			return -1;
		}
		call.established = true;
		send(PocEngine.EVENT_SESSION_INCOMING_ESTABLISH, session_id, null);
		return 0;
	}

	@Implementation
	protected static synchronized int serviceSessionRejectCall(int session_id) {
		return calls.remove(serviceGetSessionCodeBySessionId(session_id)) == null ? -1 : 0;
	}

	@Implementation
	protected static synchronized int serviceSessionLeaveCall(int session_id) {
		String code = serviceGetSessionCodeBySessionId(session_id);
		Call call = calls.remove(code);
		if (call != null && me != null && me.ipocid.equals(call.speaker)) {
			endSpeech(code);
		}
		return call == null ? -1 : 0;
	}

	/** The floor when nobody holds it; in a room the user queues behind the speaker. */
	@Implementation
	protected static synchronized void serviceMediaTalkRequest(int session_id) {
		String code = serviceGetSessionCodeBySessionId(session_id);
		Room room = rooms.get(code);
		Call call = calls.get(code);
		if (me == null || (room == null ? call == null || !call.established : !room.members.contains(me.ipocid))) {
			send(PocEngine.EVENT_MEDIA_STATE_IDLE, session_id, "DENY");
			return;
		}
		String speaker = room != null ? room.speaker : call.speaker;
		if (speaker == null) {
			grant(code, me.ipocid);
		} else if (room != null && !speaker.equals(me.ipocid) && !room.queue.contains(me.ipocid)) {
			boolean full = room.queue.size() >= room.maxQueue;
			if (!full) {
				room.queue.add(me.ipocid);
			}
			send(PocEngine.EVENT_MEDIA_CHAT_INQUEUE_CONFIRM, full ? 1 : 0, String.valueOf(session_id));
			sendQueue(room);
		} else if (room == null && !speaker.equals(me.ipocid)) {
			send(PocEngine.EVENT_MEDIA_STATE_IDLE, session_id, "DENY");
			send(PocEngine.EVENT_MEDIA_STATE_LISTEN, session_id, mark(speaker));
		}
	}

	/** type 1 leaves the room's queue; otherwise the user gives the floor back. */
	@Implementation
	protected static synchronized void serviceMediaTalkRelease(int session_id, int type) {
		String code = serviceGetSessionCodeBySessionId(session_id);
		Room room = rooms.get(code);
		Call call = calls.get(code);
		if (me == null) {
			return;
		}
		if (room != null && type == 1) {
			room.queue.remove(me.ipocid);
			send(PocEngine.EVENT_MEDIA_CHAT_OUTQUEUE_CONFIRM, 0, String.valueOf(session_id));
			sendQueue(room);
		} else if (me.ipocid.equals(room != null ? room.speaker : call != null ? call.speaker : null)) {
			endSpeech(code);
			send(PocEngine.EVENT_AUDIO_RECORDER_STOP, 0, null);
			passFloor(code);
		}
	}

	@Implementation
	protected static synchronized void serviceAudioRecorderData(byte[] data, int len) {
		speech.write(data, 0, len);
	}

	@Implementation
	protected static synchronized void serviceAudioPlayerData(byte[] data, int[] len) {
		len[0] = Math.min(data.length, playback.length - played);
		System.arraycopy(playback, played, data, 0, len[0]);
		played += len[0];
	}

	// ------------------------------------------------------------------ rooms

	@Implementation
	protected static synchronized int serviceChatRoomsGet() {
		StructParamInfo info = new StructParamInfo();
		info.chatRooms = roomList();
		send(PocEngine.EVENT_INFO_CHATROOM_LIST, 0, info);
		return 0;
	}

	/** 6000: the online count of every room; 6002: the members of room_id. */
	@Implementation
	protected static synchronized int serviceChatRoomsStateGet(int reqType, String mdsIpAddr, int mdsTcpPort, String room_id) {
		StructParamInfo info = new StructParamInfo();
		if (reqType == 6002) {
			Room room = rooms.get(room_id);
			info.room_id = room_id;
			info.userList = room == null ? null : marks(room.members);
			send(PocEngine.EVENT_INFO_CHAT_MEMBER, room == null ? -1 : 0, info);
		} else {
			info.chatRooms = roomList();
			send(PocEngine.EVENT_INFO_CHAT_ONLINE, 0, info);
		}
		return 0;
	}

	/** Connects the user to room cmId; a full room answers with a shortage. */
	@Implementation
	protected static synchronized void serviceSessionEnterChat(int[] id, String cmId, String remote_ip, int remote_port,
			String local_ip, int local_port) {
		int sid = serviceGetSessionIdBySessionCode(cmId);
		id[0] = sid;
		Room room = rooms.get(cmId);
		if (me == null || room == null) {
			send(PocEngine.EVENT_MEDIA_CHAT_CONNECT, -1, String.valueOf(sid));
		} else if (room.members.size() >= room.maxUser && !room.members.contains(me.ipocid)) {
			send(PocEngine.EVENT_MEDIA_CHAT_SHORTAGE, sid, null);
		} else {
			if (!room.members.contains(me.ipocid)) {
				room.members.add(me.ipocid);
			}
			send(PocEngine.EVENT_MEDIA_CHAT_CONNECT, 0, String.valueOf(sid));
			if (room.speaker != null) {
				send(PocEngine.EVENT_MEDIA_STATE_LISTEN, sid, mark(room.speaker));
			}
			if (!room.queue.isEmpty()) {
				sendQueue(room);
			}
		}
	}

	@Implementation
	protected static synchronized void serviceSessionExitChat(int session_id) {
		String code = serviceGetSessionCodeBySessionId(session_id);
		Room room = rooms.get(code);
		if (me != null && room != null && room.members.contains(me.ipocid)) {
			leave(room, me.ipocid);
			send(PocEngine.EVENT_MEDIA_CHAT_DISCONNECT, 0, String.valueOf(session_id));
		}
	}

	// ------------------------------------------------------------------ the other users

	/** While down, the server refuses registrations and logins. */
	public static synchronized void setServerDown(boolean down) {
		serverDown = down;
	}

	/** Registers another user of the server and gives the new ipocid. */
	public static synchronized String registerUser(String name, String phone) {
		User u = new User();
		u.ipocid = String.valueOf(nextId++);
		u.name = name;
		u.phone = phone;
		users.put(u.ipocid, u);
		return u.ipocid;
	}

	/** ipocid leaves the server: the account and its friendships are gone. */
	public static synchronized void removeUser(String ipocid) {
		users.remove(ipocid);
		for (User u : users.values()) {
			if (u.contacts.remove(ipocid)) {
				u.listVersion++;
			}
		}
	}

	/** The ipocid of the user that registered with imsi, null if none did. */
	public static synchronized String ipocidOfImsi(String imsi) {
		for (User u : users.values()) {
			if (imsi.equals(u.imsi)) {
				return u.ipocid;
			}
		}
		return null;
	}

	public static synchronized void makeFriends(String a, String b) {
		befriend(a, b);
	}

	public static synchronized boolean areFriends(String a, String b) {
		return users.get(a).contacts.contains(b);
	}

	/** ipocid changes their name and signature: a new version of the profile. */
	public static synchronized void setProfile(String ipocid, String name, String tag) {
		User u = users.get(ipocid);
		u.name = name;
		u.tag = tag;
		u.version++;
	}

	/** The profile the server keeps: name, signature (tag), photo id. */
	public static synchronized String[] profile(String ipocid) {
		User u = users.get(ipocid);
		return new String[] { u.name, u.tag, u.photoId };
	}

	/** What the user sent to ipocid so far: text, or "!" and the text of an alert. */
	public static synchronized List<String> inbox(String ipocid) {
		return new ArrayList<String>(users.get(ipocid).inbox);
	}

	public static synchronized String sendText(String from, String text) {
		return receive(from, text, PocEngine.EVENT_SESSION_MESSAGE_RECV);
	}

	public static synchronized String sendAlert(String from, String text) {
		return receive(from, text, PocEngine.EVENT_SESSION_MESSAGE_IPA);
	}

	/** from invites the user to be friends. */
	public static synchronized void invite(String from) {
		invitations.add(from + ">" + me.ipocid);
		StructParamMessage m = new StructParamMessage();
		m.ipocid = from;
		m.name = users.get(from).name;
		m.dm_node = "0";
		send(PocEngine.EVENT_INFO_CONTACT_RELATION_INVITE, 0, m);
	}

	public static synchronized boolean invited(String from, String to) {
		return invitations.contains(from + ">" + to);
	}

	/** who answers the user's invitation. */
	public static synchronized void answerInvitation(String who, boolean accept) {
		if (!invitations.remove(me.ipocid + ">" + who)) {
			throw new IllegalStateException("no invitation to " + who);
		}
		if (accept) {
			befriend(me.ipocid, who);
		}
		StructParamMessage m = new StructParamMessage();
		m.ipocid = who;
		m.name = users.get(who).name;
		m.dm_node = "0";
		m.accept = accept ? 1 : 0;
		send(PocEngine.EVENT_INFO_CONTACT_RELATION_CONFIRM, 0, m);
	}

	/** from calls the user. */
	public static synchronized void call(String from) {
		String code = code(from, me.ipocid);
		Call call = new Call();
		call.caller = from;
		call.callee = me.ipocid;
		calls.put(code, call);
		StructUser caller = new StructUser();
		caller.ipocid = from;
		caller.name = users.get(from).name;
		send(PocEngine.EVENT_SESSION_INCOMING_ALERT, serviceGetSessionIdBySessionCode(code), caller);
	}

	/** True while a call of who's rings or is established. */
	public static synchronized boolean inCall(String who) {
		for (Call call : calls.values()) {
			if (who.equals(call.caller) || who.equals(call.callee)) {
				return true;
			}
		}
		return false;
	}

	/** who, being called by the user, answers. */
	public static synchronized void answerCall(String who) {
		String code = code(me.ipocid, who);
		calls.get(code).established = true;
		send(PocEngine.EVENT_SESSION_OUTGOING_ESTABLISH, serviceGetSessionIdBySessionCode(code), null);
	}

	/** who turns the user's call down (rejected), lets it ring out (no answer) or hangs up. */
	public static synchronized void endCall(String who, int reason) {
		String code = code(me.ipocid, who);
		calls.remove(code);
		releaseCall(code, reason);
	}

	/** who takes the floor of the call or room they share with the user and says pcm. */
	public static synchronized boolean talk(String who, String callOrRoom, byte[] pcm) {
		String code = rooms.containsKey(callOrRoom) ? callOrRoom : code(me.ipocid, who);
		Room room = rooms.get(code);
		waitingSpeech.put(who, pcm);
		if (room != null && room.speaker != null) {
			if (!room.queue.contains(who)) {
				room.queue.add(who);
				sendQueue(room);
			}
			return false;
		}
		if (room == null && calls.get(code).speaker != null) {
			return false;
		}
		grant(code, who);
		return true;
	}

	/** who gives the floor back. */
	public static synchronized void stopTalking(String who, String callOrRoom) {
		String code = rooms.containsKey(callOrRoom) ? callOrRoom : code(me.ipocid, who);
		Room room = rooms.get(code);
		if (who.equals(room != null ? room.speaker : calls.get(code).speaker)) {
			passFloor(code);
		} else if (room != null && room.queue.remove(who)) {
			sendQueue(room);
		}
	}

	public static synchronized void enterRoom(String who, String roomId) {
		Room room = rooms.get(roomId);
		if (!room.members.contains(who)) {
			room.members.add(who);
			if (me != null && room.members.contains(me.ipocid)) {
				send(PocEngine.EVENT_INFO_CHAT_ADD_USER, serviceGetSessionIdBySessionCode(roomId), mark(who));
			}
		}
	}

	public static synchronized void leaveRoom(String who, String roomId) {
		Room room = rooms.get(roomId);
		if (room.members.contains(who)) {
			leave(room, who);
			if (me != null && room.members.contains(me.ipocid)) {
				send(PocEngine.EVENT_INFO_CHAT_DEL_USER, serviceGetSessionIdBySessionCode(roomId), mark(who));
			}
		}
	}

	public static synchronized List<String> roomMembers(String roomId) {
		return new ArrayList<String>(rooms.get(roomId).members);
	}

	public static synchronized List<String> roomQueue(String roomId) {
		return new ArrayList<String>(rooms.get(roomId).queue);
	}

	/** The PCM the user said the last time they held the floor of this call or room. */
	public static synchronized byte[] lastSpeech(String code) {
		return lastSpeech.get(code);
	}

	/** The newest client, the oldest one still served, and what the update brings. */
	public static synchronized void setNewestVersion(String newest, String oldest, String text) {
		newestVersion = newest;
		oldestVersion = oldest;
		versionText = text;
	}

	// ------------------------------------------------------------------ inside the server

	private static void send(int event, int arg, Object obj) {
		PocEngine.SendMessage(event, arg, obj);
	}

	private static String code(String a, String b) {
		return a.compareTo(b) < 0 ? "S" + a + "_" + b : "S" + b + "_" + a;
	}

	private static String digits(String number) {
		return number == null ? "" : number.replaceAll("[^0-9]", "");
	}

	private static void goOffline() {
		me.online = false;
		for (Room room : rooms.values()) {
			leave(room, me.ipocid);
		}
		calls.clear();
		me = null;
	}

	private static void befriend(String a, String b) {
		if (users.get(a).contacts.add(b) | users.get(b).contacts.add(a)) {
			users.get(a).listVersion++;
			users.get(b).listVersion++;
		}
	}

	private static void unfriend(String a, String b) {
		users.get(a).contacts.remove(b);
		users.get(b).contacts.remove(a);
		users.get(a).listVersion++;
		users.get(b).listVersion++;
	}

	private static String deliver(String sessionCode, String to, String message, boolean alert) {
		String id = "M" + (++messageCount);
		User u = users.get(to);
		StructParamMessage m = new StructParamMessage();
		m.session_code = sessionCode;
		m.m_id = id;
		m.ipocid = to;
		if (me != null && u != null) {
			u.inbox.add((alert ? "!" : "") + message);
			m.accept = u.online ? 0 : 1;
		}
		send(PocEngine.EVENT_SESSION_MESSAGE_SENT, me != null && u != null ? 0 : -1, m);
		return id;
	}

	private static String receive(String from, String text, int event) {
		StructParamMessage m = new StructParamMessage();
		m.ipocid = from;
		m.name = users.get(from).name;
		m.m_id = "M" + (++messageCount);
		m.message = text;
		m.session_code = code(from, me.ipocid);
		m.dm_node = "0";
		send(event, 0, m);
		return m.m_id;
	}

	private static void releaseCall(String code, int reason) {
		send(PocEngine.EVENT_SESSION_RELEASE, serviceGetSessionIdBySessionCode(code), String.valueOf(reason));
	}

	/** Gives who the floor: the user records, anyone else is heard by the user. */
	private static void grant(String code, String who) {
		int sid = serviceGetSessionIdBySessionCode(code);
		Room room = rooms.get(code);
		if (room != null) {
			room.speaker = who;
			room.queue.remove(who);
		} else {
			calls.get(code).speaker = who;
		}
		if (me != null && who.equals(me.ipocid)) {
			speech = new ByteArrayOutputStream();
			send(PocEngine.EVENT_MEDIA_STATE_TALK, sid, null);
			send(PocEngine.EVENT_AUDIO_RECORDER_START, 0, null);
		} else if (room == null || (me != null && room.members.contains(me.ipocid))) {
			playback = waitingSpeech.containsKey(who) ? waitingSpeech.remove(who) : new byte[0];
			played = 0;
			send(PocEngine.EVENT_MEDIA_STATE_LISTEN, sid, mark(who));
			send(PocEngine.EVENT_AUDIO_PLAYER_START, 0, null);
		}
		if (room != null) {
			sendQueue(room);
		}
	}

	/** The speaker is done: the next in the room's queue gets the floor, or it falls idle. */
	private static void passFloor(String code) {
		Room room = rooms.get(code);
		Call call = calls.get(code);
		String speaker = room != null ? room.speaker : call.speaker;
		if (room != null) {
			room.speaker = null;
		} else {
			call.speaker = null;
		}
		boolean heard = me != null && !speaker.equals(me.ipocid)
				&& (room == null || room.members.contains(me.ipocid));
		if (heard) {
			send(PocEngine.EVENT_AUDIO_PLAYER_STOP, 0, null);
		}
		if (room != null && !room.queue.isEmpty()) {
			grant(code, room.queue.get(0));
		} else if (room == null || (me != null && room.members.contains(me.ipocid))) {
			send(PocEngine.EVENT_MEDIA_STATE_IDLE, serviceGetSessionIdBySessionCode(code), speaker);
		}
	}

	private static void endSpeech(String code) {
		lastSpeech.put(code, speech.toByteArray());
		speech = new ByteArrayOutputStream();
	}

	private static void leave(Room room, String who) {
		room.members.remove(who);
		room.queue.remove(who);
		if (who.equals(room.speaker)) {
			if (me != null && who.equals(me.ipocid)) {
				endSpeech(room.id);
			}
			passFloor(room.id);
		}
	}

	private static void sendQueue(Room room) {
		if (me != null && room.members.contains(me.ipocid)) {
			StructParamInfo info = new StructParamInfo();
			info.userList = marks(room.queue);
			send(PocEngine.EVENT_MEDIA_STATE_QUEUE, serviceGetSessionIdBySessionCode(room.id), info);
		}
	}

	private static StructUserMark mark(String ipocid) {
		StructUserMark m = new StructUserMark();
		m.ipocid = ipocid;
		m.userName = users.get(ipocid).name;
		return m;
	}

	private static StructUserMark[] marks(List<String> ipocids) {
		StructUserMark[] list = new StructUserMark[ipocids.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = mark(ipocids.get(i));
		}
		return list;
	}

	private static StructChatRoom[] roomList() {
		List<StructChatRoom> list = new ArrayList<StructChatRoom>();
		for (Room r : rooms.values()) {
			StructChatRoom s = new StructChatRoom();
			s.id = r.id;
			s.name = r.name;
			s.description = r.description;
			s.ip = "127.0.0.1";
			s.maxUser = r.maxUser;
			s.onlineCount = r.members.size();
			list.add(s);
		}
		return list.toArray(new StructChatRoom[0]);
	}

	private static StructUser struct(User u) {
		StructUser s = new StructUser();
		s.ipocid = u.ipocid;
		s.name = u.name;
		s.tag = u.tag;
		s.iphonenumber = u.phone;
		s.iemail = u.email;
		s.iqq = u.qq;
		s.imsn = u.msn;
		s.birthday = u.birthday;
		s.sex = u.sex;
		s.type = u.type;
		s.photo = u.photo;
		s.photoId = u.photoId;
		s.version = String.valueOf(u.version);
		s.state = u.online ? StructUser.USER_STATE_ONLINE : StructUser.USER_STATE_OFFLINE;
		return s;
	}

	private static StructUser[] contactsOf(User u) {
		List<StructUser> list = new ArrayList<StructUser>();
		for (String id : u.contacts) {
			list.add(struct(users.get(id)));
		}
		return list.toArray(new StructUser[0]);
	}

	private static StructParamInfo single(User u) {
		StructParamInfo info = new StructParamInfo();
		info.users = new StructUser[] { struct(u) };
		return info;
	}

	/** "V1.1.2 R20110822" against another: number by number. */
	private static int compareVersions(String a, String b) {
		String[] x = a.replaceAll("[^0-9]+", " ").trim().split(" ");
		String[] y = b.replaceAll("[^0-9]+", " ").trim().split(" ");
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			int c = Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i]));
			if (c != 0) {
				return c;
			}
		}
		return Integer.compare(x.length, y.length);
	}
}
