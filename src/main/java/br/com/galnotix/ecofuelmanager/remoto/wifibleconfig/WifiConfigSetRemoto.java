/*
 * Holds one set of Wi-Fi station settings (SSID, password, BSSID, connection and DHCP modes, four
 * IPv4-style address arrays, a channel and three char flags) as mutable fields with pass-through
 * accessors. It defines no equals, hashCode or toString, so instances keep Object's identity-based
 * behavior. WifiConfigRemoto extends it with reported connection state.
 */
package br.com.galnotix.ecofuelmanager.remoto.wifibleconfig;

public class WifiConfigSetRemoto {
    /**
     * The SSID and password start as empty strings, not null, so callers can read them from a new
     * object without a null check.
     */
    private String configWifiSsid = "";
    private String configWifiPassword = "";
    /**
     * The BSSID starts as six zero bytes and the IP, mask, router and DNS arrays as four each. The
     * setters accept any length, or null, and keep the caller's reference.
     */
    private byte[] configWifiBssid = new byte[6];
    private char configWifiConnectionMode;
    private char configWifiDhcpMode;
    private byte[] configWifiIp = new byte[4];
    private byte[] configWifiMask = new byte[4];
    private byte[] configWifiRouter = new byte[4];
    private byte[] configWifiDns = new byte[4];
    /**
     * Defaults to 0 and is stored as an int with no range check.
     */
    private int configWifiChannel;

    /**
     * These three flags, like the two mode chars above, default to the zero char. The class
     * attaches no meaning to their values.
     */
    private char configWifiRoaming;
    private char configWifiTransitionBss;
    private char configWifiMbo;

    public String getConfigWifiSsid() {
        return configWifiSsid;
    }

    public void setConfigWifiSsid(String configWifiSsid) {
        this.configWifiSsid = configWifiSsid;
    }

    public String getConfigWifiPassword() {
        return configWifiPassword;
    }

    public void setConfigWifiPassword(String configWifiPassword) {
        this.configWifiPassword = configWifiPassword;
    }

    /**
     * Returns the stored array itself, so element writes by the caller modify this object.
     */
    public byte[] getConfigWifiBssid() {
        return configWifiBssid;
    }

    public void setConfigWifiBssid(byte[] configWifiBssid) {
        this.configWifiBssid = configWifiBssid;
    }

    public char getConfigWifiConnectionMode() {
        return configWifiConnectionMode;
    }

    public void setConfigWifiConnectionMode(char configWifiConnectionMode) {
        this.configWifiConnectionMode = configWifiConnectionMode;
    }

    public char getConfigWifiDhcpMode() {
        return configWifiDhcpMode;
    }

    public void setConfigWifiDhcpMode(char configWifiDhcpMode) {
        this.configWifiDhcpMode = configWifiDhcpMode;
    }

    public byte[] getConfigWifiIp() {
        return configWifiIp;
    }

    public void setConfigWifiIp(byte[] configWifiIp) {
        this.configWifiIp = configWifiIp;
    }

    public byte[] getConfigWifiMask() {
        return configWifiMask;
    }

    public void setConfigWifiMask(byte[] configWifiMask) {
        this.configWifiMask = configWifiMask;
    }

    public byte[] getConfigWifiRouter() {
        return configWifiRouter;
    }

    public void setConfigWifiRouter(byte[] configWifiRouter) {
        this.configWifiRouter = configWifiRouter;
    }

    public byte[] getConfigWifiDns() {
        return configWifiDns;
    }

    public void setConfigWifiDns(byte[] configWifiDns) {
        this.configWifiDns = configWifiDns;
    }

    public int getConfigWifiChannel() {
        return configWifiChannel;
    }

    public void setConfigWifiChannel(int configWifiChannel) {
        this.configWifiChannel = configWifiChannel;
    }

    public char getConfigWifiRoaming() {
        return configWifiRoaming;
    }

    public void setConfigWifiRoaming(char configWifiRoaming) {
        this.configWifiRoaming = configWifiRoaming;
    }

    public char getConfigWifiTransitionBss() {
        return configWifiTransitionBss;
    }

    public void setConfigWifiTransitionBss(char configWifiTransitionBss) {
        this.configWifiTransitionBss = configWifiTransitionBss;
    }

    public char getConfigWifiMbo() {
        return configWifiMbo;
    }

    public void setConfigWifiMbo(char configWifiMbo) {
        this.configWifiMbo = configWifiMbo;
    }
}
