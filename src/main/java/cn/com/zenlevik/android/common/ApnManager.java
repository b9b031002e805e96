/*
 * Answers network questions through ConnectivityManager and keeps one piece of static state,
 * networkType. startUsingNetworkFeature sets it when it finds a connected network, and
 * stopUsingNetworkFeature resets it to -1. The address comes from the active network's link
 * properties and, when they hold no IPv4 address, from a scan of every interface.
 */
package cn.com.zenlevik.android.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The network the engine talks over: whether there is one, its type and the phone's address on
 * it.
 */
public class ApnManager {

	/**
	 * Type of the network taken by startUsingNetworkFeature, -1 while none is in use.
	 */
	private static int networkType = -1;

	public static boolean getNetworkState(Context context) {
		NetworkInfo info = connectivity(context).getActiveNetworkInfo();
		// A null info means there is no active network at all, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * Takes the active network and gives the phone's IPv4 address on it, or "" when there is no
	 * connected network.
	 */
	public static String startUsingNetworkFeature(Context context) {
		ConnectivityManager cm = connectivity(context);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Set only when a connected network is found; an early return leaves any type set by an
		// earlier call in place.
		networkType = info.getType();
		LinkProperties link = cm.getLinkProperties(cm.getActiveNetwork());
		if (link != null) {
			// The first IPv4 address on the link is returned, and IPv6 addresses are skipped.
			for (LinkAddress address : link.getLinkAddresses()) {
				if (address.getAddress() instanceof Inet4Address) {
					return address.getAddress().getHostAddress();
				}
			}
		}
		// The fallback scans all interfaces, so the address it finds need not belong to the active
		// network.
		return getLocalIpAddress(true);
	}

	public static void stopUsingNetworkFeature(Context context) {
		networkType = -1;
	}

	public static int getNetworkType() {
		return networkType;
	}

	/**
	 * The first address of this phone that is not loopback, "" when there is none.
	 */
	public static String getLocalIpAddress(boolean ipv4Only) {
		// Any exception while listing, including a null interface list given to Collections.list,
		// ends the scan with "".
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && (!ipv4Only || address instanceof Inet4Address)) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	private static ConnectivityManager connectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
