/*
 * Extends the Wi-Fi settings holder with the state a device reports: a station MAC, four status
 * codes, the parameters of the current connection, connect and disconnect counters and timestamps,
 * and discovery session values. All of it is plain mutable fields with pass-through accessors.
 * Arrays start preallocated as 6 or 4 zero bytes and the SSID as an empty string, so a fresh
 * object returns no nulls from these getters. equals and hashCode give the class value semantics
 * over the 29 fields declared here, comparing arrays by content. The inherited settings take no
 * part in either method.
 */
package br.com.galnotix.ecofuelmanager.remoto.wifibleconfig;

import java.util.Arrays;
import java.util.Objects;

/**
 * Inherits the config* settings and their accessors unchanged. Each field added here gets its own
 * getter/setter pair that stores and returns values exactly as given.
 */
public class WifiConfigRemoto extends WifiConfigSetRemoto {

    /**
     * Allocated at six bytes so getMacWfifSta never returns null on a new object. The setter swaps
     * the reference without checking length, so a caller can still store null or an array of
     * another size.
     */
    private byte[] macWfifSta = new byte[6];
    private char wifiStatus;
    private int networkStatus;
    private int ipStatus;
    private int discoveryStatus;

    private int connectedWifiRssiSignal;
    private int connectedWifiAuth;
    /**
     * Starts as an empty string rather than null. Because equals uses Objects.equals here, an
     * object holding null and one holding "" compare unequal.
     */
    private String connectedWifiSsid = "";
    private byte[] connectedWifiBssid = new byte[6];
    private char connectedWifiConnectionMode;
    private char connectedWifiDhcpMode;
    /**
     * The IP, mask, gateway and DNS arrays each start as four zero bytes. Values are signed Java
     * bytes, so an octet of 192 is held as -64.
     */
    private byte[] connectedWifiIp = new byte[4];
    private byte[] connectedWifiMask = new byte[4];
    private byte[] connectedWifiGateway = new byte[4];
    private byte[] connectedWifiDns = new byte[4];
    private int connectedWifiChannel;
    private char connectedWifiSetRoaming;
    private char connectedWifiSetTransitionBss;
    private char connectedWifiSetMbo;

    private int connectedWifiConnectCount;
    /**
     * The two long timestamps are compared with == in equals and boxed as Long in hashCode, so
     * every bit of the value counts.
     */
    private long connectedWifiLastConnect;
    private int connectedWifiDisconnectCount;
    private long connectedWifiLastDisconnect;
    private int connectedWifiLastDisconnectReason;
    private char connectedWifiDiscoveryInUse;
    private int connectedWifiDiscoveryRequester;
    private int connectedWifiDiscoverySessionCode;
    private int connectedWifiDiscoveryChannel;
    private byte[] connectedWifiExternalIp = new byte[4];

    /**
     * Hands out the live array. Changing an element after this object is placed in a hash-based
     * collection changes its hashCode, and the collection can then no longer find it.
     */
    public byte[] getMacWfifSta() {
        return macWfifSta;
    }

    public void setMacWfifSta(byte[] macWfifSta) {
        this.macWfifSta = macWfifSta;
    }

    public char getWifiStatus() {
        return wifiStatus;
    }

    public void setWifiStatus(char wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public int getIpStatus() {
        return ipStatus;
    }

    public void setIpStatus(int ipStatus) {
        this.ipStatus = ipStatus;
    }

    public int getDiscoveryStatus() {
        return discoveryStatus;
    }

    public void setDiscoveryStatus(int discoveryStatus) {
        this.discoveryStatus = discoveryStatus;
    }

    public int getConnectedWifiRssiSignal() {
        return connectedWifiRssiSignal;
    }

    public void setConnectedWifiRssiSignal(int connectedWifiRssiSignal) {
        this.connectedWifiRssiSignal = connectedWifiRssiSignal;
    }

    public int getConnectedWifiAuth() {
        return connectedWifiAuth;
    }

    public void setConnectedWifiAuth(int connectedWifiAuth) {
        this.connectedWifiAuth = connectedWifiAuth;
    }

    public String getConnectedWifiSsid() {
        return connectedWifiSsid;
    }

    public void setConnectedWifiSsid(String connectedWifiSsid) {
        this.connectedWifiSsid = connectedWifiSsid;
    }

    public byte[] getConnectedWifiBssid() {
        return connectedWifiBssid;
    }

    public void setConnectedWifiBssid(byte[] connectedWifiBssid) {
        this.connectedWifiBssid = connectedWifiBssid;
    }

    public char getConnectedWifiConnectionMode() {
        return connectedWifiConnectionMode;
    }

    public void setConnectedWifiConnectionMode(char connectedWifiConnectionMode) {
        this.connectedWifiConnectionMode = connectedWifiConnectionMode;
    }

    public char getConnectedWifiDhcpMode() {
        return connectedWifiDhcpMode;
    }

    public void setConnectedWifiDhcpMode(char connectedWifiDhcpMode) {
        this.connectedWifiDhcpMode = connectedWifiDhcpMode;
    }

    public byte[] getConnectedWifiIp() {
        return connectedWifiIp;
    }

    public void setConnectedWifiIp(byte[] connectedWifiIp) {
        this.connectedWifiIp = connectedWifiIp;
    }

    public byte[] getConnectedWifiMask() {
        return connectedWifiMask;
    }

    public void setConnectedWifiMask(byte[] connectedWifiMask) {
        this.connectedWifiMask = connectedWifiMask;
    }

    public byte[] getConnectedWifiGateway() {
        return connectedWifiGateway;
    }

    public void setConnectedWifiGateway(byte[] connectedWifiGateway) {
        this.connectedWifiGateway = connectedWifiGateway;
    }

    public byte[] getConnectedWifiDns() {
        return connectedWifiDns;
    }

    public void setConnectedWifiDns(byte[] connectedWifiDns) {
        this.connectedWifiDns = connectedWifiDns;
    }

    public int getConnectedWifiChannel() {
        return connectedWifiChannel;
    }

    public void setConnectedWifiChannel(int connectedWifiChannel) {
        this.connectedWifiChannel = connectedWifiChannel;
    }

    public char getConnectedWifiSetRoaming() {
        return connectedWifiSetRoaming;
    }

    public void setConnectedWifiSetRoaming(char connectedWifiSetRoaming) {
        this.connectedWifiSetRoaming = connectedWifiSetRoaming;
    }

    public char getConnectedWifiSetTransitionBss() {
        return connectedWifiSetTransitionBss;
    }

    public void setConnectedWifiSetTransitionBss(char connectedWifiSetTransitionBss) {
        this.connectedWifiSetTransitionBss = connectedWifiSetTransitionBss;
    }

    public char getConnectedWifiSetMbo() {
        return connectedWifiSetMbo;
    }

    public void setConnectedWifiSetMbo(char connectedWifiSetMbo) {
        this.connectedWifiSetMbo = connectedWifiSetMbo;
    }

    public int getConnectedWifiConnectCount() {
        return connectedWifiConnectCount;
    }

    public void setConnectedWifiConnectCount(int connectedWifiConnectCount) {
        this.connectedWifiConnectCount = connectedWifiConnectCount;
    }

    public long getConnectedWifiLastConnect() {
        return connectedWifiLastConnect;
    }

    public void setConnectedWifiLastConnect(long connectedWifiLastConnect) {
        this.connectedWifiLastConnect = connectedWifiLastConnect;
    }

    public int getConnectedWifiDisconnectCount() {
        return connectedWifiDisconnectCount;
    }

    public void setConnectedWifiDisconnectCount(int connectedWifiDisconnectCount) {
        this.connectedWifiDisconnectCount = connectedWifiDisconnectCount;
    }

    public long getConnectedWifiLastDisconnect() {
        return connectedWifiLastDisconnect;
    }

    public void setConnectedWifiLastDisconnect(long connectedWifiLastDisconnect) {
        this.connectedWifiLastDisconnect = connectedWifiLastDisconnect;
    }

    public int getConnectedWifiLastDisconnectReason() {
        return connectedWifiLastDisconnectReason;
    }

    public void setConnectedWifiLastDisconnectReason(int connectedWifiLastDisconnectReason) {
        this.connectedWifiLastDisconnectReason = connectedWifiLastDisconnectReason;
    }

    public char getConnectedWifiDiscoveryInUse() {
        return connectedWifiDiscoveryInUse;
    }

    public void setConnectedWifiDiscoveryInUse(char connectedWifiDiscoveryInUse) {
        this.connectedWifiDiscoveryInUse = connectedWifiDiscoveryInUse;
    }

    public int getConnectedWifiDiscoveryRequester() {
        return connectedWifiDiscoveryRequester;
    }

    public void setConnectedWifiDiscoveryRequester(int connectedWifiDiscoveryRequester) {
        this.connectedWifiDiscoveryRequester = connectedWifiDiscoveryRequester;
    }

    public int getConnectedWifiDiscoverySessionCode() {
        return connectedWifiDiscoverySessionCode;
    }

    public void setConnectedWifiDiscoverySessionCode(int connectedWifiDiscoverySessionCode) {
        this.connectedWifiDiscoverySessionCode = connectedWifiDiscoverySessionCode;
    }

    public int getConnectedWifiDiscoveryChannel() {
        return connectedWifiDiscoveryChannel;
    }

    public void setConnectedWifiDiscoveryChannel(int connectedWifiDiscoveryChannel) {
        this.connectedWifiDiscoveryChannel = connectedWifiDiscoveryChannel;
    }

    public byte[] getConnectedWifiExternalIp() {
        return connectedWifiExternalIp;
    }

    public void setConnectedWifiExternalIp(byte[] connectedWifiExternalIp) {
        this.connectedWifiExternalIp = connectedWifiExternalIp;
    }

    /**
     * Two objects are equal when all 29 fields declared in this class match, with arrays compared
     * element by element. Inherited fields are not compared, so two objects that differ only in
     * configWifiSsid or configWifiPassword are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test, rather than instanceof, means an object of the parent class, or of
        // any subclass, is never equal to a WifiConfigRemoto. This keeps the comparison symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        // The cast cannot fail, because the line above has already confirmed the exact class.
        WifiConfigRemoto that = (WifiConfigRemoto) o;
        // The primitive fields are checked first with ==, so a mismatch in a cheap field returns
        // before any array is walked. Chars compare as code units, and Arrays.equals treats two
        // null arrays as equal.
        return wifiStatus == that.wifiStatus &&
                networkStatus == that.networkStatus &&
                ipStatus == that.ipStatus &&
                discoveryStatus == that.discoveryStatus &&
                connectedWifiRssiSignal == that.connectedWifiRssiSignal &&
                connectedWifiAuth == that.connectedWifiAuth &&
                connectedWifiConnectionMode == that.connectedWifiConnectionMode &&
                connectedWifiDhcpMode == that.connectedWifiDhcpMode &&
                connectedWifiChannel == that.connectedWifiChannel &&
                connectedWifiSetRoaming == that.connectedWifiSetRoaming &&
                connectedWifiSetTransitionBss == that.connectedWifiSetTransitionBss &&
                connectedWifiSetMbo == that.connectedWifiSetMbo &&
                connectedWifiConnectCount == that.connectedWifiConnectCount &&
                connectedWifiLastConnect == that.connectedWifiLastConnect &&
                connectedWifiDisconnectCount == that.connectedWifiDisconnectCount &&
                connectedWifiLastDisconnect == that.connectedWifiLastDisconnect &&
                connectedWifiLastDisconnectReason == that.connectedWifiLastDisconnectReason &&
                connectedWifiDiscoveryInUse == that.connectedWifiDiscoveryInUse &&
                connectedWifiDiscoveryRequester == that.connectedWifiDiscoveryRequester &&
                connectedWifiDiscoverySessionCode == that.connectedWifiDiscoverySessionCode &&
                connectedWifiDiscoveryChannel == that.connectedWifiDiscoveryChannel &&
                Arrays.equals(macWfifSta, that.macWfifSta) &&
                Objects.equals(connectedWifiSsid, that.connectedWifiSsid) &&
                Arrays.equals(connectedWifiBssid, that.connectedWifiBssid) &&
                Arrays.equals(connectedWifiIp, that.connectedWifiIp) &&
                Arrays.equals(connectedWifiMask, that.connectedWifiMask) &&
                Arrays.equals(connectedWifiGateway, that.connectedWifiGateway) &&
                Arrays.equals(connectedWifiDns, that.connectedWifiDns) &&
                Arrays.equals(connectedWifiExternalIp, that.connectedWifiExternalIp);
    }

    /**
     * Covers exactly the fields that equals compares, so equal objects always produce the same
     * hash. Adding a field to one method without the other would break that rule.
     */
    @Override
    public int hashCode() {
        // Objects.hash boxes the 21 primitive fields plus the SSID and hashes them in argument
        // order. Reordering these arguments changes the resulting numbers, though equal objects
        // would still match.
        int result = Objects.hash(wifiStatus, networkStatus, ipStatus, discoveryStatus, connectedWifiRssiSignal,
                connectedWifiAuth, connectedWifiSsid, connectedWifiConnectionMode, connectedWifiDhcpMode,
                connectedWifiChannel, connectedWifiSetRoaming, connectedWifiSetTransitionBss, connectedWifiSetMbo,
                connectedWifiConnectCount, connectedWifiLastConnect, connectedWifiDisconnectCount,
                connectedWifiLastDisconnect, connectedWifiLastDisconnectReason, connectedWifiDiscoveryInUse,
                connectedWifiDiscoveryRequester, connectedWifiDiscoverySessionCode, connectedWifiDiscoveryChannel);
        // Each array is folded in with the usual 31 multiplier, using Arrays.hashCode for its
        // content. For example, Arrays.hashCode(new byte[]{1, 2}) is (31*1+1)*31+2 = 994, while a
        // null array contributes 0. This makes a stored null and a preallocated array hash
        // differently.
        result = 31 * result + Arrays.hashCode(macWfifSta);
        result = 31 * result + Arrays.hashCode(connectedWifiBssid);
        result = 31 * result + Arrays.hashCode(connectedWifiIp);
        result = 31 * result + Arrays.hashCode(connectedWifiMask);
        result = 31 * result + Arrays.hashCode(connectedWifiGateway);
        result = 31 * result + Arrays.hashCode(connectedWifiDns);
        result = 31 * result + Arrays.hashCode(connectedWifiExternalIp);
        // The int arithmetic may overflow and wrap, which is expected for a hash and does not
        // affect consistency with equals.
        return result;
    }
}
