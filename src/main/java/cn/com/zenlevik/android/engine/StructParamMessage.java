/*
 * Message record with sender, message id, text, session code and an accept flag.
 */
package cn.com.zenlevik.android.engine;

public class StructParamMessage{
	public String dm_node;
	public String ipocid;
	public String name;
	public String m_id;
	public String message;
	public String session_code;
	public int accept;
}
