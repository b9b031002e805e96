/*
 * Update-check fields with no initializer, so strings start null.
 */
package cn.com.zenlevik.android.engine;

public class StructVersion {
	public int flag;

	public String updateVersion;

	public String url;

	public String versionInfo;
}
