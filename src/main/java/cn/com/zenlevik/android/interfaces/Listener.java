/*
 * Empty marker type that the Poc and chat room listener interfaces extend.
 */
package cn.com.zenlevik.android.interfaces;

public interface Listener {

}
