/*
 * Pairs a user's ipocid with a name, both starting empty.
 */
package cn.com.zenlevik.android.engine;

public class StructUserMark {
	public String ipocid;

	public String userName;

	public StructUserMark() {
		ipocid = "";
		userName = "";
	}
}
