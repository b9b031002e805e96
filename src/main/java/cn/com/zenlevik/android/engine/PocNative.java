/*
 * Declares the native functions that PocEngine forwards to, all protected static and implemented
 * in the library loaded as "poc". The static initializer loads that library when the class first
 * initializes, before any of these methods can run. If loading fails, that first use throws
 * UnsatisfiedLinkError. Array parameters such as the int[] ids and lengths give native code a slot
 * to write results the Java caller can read back.
 */
package cn.com.zenlevik.android.engine;

public class PocNative {
    protected static native void serviceAudioActionComplete();

    /**
     * The length array is shared with the caller, so changes made natively to len[0] are visible
     * in Java.
     */
    protected static native void serviceAudioPlayerData(byte[] data, int[] len);

    protected static native void serviceAudioRecorderData(byte[] data, int len);

    protected static native int serviceChatRoomsGet();

    protected static native int serviceChatRoomsStateGet(int reqType, String mdsIpAddr, int mdsTcpPort, String room_id);

    protected static native int serviceContactAdd(String contact_ipocid, String name, String dmnode);

    protected static native int serviceContactAddConfirm(String contact_ipocid, String contact_name, String dmnode, int accept);

    protected static native int serviceContactDelete(String contact_ipocid);

    protected static native int serviceContactGet(String list_version);

    protected static native int serviceContactInfo(String contact_ipocid, String version, String dmnode, int type);

    protected static native int serviceContactInfoM(StructUser[] users, int type);

    protected static native int serviceContactSearch(String keyword, int iBeginNum, int iExpetedNum, int isFirst, int type);

    protected static native int serviceContactSync(StructUser[] newPb, StructUser[] oldPb);

    protected static native void serviceEngineDmStart(String dmIP, int dmPort);

    protected static native void serviceEngineDmStop();

    protected static native void serviceEngineStart();

    protected static native int serviceEngineState();

    protected static native void serviceEngineStop();

    protected static native String serviceGetSessionCode1to1(String contact_ipocid);

    /**
     * These two lookups convert between the int session ids that events carry and the String
     * session codes the app uses; PocEngine calls them in both directions.
     */
    protected static native String serviceGetSessionCodeBySessionId(int session_id);

    protected static native int serviceGetSessionIdBySessionCode(String session_code);

    protected static native int serviceLogin();

    protected static native int serviceLogout();

    protected static native void serviceMediaTalkRelease(int session_id, int type);

    protected static native void serviceMediaTalkRequest(int session_id);

    protected static native String serviceMessageIpa(String session_code, String contact_ipocid, String message);

    protected static native String serviceMessageSend1to1(String session_code, String contact_ipocid, String message);

    /**
     * Receives text that PocEngine.serviceMmiTrace has already terminated with a newline.
     */
    protected static native void serviceMmiTrace(String log);

    protected static native void servicePocSetting(StructPocSetting setting);

    protected static native int serviceSessionAcceptCall(int session_id);

    /**
     * The id parameter is a one-element array that receives the new session id.
     */
    protected static native int serviceSessionCall1to1(int[] id, String contact_ipocid);

    protected static native void serviceSessionEnterChat(int[] id, String cmId, String remote_ip, int remote_port, String local_ip, int local_port);

    protected static native void serviceSessionExitChat(int session_id);

    protected static native int serviceSessionLeaveCall(int session_id);

    protected static native int serviceSessionRejectCall(int session_id);

    protected static native int serviceUpdate_setting();

    protected static native int serviceUserInfoGet(String version);

    protected static native int serviceUserInfoGetIpocid(String username, String password);

    protected static native int serviceUserInfoRegister(StructUser user, String marketCode);

    protected static native int serviceUserInfoUnregister(String ipocid, String password);

    protected static native int serviceUserInfoUpdate(StructUser user);

    protected static native void serviceVersionCheck(String ipocid, String phone_platform, String phone_type, String current_version);

    static {
        // On Android, the name "poc" resolves to the shared library file libpoc.so.
        System.loadLibrary("poc");
    }
}
