package cn.zalvodex.ylog.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SystemHelper {

	/**
	 * An IPv4 address of this machine's own interfaces, loopback only where there is no other.
	 */
	public static InetAddress getIPv4InetAddress() throws SocketException {
		InetAddress loopback = null;
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces.hasMoreElements()) {
			Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress address = addresses.nextElement();
				if (address instanceof Inet4Address) {
					if (!address.isLoopbackAddress()) {
						return address;
					}
					loopback = address;
				}
			}
		}
		return loopback;
	}
}
