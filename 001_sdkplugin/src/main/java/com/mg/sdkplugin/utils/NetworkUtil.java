/*
 * Gathers connection facts from the platform network services and the network interfaces. The wifi
 * name and wifi IP go through a private helper that returns wifi info only while the active
 * network is a connected wifi network, so on mobile data both give "". The connectivity checks
 * share a second helper that reads the active network, and the interface lookups catch every
 * exception and fall back to "".
 */
package com.mg.sdkplugin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts sent with every request; "" or false when there is none.
 */
public class NetworkUtil {

    public static String getWifiName(Context context) {
        WifiInfo info = getWifiInfo(context);
        // The platform's placeholder for an unknown SSID is treated the same as having no name.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        // Quote characters are removed anywhere in the name, so a name reported with surrounding
        // quotes comes back bare.
        return info.getSSID().replace("\"", "");
    }

    public static String getIpAddressByWifi(Context context) {
        WifiInfo info = getWifiInfo(context);
        // An IP of 0 means no address is assigned, so it is handled the same as having no wifi
        // info.
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return "";
        }
        // The int holds the first octet in its low byte: 0x0101A8C0 yields 192.168.1.1. The
        // unsigned shift keeps the top octet from turning negative.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    public static String getWifiMac() {
        try {
            // Reads the hardware address of the interface named wlan0 directly; a missing
            // interface or a withheld address gives "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Each byte becomes two lower-case hex digits joined by colons, so 6 bytes give 17
                // characters such as 0a:1b:2c:3d:4e:5f.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first address of a non-loopback interface, IPv4 or IPv6 as asked.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Comparing the instanceof result with the flag picks IPv4 addresses when the
                    // flag is true and every other address family when it is false.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        String host = address.getHostAddress();
                        // IPv6 link-local addresses can carry a zone after %, which is cut off:
                        // fe80::1%wlan0 becomes fe80::1.
                        int scope = host.indexOf('%');
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no up, non-loopback interface has an address of the requested family, or
        // when enumeration threw.
        return "";
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service or a null name both give "".
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static boolean is4G(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only a connected active mobile network of the LTE subtype counts; other mobile subtypes
        // and wifi give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static WifiInfo getWifiInfo(Context context) {
        // Any active network that is not wifi, or is not connected, gives null, which the callers
        // turn into "".
        if (!isWifiConnected(context)) {
            return null;
        }
        // The wifi service is taken from the application context so that no activity context is
        // held by the WifiManager.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }
}
