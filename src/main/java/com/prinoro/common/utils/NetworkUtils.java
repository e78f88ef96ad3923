package com.prinoro.common.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.net.InetAddress;
import org.apache.http.conn.util.InetAddressUtils;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Static helpers that read connectivity, Wi-Fi and GPS state through Android system services.
 */
public class NetworkUtils {
    /**
     * Null authentication
     */
    public static final byte AuthModeOpen = 0;
    /**
     * getWifiSecurity never returns this value or AuthModeWPANone, and it reports WEP networks as
     * AuthModeOpen.
     */
    public static final byte AuthModeShared = 1;
    /**
     * Enterprise WPA-RADIUS encryption (WPA-1X), the user provides a RADIUS server
     */
    public static final byte AuthModeWPA = 3;
    /**
     * Enterprise WPA-PSK encryption (WPA-PSK), the password for both WPA-PSK - common to both WPA-RADIUS
     */
    public static final byte AuthModeWPAPSK = 4;
    public static final byte AuthModeWPANone = 5;
    /**
     * Enterprise password protection 2 WPA2-RADIUS (WPA2-1X), the user provides a RADIUS server
     */
    public static final byte AuthModeWPA2 = 6;
    /**
     * Enterprise WPA2-PSK password protection, WPA2-PSK password - with
     * WPA2-RADIUS can share the same entry
     */
    public static final byte AuthModeWPA2PSK = 7;
    /**
     * Common is compatible WPA-RADIUS WPA2-RADIUS (WPA-1X)
     */
    public static final byte AuthModeWPA1WPA2 = 8;
    /**
     * Enterprise WPA/WPA2-PSK encryption, automatic matching incoming request-specific WPA-PSK or WPA2-PSK
     */
    public static final byte AuthModeWPA1PSKWPA2PSK = 9;
    public static final String TAG = "NetworkUtils";

    /**
     * Detect mobile phone has been opened
     *
     * @return true Open the network
     */
    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // This reports whether the active network is available, not whether it is connected;
        // isWifi checks isConnected instead.
        return (info != null && info.isAvailable());
    }

    /**
     * Check whether the active network is Wifi
     *
     * @param context check context
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        return (info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Check whether the active network is WAP
     */
    public static boolean isWap(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connectionStatus = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // With no active network getActiveNetworkInfo() is null, so this throws, the catch
            // swallows it and the method returns false.
            String name = connectionStatus.getActiveNetworkInfo().getExtraInfo();

            if (name == null || name.trim().length() <= 0) {
                return false;
            }
            name = name.toLowerCase();

            // Cuts at the first colon only when it lies past index 1, so "cmwap:gsm" becomes
            // "cmwap", which ends with "wap".
            int index = name.indexOf(":");
            if (index > 1) {
                name = name.substring(0, index);
            }

            if (name.endsWith("wap")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }

        return false;
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    public static String getIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumlpAddr = intf.getInetAddresses(); enumlpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumlpAddr.nextElement();
                    // Returns the first non-loopback IPv4 address in enumeration order and skips
                    // IPv6 ones. Null means none was found or the enumeration failed.
                    if (!inetAddress.isLoopbackAddress()) {
                        if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress().toString())) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtils.w("getLocalIpAddress", ex);
        }
        return null;
    }

    /**
     * Get the currently connected wifi ssid.
     *
     * @param context
     * @return current ssid.
     */
    public static String getSSID(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info != null) {
            return info.getSSID();
        }
        return null;
    }


    public static String getSSIDName(Context context) {
        String ssid = getSSID(context);
        if (ssid != null && ssid.length() >= 3) {
            // Strips the first and last characters without checking that they are quotes, so
            // "\"home\"" becomes "home". Values under 3 characters give null.
            return ssid.substring(1, ssid.length() - 1);
        } else {
            return null;
        }
    }

    /**
     * Check if the network is available and a known wifi ssid is connected.
     *
     * @param context
     * @return true if the network is available and the current ssid is known,
     * false otherwise.
     */
    public static boolean isWifi2(Context context) {
        if (context == null) {
            return false;
        }
        // getSSID is queried again for each check and each log line. "<unknown ssid>" is what the
        // platform reports when the SSID cannot be read.
        if (isNetworkAvailable(context) && !StringUtils.isEmpty(getSSID(context))
                && getSSID(context).indexOf("<unknown ssid>") < 0) {
            LogUtils.d(TAG, "wifi available ssid:" + getSSID(context));
            return true;
        } else {
            LogUtils.d(TAG, "wifi available ssid:" + getSSID(context));
            return false;
        }
    }

    /* Check if the user has opened the GPS. */
    public static boolean isGpsOn(Context mContext) {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsEnabled;
    }

    /**
     * Get the gate ip of currently connected wifi AP.
     *
     * @param context
     * @return ip of wifi gate, null if wifi is unavailable or invalid.
     */
    public static String getWifiGateIp(Context context) {
        if (context == null || !isNetworkAvailable(context)) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo curInfo = wifiManager.getConnectionInfo();
        if (curInfo == null || StringUtils.isEmpty(curInfo.getSSID())) {
            return null;
        }
        DhcpInfo info = wifiManager.getDhcpInfo();
        if (info == null) {
            return null;
        }
        // DhcpInfo.gateway is an int, and Formatter turns it into dotted-quad text.
        return Formatter.formatIpAddress(info.gateway);
    }

    /**
     * get Current Wifi SSID if is available on connected state
     *
     * @param context
     * @return the ssid without quotes, or null
     */
    public static String getWifiSSID(Context context) {
        if (context == null || !isNetworkAvailable(context)) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo curInfo = wifiManager.getConnectionInfo();
        if (curInfo == null || StringUtils.isEmpty(curInfo.getSSID())) {
            return null;
        }
        // Removes every double quote, not only the surrounding pair.
        return curInfo.getSSID().replace("\"", "");
    }

    /**
     * Returns an AuthMode code for the connected network. It returns -1 when Wi-Fi is off, when
     * the SSID is empty or unknown, when the network is missing from the latest scan results, or
     * when it shows no WEP, PSK or EAP marker.
     */
    public static int getWifiSecurity(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled())
            return -1;
        List<ScanResult> mWifiList = new ArrayList<ScanResult>();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        mWifiList = wifiManager.getScanResults();
        String curSSID = wifiInfo.getSSID();
        if (TextUtils.isEmpty(curSSID) || curSSID.equals("<unknown ssid>")) {
            return -1;
        } else {
            // Loop through available networks to find current network.
            for (int i = 0; i < mWifiList.size(); i++) {
                ScanResult wifiNet = mWifiList.get(i);
                // Scan results hold the bare SSID, so quotes are added before comparing with the
                // connection SSID. A connection SSID reported without quotes never matches.
                if (("\"" + wifiNet.SSID + "\"").equals(curSSID)) {
                    boolean WPA_PSK = wifiNet.capabilities.contains("WPA-PSK");// WPA and Intermix
                    boolean WPA2_PSK = wifiNet.capabilities.contains("WPA2-PSK");// WPA2
                    boolean WPA_EAP = wifiNet.capabilities.contains("WPA-EAP");// WPA and Intermix
                    boolean WPA2_EAP = wifiNet.capabilities.contains("WPA2-EAP");// WPA2

                    // Order matters: WEP is checked first, combined modes come before single ones,
                    // and PSK comes before EAP. A network listing both PSK and EAP is therefore
                    // reported as PSK.
                    if (wifiNet.capabilities.contains("WEP")) {// WEP
                        return AuthModeOpen;
                    } else if (WPA_PSK && WPA2_PSK) {// WPA and WPA2
                        return AuthModeWPA1PSKWPA2PSK;
                    } else if (WPA2_PSK) {
                        return AuthModeWPA2PSK;
                    } else if (WPA_PSK) {
                        return AuthModeWPAPSK;
                    } else if (WPA_EAP && WPA2_EAP) {// WPA and WPA2
                        return AuthModeWPA1WPA2;
                    } else if (WPA2_EAP) {
                        return AuthModeWPA2;
                    } else if (WPA_EAP) {
                        return AuthModeWPA;
                    } else {// OPEN
                        return -1;
                    }
                }
            }
        }
        return -1;
    }
}
