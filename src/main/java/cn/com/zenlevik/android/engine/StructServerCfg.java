/*
 * Plain holder for SIP and data server addresses; fields start null or zero.
 */
package cn.com.zenlevik.android.engine;

/*
 * 此类存放sip服务器和data服务器的ip和端口
 * ***/
public class StructServerCfg {
	public String sip_server_ip;

	public int sip_server_port;

	public String dm_server_ip;

	public int dm_server_port;
}
