/*
 * Holds one flat set of Bluetooth and Wi-Fi values as plain mutable fields, each read and written
 * through its own getter/setter pair with no checks or conversion. Setters keep exactly the value
 * or reference they receive, so strings and byte arrays are shared with the caller rather than
 * copied here. toString turns the whole set into a single line of text.
 */
package br.com.galnotix.ecofuelmanager.remoto.wifibleconfig;

import java.util.Arrays;

/**
 * There is no field initializer, so until a setter runs, reference fields are null, char fields
 * hold the zero char, ints are 0 and booleans are false.
 */
public class WifiBleConfigRemotoOld {

    private String bleNome;
    private char bleConnected;
    private int bleAdvTime;
    private char wifiSelectBSSID_SSID;
    /**
     * Stays null until setWifiBSSID is called, and no length is enforced, so any size of array, or
     * null again, can be stored.
     */
    private byte[] wifiBSSID;
    private String wifiSSID;
    private int wifiChannel;
    private String wifiPassword;
    private int wifiAuth;
    private boolean wifiRoaming;
    private boolean wifiTransitionBss;
    private boolean wifiMbo;
    private int wifiSignal;
    private char wifiConnected;
    private char wifiIpObtidoVia;
    /**
     * These three address arrays have no length check and start null. Java bytes are signed, so an
     * octet above 127 reads back negative; for example, 200 is held as -56.
     */
    private byte[] wifiIp;
    private byte[] wifiMask;
    private byte[] wifiGateway;
    private char internetTest;
    private boolean nvsSave;

    /**
     * Takes no arguments and sets nothing, so a new object carries only the language defaults
     * described on the class.
     */
    public WifiBleConfigRemotoOld() {
    }

    public String getBleNome() {
        return bleNome;
    }

    public void setBleNome(String bleNome) {
        this.bleNome = bleNome;
    }

    public char getBleConnected() {
        return bleConnected;
    }

    public void setBleConnected(char bleConnected) {
        this.bleConnected = bleConnected;
    }

    public int getBleAdvTime() {
        return bleAdvTime;
    }

    public void setBleAdvTime(int bleAdvTime) {
        this.bleAdvTime = bleAdvTime;
    }

    public char getWifiSelectBSSID_SSID() {
        return wifiSelectBSSID_SSID;
    }

    public void setWifiSelectBSSID_SSID(char wifiSelectBSSID_SSID) {
        this.wifiSelectBSSID_SSID = wifiSelectBSSID_SSID;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this object's
     * state as well.
     */
    public byte[] getWifiBSSID() {
        return wifiBSSID;
    }

    /**
     * Keeps the caller's array reference, so later writes to that array by the caller show up here
     * too.
     */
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

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public int getWifiAuth() {
        return wifiAuth;
    }

    public void setWifiAuth(int wifiAuth) {
        this.wifiAuth = wifiAuth;
    }

    public boolean isWifiRoaming() {
        return wifiRoaming;
    }

    public void setWifiRoaming(boolean wifiRoaming) {
        this.wifiRoaming = wifiRoaming;
    }

    public boolean isWifiTransitionBss() {
        return wifiTransitionBss;
    }

    public void setWifiTransitionBss(boolean wifiTransitionBss) {
        this.wifiTransitionBss = wifiTransitionBss;
    }

    public boolean isWifiMbo() {
        return wifiMbo;
    }

    public void setWifiMbo(boolean wifiMbo) {
        this.wifiMbo = wifiMbo;
    }

    public int getWifiSignal() {
        return wifiSignal;
    }

    public void setWifiSignal(int wifiSignal) {
        this.wifiSignal = wifiSignal;
    }

    public char getWifiConnected() {
        return wifiConnected;
    }

    public void setWifiConnected(char wifiConnected) {
        this.wifiConnected = wifiConnected;
    }

    public char getWifiIpObtidoVia() {
        return wifiIpObtidoVia;
    }

    public void setWifiIpObtidoVia(char wifiIpObtidoVia) {
        this.wifiIpObtidoVia = wifiIpObtidoVia;
    }

    public byte[] getWifiIp() {
        return wifiIp;
    }

    public void setWifiIp(byte[] wifiIp) {
        this.wifiIp = wifiIp;
    }

    public byte[] getWifiMask() {
        return wifiMask;
    }

    public void setWifiMask(byte[] wifiMask) {
        this.wifiMask = wifiMask;
    }

    public byte[] getWifiGateway() {
        return wifiGateway;
    }

    public void setWifiGateway(byte[] wifiGateway) {
        this.wifiGateway = wifiGateway;
    }

    public char getInternetTest() {
        return internetTest;
    }

    public void setInternetTest(char internetTest) {
        this.internetTest = internetTest;
    }

    public boolean isNvsSave() {
        return nvsSave;
    }

    public void setNvsSave(boolean nvsSave) {
        this.nvsSave = nvsSave;
    }

    /**
     * Reads every field live at call time, so the text reflects the latest setter calls.
     */
    @Override
    public String toString() {
        // The label printed is "WifiBleConfigRemoto", and all twenty fields follow it. Strings are
        // wrapped in single quotes, so a null name prints as 'null'. Arrays go through
        // Arrays.toString, which prints null as null and bytes as signed decimals, so 192,168,1,10
        // appears as [-64, -88, 1, 10]. A char still at its zero default prints as an invisible
        // control character.
        return "WifiBleConfigRemoto{" +
                "bleNome='" + bleNome + '\'' +
                ", bleConnected=" + bleConnected +
                ", bleAdvTime=" + bleAdvTime +
                ", wifiSelectBSSID_SSID=" + wifiSelectBSSID_SSID +
                ", wifiBSSID=" + Arrays.toString(wifiBSSID) +
                ", wifiSSID='" + wifiSSID + '\'' +
                ", wifiChannel=" + wifiChannel +
                ", wifiPassword='" + wifiPassword + '\'' +
                ", wifiAuth=" + wifiAuth +
                ", wifiRoaming=" + wifiRoaming +
                ", wifiTransitionBss=" + wifiTransitionBss +
                ", wifiMbo=" + wifiMbo +
                ", wifiSignal=" + wifiSignal +
                ", wifiConnected=" + wifiConnected +
                ", wifiIpObtidoVia=" + wifiIpObtidoVia +
                ", wifiIp=" + Arrays.toString(wifiIp) +
                ", wifiMask=" + Arrays.toString(wifiMask) +
                ", wifiGateway=" + Arrays.toString(wifiGateway) +
                ", internetTest=" + internetTest +
                ", nvsSave=" + nvsSave +
                '}';
    }
}
