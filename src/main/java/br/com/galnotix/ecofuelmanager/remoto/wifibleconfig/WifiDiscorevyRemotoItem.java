/*
 * Mutable holder for one Wi-Fi network entry: BSSID bytes, SSID, channel, auth code, signal
 * strength and WPS/802.11b/g/n flags. Callers fill it through the setters and read it through the
 * getters. Equality, hashing and text output cover every field, and they compare and print the
 * BSSID by array content rather than by reference.
 */
package br.com.galnotix.ecofuelmanager.remoto.wifibleconfig;

import java.util.Arrays;
import java.util.Objects;

public class WifiDiscorevyRemotoItem {

    /**
     * The array is stored and returned by reference without copying. Changing its contents after
     * the item is placed in a HashSet or used as a HashMap key changes its hash, and the item can
     * no longer be found there.
     */
    private byte[] wifiBSSID;
    private String wifiSSID;
    private int wifiChannel;
    /**
     * Kept as a plain int; nothing here checks it against WifiAuthEnum or against any range.
     */
    private int wifiAuth;
    private int wifiSignal;
    private boolean wifiWps;
    private boolean wifi11b;
    private boolean wifi11g;
    private boolean wifi11n;

    public byte[] getWifiBSSID() {
        return wifiBSSID;
    }

    public void setWifiBSSID(byte[] wifiBSSID) {
        this.wifiBSSID = wifiBSSID;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public int getWifiChannel() {
        return wifiChannel;
    }

    public void setWifiChannel(int wifiChannel) {
        this.wifiChannel = wifiChannel;
    }

    public int getWifiAuth() {
        return wifiAuth;
    }

    public void setWifiAuth(int wifiAuth) {
        this.wifiAuth = wifiAuth;
    }

    public int getWifiSignal() {
        return wifiSignal;
    }

    public void setWifiSignal(int wifiSignal) {
        this.wifiSignal = wifiSignal;
    }

    public boolean isWifiWps() {
        return wifiWps;
    }

    public void setWifiWps(boolean wifiWps) {
        this.wifiWps = wifiWps;
    }

    public boolean isWifi11b() {
        return wifi11b;
    }

    public void setWifi11b(boolean wifi11b) {
        this.wifi11b = wifi11b;
    }

    public boolean isWifi11g() {
        return wifi11g;
    }

    public void setWifi11g(boolean wifi11g) {
        this.wifi11g = wifi11g;
    }

    public boolean isWifi11n() {
        return wifi11n;
    }

    public void setWifi11n(boolean wifi11n) {
        this.wifi11n = wifi11n;
    }

    @Override
    public String toString() {
        // Arrays.toString prints BSSID bytes as signed decimals, so a byte 0xFF appears as -1, and
        // a null array prints as null.
        return "WifiDiscorevyRemotoItem{" +
               "wifiBSSID=" + Arrays.toString(wifiBSSID) +
               ", wifiSSID='" + wifiSSID + '\'' +
               ", wifiChannel=" + wifiChannel +
               ", wifiAuth=" + wifiAuth +
               ", wifiSignal=" + wifiSignal +
               ", wifiWps=" + wifiWps +
               ", wifi11b=" + wifi11b +
               ", wifi11g=" + wifi11g +
               ", wifi11n=" + wifi11n +
               '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WifiDiscorevyRemotoItem that = (WifiDiscorevyRemotoItem) o;
        // Primitive fields are compared before the array and the string, and && stops at the first
        // mismatch.
        return wifiChannel == that.wifiChannel &&
               wifiAuth == that.wifiAuth &&
               wifiSignal == that.wifiSignal &&
               wifiWps == that.wifiWps &&
               wifi11b == that.wifi11b &&
               wifi11g == that.wifi11g &&
               wifi11n == that.wifi11n &&
               Arrays.equals(wifiBSSID, that.wifiBSSID) &&
               Objects.equals(wifiSSID, that.wifiSSID);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(wifiSSID, wifiChannel, wifiAuth, wifiSignal,
            wifiWps, wifi11b, wifi11g, wifi11n
        );
        // The BSSID is folded in separately because Objects.hash would hash the array by identity.
        // Arrays.hashCode gives arrays with equal contents equal hashes, which matches the
        // Arrays.equals check in equals.
        result = 31 * result + Arrays.hashCode(wifiBSSID);
        return result;
    }

}
