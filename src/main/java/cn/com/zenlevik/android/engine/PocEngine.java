/*
 * Connects the app to the native engine in PocNative, in both directions. Outbound, the static
 * service* wrappers turn app values into the native call's arguments and forward them. For
 * example, they map session codes to session ids, copy Contact fields into a StructUser, and
 * replace a null or empty version with "0". Inbound, SendMessage packs an event id, an int
 * argument and a payload into a Message and posts it to the static handler. The handler switches
 * on msg.what, turns arg1 into a success flag or a session code, casts obj to the payload type
 * that event expects, and calls the matching controller. The only mutable state is
 * contactIsSynced, which persists across handler runs.
 */
package cn.com.zenlevik.android.engine;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.Session;
import cn.com.zenlevik.android.services.IpocServices;

public class PocEngine {
    /**
     * The engine's event ids, as handleMessage reads them from msg.what.
     */
    public static final int EVENT_AUDIO_EXCEPTION = 28;
    public static final int EVENT_AUDIO_PLAYER_START = 29;
    public static final int EVENT_AUDIO_PLAYER_STOP = 30;
    public static final int EVENT_AUDIO_RECORDER_START = 31;
    public static final int EVENT_AUDIO_RECORDER_STOP = 32;
    /**
     * EVENT_BASE has the same value as EVENT_LOGIN. The ids from 0 through 45 are each assigned to
     * exactly one other constant, with no gaps.
     */
    public static final int EVENT_BASE = 0;
    public static final int EVENT_ENGINE_EXCEPTION = 34;
    public static final int EVENT_INFO_CHATROOM_LIST = 35;
    public static final int EVENT_INFO_CHAT_ADD_USER = 38;
    public static final int EVENT_INFO_CHAT_DEL_USER = 39;
    public static final int EVENT_INFO_CHAT_MEMBER = 37;
    public static final int EVENT_INFO_CHAT_ONLINE = 36;
    public static final int EVENT_INFO_CONTACT_DEL = 20;
    public static final int EVENT_INFO_CONTACT_INFO = 17;
    public static final int EVENT_INFO_CONTACT_LIST = 16;
    public static final int EVENT_INFO_CONTACT_NOTIFY_TO_SYNC = 23;
    public static final int EVENT_INFO_CONTACT_RELATION_CONFIRM = 19;
    public static final int EVENT_INFO_CONTACT_RELATION_INVITE = 18;
    public static final int EVENT_INFO_CONTACT_SEARCH = 21;
    public static final int EVENT_INFO_CONTACT_SYNC = 22;
    public static final int EVENT_INFO_USER_INFO_GET = 13;
    public static final int EVENT_INFO_USER_INFO_GET_IPOCID = 15;
    public static final int EVENT_INFO_USER_INFO_UPDATE = 14;
    public static final int EVENT_INFO_USER_REGISTER = 11;
    /**
     * handleMessage has no case for this id, nor for EVENT_INFO_USER_INFO_GET_IPOCID or
     * EVENT_UPDATE_SETTING. Such messages are traced and then dropped by the default branch.
     */
    public static final int EVENT_INFO_USER_UNREGISTER = 12;
    public static final int EVENT_LOGIN = 0;
    public static final int EVENT_LOGOUT = 1;
    /**
     * One past the highest event id, EVENT_SERVER_CFG (45).
     */
    public static final int EVENT_MAX = 46;
    public static final int EVENT_MEDIA_CHAT_CONNECT = 40;
    public static final int EVENT_MEDIA_CHAT_DISCONNECT = 41;
    public static final int EVENT_MEDIA_CHAT_INQUEUE_CONFIRM = 43;
    public static final int EVENT_MEDIA_CHAT_OUTQUEUE_CONFIRM = 44;
    public static final int EVENT_MEDIA_CHAT_SHORTAGE = 42;
    public static final int EVENT_MEDIA_STATE_IDLE = 24;
    public static final int EVENT_MEDIA_STATE_LISTEN = 26;
    public static final int EVENT_MEDIA_STATE_QUEUE = 27;
    public static final int EVENT_MEDIA_STATE_TALK = 25;
    /**
     * Status values carried in arg1. The handler treats EVENT_PARAM_SUCCEED as success and any
     * other value, not only EVENT_PARAM_FAILED, as failure.
     */
    public static final int EVENT_PARAM_FAILED = -1;
    public static final int EVENT_PARAM_SUCCEED = 0;
    public static final int EVENT_SERVER_CFG = 45;
    public static final int EVENT_SESSION_INCOMING_ALERT = 6;
    public static final int EVENT_SESSION_INCOMING_ESTABLISH = 5;
    public static final int EVENT_SESSION_MESSAGE_IPA = 8;
    public static final int EVENT_SESSION_MESSAGE_RECV = 9;
    public static final int EVENT_SESSION_MESSAGE_SENT = 10;
    public static final int EVENT_SESSION_OUTGOING_ESTABLISH = 4;
    public static final int EVENT_SESSION_OUTGOING_RINGING = 3;
    public static final int EVENT_SESSION_RELEASE = 7;
    public static final int EVENT_UPDATE_SETTING = 2;
    public static final int EVENT_VERSION_CHECK = 33;
    /**
     * Gates the contact sync that EVENT_INFO_CONTACT_NOTIFY_TO_SYNC starts. It is private and only
     * ever set to true here, so once set it stays set for the life of the loaded class.
     */
    private static boolean contactIsSynced = false;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that initializes
     * PocEngine, and every handleMessage call below runs on that thread. That thread must have a
     * Looper when the class first loads, or construction fails.
     */
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message is traced before dispatch, including ids that reach default. For
            // example, what=7 with arg1=3 is traced as "eventId=[7]   (recv)arg=[3]".
            PocEngine.serviceMmiTrace("eventId=[" + msg.what + "]   (recv)arg=[" + msg.arg1 + "]");
            switch (msg.what) {
                case EVENT_LOGIN: {
                    boolean flag = false;
                    int nDeviceId = 0;
                    // A null obj leaves the device id at 0. Otherwise obj's toString text is
                    // parsed, so an Integer or a numeric String both work, while non-numeric text
                    // throws NumberFormatException out of the handler.
                    if (msg.obj != null) {
                        nDeviceId = Integer.parseInt(msg.obj.toString());
                    }
                    // Only an exact EVENT_PARAM_SUCCEED (0) counts as success; -1 and every other
                    // value give false.
                    if (msg.arg1 == EVENT_PARAM_SUCCEED) {
                        flag = true;
                    }
                    AccountController.eventLogin(flag, nDeviceId);
                    return;
                }
                case EVENT_LOGOUT:
                    AccountController.eventLogout(msg.arg1 == EVENT_PARAM_SUCCEED);
                    return;
                case EVENT_SESSION_OUTGOING_RINGING: {
                    // For session events arg1 is the native session id. It is turned into a
                    // session code before any controller sees it, so controllers only work with
                    // codes.
                    int session_id = msg.arg1;
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    SessionController.eventCallOutgoingRinging(sessionCode);
                    return;
                }
                case EVENT_SESSION_OUTGOING_ESTABLISH:
                // Outgoing and incoming establishment share one path, so eventCallEstablish cannot
                // tell which side set up the call.
                case EVENT_SESSION_INCOMING_ESTABLISH: {
                    int session_id = msg.arg1;
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    SessionController.eventCallEstablish(sessionCode);
                    return;
                }
                case EVENT_SESSION_INCOMING_ALERT: {
                    int session_id = msg.arg1;
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    // The sender must put a StructUser in obj, or the cast throws
                    // ClassCastException; a null obj reaches the controller as a null contact.
                    StructUser contact = (StructUser) msg.obj;
                    SessionController.eventCallIncoming(sessionCode, contact);
                    return;
                }
                case EVENT_SESSION_RELEASE: {
                    int session_id = msg.arg1;
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    // obj must be a String of digits, e.g. "3" gives reason 3. A null or
                    // non-numeric obj makes parseInt throw NumberFormatException, and a non-String
                    // obj throws ClassCastException.
                    int reason = Integer.parseInt((String) msg.obj);
                    SessionController.eventCallRelease(sessionCode, reason);
                    return;
                }
                case EVENT_SESSION_MESSAGE_IPA: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    StructParamMessage paramMessage = (StructParamMessage) msg.obj;
                    // IPA and received messages both go to eventMessageRecv and differ only in the
                    // second argument: 1 here, 0 for EVENT_SESSION_MESSAGE_RECV.
                    MessageController.eventMessageRecv(flag, 1, paramMessage);
                    return;
                }
                case EVENT_SESSION_MESSAGE_RECV: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    StructParamMessage paramMessage = (StructParamMessage) msg.obj;
                    MessageController.eventMessageRecv(flag, 0, paramMessage);
                    return;
                }
                case EVENT_SESSION_MESSAGE_SENT: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    StructParamMessage paramMessage = (StructParamMessage) msg.obj;
                    MessageController.eventMessageSent(flag, paramMessage);
                    return;
                }
                case EVENT_INFO_USER_REGISTER: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    StructUser struct = (StructUser) msg.obj;
                    AccountController.eventRegister(flag, struct);
                    return;
                }
                case EVENT_INFO_USER_INFO_GET: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    StructUser struct = (StructUser) msg.obj;
                    AccountController.eventUserInfoGet(flag, struct);
                    return;
                }
                case EVENT_INFO_USER_INFO_UPDATE: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    StructUser struct = (StructUser) msg.obj;
                    AccountController.eventUserInfoUpdate(flag, struct);
                    return;
                }
                case EVENT_INFO_CONTACT_LIST: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    StructParamInfo paramInfo = (StructParamInfo) msg.obj;
                    PocContactController.eventContactGet(flag, paramInfo);
                    return;
                }
                case EVENT_INFO_CONTACT_INFO: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    // Only successful contact-info results reach the controller; a failure is seen
                    // only in the trace above.
                    if (flag) {
                        StructParamInfo paramInfo = (StructParamInfo) msg.obj;
                        PocContactController.eventContactInfo(paramInfo);
                        return;
                    }
                    return;
                }
                case EVENT_INFO_CONTACT_RELATION_INVITE: {
                    // arg1 is not read for invites or confirmations, so the payload is forwarded
                    // whatever status it carries.
                    StructParamMessage paramMessage = (StructParamMessage) msg.obj;
                    PocContactController.eventContactInvite(paramMessage);
                    return;
                }
                case EVENT_INFO_CONTACT_RELATION_CONFIRM: {
                    StructParamMessage paramMessage = (StructParamMessage) msg.obj;
                    PocContactController.eventContactInviteConfirm(paramMessage);
                    return;
                }
                case EVENT_INFO_CONTACT_DEL: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    String ipocid = (String) msg.obj;
                    PocContactController.eventContactDel(flag, ipocid);
                    return;
                }
                case EVENT_INFO_CONTACT_SEARCH: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    StructParamInfo paramInfo = (StructParamInfo) msg.obj;
                    PocContactController.eventContactSearch(flag, paramInfo);
                    return;
                }
                case EVENT_INFO_CONTACT_SYNC: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    // As with contact info, a failed sync result is dropped without reaching the
                    // controller.
                    if (flag) {
                        StructParamInfo paramInfo = (StructParamInfo) msg.obj;
                        PocContactController.eventContactSync(paramInfo);
                        return;
                    }
                    return;
                }
                case EVENT_INFO_CONTACT_NOTIFY_TO_SYNC:
                    // Only the first notification starts a sync. The flag is set before
                    // getContactSync runs, so it stays true even if that call throws, and every
                    // later notification is only traced.
                    if (!PocEngine.contactIsSynced) {
                        PocEngine.serviceMmiTrace("EVENT_INFO_CONTACT_NOTIFY_TO_SYNC");
                        PocEngine.contactIsSynced = true;
                        IpocServices.getInstance().getContactSync();
                        return;
                    }
                    PocEngine.serviceMmiTrace("EVENT_INFO_CONTACT_NOTIFY_TO_SYNC to be done");
                    return;
                case EVENT_MEDIA_STATE_IDLE: {
                    int session_id = msg.arg1;
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    // For the idle state obj carries the contact id as a String, alongside the
                    // session id in arg1.
                    String contact_ipocid = (String) msg.obj;
                    SessionController.eventMediaIdle(sessionCode, contact_ipocid);
                    return;
                }
                case EVENT_MEDIA_STATE_TALK: {
                    int session_id = msg.arg1;
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    SessionController.eventMediaTalk(sessionCode);
                    return;
                }
                case EVENT_MEDIA_STATE_LISTEN: {
                    int session_id = msg.arg1;
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    StructUserMark structUserMark = (StructUserMark) msg.obj;
                    SessionController.eventMediaListen(sessionCode, structUserMark);
                    return;
                }
                case EVENT_MEDIA_STATE_QUEUE: {
                    int session_id = msg.arg1;
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    StructParamInfo paramInfo = (StructParamInfo) msg.obj;
                    SessionController.eventMediaQueue(sessionCode, paramInfo);
                    return;
                }
                case EVENT_AUDIO_EXCEPTION:
                    // The five audio events read neither arg1 nor obj; each maps straight to one
                    // AudioController call.
                    AudioController.AudioReset();
                    return;
                case EVENT_AUDIO_PLAYER_START:
                    AudioController.PlayerStart();
                    return;
                case EVENT_AUDIO_PLAYER_STOP:
                    AudioController.PlayerStop();
                    return;
                case EVENT_AUDIO_RECORDER_START:
                    AudioController.RecorderStart();
                    return;
                case EVENT_AUDIO_RECORDER_STOP:
                    AudioController.RecorderStop();
                    return;
                case EVENT_VERSION_CHECK: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    StructVersion sversion = (StructVersion) msg.obj;
                    AccountController.eventVersion(flag, sversion);
                    return;
                }
                case EVENT_ENGINE_EXCEPTION:
                    PocEngine.serviceMmiTrace("EVENT_ENGINE_EXCEPTION");
                    // An engine exception is handled as a closed connection, after being traced.
                    AccountController.eventConnectionClose();
                    return;
                case EVENT_INFO_CHATROOM_LIST: {
                    // Besides the trace, this event is logged with Android's Log under tag "m".
                    // Unlike the online-count and member events below, arg1 is not checked, so
                    // failures are forwarded too.
                    Log.i("m", "EVENT_INFO_CHATROOM_LIST--callback");
                    StructParamInfo paramInfo = (StructParamInfo) msg.obj;
                    ChatRoomController.eventChatRoomListGet(paramInfo);
                    return;
                }
                case EVENT_INFO_CHAT_ONLINE: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    // Online counts and member lists are only forwarded on success.
                    if (flag) {
                        StructParamInfo paramInfo = (StructParamInfo) msg.obj;
                        ChatRoomController.eventChatRoomOnLineCountGet(paramInfo);
                        return;
                    }
                    return;
                }
                case EVENT_INFO_CHAT_MEMBER: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    if (flag) {
                        StructParamInfo paramInfo = (StructParamInfo) msg.obj;
                        ChatRoomController.eventChatRoomMemberListGet(paramInfo);
                        return;
                    }
                    return;
                }
                case EVENT_INFO_CHAT_ADD_USER: {
                    // Add and delete user events carry the session id in arg1 and a StructUserMark
                    // in obj.
                    int session_id = msg.arg1;
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    StructUserMark structUserMark = (StructUserMark) msg.obj;
                    ChatRoomController.eventChatAddUser(sessionCode, structUserMark);
                    return;
                }
                case EVENT_INFO_CHAT_DEL_USER: {
                    int session_id = msg.arg1;
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    StructUserMark structUserMark = (StructUserMark) msg.obj;
                    ChatRoomController.eventChatDelUser(sessionCode, structUserMark);
                    return;
                }
                case EVENT_MEDIA_CHAT_CONNECT: {
                    // for connection events the session id arrives in obj, not arg1
                    String sessionIdText = (String) msg.obj;
                    // For example, obj "12" gives session id 12. arg1 is then free to carry a
                    // separate value, which eventConnect receives unchanged.
                    int session_id = Integer.parseInt(sessionIdText);
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    SessionController.eventConnect(sessionCode, msg.arg1);
                    return;
                }
                case EVENT_MEDIA_CHAT_DISCONNECT: {
                    String sessionIdText = (String) msg.obj;
                    int session_id = Integer.parseInt(sessionIdText);
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    SessionController.eventDisConnect(sessionCode, msg.arg1);
                    return;
                }
                case EVENT_MEDIA_CHAT_SHORTAGE: {
                    // Unlike the connect, disconnect and queue-confirm events around it, a
                    // shortage reads the session id from arg1, as the session events do.
                    int session_id = msg.arg1;
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    SessionController.eventShortage(sessionCode);
                    return;
                }
                case EVENT_MEDIA_CHAT_INQUEUE_CONFIRM: {
                    String sessionIdText = (String) msg.obj;
                    int session_id = Integer.parseInt(sessionIdText);
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    // Argument order differs from eventConnect: arg1 comes first, the session code
                    // second.
                    SessionController.eventMediaInqueueConfirm(msg.arg1, sessionCode);
                    return;
                }
                case EVENT_MEDIA_CHAT_OUTQUEUE_CONFIRM: {
                    String sessionIdText = (String) msg.obj;
                    int session_id = Integer.parseInt(sessionIdText);
                    String sessionCode = PocNative.serviceGetSessionCodeBySessionId(session_id);
                    // arg1 is not forwarded for the out-of-queue confirmation; only the session
                    // code is used.
                    SessionController.eventMediaOutqueueConfirm(sessionCode);
                    return;
                }
                case EVENT_SERVER_CFG: {
                    boolean flag = msg.arg1 == EVENT_PARAM_SUCCEED;
                    StructServerCfg structServerCfg = (StructServerCfg) msg.obj;
                    AccountController.eventServerCfg(flag, structServerCfg);
                    return;
                }
                // Any id without a case, including those outside 0..45, is ignored after the
                // trace.
                default:
                    return;
            }
        }
    };

    /**
     * A null log is traced as "null". A newline is appended to each entry.
     */
    public static void serviceMmiTrace(String log) {
        PocNative.serviceMmiTrace(log + "\n");
    }

    /**
     * Start, stop and state forward to the native engine unchanged; the state int is the native
     * return value as is.
     */
    protected static void serviceEngineStart() {
        PocNative.serviceEngineStart();
    }

    protected static void serviceEngineStop() {
        PocNative.serviceEngineStop();
    }

    protected static int serviceEngineState() {
        return PocNative.serviceEngineState();
    }

    protected static void serviceEngineDmStart(String dmIP, int dmPort) {
        PocNative.serviceEngineDmStart(dmIP, dmPort);
        // The trace is written only after the native DM start call has returned.
        serviceMmiTrace("serviceEngineDmStart");
    }

    protected static void serviceEngineDmStop() {
        PocNative.serviceEngineDmStop();
    }

    protected static void servicePocSetting(StructPocSetting ps) {
        PocNative.servicePocSetting(ps);
    }

    protected static void serviceVersion(String ipocid, String phone_platform, String phone_type, String current_version) {
        // The native version check returns nothing, so no result reaches the caller of this
        // method.
        PocNative.serviceVersionCheck(ipocid, phone_platform, phone_type, current_version);
    }

    protected static int serviceLogin() {
        return PocNative.serviceLogin();
    }

    protected static int serviceLogout() {
        return PocNative.serviceLogout();
    }

    /**
     * Public, unlike most wrappers here, so code outside this package can get the session code for
     * a one-to-one contact.
     */
    public static String serviceGetSessionCode1to1(String contact_ipocid) {
        return PocNative.serviceGetSessionCode1to1(contact_ipocid);
    }

    protected static String serviceMessageIpa(String session_code, String contact_ipocid, String message) {
        // Both message senders return the native String unchanged.
        return PocNative.serviceMessageIpa(session_code, contact_ipocid, message);
    }

    protected static String serviceMessageSend1to1(String session_code, String contact_ipocid, String message) {
        return PocNative.serviceMessageSend1to1(session_code, contact_ipocid, message);
    }

    protected static void serviceSessionCall1to1(String contact_ipocid) {
        // The one-element array receives whatever the native call writes, but it is not read
        // afterwards. The int result is also discarded, so this method reports nothing to its
        // caller.
        PocNative.serviceSessionCall1to1(new int[1], contact_ipocid);
    }

    protected static int serviceSessionAcceptCall(String session_code) {
        // Accept, reject and leave each turn the app's session code back into a native session id
        // first and return the native int result unchanged.
        int session_id = PocNative.serviceGetSessionIdBySessionCode(session_code);
        return PocNative.serviceSessionAcceptCall(session_id);
    }

    protected static int serviceSessionRejectCall(String session_code) {
        int session_id = PocNative.serviceGetSessionIdBySessionCode(session_code);
        return PocNative.serviceSessionRejectCall(session_id);
    }

    protected static int serviceSessionLeaveCall(String session_code) {
        int session_id = PocNative.serviceGetSessionIdBySessionCode(session_code);
        return PocNative.serviceSessionLeaveCall(session_id);
    }

    protected static String serviceSessionEnterChat(String cmId, String remote_ip, int remote_port, String local_ip, int local_port) {
        int[] id = new int[1];
        // The native call writes the new session id into id[0]. If it writes nothing, id[0] stays
        // 0 and the code for session 0 is returned.
        PocNative.serviceSessionEnterChat(id, cmId, remote_ip, remote_port, local_ip, local_port);
        return serviceGetSessionCodeBySessionId(id[0]);
    }

    protected static void serviceSessionExitChat(String sessionCode) {
        // Exit maps the code to an id like accept and reject, but discards any native result.
        int sessionIndex = PocNative.serviceGetSessionIdBySessionCode(sessionCode);
        PocNative.serviceSessionExitChat(sessionIndex);
    }

    protected static void serviceChatRoomsStateGet(int reqType, String mdsIpAddr, int mdsTcpPort, String room_id) {
        PocNative.serviceChatRoomsStateGet(reqType, mdsIpAddr, mdsTcpPort, room_id);
    }

    protected static void serviceMediaTalkRequest(String session_code) {
        int session_id = PocNative.serviceGetSessionIdBySessionCode(session_code);
        // serviceMmiTrace appends another newline, so this entry ends with two.
        serviceMmiTrace("serviceMediaTalkRequest sessionid \n");
        PocNative.serviceMediaTalkRequest(session_id);
    }

    /**
     * The handler calls PocNative's lookup directly; this wrapper serves serviceSessionEnterChat
     * and subclasses or package code.
     */
    protected static String serviceGetSessionCodeBySessionId(int sessionIndex) {
        return PocNative.serviceGetSessionCodeBySessionId(sessionIndex);
    }

    protected static void serviceMediaTalkRelease(String session_code, Session s) {
        serviceMmiTrace("serviceMediaTalkRelease");
        int session_id = PocNative.serviceGetSessionIdBySessionCode(session_code);
        // s must be non-null. Its in-queue state is passed as 1 or 0.
        PocNative.serviceMediaTalkRelease(session_id, s.isInqueue() ? 1 : 0);
    }

    protected static void serviceAudioActionComplete() {
        PocNative.serviceAudioActionComplete();
    }

    protected static void serviceAudioPlayerData(byte[] data, int[] len) {
        // len is an int[] rather than an int, so the native side can change len[0] and the caller
        // sees the new value; the recorder path passes its length by value.
        PocNative.serviceAudioPlayerData(data, len);
    }

    protected static void serviceAudioRecorderData(byte[] data, int len) {
        PocNative.serviceAudioRecorderData(data, len);
    }

    protected static int serviceUserInfoRegister(Contact contact) {
        // Registration copies only the IMSI, user, password, display name and phone number, with
        // no ipocid, and adds AccountController.MarketCode.
        StructUser user = new StructUser();
        user.imsi = contact.getImsi();
        user.user = contact.getUser();
        user.password = contact.getPwd();
        user.name = contact.getDisplayName();
        user.iphonenumber = contact.getiPhoneNumber();
        return PocNative.serviceUserInfoRegister(user, AccountController.MarketCode);
    }

    protected static int serviceUserInfoUnregister(String ipocid, String password) {
        return PocNative.serviceUserInfoUnregister(ipocid, password);
    }

    protected static int serviceUserInfoGet(String version) {
        String ver;
        // A null or empty version is sent as "0", e.g. "" becomes "0" while "17" passes through.
        if (version == null || version.length() == 0) {
            ver = "0";
        } else {
            ver = version;
        }
        return PocNative.serviceUserInfoGet(ver);
    }

    protected static int serviceUserInfoUpdate(Contact contact) {
        // Update, unlike registration, sends the ipocid and the full profile, but not the IMSI.
        StructUser user = new StructUser();
        user.ipocid = contact.getIpocId();
        user.user = contact.getUser();
        user.password = contact.getPwd();
        user.name = contact.getDisplayName();
        user.iphonenumber = contact.getiPhoneNumber();
        user.iemail = contact.getiEmail();
        user.imsn = contact.getiMsn();
        user.iqq = contact.getiQq();
        user.photo = contact.getPhoto();
        user.photoId = contact.getPhotoId();
        user.tag = contact.getTag();
        user.birthday = contact.getBirthday();
        user.sex = contact.getSex();
        return PocNative.serviceUserInfoUpdate(user);
    }

    protected static int serviceUserInfoGetIpocid(String username, String password) {
        return PocNative.serviceUserInfoGetIpocid(username, password);
    }

    protected static int serviceContactGet(String list_version) {
        String ver;
        // The contact-list version falls back to "0" in the same way.
        if (list_version == null || list_version.length() == 0) {
            ver = "0";
        } else {
            ver = list_version;
        }
        return PocNative.serviceContactGet(ver);
    }

    protected static int serviceContactInfo(String contact_ipocid, String version, String dmnode) {
        String ver;
        if (version == null || version.length() == 0) {
            ver = "0";
        } else {
            ver = version;
        }
        // Both defaults apply independently: version "" with dmnode null calls the native function
        // with ("0", "0") after the contact id.
        String node = "0";
        if (dmnode != null && dmnode.length() != 0) {
            node = dmnode;
        }
        // The trailing argument is fixed at 1, as it also is for serviceContactInfoM and
        // serviceContactSearch.
        return PocNative.serviceContactInfo(contact_ipocid, ver, node, 1);
    }

    protected static int serviceContactInfoM(StructUser[] user) {
        return PocNative.serviceContactInfoM(user, 1);
    }

    protected static int serviceContactAdd(String contact_ipocid, String name, String dmnode) {
        String node;
        // A null or empty dmnode is sent as "0"; the add-confirm path below uses the same rule.
        if (dmnode == null || dmnode.length() == 0) {
            node = "0";
        } else {
            node = dmnode;
        }
        return PocNative.serviceContactAdd(contact_ipocid, name, node);
    }

    protected static int serviceContactAddConfirm(String contact_ipocid, String contact_name, String dmnode, int accept) {
        String node;
        if (dmnode == null || dmnode.length() == 0) {
            node = "0";
        } else {
            node = dmnode;
        }
        return PocNative.serviceContactAddConfirm(contact_ipocid, contact_name, node, accept);
    }

    protected static int serviceContactDelete(String contact_ipocid) {
        return PocNative.serviceContactDelete(contact_ipocid);
    }

    protected static int serviceContactSearch(String keyword, int iBeginNum, int iExpetedNum, int isFirst) {
        return PocNative.serviceContactSearch(keyword, iBeginNum, iExpetedNum, isFirst, 1);
    }

    protected static int serviceContactSync(StructUser[] newPb, StructUser[] oldPb) {
        // Both phone-book arrays are forwarded as given, without null checks.
        return PocNative.serviceContactSync(newPb, oldPb);
    }

    protected static int serviceChatRoomsGet() {
        // Logged with Android's Log at error level under tag "m" before the native call.
        Log.e("m", "MMI--->serviceChatRoomsGet");
        return PocNative.serviceChatRoomsGet();
    }

    public static void SendMessage(int eventId, int arg, Object obj) {
        // The trace has no separators, e.g. event 4 with arg 7 gives "eventId4arg1=7".
        serviceMmiTrace("eventId" + eventId + "arg1=" + arg);
        Message message = new Message();
        message.what = eventId;
        message.arg1 = arg;
        message.obj = obj;
        // sendMessage only enqueues, so this returns before handleMessage runs on the handler's
        // Looper thread. Events therefore reach the controllers in the order they were posted, but
        // not on the caller's stack.
        handler.sendMessage(message);
    }
}
