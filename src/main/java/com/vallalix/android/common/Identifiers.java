package com.vallalix.android.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Used to pull device identifiers from various android APIs.
 */
public class Identifiers {

    private UserPreferences userPreferences;

    private final Context context;

    /**
     * Sets up the context for reuse by the object.
     * 
     * @param context Context used for system services and preferences.
     */
    public Identifiers(final Context context) {
        this.context = context;
    }

    public String getIdentifiersJson() {
        JSONObject identifiers = new JSONObject();
        safeAdd(identifiers, "imei", getIMEI());
        safeAdd(identifiers, "mac_address", getMacAddress());
        safeAdd(identifiers, "android_serial", getAndroidSerial());
        safeAdd(identifiers, "android_id", getAndroidID());
        // Returns null rather than "{}" when every identifier is unavailable or filtered out.
        if (identifiers.length() > 0) {
            return identifiers.toString();
        }
        return null;
    }

    public String getAndroidID() {
        String androidID = null;
        try {
            // Any failure, including a missing resolver, leaves the result null.
            androidID = Settings.System.getString(context.getContentResolver(),
                    Settings.System.ANDROID_ID);
        } catch (Throwable e) {
            // Unable to get Android ID
        }
        return androidID;
    }

    private void safeAdd(JSONObject identifiers, String key, String value) {
        if (value == null) return;

        try {
            identifiers.put(key, value);
        } catch (Throwable t) {
            // JSON errors are ignored
        }
    }

    /**
     * Reads android/os/Build.SERIAL to identify the device.
     * 
     * @return String representation of serial number, or null below API level 9 or when it is
     *         unavailable.
     */
    public String getAndroidSerial() {
        String serial = null;
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                // Use reflection to obtain android/os/Build.SERIAL, as it is not
                // available in API version 8 (Froyo) and below
                serial = (String) Build.class.getField("SERIAL").get(null);
                serial = simpleIdFilter(serial);
            } catch (Throwable t) {
                // Serial not available
            }
        }
        return serial;
    }

    /**
     * Gets the raw, unprocessed MAC address, or null if it cannot be read.
     */
    private String getRawMacAddress() {
        String macAddr = null;
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan == null ? null : wifiMan.getConnectionInfo();
            if (wifiInf != null) {
                macAddr = simpleIdFilter(wifiInf.getMacAddress());
            }
        } catch (Throwable t) {
            // Unable to get MAC address
        }

        return macAddr;
    }

    public String getMacAddress() {
        return getStrippedMacAddress(getRawMacAddress());
    }

    /**
     * Returns a SHA1 hash in hexadecimal format of the input string.
     * 
     * @param input The input string.
     */
    private String SHA1(String input) {
        String hash = null;
        if (input != null) {
            try {
                // Get SHA1 hash of ID string
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                // ISO-8859-1 encodes each char as one byte, so input.length() spans the whole byte
                // array.
                md.update(input.getBytes("iso-8859-1"), 0, input.length());
                byte[] sha1hash = md.digest();

                hash = convertToHex(sha1hash);
            } catch (Exception ex) {
                Log.i("Identifiers", "Error generating generating SHA-1: ", ex);
            }
        }
        return hash;
    }

    /**
     * Returns the SHA-1 hash of the Android ID.
     */
    @Deprecated
    public String getODIN() {
        return SHA1(getAndroidID());
    }

    /**
     * Lowercase hex, two chars per byte, high nibble first. A 20-byte SHA-1 digest gives 40 chars.
     */
    private String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // The unsigned shift plus the 0x0F mask handles negative bytes. For example, byte 0xA3
            // (-93) gives 0xA, then 0x3, which produces "a3".
            int halfByte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfByte) && (halfByte <= 9)) {
                    buf.append((char) ('0' + halfByte));
                } else {
                    buf.append((char) ('a' + (halfByte - 10)));
                }
                halfByte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    private String getStrippedMacAddress(String macAddr) {
        // Strips the colons, so "00:1a:2b:3c:4d:5e" becomes "001a2b3c4d5e".
        return macAddr == null ? null : macAddr.replace(":", "");
    }

    /**
     * @return The deviceID of the current device.
     */
    public String getIMEI() {
        String deviceID = null;
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceID = simpleIdFilter(telephonyManager.getDeviceId());
            }
        } catch (Throwable t) {
            // Unable to get ID
        }
        return deviceID;
    }

    private String simpleIdFilter(String id) {
        // Null, empty, all-zero (for example "000000000000000") or literal "unknown" IDs count as
        // absent.
        if (id == null || id.length() == 0 || id.matches("0+") || id.equals("unknown")) {
            return null;
        }
        return id;
    }

    private UserPreferences getUserPreferences() {
        // Created on first use and then reused.
        if (userPreferences == null) {
            userPreferences = new UserPreferences(context);
        }
        return userPreferences;
    }

    /**
     * @return The previously generated UDID of the current device or null if no UDID has been
     *         generated
     */
    public String getSavedUDID() {
        return getUserPreferences().getGeneratedUDID();
    }

    /** @return A UDID-like identifier that is just a UUID */
    public String getGeneratedUDID() {
        // "ff" plus 32 hex chars from the UUID gives 34 chars. Each call makes a new value and
        // overwrites the saved one.
        String udidString = "ff" + UUID.randomUUID().toString().replace("-", "");
        getUserPreferences().setGeneratedUDID(udidString);
        return udidString;
    }
}
